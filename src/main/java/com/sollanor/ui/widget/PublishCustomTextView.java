/*
 * Inflates a fixed row layout into itself and looks up its four child views once, in the
 * constructor. It then copies optional text, text color and background from the PublishCustomTV
 * styleable onto those views. Callers use the getters to change the texts or attach listeners
 * after construction. The view references are the only state kept.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollanor.R;

/**
 * A settings-style row: a label and a second text on the left, and on the right a value with an
 * arrow inside getRightRL(). Set up from the PublishCustomTV attributes.
 */
public class PublishCustomTextView extends RelativeLayout {

	private TextView leftTV;

	private TextView leftTV2;

	private RelativeLayout rightRL;

	private TextView rightTV;

	public PublishCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this with attachToRoot true makes the inflated children part of this view, so
		// the findViewById calls below can find them; they must come after the inflation or they
		// return null.
		LayoutInflater.from(context).inflate(R.layout.layout_publish_custom_textview, this, true);
		leftTV = (TextView) findViewById(R.id.layout_publish_custom_textview_left_info);
		leftTV2 = (TextView) findViewById(R.id.layout_publish_custom_textview_left_info_2);
		rightRL = (RelativeLayout) findViewById(R.id.layout_publish_custom_textview_right_rl);
		rightTV = (TextView) findViewById(R.id.layout_publish_custom_textview_right_info);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PublishCustomTV);
		setText(a, R.styleable.PublishCustomTV_left_info, R.styleable.PublishCustomTV_left_color, leftTV);
		setText(a, R.styleable.PublishCustomTV_left_info_2, R.styleable.PublishCustomTV_left_color_2, leftTV2);
		setText(a, R.styleable.PublishCustomTV_right_info, R.styleable.PublishCustomTV_right_color, rightTV);
		if (a.hasValue(R.styleable.PublishCustomTV_background)) {
			// The 0 default is never used, because hasValue was checked just before.
			setBackgroundResource(a.getResourceId(R.styleable.PublishCustomTV_background, 0));
		}
		// Returns the TypedArray to the framework; it must not be read after this call, so every
		// attribute is copied out first.
		a.recycle();
	}

	/**
	 * Keeps the layout's own text when the attribute is absent, because getText then returns null.
	 * The color changes only when the attribute is set, and the view's current color is the
	 * fallback if the value can't be read.
	 */
	private static void setText(TypedArray a, int textIndex, int colorIndex, TextView tv) {
		CharSequence text = a.getText(textIndex);
		if (text != null) {
			tv.setText(text);
		}
		if (a.hasValue(colorIndex)) {
			tv.setTextColor(a.getColor(colorIndex, tv.getCurrentTextColor()));
		}
	}

	public TextView getLeftTV() {
		return leftTV;
	}

	public TextView getLeftTV2() {
		return leftTV2;
	}

	public RelativeLayout getRightRL() {
		return rightRL;
	}

	public TextView getRightTV() {
		return rightTV;
	}
}
