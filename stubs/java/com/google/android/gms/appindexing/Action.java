package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for the app-indexing action: newAction builds one from its type, name, web address and
 * app address.
 */
public class Action {

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
