/*
 * Screen for reporting a feed item. The user picks one of seven category views, and the title
 * bar's right button sends a report naming the picked category and the feed passed in the intent
 * under "img". This activity is the single click listener for the category views and both title
 * bar buttons. The category's position in cList becomes the index that is sent, and one category
 * at a time is shown selected.
 */
package com.sollanor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.HomePageUnitVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.CategoryView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends IHYBaseActivity implements View.OnClickListener{
	private CategoryView c1, c2, c3, c4, c5, c6, c7;
	/**
	 * Item being reported, read from the intent extra "img"; report() sends its drawing group ID.
	 */
	HomePageUnitVO feed;
	/**
	 * The order in which views are added fixes the index: C1 is 0 and C7 is 6.
	 */
	List<View> cList;
	/** The picked category's index in cList, sent as report.objectType. */
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		c1 = (CategoryView)findViewById(R.id.C1);
		c2 = (CategoryView)findViewById(R.id.C2);
		c3 = (CategoryView)findViewById(R.id.C3);
		c4 = (CategoryView)findViewById(R.id.C4);
		c5 = (CategoryView)findViewById(R.id.C5);
		c6 = (CategoryView)findViewById(R.id.C6);
		c7 = (CategoryView)findViewById(R.id.C7);
		
		
		c1.setOnClickListener(this);
		c2.setOnClickListener(this);
		c3.setOnClickListener(this);
		c4.setOnClickListener(this);
		c5.setOnClickListener(this);
		c6.setOnClickListener(this);
		c7.setOnClickListener(this);
		
		cList = new ArrayList<View>();
		cList.add(c1);
		cList.add(c2);
		cList.add(c3);
		cList.add(c4);
		cList.add(c5);
		cList.add(c6);
		cList.add(c7);
		
		this.findViewById(R.id.titlebar_leftbutton).setOnClickListener(this);
		this.findViewById(R.id.titlebar_rightbutton).setOnClickListener(this);
		
		Intent mIntent = this.getIntent();
		// The intent and its extras are null-checked, so feed stays null when no "img" extra was
		// passed.
		if (mIntent != null) {
			Bundle mBundle = mIntent.getExtras();
			if (mBundle != null) {
				feed = (HomePageUnitVO)mBundle.get("img");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only category views change index, and title bar clicks keep the last pick. index starts
		// at 0, so the first category is sent if nothing was picked.
		if (cList.contains(v)) {
			index = cList.indexOf(v);
		}
		switch(id){
		case R.id.titlebar_leftbutton:
			onBackPressed();
			break;
		case R.id.C1:
			// Every category case clears all views first, so exactly one ends up selected.
			clearSelected();
			c1.selected(true);
			break;
		case R.id.C2:
			clearSelected();
			c2.selected(true);
			break;
		case R.id.C3:
			clearSelected();
			c3.selected(true);
			break;
		case R.id.C4:
			clearSelected();
			c4.selected(true);
			break;
		case R.id.C5:
			clearSelected();
			c5.selected(true);
			break;
		case R.id.C6:
			clearSelected();
			c6.selected(true);
			break;
		case R.id.C7:
			clearSelected();
			c7.selected(true);
			break;
		case R.id.titlebar_rightbutton:
			Log.e("debug","commit");
			report();
			break;
		}
	}
	public void report(){
		// Starts from LoginManager's user parameters and adds the logged-in user's ID.
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("loginUserID", LoginManager.getInstance(this).getUserId());
		// type is fixed here; objectType is the picked category's index, and the reported object
		// is identified by the feed's drawing group ID.
		params.addBodyParameter("report.type", "0");
		params.addBodyParameter("report.objectType", ""+index);
		params.addBodyParameter("report.objectID", ""+this.feed.getDrawingGroupID());
		
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_USER_REPORT, new ProtocolManager.RequestListener() {

			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {
				// Confirming the dialog closes this screen; a failed request shows a toast.
				showDialog("您提交的举报有助于改进和完善学友，我们会尽快处理！学友团队深表谢意！", "提交成功", "确定", new DialogInterface.OnClickListener() {                                
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();                           
					}
				});
				
			}

			@Override
			public void onRequestFiled(String errorMsg) {
				showToast("举报提交失败，请重试");
			}
		}, params);
	}
	
	public void clearSelected(){
		// Deselects every view in cList; the caller then selects the clicked one.
		for(int i = 0;i < cList.size();i++){
			((CategoryView) cList.get(i)).selected(false);
		}
	}
}
