/*
 * Holds no state or behaviour, only one constant for the gallery's start mode.
 */
package com.tutk.P2PCam264.vtech;

/**
 * Holds the gallery's start mode: GridViewGalleryActivity opens on its video tab when the extra
 * "mode" equals GALLERY_VIDEO, on its photo tab for any other value.
 */
public class NicknameListActivity {
    public static final int GALLERY_VIDEO = 1;
}
