/*
 * Lets the user edit a school name. The current value from the intent fills the box; the right
 * title button returns the trimmed text, and the left one leaves without setting a result.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.ui.widget.TitleBar;

/**
 * 学校: edits the school passed under ProfileActivity.SCHOOL_INFO and returns it under the same
 * key.
 */
public class SchoolActivity extends IHYBaseActivity {
	private TitleBar titleBar;
	private EditText schoolET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school);
		init();
	}

	/**
	 * initView must come before parseIntentBundle, because parseIntentBundle writes into schoolET.
	 */
	public void init() {
		initView();
		parseIntentBundle();
	}

	private void parseIntentBundle() {
		Bundle bundle = getIntent().getExtras();
		String school = bundle == null ? null : bundle.getString(ProfileActivity.SCHOOL_INFO);
		if (school != null) {
			schoolET.setText(school);
			// Puts the cursor after the last character so typing continues the name.
			schoolET.setSelection(school.length());
		}
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.school_titlebar);
		schoolET = (EditText) findViewById(R.id.school_et);
		titleBar.setWidgetClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.titlebar_leftbutton:
						SchoolActivity.this.onBackPressed();
						break;
					case R.id.titlebar_rightbutton:
						String school = schoolET.getText().toString().trim();
						// A name that is empty after trimming, such as "   ", shows a dialog and
						// keeps the screen open.
						if (TextUtils.isEmpty(school)) {
							SchoolActivity.this.showDialog("学校名称不能为空", "提示", "确定", null);
							return;
						}
						// The launching intent carries the result back, together with its other
						// extras.
						Intent intent = SchoolActivity.this.getIntent();
						intent.putExtra(ProfileActivity.SCHOOL_INFO, school);
						SchoolActivity.this.setResult(RESULT_OK, intent);
						SchoolActivity.this.onBackPressed();
						break;
				}
			}
		});
	}
}
