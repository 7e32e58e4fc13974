package com.google.android.gms.common.api;

/**
 * Stand-in for the play-services API client, which exists only under this obfuscated name: c()
 * connects and d() disconnects. There is no service to talk to, so both do nothing.
 */
public class n {

    public void c() {
    }

    public void d() {
    }
}
