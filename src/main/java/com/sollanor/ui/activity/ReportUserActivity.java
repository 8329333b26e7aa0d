/*
 * Screen for reporting another user. It builds seven category rows in code from the
 * DataUtil.getReportUser labels and keeps one row selected. The title bar's right button sends a
 * user report with the chosen index and the user ID from the intent. Row 0 is selected at start,
 * so a report always names a category. The clicked row is found by comparing its label text with
 * the labels, so each row maps to its own index only if the labels are distinct.
 */
package com.sollanor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.tools.DataUtil;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.CategoryView;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ReportUserActivity extends IHYBaseActivity implements View.OnClickListener{
	/**
	 * Intent extra key holding the long ID of the user being reported.
	 */
	public static final String VIEW_USER_ID = "ViewUserId";
	
	private TitleBar titleBar;
	private LinearLayout infosContainer;
	private List<CategoryView> infos;
	
    /**
     * Index 0–6 of the selected row, sent as report.objectType.
     */
    private int index;
	private long viewUserID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_user);
		
		init();
	}
	
	public void init() {
		initView();
		initData();
		
	}
	
	public void initData() {
		parseIntentBundle();
		// Selects row 0 at start; initView must already have filled infos.
		index = 0;
		infos.get(index).selected(true);
	}
	
	private void parseIntentBundle() {
		Intent intent = this.getIntent();
		
		// Bundle.getLong returns 0 when the key is absent.
		this.viewUserID = intent.getExtras().getLong(VIEW_USER_ID);
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.report_user_titlebar);
		infosContainer = (LinearLayout) findViewById(R.id.report_user_infos_container);
		infos = new ArrayList<CategoryView>();
		
		CategoryView c;
		for (int i=0; i<7; i++) {
			int background;
			// The first row gets a rounded top, the last (i == 6) a rounded bottom, and the rest a
			// center background, so the seven rows draw as one block.
			if (i == 0) {
				background = R.drawable.coner_top_bg;
			} else if (i == 6) {
				background = R.drawable.coner_bottom_bg;
			} else {
				background = R.drawable.coner_center_bg;
			}
			c = new CategoryView(this, DataUtil.getReportUser(i), false , background);
			if (i != 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A -2 top margin on every row after the first pulls it up over the row above, so
				// the adjacent borders overlap.
				lp.setMargins(0, -2, 0, 0);
				c.setLayoutParams(lp);
			}
			
			c.setClickable(true);
			c.setOnClickListener(this);
			infosContainer.addView(c);
			this.infos.add(c);
		}
		
		titleBar.setWidgetClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titlebar_leftbutton:
					finish();
					break;
				case R.id.titlebar_rightbutton:
					RequestParams params = LoginManager.getInstance(ReportUserActivity.this).createUserParams();
					params.addBodyParameter("loginUserID", LoginManager.getInstance(ReportUserActivity.this).getUserId());
					params.addBodyParameter("report.objectType", ""+index);
					params.addBodyParameter("report.objectID", ""+viewUserID);
					// Type "1" marks this as a user report, and objectID is the viewed user's ID.
					params.addBodyParameter("report.type", "1");
					
					ProtocolManager.getInstance(ReportUserActivity.this).setRequest(ProtocolEnum.URL_USER_REPORT, new ProtocolManager.RequestListener() {

						@Override
						public void onRequestSucess(ResponseMessage responseMessage) {
							String errorCode = responseMessage.getErrorCode();
							// The success dialog appears only when there is no errorCode;
							// confirming it closes the screen.
							if (errorCode == null) {
								showDialog("您提交的举报有助于改进和完善学友，我们会尽快处理！学友团队深表谢意！", "提交成功", "确定", new DialogInterface.OnClickListener() {                                
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();                           
									}
								});
							}
							
						}

						@Override
						public void onRequestFiled(String errorMsg) {}
					}, params);
			
					break;
				}
			}
		});
		
		
	}
	
	@Override
	public void onClick(View v) {
		// Matches by label: clicking the row showing DataUtil.getReportUser(3) sets index 3. If no
		// label matches, the selection stays unchanged.
		for (int i=0; i<7; i++) {
			if (DataUtil.getReportUser(i).equals(((CategoryView)v).getTvCategory().getText().toString())) {
				this.clearSelected();
				this.index = i;
				infos.get(i).selected(true);
				break;
			}
		}
	}
	
	private void clearSelected() {
		for (CategoryView c : this.infos) {
			c.selected(false);
		}
			
	}
}
