/*
 * Wraps the platform ChooserTarget constructor in a static factory that passes its five arguments
 * through unchanged.
 */
package app.mediastore;

import android.content.ComponentName;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;

public final class ChooserTargets {
    public static ChooserTarget create(CharSequence title, Icon icon, float score, ComponentName name, Bundle extras) {
        return new ChooserTarget(title, icon, score, name, extras);
    }
}
