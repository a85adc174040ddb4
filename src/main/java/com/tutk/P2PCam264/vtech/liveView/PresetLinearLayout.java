/*
 * LinearLayout that reports each setVisibility call to an optional listener after the new
 * visibility has been applied.
 */
package com.tutk.P2PCam264.vtech.liveView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PresetLinearLayout extends LinearLayout {

    public interface OnVisibilityListener {
        void onVisibility(int visibility);
    }

    private OnVisibilityListener visibilityListener;

    public PresetLinearLayout(Context context) {
        super(context);
    }

    public PresetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PresetLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PresetLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityListener(OnVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // super runs first, so the listener sees the view already in its new state. The listener
        // is called even when the value did not change, and calls made before a listener is set
        // are not reported.
        super.setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibility(visibility);
    }
}
