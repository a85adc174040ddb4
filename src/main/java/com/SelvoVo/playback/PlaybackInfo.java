/*
 * Plain mutable holder that Playback fills from a reply's result object.
 */
package com.SelvoVo.playback;

/**
 * The account's web front end and playback hosts; empty when a reply omits them.
 */
public class PlaybackInfo {
    public String frontend_domain = "";
    public String playback_domain = "";
}
