/*
 * Inflates layout_custom_edittext into itself and keeps references to the input, the left image
 * area, the clear button and the four border lines. A TextWatcher calls updateCloseButton after
 * every change. The clear button empties the text, which goes through the same watcher and hides
 * the button. setCloseButtonVisible can pin the button's visibility, while setBorder and
 * setLeftImage only toggle views.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollanor.R;

/**
 * An input row: an optional image on the left, the EditText, and a clear button on the right
 * that shows while there is text. Thin lines on each side act as borders; by default the top and
 * bottom lines show.
 */
public class CustomEditText extends LinearLayout {

	private EditText editText;

	private View leftRL;

	private ImageView leftImage;

	private ImageButton closeButton;

	/**
	 * Border lines; setBorder makes each one VISIBLE or GONE.
	 */
	private View topLine, rightLine, bottomLine, leftLine;

	/**
	 * VISIBLE lets the clear button follow the text; anything else keeps it hidden.
	 */
	private int closeButtonVisibility = View.VISIBLE;

	public CustomEditText(Context context) {
		this(context, null);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_custom_edittext, this, true);
		editText = (EditText) findViewById(R.id.layout_custom_text_edittext);
		leftRL = findViewById(R.id.layout_custom_text_left_rl);
		leftImage = (ImageView) findViewById(R.id.layout_custom_text_left_image);
		closeButton = (ImageButton) findViewById(R.id.layout_custom_text_right_image);
		topLine = findViewById(R.id.layout_custom_text_top_line);
		rightLine = findViewById(R.id.layout_custom_text_right_line);
		bottomLine = findViewById(R.id.layout_custom_text_bottom_line);
		leftLine = findViewById(R.id.layout_custom_text_left_line);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCloseButton();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting "" fires afterTextChanged, which hides the button again.
				editText.setText("");
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * Shows or hides the border lines, clockwise from the top. A row stacked under another
	 * passes false for top, so the two rows share one line.
	 */
	public void setBorder(boolean top, boolean right, boolean bottom, boolean left) {
		topLine.setVisibility(top ? View.VISIBLE : View.GONE);
		rightLine.setVisibility(right ? View.VISIBLE : View.GONE);
		bottomLine.setVisibility(bottom ? View.VISIBLE : View.GONE);
		leftLine.setVisibility(left ? View.VISIBLE : View.GONE);
	}

	/**
	 * View.VISIBLE lets the clear button show while there is text; INVISIBLE or GONE hides it for
	 * good, e.g. for a read-only field.
	 */
	public void setCloseButtonVisible(int visibility) {
		closeButtonVisibility = visibility;
		// Applied at once, so the button matches the current text without waiting for an edit.
		updateCloseButton();
	}

	public void setLeftImage(int resId) {
		leftImage.setImageResource(resId);
		// The left area is shown once an image is set.
		leftRL.setVisibility(View.VISIBLE);
	}

	private void updateCloseButton() {
		// A pinned INVISIBLE or GONE takes precedence over the text.
		if (closeButtonVisibility != View.VISIBLE) {
			closeButton.setVisibility(closeButtonVisibility);
		} else {
			// Trace: with VISIBLE set, "abc" (length 3) shows the button and "" hides it;
			// INVISIBLE keeps the input's width steady.
			closeButton.setVisibility(editText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
