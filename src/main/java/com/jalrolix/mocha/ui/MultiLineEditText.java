/*
 * An EmoEditText that can force a chosen IME action onto the enter key, applied each time an input
 * method connects.
 */
package com.jalrolix.mocha.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MultiLineEditText extends EmoEditText {
	private int editerActionFlags;
	private boolean editerActionEnabled = false;

	public MultiLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiLineEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MultiLineEditText(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		InputConnection con = super.onCreateInputConnection(editorInfo);

		if (editerActionEnabled) {
			// Reads the action bits from IME_MASK_ACTION; they are replaced only when they differ
			// from the configured flags.
			int imeActions = editorInfo.imeOptions & 0xff;
			if (imeActions != editerActionFlags) {
				editorInfo.imeOptions ^= imeActions;
				editorInfo.imeOptions |= editerActionFlags;
			}

			// TextView sets this flag for multi-line input, and clearing it lets the IME show the
			// action on the enter key instead of a newline.
			if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
				editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
			}
		}

		return con;
	}

	/**
	 * This takes effect only when an input connection is next created, since the flags are read in
	 * onCreateInputConnection.
	 */
	public void setEditerAction(boolean isEnable, int flag) {
		editerActionEnabled = isEnable;
		editerActionFlags = flag;
	}
}
