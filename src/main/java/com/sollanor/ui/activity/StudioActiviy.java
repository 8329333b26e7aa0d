/*
 * Lets the user pick a studio name by typing: each text change sends a search to the server, and
 * the matches are listed. Every change records its text in lastQuery. An answer is applied only if
 * its text is still the latest, so late replies cannot overwrite newer ones. The chosen name is
 * put on the launching intent and handed back as the result.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.adapter.StudioListAdapter;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.entity.Studio;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

/**
 * 画室: typing searches the studios by name (URL_SEARCH_STUDIO, parameter studioName) and lists
 * the matches. Tapping a match, or the title bar's confirm button with the typed text, returns the
 * name under ProfileActivity.STUDIO_INFO.
 */
public class StudioActiviy extends IHYBaseActivity {
	private EditText studioET;
	private ListView studioLV;
	private StudioListAdapter adapter;
	/** The text of the latest search; answers for older texts are dropped. */
	private String lastQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studio);
		init();
	}

	public void init() {
		initView();
		// Order matters: the watcher from initView is already in place when a prefilled name is
		// set, so that setText starts a search right away.
		parseIntentBundle();
	}

	private void parseIntentBundle() {
		Bundle bundle = getIntent().getExtras();
		String studio = bundle == null ? null : bundle.getString(ProfileActivity.STUDIO_INFO);
		// "0" stands for no studio elsewhere in the app.
		if (studio != null && !"0".equals(studio)) {
			studioET.setText(studio);
			studioET.setSelection(studio.length());
		}
	}

	public void initView() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.studio_titlebar);
		studioET = (EditText) findViewById(R.id.studio_et);
		studioLV = (ListView) findViewById(R.id.studio_lv);
		adapter = new StudioListAdapter(this, null);
		studioLV.setAdapter(adapter);
		studioLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem is cast to Studio, and rows without a name are ignored rather than
				// returned.
				Studio studio = (Studio) adapter.getItem(position);
				if (studio != null && !TextUtils.isEmpty(studio.getStudioName())) {
					returnStudio(studio.getStudioName());
				}
			}
		});
		studioET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed first, so text of only spaces counts as empty and clears the
				// list without sending a request.
				search(s.toString().trim());
			}
		});
		titleBar.setWidgetClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.titlebar_leftbutton:
						StudioActiviy.this.onBackPressed();
						break;
					case R.id.titlebar_rightbutton:
						String name = studioET.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							showDialog("画室名称不能为空", "提示", "确定", null);
							return;
						}
						returnStudio(name);
						break;
				}
			}
		});
	}

	private void search(final String name) {
		// Set before the empty check, so clearing the box also makes any pending answer stale.
		lastQuery = name;
		if (TextUtils.isEmpty(name)) {
			adapter.setStudioList(null);
			adapter.notifyDataSetChanged();
			return;
		}
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("studioName", name);
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_SEARCH_STUDIO,
				new ProtocolManager.RequestListener() {
					@Override
					public void onRequestSucess(ResponseMessage result) {
						// Example: typing "a" then "ab" sends two requests. If the "a" answer
						// arrives last, name is "a" but lastQuery is "ab", so that answer is
						// dropped.
						if (!name.equals(lastQuery)) {
							return;
						}
						List<Studio> studios = null;
						if (result.getResultMap() != null) {
							studios = result.getResultMap().getMatchStudios();
						}
						adapter.setStudioList(studios);
						adapter.notifyDataSetChanged();
					}

					// A failed search leaves the current matches on screen.
					@Override
					public void onRequestFiled(String errMsg) {
					}
				}, params);
	}

	private void returnStudio(String name) {
		// Reuses the intent that started this screen, so any extras it carried go back with the
		// result.
		Intent intent = getIntent();
		intent.putExtra(ProfileActivity.STUDIO_INFO, name);
		setResult(RESULT_OK, intent);
		// The result is set before leaving, so the caller receives RESULT_OK together with the
		// name.
		onBackPressed();
	}
}
