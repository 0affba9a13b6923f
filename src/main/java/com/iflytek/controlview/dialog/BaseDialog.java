package com.iflytek.controlview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * A dialog without a system title that carries the id its owner gave it, so that the owner's
 * cancel and timeout callbacks can tell its dialogs apart.
 */
public class BaseDialog extends Dialog {

	/**
	 * Fixed at construction.
	 */
	private final int dialogId;

	public BaseDialog(Context context, int dialogId) {
		super(context);
		this.dialogId = dialogId;
		// Must come before content is set, so subclasses call setContentView only after this
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		if (window != null) {
			// The layouts draw their own background shape.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public int getDialogId() {
		return dialogId;
	}
}
