// Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk): not the real SDK; it holds no conference engine.
package org.jitsi.meet.sdk;

import android.os.Bundle;

import java.net.URL;

public class JitsiMeetConferenceOptions {
    private URL serverURL;
    private String room;
    private String token;
    private final Bundle featureFlags = new Bundle();

    public URL getServerURL() {
        return serverURL;
    }

    public String getRoom() {
        return room;
    }

    public String getToken() {
        return token;
    }

    public Bundle getFeatureFlags() {
        return featureFlags;
    }

    public static class Builder {
        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setServerURL(URL url) {
            options.serverURL = url;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setToken(String token) {
            options.token = token;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            options.featureFlags.putBoolean(flag, value);
            return this;
        }

        public Builder setFeatureFlag(String flag, int value) {
            options.featureFlags.putInt(flag, value);
            return this;
        }

        public Builder setFeatureFlag(String flag, String value) {
            options.featureFlags.putString(flag, value);
            return this;
        }

        /**
         * Unlike the SDK, whose build makes a new options object each time, this stub returns the
         * single instance the builder holds, so setters called after build still change it.
         */
        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }
}
