/*
 * Drives DiagnosticsTabActivity with preset demo preferences. The three action-bar tabs must stay
 * in step with a ViewPager, and each page holds a tree. Header rows expand and copy their section,
 * and entries copy their text or, for a JSON value, open SettingsJsonActivity. A menu action
 * copies the current page to the clipboard. Rows are found through their node_value TextViews, and
 * the expanded state and the copy action must survive a recreate.
 */
package com.welvatro.demo.settings;

import android.app.ActionBar;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvatro.demo.R;
import com.welvatro.demo.settings.atv.model.TreeNode;
import com.welvatro.demo.settings.atv.view.AndroidTreeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTabActivityTest {
    private Application app;
    private ActivityController<DiagnosticsTabActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The layout value is JSON text and the mode value is plain, so the two entry taps take
        // different branches.
        app.getSharedPreferences("demo", Context.MODE_PRIVATE).edit()
                .putString("layout", "{\"screens\":[\"home\"]}").putString("mode", "kiosk").commit();
        controller = Robolectric.buildActivity(DiagnosticsTabActivity.class).setup();
    }

    /** The page's tree row whose text starts with the given text. */
    private View row(int page, String text) {
        // Selects the page, then idles the main looper so its fragment is created and laid out
        // before the search.
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.container);
        pager.setCurrentItem(page);
        shadowOf(app.getMainLooper()).idle();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            // Each fragment is matched by its section_number argument, which equals its page
            // index.
            if (fragment.getArguments().getInt("section_number") == page) {
                return find(fragment.getView(), text);
            }
        }
        return null;
    }

    /**
     * A depth-first search that returns the parent of the first node_value text starting with the
     * given text. That way the whole row, not just its label, is clicked or checked.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.getId() == R.id.node_value
                && ((TextView) view).getText().toString().startsWith(text)) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void tabsAndPagerMoveTogether() {
        ActionBar bar = controller.get().getActionBar();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.container);
        assertEquals(3, bar.getTabCount());
        assertEquals("Shared prefs", bar.getTabAt(2).getText());

        bar.selectTab(bar.getTabAt(2));
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());
    }

    @Test
    public void headerTapTogglesAndCopiesItsSection() {
        View header = row(0, "Build");
        View entry = row(0, "sdk:");
        // Entries start collapsed under their header.
        assertFalse(entry.isShown());

        header.performClick();
        assertTrue(entry.isShown());
        // The copied section begins with a newline, then "+ " before the header and a tab plus "-
        // " before each entry.
        assertTrue(clipboard().startsWith("\n+ Build\n\t- release:"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Copied: Build"));

        header.performClick();
        assertFalse(entry.isShown());
    }

    @Test
    public void entryTapCopiesItOrOpensItsJson() {
        // Expands the demo.xml section first so its entries are shown and can be clicked.
        row(2, "demo.xml").performClick();

        row(2, "mode:").performClick();
        assertEquals("mode: kiosk", clipboard());

        row(2, "layout:").performClick();
        Intent json = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsJsonActivity.class.getName(), json.getComponent().getClassName());
        assertEquals("layout", json.getStringExtra("title"));
        assertEquals("{\"screens\":[\"home\"]}", json.getStringExtra("jsonstr"));
    }

    @Test
    public void copyActionCopiesTheWholeTab() {
        // Visits page 1 so it is the current page when the menu copy runs.
        row(1, "Config");

        shadowOf(controller.get()).clickMenuItem(R.id.action_copy_current);

        // Copying a whole tab indents every section one tab deeper than copying a single header
        // does.
        assertTrue(clipboard().startsWith("\n\t+ Config\n\t\t- device_id:"));
        assertTrue(clipboard().contains("\n\t+ Package\n\t\t- app_name: Store Demo"));
        assertEquals("Content copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyActionWorksAfterARotation() {
        // After a recreate with no page chosen, the copy takes page 0, whose first section is
        // Hardware.
        controller.recreate();

        shadowOf(controller.get()).clickMenuItem(R.id.action_copy_current);

        assertTrue(clipboard().startsWith("\n\t+ Hardware\n\t\t- manufacturer:"));
    }

    @Test
    public void nestedHeaderShowsItsText() {
        TreeNode root = TreeNode.root();
        root.addChild(new TreeNode("Top").addChild(new TreeNode("Inner").addChild(new TreeNode("leaf"))));
        AndroidTreeView tree = new AndroidTreeView(controller.get(), root);
        // Two nested levels check that the header holder shows the text of an inner node, not only
        // a top-level one.
        tree.setDefaultViewHolder(ArrowExpandSelectableHeaderHolder.class);

        assertNotNull(find(tree.getView(), "Inner"));
    }

    @Test
    public void expandedSectionsSurviveARotation() {
        row(0, "Hardware").performClick();

        controller.recreate();

        assertTrue(row(0, "model:").isShown());
        // Only the Hardware section was opened; the sdk entry under Build stays collapsed.
        assertFalse(row(0, "sdk:").isShown());
    }
}
