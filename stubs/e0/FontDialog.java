// Stand-in for the sticker-editor library (no registry serves it): not the real library.
// A list of the system's font families; the one picked goes to the activity (a TextInputListener).
package e0;

import android.os.Bundle;

public class FontDialog extends ChoiceDialog {
    private static final String[] FONTS = {"sans-serif", "serif", "monospace", "cursive"};

    public static FontDialog newInstance(String font, String title, String sample) {
        FontDialog dialog = new FontDialog();
        Bundle args = new Bundle();
        args.putString("font", font);
        args.putString("title", title);
        args.putString("sample", sample);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected String[] choices() {
        return FONTS;
    }
}
