package com.google.android.gms.a;

import com.google.android.gms.common.api.n;

/**
 * Stand-in for the app-indexing entry point, which exists only under this obfuscated name: the
 * API handed to the client builder (a) and the index calls (c) that start and end a view. No
 * indexing service exists here, so the calls do nothing.
 */
public class d {
    public static final Api a = new Api();
    public static final IndexApi c = new IndexApi();

    public static class Api {
    }

    public static class IndexApi {
        public void a(n client, a action) {
        }

        public void b(n client, a action) {
        }
    }
}
