/*
 * Lists the provinces as tappable rows, highlights the one passed in, and returns the tapped one
 * to the caller. initView builds one CategoryView per entry of provinces, in the same order, so
 * infos and provinces share indices. The result goes back under ProfileActivity.PROVINCE_INDEX as
 * a decimal string.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.tools.DataUtil;
import com.sollanor.ui.widget.CategoryView;
import com.sollanor.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ProvinceActivity extends IHYBaseActivity implements OnClickListener {
	/**
	 * Codes that DataUtil.getProvince turns into display names. Their order sets the row order.
	 */
	private static final int[] provinces = { 

						110000,120000,130000,140000,150000,
						210000,220000,230000, 310000,
						320000,330000,340000,350000,360000,370000,410000,420000,430000,440000,450000,460000,
						500000,510000,520000,530000,540000,
						610000,620000,630000,640000,650000,
						710000,810000,820000};// 省份信息;
	
	private int provinceIndex;
	private TitleBar titleBar;
	private LinearLayout infosContainer;
	private List<CategoryView> infos;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		init();
	}
	
	
	/**
	 * Finds the code whose name equals the tapped row's text. If none matches, provinceIndex keeps
	 * the value read from the intent.
	 */
	@Override public void onClick(View v) {
		for(int i = 0 ; i < provinces.length;i ++){
			if(DataUtil.getProvince( provinces[i] ).equals( ((CategoryView)v).getTvCategory().getText().toString())){
				provinceIndex = provinces[i];
				break;
			}
		}
		Intent intent = getIntent();
		intent.putExtra(ProfileActivity.PROVINCE_INDEX, provinceIndex+"");
		setResult(RESULT_OK, intent);
		this.onBackPressed();
	}
	
	/**
	 * Order matters: the rows must exist and the incoming code must be read before initData
	 * selects a row.
	 */
	public void init() {
		initView();
		parseIntentBundle();
		initData();
	}
	
	public void initData() {
		clearSelected();
		for(int i = 0 ; i < provinces.length;i ++){
			if(provinces[i] == provinceIndex ){
				infos.get(i).selected(true);
				break;
			}
		}
	}

	private void parseIntentBundle() {
		Intent intent = getIntent();
		// Read as an int. getInt gives 0 when the key is absent, and no code in provinces is 0, so
		// then no row is selected. The extras bundle must be present.
		provinceIndex =  intent.getExtras().getInt(ProfileActivity.PROVINCE_INDEX);
	}

	public void initView() {
		titleBar = (TitleBar) findViewById(R.id.province_titlebar);
		infosContainer = (LinearLayout) findViewById(R.id.province_infos_container);
		infos = new ArrayList<CategoryView>();
		int len = provinces.length;
		for (int i = 0; i < len; i++) {
			int background ;
			// The first row gets the top background, the last the bottom one, and the rest the
			// center one.
			if(i ==0){
				background = R.drawable.coner_top_bg;
			}else if(i == provinces.length - 1){
				background = R.drawable.coner_bottom_bg;
			}else{
				background = R.drawable.coner_center_bg;
			}
			CategoryView c = new CategoryView(this,DataUtil.getProvince( provinces[i] ),false, background);
			if(i !=0){
				LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Every row after the first is pulled up 2 px so adjacent borders overlap.
				lp.setMargins(0, -2, 0, 0);
				c.setLayoutParams(lp);
			}
			c.setClickable(true);
			c.setOnClickListener(this);
			infosContainer.addView(c);
			infos.add(c);
		}
		
		titleBar.setWidgetClick(new OnClickListener() {
			@Override public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titlebar_leftbutton:
					onBackPressed();
					break;

				default:
					break;
				}
			}
		});
	}
	
	private void clearSelected(){
		for (CategoryView view : infos) {
			view.selected(false);
		}
	}

}
