// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// A list of colours; the one picked goes to the activity (a TextInputListener) as "#rrggbb".
package e0;

import android.os.Bundle;

public class ColorDialog extends ChoiceDialog {
    private static final String[] COLORS = {"#000000", "#FFFFFF", "#E53935", "#1E88E5", "#43A047", "#FDD835"};

    public static ColorDialog newInstance(int color, String title) {
        ColorDialog dialog = new ColorDialog();
        Bundle args = new Bundle();
        args.putInt("color", color);
        args.putString("title", title);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String[] choices() {
        return COLORS;
    }
}
