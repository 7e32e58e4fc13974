package com.google.android.gms.a;

import android.net.Uri;

/**
 * Stand-in for the app-indexing action, which exists only under this obfuscated name: a(...)
 * builds one from its type, name, web address and app address.
 */
public class a {

    public static a a(String type, String name, Uri webUrl, Uri appUri) {
        return new a();
    }
}
