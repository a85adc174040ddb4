/*
 * Adds nothing to GridView; it only offers the two-argument constructor that inflating it from XML
 * calls.
 */
package com.tutk.P2PCam264.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The gallery's grid of photo and video tiles, declared in gridviewgalleryactivity.xml.
 */
public class myGridView extends GridView {

    public myGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
