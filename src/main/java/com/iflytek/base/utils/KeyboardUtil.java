/*
 * Opens and closes the soft keyboard for a text field.
 */
package com.iflytek.base.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KeyboardUtil {

	private KeyboardUtil() {
	}

	/** Focuses the field and opens the soft keyboard for it. */
	public static void showKeyboard(Context context, EditText editText) {
		// Focus comes first because the input method shows its keyboard for the focused view.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the field's window token, so the keyboard closes for whichever window holds the
			// field.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
