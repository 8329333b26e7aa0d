/*
 * Shows seven identity options, marks the one whose index arrived in the launching intent, and
 * returns the tapped option's index to the caller. init wires the views first, then reads the
 * index, then applies the selection. This order matters because clearSelected walks the list that
 * initView builds. A tap records the new index, puts it back on the launching intent as a decimal
 * string under ProfileActivity.IDENTITY_INDEX, sets RESULT_OK and closes the screen.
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
 * @描述:个人信息身份
 */
public class IdentityActivity extends IHYBaseActivity implements View.OnClickListener{
    private TitleBar titleBar;
    private CategoryView info0;
    private CategoryView info1;
    private CategoryView info2;
    private CategoryView info3;
    private CategoryView info4;
    private CategoryView info5;
    private CategoryView info6;
    /**
     * The seven option views in index order, so clearSelected can reset them all in one loop.
     */
    private List<CategoryView> infos;
    /**
     * Values 0 to 6 mark one option; any other value leaves every option unselected.
     */
    private int identityIndex;//身份ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);
        init();
    }

    public void init(){
        initView();
        parseIntentBundle();
        initData();
    }
    private void parseIntentBundle() {
        Intent intent = getIntent();
        // The launching intent must carry extras; with none, getExtras() returns null and this
        // line throws.
        identityIndex = intent.getExtras().getInt(ProfileActivity.IDENTITY_INDEX);
    }

    public void initData() {
        // Clearing first keeps at most one option marked; for example, index 4 unselects all seven
        // and then marks info4.
        clearSelected();
        switch (identityIndex){
            case 0:info0.selected(true);
                break;
            case 1:info1.selected(true);
                break;
            case 2:info2.selected(true);
                break;
            case 3:info3.selected(true);
                break;
            case 4:info4.selected(true);
                break;
            case 5:info5.selected(true);
                break;
            case 6:info6.selected(true);
                break;
        }
    }

    public void initView() {
        titleBar = (TitleBar)findViewById(R.id.identity_titlebar);
        info0 = (CategoryView)findViewById(R.id.identityinfo_0);
        info1 = (CategoryView)findViewById(R.id.identityinfo_1);
        info2 = (CategoryView)findViewById(R.id.identityinfo_2);
        info3 = (CategoryView)findViewById(R.id.identityinfo_3);
        info4 = (CategoryView)findViewById(R.id.identityinfo_4);
        info5 = (CategoryView)findViewById(R.id.identityinfo_5);
        info6 = (CategoryView)findViewById(R.id.identityinfo_6);
        infos = new ArrayList<CategoryView>();
        infos.add(info0);
        infos.add(info1);
        infos.add(info2);
        infos.add(info3);
        infos.add(info4);
        infos.add(info5);
        infos.add(info6);
        // Every option shares this activity's onClick, which tells them apart by view id.
        for (CategoryView c : infos){
            c.setOnClickListener(this);
        }

        titleBar.setWidgetClick(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.titlebar_leftbutton:
                        onBackPressed();
                        break;
                }
            }
        });
    }

    private void clearSelected() {
        for (CategoryView view:infos){
            view.selected(false);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.identityinfo_0:identityIndex = 0;
                break;
            case R.id.identityinfo_1:identityIndex = 1;
                break;
            case R.id.identityinfo_2:identityIndex = 2;
                break;
            case R.id.identityinfo_3:identityIndex = 3;
                break;
            case R.id.identityinfo_4:identityIndex = 4;
                break;
            case R.id.identityinfo_5:identityIndex = 5;
                break;
            case R.id.identityinfo_6:identityIndex = 6;
                break;
        }
        // Reusing the launching intent sends its original extras back too, with the index
        // overwritten; for example, tapping identityinfo_3 returns "3".
        Intent intent = getIntent();
        intent.putExtra(ProfileActivity.IDENTITY_INDEX,identityIndex+"");
        // The result is set before onBackPressed finishes the activity, so the caller receives it.
        setResult(RESULT_OK,intent);
        onBackPressed();
    }
}
