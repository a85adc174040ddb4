/*
 * A plain holder with no checks: every field is null until its setter runs, so code that reads the
 * duration or image must allow for null while the thumbnail worker has not reached this file yet.
 */
package com.tutk.P2PCam264.object;

import android.graphics.Bitmap;

/**
 * One recording of the gallery's video tab: its path and name, the duration shown on the tile
 * ("mm:ss") and the square thumbnail, both filled in later by the thumbnail worker.
 */
public class VideoFile {
    private String path;
    private String name;
    private String duration;
    private Bitmap image;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
