/*
 * Lets the user pick one of two gender options: the option matching the index passed in is marked,
 * and tapping either option returns its index to the caller and closes the screen. Both options
 * are kept in a list so they can be cleared together before one is marked.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.ui.widget.CategoryView;
import com.sollanor.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置性别界面
 */
public class GenderActivity extends IHYBaseActivity implements View.OnClickListener {
    private TitleBar titleBar;

    private CategoryView info1;
    private CategoryView info2;

    private List<CategoryView> infos;

    /**
     * 0 means the first option and 1 the second; any other value leaves both unmarked.
     */
    private int genderIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        init();
    }

    /**
     * 程序初始化入口
     */
    public void init(){
        // initData needs both the views from initView and the index from parseIntentBundle.
        initView();
        parseIntentBundle();
        initData();
    }

    /**
     * 设置显示默认信息
     */
    public void initData(){
        clearSelected();
        switch (genderIndex){
            case 0:
                info1.selected(true);
                break;
            case 1:
                info2.selected(true);
                break;
        }
    }

    /**
     * 解析传递过来的参数
     */
    private void parseIntentBundle(){
        Intent intent = getIntent();
        // Read as an int under ProfileActivity.GENDER_INDEX; a missing key gives 0, the first
        // option.
        genderIndex = intent.getExtras().getInt(ProfileActivity.GENDER_INDEX);
    }

    /**
     * 初始化控件
     */
    public void initView(){
        titleBar = (TitleBar)findViewById(R.id.gender_titlebar);
        info1 = (CategoryView)findViewById(R.id.genderinfo_1);
        info2 = (CategoryView)findViewById(R.id.genderinfo_2);
        infos = new ArrayList<>();
        infos.add(info1);
        infos.add(info2);
        for(CategoryView c : infos){
            c.setOnClickListener(this);
        }

        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.titlebar_leftbutton:
                        onBackPressed();
                        break;
                }
            }
        });
    }

    private void clearSelected(){
        for(CategoryView c : infos){
            c.selected(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.genderinfo_1:
                genderIndex = 0;
                break;
            case R.id.genderinfo_2:
                genderIndex = 1;
                break;
        }

        // The launching intent is sent back as the result, so its other extras go with it; the
        // index is written as a String under the same key.
        Intent intent = getIntent();
        intent.putExtra(ProfileActivity.GENDER_INDEX,""+genderIndex);
        setResult(RESULT_OK,intent);
        // setResult comes before the screen closes so that the caller receives the choice.
        onBackPressed();
    }

}
