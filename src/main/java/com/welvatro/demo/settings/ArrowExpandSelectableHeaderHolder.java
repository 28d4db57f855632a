/*
 * Builds the row view for one String tree node and keeps the row's arrow icon in step with whether
 * the node is open. createNodeView inflates the row and picks the text style from where the node
 * sits in the tree. It also wires the arrow to toggle the node through the tree view, and toggle
 * swaps the arrow glyph each time the node opens or closes.
 */
package com.welvatro.demo.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvatro.demo.R;
import com.welvatro.demo.settings.atv.model.TreeNode;
import com.welvatro.util.OSUtils;
import com.github.johnkil.print.PrintView;

/**
 * View holder for String tree nodes. Leaves show bulleted text with no arrow, and direct children
 * of the root show bold header text; deeper headers show plain text. Values are treated as HTML.
 */
public class ArrowExpandSelectableHeaderHolder extends TreeNode.BaseNodeViewHolder<String> {
    private TextView mNodeText;
    private PrintView mArrowView;

    public ArrowExpandSelectableHeaderHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, String value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.tree_item_header, null, false);
        mNodeText = (TextView) view.findViewById(R.id.node_value);
        mArrowView = (PrintView) view.findViewById(R.id.arrow_icon);
        // setPadding takes raw pixels, so the arrow's tap area does not scale with screen density.
        mArrowView.setPadding(20, 20, 20, 10);
        // Leaves are tested first, so a header under the root that has no entries shows bulleted
        // text rather than bold.
        if(node.isLeaf()) {
            mArrowView.setVisibility(View.GONE);
            SpannableString spannedstr = new SpannableString(OSUtils.fromHtml(value));
            // The bullet covers the whole text, with a 40-pixel gap between the bullet and the
            // text.
            spannedstr.setSpan(new BulletSpan(40, context.getColor(R.color.bullet_color)), 0, spannedstr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mNodeText.setText(spannedstr);
        } else if(node.getParent()!= null && node.getParent().isRoot()) {
            mNodeText.setTypeface(null, Typeface.BOLD);
            mNodeText.setText(OSUtils.fromHtml(value));
        } else {
            mNodeText.setText(OSUtils.fromHtml(value));
        }
        // The arrow is wired even on leaves, where it is hidden and so never tapped.
        mArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tView.toggleNode(node);
            }
        });
        return view;
    }

    @Override
    public void toggle(boolean active) {
        // Active means expanded, so the arrow points down; otherwise it points right.
        mArrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

    /**
     * Selection mode has no visual effect on these rows.
     */
    @Override
    public void toggleSelectionMode(boolean editModeEnabled) {

    }
}
