package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.appindexing.AppIndex;

/**
 * Stand-in for the play-services API client, which needs Google Play services on the device.
 * There is no service to talk to, so connect and disconnect do nothing.
 */
public class GoogleApiClient {

    public void connect() {
    }

    public void disconnect() {
    }

    /** Builds the client; the APIs added are not used. */
    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(AppIndex.Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
