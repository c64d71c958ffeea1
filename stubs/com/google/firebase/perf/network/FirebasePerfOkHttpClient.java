// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.network): not the real SDK.
// The Perf build plugin routes OkHttp calls through this wrapper; here it passes straight through
// without recording any trace.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
