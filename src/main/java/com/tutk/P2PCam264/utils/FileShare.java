/*
 * Builds one intent from the paths and the optional texts and always starts it through a chooser,
 * so the user picks the receiving app each time.
 */
package com.tutk.P2PCam264.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands files on the phone to other apps: one file goes out as ACTION_SEND, several as
 * ACTION_SEND_MULTIPLE, always through a chooser with the given title.
 */
public class FileShare {

    /**
     * The address, subject and text are put on the intent only when not empty.
     */
    public static void sendFiles(Context context, String email, String subject, String text, ArrayList<String> paths, String mimeType, String title) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // Each path becomes a file-scheme Uri as given; nothing checks that the file exists.
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent;
        // One path gives ACTION_SEND; an empty list also takes the multiple branch, with an empty
        // stream list.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // The one MIME type covers every file sent.
        intent.setType(mimeType);
        if (email != null && email.length() > 0) {
            // EXTRA_EMAIL takes an array of addresses.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        if (subject != null && subject.length() > 0) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (text != null && text.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        context.startActivity(Intent.createChooser(intent, title));
    }
}
