package textstyle;

import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * Applies a text appearance style to list titles, on every API level.
 */
public class TextStyleUtils {

    public static void setTextAppearance(TextView textView, int styleRes) {
        if (textView != null) {
            TextViewCompat.setTextAppearance(textView, styleRes);
        }
    }

    public static void setTextStyle(TextView textView, int styleRes) {
        setTextAppearance(textView, styleRes);
    }
}
