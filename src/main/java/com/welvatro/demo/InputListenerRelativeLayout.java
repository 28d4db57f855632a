/*
 * Relative layout that reports each size change to an optional listener: show when the height
 * shrinks, and hidden for any other size change. The inline comments read these two cases as the
 * on-screen keyboard appearing and disappearing.
 */
package com.welvatro.demo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class InputListenerRelativeLayout extends RelativeLayout{
    private static final String TAG = "InputListenerLineLayout";
    private InputWindowListener mListener = null;

    public InputListenerRelativeLayout(Context context) {
        super(context, null);
    }

    public InputListenerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public InputListenerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(null != mListener) {
            // Equal or greater height goes to hidden, including the first layout, where oldh is 0,
            // and width-only changes.
            if(oldh > h) {
                // keyboard show
                mListener.show();
            } else {
                //keyboard hide
                mListener.hidden();
            }

        }
    }

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public void setListener(InputWindowListener listener) {
        mListener = listener;
    }

    public interface InputWindowListener{
        void show();
        void hidden();
    }
}
