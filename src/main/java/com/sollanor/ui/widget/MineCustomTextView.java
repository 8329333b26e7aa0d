/*
 * Inflates layout_mine_custom_textview into itself and fills it once from the MineCustomTV
 * attributes: the icon, the title and the optional second line. The views are not kept in fields,
 * so the row cannot be changed after construction.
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
 * A row of the "mine" page: an icon, a title with an optional smaller line under it, and an
 * arrow on the right. Set up from the MineCustomTV attributes.
 */
public class MineCustomTextView extends LinearLayout {

	public MineCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_mine_custom_textview, this, true);
		ImageView leftImage = (ImageView) findViewById(R.id.layout_mine_custom_textview_iv);
		TextView topInfo = (TextView) findViewById(R.id.layout_mine_custom_textview_top_info);
		TextView bottomInfo = (TextView) findViewById(R.id.layout_mine_custom_textview_bottom_info);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MineCustomTV);
		// Without an icon attribute the icon is GONE and takes no space.
		if (a.hasValue(R.styleable.MineCustomTV_left_image)) {
			leftImage.setImageResource(a.getResourceId(R.styleable.MineCustomTV_left_image, 0));
		} else {
			leftImage.setVisibility(View.GONE);
		}
		CharSequence top = a.getText(R.styleable.MineCustomTV_top_info);
		// Without top_info the title keeps the text the layout gives it.
		if (top != null) {
			topInfo.setText(top);
		}
		// The second line takes space only when it has text.
		CharSequence bottom = a.getText(R.styleable.MineCustomTV_bottom_info);
		if (bottom != null && bottom.length() > 0) {
			bottomInfo.setText(bottom);
			bottomInfo.setVisibility(View.VISIBLE);
		}
		// Returns the attribute array, which must not be read after this.
		a.recycle();
	}
}
