package com.example.pinlibrary;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the PIN entry field library that no registry serves: an EditText of
 * android:maxLength digits (4 when unset) that calls its listener once that many are typed, and
 * shows an error by turning its text red until the text changes.
 */
public class PinEntryEditText extends EditText {

	public interface OnPinEnteredListener {
		void onPinEntered(CharSequence str);
	}

	private int maxLength;
	private OnPinEnteredListener listener;

	public PinEntryEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxLength = attrs == null ? 4
				: attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4);
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public void setOnPinEnteredListener(OnPinEnteredListener listener) {
		this.listener = listener;
	}

	public void setError(boolean hasError) {
		setTextColor(hasError ? Color.RED : Color.BLACK);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (lengthAfter > 0) {
			setError(false);
		}
		if (listener != null && text.length() == maxLength) {
			listener.onPinEntered(text);
		}
	}
}
