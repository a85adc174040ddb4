/*
 * checkLang changes the configuration of the given context's resources, so it must run before that
 * screen reads its texts; dp2Px is a plain conversion.
 */
package com.tutk.P2PCam264.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Small helpers the screens share: the app's language and dp to pixel conversion.
 */
public class Util {

    /**
     * Languages the app has its own texts, time-zone lists and manuals for; see TimeZoneActivity.
     */
    private static final List<String> LANGUAGES = Arrays.asList("en", "fr", "es");

    /**
     * Shows the screen in the phone's language when the app has it, otherwise in English.
     */
    public static void checkLang(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = Locale.getDefault();
        // Only the language code counts, so a regional locale such as fr_CA is kept as it is.
        if (!LANGUAGES.contains(locale.getLanguage())) {
            locale = Locale.ENGLISH;
        }
        // Updates only on a change, so repeated calls do nothing.
        if (!locale.equals(configuration.locale)) {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * Pixels for dp at the screen's density, rounded. Example: 270 dp at density 3 is 810 px.
     */
    public static int dp2Px(Context context, int dp) {
        // The 0.5 rounds halves up: 3 dp at density 1.5 is 4.5, giving 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
