/*
 * Lets the user edit a signature of at most MAX_LEN characters, with a live "n/30" counter. The
 * right title button returns the trimmed text, even when it is empty; the left one leaves without
 * setting a result.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.ui.widget.TitleBar;

/**
 * 个性签名: edits the text passed under ProfileActivity.SIGNATURE_INFO and returns it under the
 * same key.
 */
public class SignatureActivity extends IHYBaseActivity {
	/** 签名最多字数 */
	private static final int MAX_LEN = 30;

	private TitleBar titleBar;
	private EditText signatureET;
	private TextView lenTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		init();
	}

	/**
	 * initView must come first: it installs the length filter and the counter listener that
	 * parseIntentBundle's setText relies on.
	 */
	public void init() {
		initView();
		parseIntentBundle();
	}

	private void parseIntentBundle() {
		Bundle bundle = getIntent().getExtras();
		String signature = bundle == null ? null : bundle.getString(ProfileActivity.SIGNATURE_INFO);
		if (signature != null) {
			// The length filter set in initView cuts a longer signature to MAX_LEN.
			signatureET.setText(signature);
			signatureET.setSelection(signatureET.length());
		}
		// Set here as well as in the watcher, so the counter is right when no signature was
		// passed, for example "0/30".
		lenTV.setText(signatureET.getText().length() + "/" + MAX_LEN);
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.signature_titlebar);
		signatureET = (EditText) findViewById(R.id.signature_info_et);
		lenTV = (TextView) findViewById(R.id.signature_len_tv);
		// Replaces any filters set in the layout with one that caps the text at 30 characters,
		// whether typed or pasted.
		signatureET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LEN) });
		signatureET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// s is the whole text after the change, so its length is the count shown, for
				// example "12/30".
				lenTV.setText(s.length() + "/" + MAX_LEN);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		titleBar.setWidgetClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.titlebar_leftbutton:
						SignatureActivity.this.onBackPressed();
						break;
					case R.id.titlebar_rightbutton:
						Intent intent = SignatureActivity.this.getIntent();
						// Text is trimmed only when it is returned, so the counter can include
						// spaces that are not saved; an empty signature is accepted here.
						intent.putExtra(ProfileActivity.SIGNATURE_INFO, signatureET.getText().toString().trim());
						SignatureActivity.this.setResult(RESULT_OK, intent);
						SignatureActivity.this.onBackPressed();
						break;
				}
			}
		});
	}
}
