/*
 * A title bar that inflates its layout into itself and sets up a left image button, a title shown
 * as text or as an image, and a right button from TitleBar styled attributes. Callers reach the
 * child views through the getters. They attach one shared click listener with setWidgetClick;
 * until then the left button uses this bar's own onClick, which does nothing.
 */
package com.sollanor.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollanor.R;

public class TitleBar extends LinearLayout implements View.OnClickListener {
	private ImageButton leftButton;

	private TextView titleText;

	private Button rightButton;

	private Integer titleImgBg;

	private ImageView titleImg;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Because attachToRoot is true, the inflated children belong to this bar, so findViewById
		// on this finds them.
		LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this,
				true);
		this.leftButton = (ImageButton) findViewById(R.id.titlebar_leftbutton);
		this.titleText = (TextView) findViewById(R.id.titlebar_title);
		this.rightButton = (Button) findViewById(R.id.titlebar_rightbutton);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TitleBar);
		CharSequence title = a.getText(R.styleable.TitleBar_title);
		CharSequence rightTitle = a.getText(R.styleable.TitleBar_right_button_title);
		// Both buttons stay visible unless their attribute is set to false.
		boolean leftVisible = a.getBoolean(R.styleable.TitleBar_left_button_visible, true);
		boolean rightVisible = a.getBoolean(R.styleable.TitleBar_right_button_visible, true);
		if (title != null) {
			this.titleText.setText(title);
		}
		if (rightTitle != null) {
			this.rightButton.setText(rightTitle);
		}
		this.leftButton.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
		this.rightButton.setVisibility(rightVisible ? View.VISIBLE : View.GONE);
		this.leftButton.setOnClickListener(this);
		// titleImg
		titleImg = (ImageView) findViewById(R.id.titlebar_title_img);
		// A title image replaces the text; the text is made INVISIBLE, so it keeps its space,
		// rather than GONE.
		if (a.hasValue(R.styleable.TitleBar_title_img)) {
			this.titleImgBg = a.getResourceId(R.styleable.TitleBar_title_img, -1);
			titleText.setVisibility(View.INVISIBLE);
			titleImg.setVisibility(View.VISIBLE);
			titleImg.setBackgroundResource(titleImgBg);
		}
		// This runs after the visibility step above, so a background shows the right button even
		// when right_button_visible is false.
		if (a.hasValue(R.styleable.TitleBar_right_button_bg)) {
			int rightBtnBg = a.getResourceId(R.styleable.TitleBar_right_button_bg, -1);
			// rightBtn
			rightButton.setBackgroundResource(rightBtnBg);
			rightButton.setVisibility(View.VISIBLE);
		}

		// The TypedArray must be recycled after the last read, and every attribute read comes
		// before this line.
		a.recycle();
	}

	public ImageButton getLeftButton() {
		return leftButton;
	}

	/**
	 * The setters only replace the field; the view already in the layout stays in place with its
	 * listener.
	 */
	public void setLeftButton(ImageButton leftButton) {
		this.leftButton = leftButton;
	}

	public TextView getTitleText() {
		return titleText;
	}

	public void setTitleText(TextView titleText) {
		this.titleText = titleText;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public void setRightButton(Button rightButton) {
		this.rightButton = rightButton;
	}

	/**
	 * Handles no id, so a click on the left button does nothing until setWidgetClick replaces this
	 * listener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 设置点击的事件
	 */
	public void setWidgetClick(View.OnClickListener onclik) {
		// Both buttons get the same listener, which has to tell them apart by view or id.
		leftButton.setOnClickListener(onclik);
		rightButton.setOnClickListener(onclik);
	}
}
