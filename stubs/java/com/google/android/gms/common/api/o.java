package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.a.d;

/**
 * Stand-in for the play-services client builder, which exists only under this obfuscated name:
 * a(api) adds an API, b() builds the client.
 */
public class o {

    public o(Context context) {
    }

    public o a(d.Api api) {
        return this;
    }

    public n b() {
        return new n();
    }
}
