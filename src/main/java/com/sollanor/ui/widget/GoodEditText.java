/*
 * Inflates layout_good_edittext into itself and keeps the EditText and its clear button. A
 * TextWatcher shows the button while there is text, and a tap on the button empties the field.
 * Callers reach the text through getEditText.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.sollanor.R;

/**
 * A borderless EditText with a clear button on the right that shows while there is text.
 */
public class GoodEditText extends RelativeLayout {

	private EditText editText;

	private ImageButton clearButton;

	public GoodEditText(Context context) {
		this(context, null);
	}

	public GoodEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_good_edittext, this, true);
		editText = (EditText) findViewById(R.id.layout_good_et_et);
		clearButton = (ImageButton) findViewById(R.id.layout_good_et_right_image);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// INVISIBLE rather than GONE keeps the button's space, so the field does not
				// resize as text comes and goes.
				clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The watcher sees the empty text and hides the button.
				editText.setText("");
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}
}
