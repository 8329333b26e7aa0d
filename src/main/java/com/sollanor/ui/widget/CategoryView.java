/*
 * A LinearLayout that inflates layout_category into itself and exposes the name text and the check
 * mark. The XML constructor reads the name, background and selected state from the CategoryView
 * attributes. The code constructor takes the same values as arguments. Both call init first,
 * because the setters need the inflated views.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollanor.R;

/**
 * One selectable row of a list of choices: the category name on the left and a check mark on
 * the right that shows while the row is selected.
 */
public class CategoryView extends LinearLayout {

	private TextView tvCategory;

	private ImageView imgSelected;

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init must run before the attributes are applied, since they set text on tvCategory.
		init(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CategoryView);
		CharSequence name = a.getText(R.styleable.CategoryView_category_name);
		if (name != null) {
			tvCategory.setText(name);
		}
		// Without the attribute the row keeps the background it already has.
		if (a.hasValue(R.styleable.CategoryView_category_bg)) {
			setBackgroundResource(a.getResourceId(R.styleable.CategoryView_category_bg, 0));
		}
		// A row starts without the check mark unless the attribute says otherwise.
		selected(a.getBoolean(R.styleable.CategoryView_selected, false));
		a.recycle();
	}

	/**
	 * For rows built in code; background is a drawable resource id.
	 */
	public CategoryView(Context context, String name, boolean selected, int background) {
		super(context);
		init(context);
		tvCategory.setText(name);
		setBackgroundResource(background);
		selected(selected);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_category, this, true);
		tvCategory = (TextView) findViewById(R.id.Category_Name);
		imgSelected = (ImageView) findViewById(R.id.Img_selected);
	}

	/**
	 * Lets callers restyle the name or read it back.
	 */
	public TextView getTvCategory() {
		return tvCategory;
	}

	/**
	 * Shows or hides the check mark; INVISIBLE keeps the row's layout unchanged.
	 */
	public void selected(boolean selected) {
		imgSelected.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}
}
