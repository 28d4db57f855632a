/*
 * Builds one diagnostics page as an expandable tree, with the content chosen by the section number
 * in the fragment's arguments. Each loader gathers data through a settings helper into a map,
 * turns each filled map into a header node with one child per entry, adds the tree view to the
 * layout and then restores any saved expansion state. Clicking a header copies its subtree as
 * indented text. Clicking an entry opens a JSON viewer when the entry was tagged with a JSON
 * object, and otherwise copies the entry's text. getRootNodeTextTree lets the hosting activity
 * copy the whole page in the same text form.
 */
package com.welvatro.demo.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welvatro.demo.R;
import com.welvatro.demo.settings.atv.model.TreeNode;
import com.welvatro.demo.settings.atv.view.AndroidTreeView;
import com.welvatro.demo.settings.utils.SettingsConfig;
import com.welvatro.demo.settings.utils.SettingsMetrics;
import com.welvatro.util.OSUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing one diagnostics section as a tree.
 */
public class PlaceholderFragment extends Fragment implements TreeNode.TreeNodeClickListener, TreeNode.TreeNodeLongClickListener {

    /**
     * Bundle key for the section number, written in newInstance and read back in onCreateView to
     * choose the loader.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Set by whichever loader runs, and stays null when the section number matches no tab.
     */
    private AndroidTreeView mTView;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static PlaceholderFragment newInstance(int sectionNumber) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system recreates fragments through this no-argument constructor, so the section travels
     * in the arguments rather than as a constructor parameter.
     */
    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnostics_tab, container, false);


        // The section number is the pager position and matches DiagnosticsTabActivity's tab ids;
        // any other value leaves the layout empty.
        switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
            case DiagnosticsTabActivity.DEVICE_TAB_ID:
                loadDeviceView(rootView, inflater, container, savedInstanceState);
                break;
            case DiagnosticsTabActivity.CONTENT_TAB_ID:
                loadContentView(rootView, inflater, container, savedInstanceState);
                break;
            case DiagnosticsTabActivity.SHAREDPREF_TAB_ID:
                loadSharedPrefView(rootView, inflater, container, savedInstanceState);
                break;
        }

        return rootView;
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTView != null) {
            // Saves which nodes are expanded, so a loader can restore that state after it rebuilds
            // the tree.
            outState.putString("tState", mTView.getSaveState());
        }
    }

    private void loadContentView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each load starts from a new empty root, so a recreated view rebuilds every node from
        // fresh data.
        mTView = new AndroidTreeView(getActivity(), TreeNode.root());
        mTView.setDefaultAnimation(true);
        mTView.setUse2dScroll(true);
        mTView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        // Nodes that have no listener of their own report their clicks to this fragment.
        mTView.setDefaultNodeClickListener(this);
        mTView.setDefaultViewHolder(ArrowExpandSelectableHeaderHolder.class);
        mTView.setUseAutoToggle(true);

        ViewGroup cont = (ViewGroup) rootView.findViewById(R.id.rootContainerLayout);

        // One map is reused for both helpers; its entries are turned into nodes before the next
        // helper call.
        Map<String, Object> map = new LinkedHashMap<>();
        boolean result = SettingsConfig.getConfigInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.config_info), map);
        }
        result = SettingsConfig.getPackageInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.package_info), map);
        }

        cont.addView(mTView.getView());

        // State is restored only after the tree view has been built and added, so the saved
        // expansion applies to the new nodes.
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                mTView.restoreState(state);
            }
        }
    }

    private void loadSharedPrefView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTView = new AndroidTreeView(getActivity(), TreeNode.root());
        mTView.setDefaultAnimation(true);
        mTView.setUse2dScroll(true);
        mTView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        mTView.setDefaultNodeClickListener(this);
        mTView.setDefaultViewHolder(ArrowExpandSelectableHeaderHolder.class);
        mTView.setUseAutoToggle(true);

        ViewGroup cont = (ViewGroup) rootView.findViewById(R.id.rootContainerLayout);
        // Preference files are found by listing the app's shared_prefs directory rather than by
        // known names.
        File sharedPrefsDir = new File(getActivity().getApplicationInfo().dataDir, "shared_prefs");
        if(sharedPrefsDir.exists() && sharedPrefsDir.isDirectory()) {
            for(File file : sharedPrefsDir.listFiles()) {
                // Empty files are skipped before they are opened as preferences.
                if(file.exists() && file.length() > 0) {
                    // Preference name is the file name without its extension
                    SharedPreferences sharedPref = getActivity().getSharedPreferences(file.getName().replaceFirst("[.][^.]+$", ""), Context.MODE_PRIVATE);
                    // For example, settings.xml opens the preferences named settings, and a.b.xml
                    // opens a.b, because only the last extension is stripped.
                    Map<String,?> keys = sharedPref.getAll();
                    // Files with no keys get no header, and the header shows the full file name
                    // with its extension.
                    if(keys != null && keys.size() > 0) {
                        addTreeNodesFromMap(file.getName(), sharedPref.getAll());
                    }
                }
            }
        }

        cont.addView(mTView.getView());
        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                mTView.restoreState(state);
            }
        }
    }

    private void loadDeviceView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTView = new AndroidTreeView(getActivity(), TreeNode.root());
        mTView.setDefaultAnimation(true);
        mTView.setUse2dScroll(true);
        mTView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        mTView.setDefaultNodeClickListener(this);
        mTView.setDefaultViewHolder(ArrowExpandSelectableHeaderHolder.class);
        mTView.setUseAutoToggle(true);

        ViewGroup cont = (ViewGroup) rootView.findViewById(R.id.rootContainerLayout);
        Map<String, Object> map = new LinkedHashMap<>();

        // A header is added only for a helper that returns true, and headers appear in the order
        // of these calls.
        boolean result = SettingsMetrics.getMetricsHardwareInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.hardware_info), map);
        }
        result = SettingsMetrics.getBatteryAndChargeAndDockInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.battery_charge_info), map);
        }
        result = SettingsMetrics.getBuildInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.build_info), map);
        }
        result = SettingsMetrics.getSelfInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.app_info), map);
        }
        result = SettingsMetrics.getTimeInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.time_info), map);
        }
        result = SettingsMetrics.getTelephonyInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.telephony_info), map);
        }
        result = SettingsMetrics.getLocationInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.location_info), map);
        }
        result = SettingsMetrics.getConnectivityInfo(getContext(), map);
        if(result) {
            addTreeNodesFromMap(getString(R.string.connectivity_info), map);
        }
        cont.addView(mTView.getView());

        if (savedInstanceState != null) {
            String state = savedInstanceState.getString("tState");
            if (!TextUtils.isEmpty(state)) {
                mTView.restoreState(state);
            }
        }
    }

    private void addTreeNodesFromMap(String parentKey, Map<String, ?> map) {
        // The header's value is the raw section or file name, which the holder renders as HTML.
        TreeNode parent = new TreeNode(parentKey).setViewHolder(new ArrowExpandSelectableHeaderHolder(getActivity()));
        parent.setClickListener(this);

        for(Map.Entry<String, ?> entry : map.entrySet()) {
            // Entry text is HTML with the key in bold; for example, key level and value 80 give
            // <b>level: </b> 80, and a null value shows as null.
            TreeNode child = new TreeNode("<b>" + entry.getKey() + ": </b> " + entry.getValue());
            if(entry.getValue() != null) {
                if (entry.getValue() instanceof JSONObject) {
                    // The tag pairs the key with a JSONObject, which is the exact shape onClick
                    // checks before it opens the JSON viewer.
                    child.setTag(new Object[]{entry.getKey(), entry.getValue()});
                } else if (isJsonStr(entry.getValue().toString())) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(entry.getValue().toString());
                        child.setTag(new Object[]{entry.getKey(), jo});
                    } catch (JSONException e) {
                        // Not valid JSON; the node stays untagged.
                    }
                }
            }
            child.setClickListener(this);
            child.setLongClickListener(this);
            parent.addChild(child);
        }
        // Each call appends one header under the root, so header order follows the order of the
        // calls.
        mTView.getRoot().addChild(parent);
    }

    @Override
    public void onClick(TreeNode node, Object value) {
        // Direct children of the root are the section headers.
        if(node.getParent() != null && node.getParent().isRoot()) {
            // Copies the header and all its entries as indented text, and the toast names the
            // header with its HTML removed.
            String text = getChildNodeTextTree(node, 0);
            OSUtils.setClipboardText(getContext(), text);
            value = OSUtils.fromHtml((String)value);
            Toast.makeText(getActivity(), String.format(getString(R.string.copied_to_clipboard_format), value.toString()), Toast.LENGTH_LONG).show();
        } else {
            value = OSUtils.fromHtml((String)value);
            // When present, the tag is the key and JSONObject pair built in addTreeNodesFromMap,
            // and objs[1].toString() turns the object back into JSON text for the viewer.
            Object[] objs = (Object[])node.getTag();
            if (objs != null && objs instanceof Object[] && objs.length >= 2 && objs[1] instanceof JSONObject) {
                showJsonActivity(objs[0].toString(), objs[1].toString());
            } else {
                OSUtils.setClipboardText(getContext(), value.toString());
                Toast.makeText(getActivity(), String.format(getString(R.string.copied_to_clipboard_format), value.toString()), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onLongClick(TreeNode node, Object value) {
        // Returning false leaves the long click unhandled.
        return false;
    }

    // Helper functions
    private boolean isJsonStr(String jsonString)
    {
        // Only the outer braces are checked; for example, {a} passes here and is then rejected by
        // the JSONObject constructor.
        if(jsonString.startsWith("{")&&jsonString.endsWith("}"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private void showJsonActivity(String key, String jsonStr) {
        Intent intent = new Intent(getContext(), SettingsJsonActivity.class);
        // The extras carry the entry key as the title and its JSON text.
        intent.putExtra("title", key);
        intent.putExtra("jsonstr", jsonStr);
        startActivity(intent);
    }

    private String getChildNodeTextTree(TreeNode parent, int level) {

        StringBuilder sb = new StringBuilder();
        if(parent.getValue() != null) {
            // new String(new char[level]) holds level NUL characters, each replaced by a tab, so
            // each level adds one tab; a null value, such as a root without one, prints no line.
            sb.append("\n" + new String(new char[level]).replace("\0", "\t") + "+ " + OSUtils.fromHtml((String)parent.getValue()).toString());
        }
        for(TreeNode child : parent.getChildren()) {
            // Leaves print as - lines one tab deeper than their parent, while other children
            // recurse and print their own + line.
            if (child.isLeaf()) {
                sb.append("\n" + new String(new char[level + 1]).replace("\0", "\t") + "- " + OSUtils.fromHtml((String) child.getValue()).toString());
            } else {
                sb.append(getChildNodeTextTree(child, level + 1));
            }
        }
        return sb.toString();
    }

    public String getRootNodeTextTree() {
        // Starting at the root at level 0 puts each header one tab deep and its entries at two
        // tabs, one level deeper than when onClick copies a single header.
        return getChildNodeTextTree(mTView.getRoot(), 0);
    }



}
