/*
 * A small tree view for the diagnostics screens, written for this app in place of a tree-view
 * library (which lacks getRoot): each node's view above a container of its children, collapsed
 * until the node is toggled.
 */
package com.welvatro.demo.settings.atv.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welvatro.demo.settings.atv.model.TreeNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidTreeView {
    private final Context mContext;
    private final TreeNode mRoot;
    /** Each shown node's container of children; it is visible while the node is expanded. */
    private final Map<TreeNode, ViewGroup> mChildContainers = new HashMap<>();
    private Class<? extends TreeNode.BaseNodeViewHolder> mDefaultViewHolderClass;
    private TreeNode.TreeNodeClickListener mDefaultClickListener;
    private int mContainerStyle;
    private boolean mUseAutoToggle;
    private boolean mUse2dScroll;
    private boolean mUseAnimation;

    public AndroidTreeView(Context context, TreeNode root) {
        mContext = context;
        mRoot = root;
    }

    public TreeNode getRoot() {
        return mRoot;
    }

    /**
     * Used for the nodes that have no view holder of their own; it needs a (Context) constructor.
     */
    public void setDefaultViewHolder(Class<? extends TreeNode.BaseNodeViewHolder> viewHolderClass) {
        mDefaultViewHolderClass = viewHolderClass;
    }

    public void setDefaultNodeClickListener(TreeNode.TreeNodeClickListener listener) {
        mDefaultClickListener = listener;
    }

    /** A tap on a node also expands or collapses it. */
    public void setUseAutoToggle(boolean useAutoToggle) {
        mUseAutoToggle = useAutoToggle;
    }

    /** The style of every children container, such as its indent. */
    public void setDefaultContainerStyle(int style) {
        mContainerStyle = style;
    }

    /** Scrolls sideways too, for lines wider than the screen. */
    public void setUse2dScroll(boolean use2dScroll) {
        mUse2dScroll = use2dScroll;
    }

    /** Animates children as they show and hide. */
    public void setDefaultAnimation(boolean useAnimation) {
        mUseAnimation = useAnimation;
    }

    /**
     * Builds the views of the nodes added so far, all collapsed.
     */
    public View getView() {
        LinearLayout top = new LinearLayout(mContext);
        top.setOrientation(LinearLayout.VERTICAL);
        for (TreeNode child : mRoot.getChildren()) {
            addNodeView(top, child);
        }
        ScrollView scroll = new ScrollView(mContext);
        if (mUse2dScroll) {
            HorizontalScrollView sideways = new HorizontalScrollView(mContext);
            sideways.addView(top);
            scroll.addView(sideways);
        } else {
            scroll.addView(top);
        }
        return scroll;
    }

    private void addNodeView(ViewGroup parent, final TreeNode node) {
        TreeNode.BaseNodeViewHolder holder = node.getViewHolder();
        if (holder == null) {
            try {
                holder = mDefaultViewHolderClass.getConstructor(Context.class).newInstance(mContext);
            } catch (Exception ex) {
                throw new IllegalStateException("No view holder for " + node.getValue(), ex);
            }
            node.setViewHolder(holder);
        }
        holder.setTreeView(this);
        View nodeView = holder.createNodeView(node, node.getValue());
        nodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeNode.TreeNodeClickListener listener = node.getClickListener() != null
                        ? node.getClickListener() : mDefaultClickListener;
                if (listener != null) {
                    listener.onClick(node, node.getValue());
                }
                if (mUseAutoToggle) {
                    toggleNode(node);
                }
            }
        });
        if (node.getLongClickListener() != null) {
            nodeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return node.getLongClickListener().onLongClick(node, node.getValue());
                }
            });
        }

        LinearLayout wrapper = new LinearLayout(mContext);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        if (mUseAnimation) {
            wrapper.setLayoutTransition(new LayoutTransition());
        }
        wrapper.addView(nodeView);
        LinearLayout children = new LinearLayout(mContext, null, 0, mContainerStyle);
        children.setOrientation(LinearLayout.VERTICAL);
        children.setVisibility(View.GONE);
        for (TreeNode child : node.getChildren()) {
            addNodeView(children, child);
        }
        wrapper.addView(children);
        mChildContainers.put(node, children);
        parent.addView(wrapper);
    }

    public void toggleNode(TreeNode node) {
        ViewGroup children = mChildContainers.get(node);
        // a leaf has nothing to show
        if (children != null && !node.isLeaf()) {
            setExpanded(node, children.getVisibility() != View.VISIBLE);
        }
    }

    private void setExpanded(TreeNode node, boolean expanded) {
        mChildContainers.get(node).setVisibility(expanded ? View.VISIBLE : View.GONE);
        node.getViewHolder().toggle(expanded);
    }

    private boolean isExpanded(TreeNode node) {
        ViewGroup children = mChildContainers.get(node);
        return children != null && children.getVisibility() == View.VISIBLE;
    }

    /**
     * The expanded nodes, each as its path of child indexes from the root: "0;0:2;" says the first
     * top node and its third child are expanded.
     */
    public String getSaveState() {
        StringBuilder state = new StringBuilder();
        addExpandedPaths(mRoot, "", state);
        return state.toString();
    }

    private void addExpandedPaths(TreeNode parent, String parentPath, StringBuilder state) {
        List<TreeNode> children = parent.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (isExpanded(children.get(i))) {
                String path = parentPath + i;
                state.append(path).append(';');
                addExpandedPaths(children.get(i), path + ":", state);
            }
        }
    }

    /**
     * Expands the nodes that getSaveState named; a path that no longer leads to a node is passed
     * over.
     */
    public void restoreState(String state) {
        for (String path : state.split(";")) {
            TreeNode node = mRoot;
            for (String index : path.split(":")) {
                int i = Integer.parseInt(index);
                node = i < node.getChildren().size() ? node.getChildren().get(i) : null;
                if (node == null) {
                    break;
                }
            }
            if (node != null && mChildContainers.containsKey(node)) {
                setExpanded(node, true);
            }
        }
    }
}
