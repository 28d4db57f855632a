/*
 * Hosts three diagnostics pages (device, content and shared preferences) in a ViewPager and
 * mirrors them as action-bar tabs. Selecting a tab moves the pager, and swiping the pager selects
 * the matching tab, so onTabSelected and onPageSelected keep the two in step. The adapter records
 * each page's fragment by position whenever it is created or restored. That lets the copy menu
 * action reach the visible page's fragment and put its whole tree on the clipboard as text.
 */
package com.welvatro.demo.settings;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvatro.demo.R;
import com.welvatro.util.OSUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiagnosticsTabActivity extends FragmentActivity implements ActionBar.TabListener {
    /**
     * These ids serve as pager positions, tab indexes and the section number handed to each
     * fragment, so they must stay 0 to TAB_COUNT-1 in tab order.
     */
    public static final int DEVICE_TAB_ID = 0;
    public static final int CONTENT_TAB_ID = 1;
    public static final int SHAREDPREF_TAB_ID = 2;
    public static final int TAB_COUNT = 3;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_tab);

        // Set up the ViewPager with the sections adapter.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // The activity's theme must supply a native action bar, because the tabs are added to it
        // here.
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Keeps the selected tab in step when the user swipes between pages; onTabSelected covers
        // the other direction.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Tabs are added in position order, so tab index i always matches pager page i.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by the adapter.
            // Also specify this Activity object, which implements the TabListener interface, as the
            // listener for when this tab is selected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_diagnostics_tab, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        switch (mViewPager.getCurrentItem())  {
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Consumes only the copy action; any other item falls through to the default handling.
            case R.id.action_copy_current:
                copyCurrentTabToClipboard();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void copyCurrentTabToClipboard() {
        // The fragment is looked up in the adapter's map by page position, so nothing happens if
        // no fragment has been recorded for that page yet.
        int currentItem = mViewPager.getCurrentItem();

        PlaceholderFragment fragment = mSectionsPagerAdapter.findItem(currentItem);
        if(fragment != null) {
            switch (currentItem) {
                case DEVICE_TAB_ID:
                case CONTENT_TAB_ID:
                case SHAREDPREF_TAB_ID:
                    OSUtils.setClipboardText(this, fragment.getRootNodeTextTree());
                    // For example, on page 1 the toast fills the copied-all format with the
                    // content tab's title.
                    Toast.makeText(this, String.format(getString(R.string.copied_all_format), mSectionsPagerAdapter.getPageTitle(currentItem)), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private PlaceholderFragment findFragment(int id) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(id < fragments.size()) {
            return (PlaceholderFragment)fragments.get(id);
        }
        return null;
    }



    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

        // Because tab positions equal page positions, the tab index is the page to show.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Returns a {@link PlaceholderFragment} for each section.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled by instantiateItem, so it also holds the fragments that the fragment manager
         * restored after the activity was recreated, which never pass through getItem.
         */
        Map<Integer, PlaceholderFragment> mFragmentMap = new HashMap<Integer, PlaceholderFragment>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // for this page, and the new fragment takes its position as its section number.
            PlaceholderFragment fragment = PlaceholderFragment.newInstance(position);
            mFragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment the manager already holds or a new one from
            // getItem, so recording it here covers both cases.
            PlaceholderFragment fragment = (PlaceholderFragment) super.instantiateItem(container, position);
            mFragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }

        public PlaceholderFragment findItem(int position) {
            return  mFragmentMap.get(position);
        }

        @Override
        public int getCount() {
            // The page count is fixed, and it also bounds the loop in onCreate that adds the tabs.
            return TAB_COUNT;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept; nothing is destroyed.
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 get a null title.
            switch (position) {
                case DEVICE_TAB_ID:
                    return getString(R.string.tab_text_device);
                case CONTENT_TAB_ID:
                    return getString(R.string.tab_text_content);
                case SHAREDPREF_TAB_ID:
                    return getString(R.string.tab_text_sharedpref);
            }
            return null;
        }
    }


}
