// Stand-in for ja.burhanrashid52:photoeditor (not served by Maven Central): not the real library.
package ja.burhanrashid52.photoeditor;

public class SaveSettings {
    private final boolean clearViewsEnabled;
    private final boolean transparencyEnabled;

    private SaveSettings(Builder b) {
        clearViewsEnabled = b.clearViewsEnabled;
        transparencyEnabled = b.transparencyEnabled;
    }

    public boolean isClearViewsEnabled() {
        return clearViewsEnabled;
    }

    public boolean isTransparencyEnabled() {
        return transparencyEnabled;
    }

    public static class Builder {
        private boolean clearViewsEnabled = true;
        private boolean transparencyEnabled = true;

        public Builder setClearViewsEnabled(boolean enabled) {
            clearViewsEnabled = enabled;
            return this;
        }

        public Builder setTransparencyEnabled(boolean enabled) {
            transparencyEnabled = enabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
