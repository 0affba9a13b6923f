package com.iflytek.base.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import com.uvoice.chinesepeiyin.R;

/**
 * Caps the length of a field's text. The length is counted by the LengthCounter when one is set
 * (for example one that skips markup), else it is the plain character count. Input that would go
 * over the cap is cut to the longest part that fits; a toast says so unless turned off.
 */
public class LengthInputFilter implements InputFilter {

	/** Counts the length of a whole text. */
	public interface LengthCounter {
		int countLength(String text);
	}

	private final Context context;
	private final int maxLength;
	private LengthCounter counter;
	private boolean toastEnabled = true;

	/**
	 * @param editText the field the filter is set on (not read)
	 * @param context for the toast
	 * @param type kept for the callers' signature; it does not change the counting
	 * @param maxLength the cap
	 */
	public LengthInputFilter(EditText editText, Context context, int type, int maxLength) {
		this.context = context;
		this.maxLength = maxLength;
	}

	public void setToastEnabled(boolean enabled) {
		toastEnabled = enabled;
	}

	public void setLengthCounter(LengthCounter counter) {
		this.counter = counter;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The whole text after the edit is counted, because a counter such as one that skips
		// markup need not add up piece by piece.
		String head = dest.subSequence(0, dstart).toString();
		String tail = dest.subSequence(dend, dest.length()).toString();
		if (count(head + source.subSequence(start, end) + tail) <= maxLength) {
			// null keeps the input as typed.
			return null;
		}
		// Longest prefix of the input that still fits.
		int lo = 0;
		int hi = end - start;
		while (lo < hi) {
			// Rounds mid up so that lo = mid always moves forward and the loop ends.
			int mid = (lo + hi + 1) / 2;
			if (count(head + source.subSequence(start, start + mid) + tail) <= maxLength) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		if (toastEnabled) {
			ToastUtils.showToast(context, context.getString(R.string.base_text_too_long, maxLength));
		}
		// This can be empty, which drops the input entirely.
		return source.subSequence(start, start + lo);
	}

	private int count(String text) {
		return counter != null ? counter.countLength(text) : text.length();
	}
}
