// Stand-in for ja.burhanrashid52:photoeditor (not served by Maven Central): not the real library.
package ja.burhanrashid52.photoeditor;

import android.graphics.Color;
import android.widget.TextView;

public class TextStyleBuilder {
    private int textColor = Color.WHITE;

    public void withTextColor(int color) {
        textColor = color;
    }

    void applyStyle(TextView textView) {
        textView.setTextColor(textColor);
    }
}
