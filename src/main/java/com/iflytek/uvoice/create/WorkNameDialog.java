/*
 * A dialog from the dialog_work_name layout with a name field, a cancel button and an OK button.
 * Cancel only dismisses the dialog. OK passes the trimmed name to the callback unless the name is
 * empty.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.iflytek.base.utils.ToastUtils;
import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.chinesepeiyin.R;

/**
 * Asks for the name of the work to be made, filled in with a default name; an empty name is
 * refused.
 */
public class WorkNameDialog extends BaseDialog {

	public interface Callback {
		void onNameConfirmed(String input);
	}

	public WorkNameDialog(Context context, String defaultName, final Callback callback) {
		super(context, 0);
		setContentView(R.layout.dialog_work_name);
		final EditText edit = (EditText) findViewById(R.id.et_work_name);
		if (defaultName != null) {
			edit.setText(defaultName);
			// Puts the cursor after the default name, so typing goes on from its end.
			edit.setSelection(defaultName.length());
		}
		findViewById(R.id.tv_work_name_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_work_name_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, so input of only spaces counts as empty. A toast is shown
				// and the dialog stays open.
				String name = edit.getText().toString().trim();
				if (name.isEmpty()) {
					ToastUtils.showToast(getContext(), getContext().getString(R.string.work_name_empty));
					return;
				}
				dismiss();
				// The callback gets the trimmed name after the dialog is dismissed. The callback
				// must not be null.
				callback.onNameConfirmed(name);
			}
		});
	}
}
