// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.network): not the real SDK.
// The Perf build plugin routes URL connections through these wrappers; here they pass straight through
// without recording any trace.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
