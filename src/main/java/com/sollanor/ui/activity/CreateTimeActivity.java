/*
 * Lets the user pick one of six creation-time options and hands the chosen position back to the
 * activity that started it. onCreate inflates the layout and runs init, which gathers the six
 * option views, reads the incoming index and highlights that option. A tap on any option stores
 * its position in timeIndex, writes it into the launching intent under
 * PublishActivity.CREATETIME_INDEX, sets that intent as an OK result and closes the screen.
 */
package com.sollanor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.ui.widget.CategoryView;
import com.sollanor.ui.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class CreateTimeActivity extends IHYBaseActivity implements View.OnClickListener {
    private TitleBar titleBar;

    private int timeIndex;

    private CategoryView info0;
    private CategoryView info1;
    private CategoryView info2;
    private CategoryView info3;
    private CategoryView info4;
    private CategoryView info5;

    /**
     * Position n in this list holds the view for option n, so timeIndex can be used directly as a
     * list index.
     */
    private List<CategoryView> infos = new ArrayList<CategoryView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_time);
        init();
    }

    public void init() {
        initView();
        // initView must run first because initData looks up timeIndex in infos, which is empty
        // until initView fills it.
        parseIntentBundle();

        initData();
    }

    private void parseIntentBundle() {
        Intent intent = CreateTimeActivity.this.getIntent();
        // The caller must put the index in the extras; a missing key reads as 0, and a value
        // outside 0 to 5 makes the lookup in initData throw.
        timeIndex = intent.getExtras().getInt(PublishActivity.CREATETIME_INDEX);
    }

    public void initData() {
        // 创建时间
        clearSelected();

        // Clearing every option first leaves exactly one highlighted, the one at timeIndex.
        infos.get(timeIndex).selected(true);
    }

    public void initView() {
        titleBar = (TitleBar) this.findViewById(R.id.createtime_titlebar);
        info0 = (CategoryView) this.findViewById(R.id.createtime_info_0);
        info1 = (CategoryView) this.findViewById(R.id.createtime_info_1);
        info2 = (CategoryView) this.findViewById(R.id.createtime_info_2);
        info3 = (CategoryView) this.findViewById(R.id.createtime_info_3);
        info4 = (CategoryView) this.findViewById(R.id.createtime_info_4);
        info5 = (CategoryView) this.findViewById(R.id.createtime_info_5);

        infos.add(info0);
        infos.add(info1);
        infos.add(info2);
        infos.add(info3);
        infos.add(info4);
        infos.add(info5);

        for (CategoryView c : infos) {
            c.setOnClickListener(this);
        }
        // Only the left title button is handled, and it closes the screen without setting a
        // result; other title bar clicks do nothing.
        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.titlebar_leftbutton:
                        CreateTimeActivity.this.onBackPressed();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    private void clearSelected() {
        for (CategoryView view : infos) {
            view.selected(false);
        }
    }

    @Override
    public void onClick(View v) {
        // For example, tapping createtime_info_3 sets timeIndex to 3, which is returned to the
        // caller; an id that matches no case keeps the index that was already held.
        switch (v.getId()) {
            case R.id.createtime_info_0:
                timeIndex = 0;
                break;
            case R.id.createtime_info_1:
                timeIndex = 1;
                break;
            case R.id.createtime_info_2:
                timeIndex = 2;
                break;
            case R.id.createtime_info_3:
                timeIndex = 3;
                break;

            case R.id.createtime_info_4:
                timeIndex = 4;
                break;
            case R.id.createtime_info_5:
                timeIndex = 5;
                break;

            default:
                break;
        }

        // Reusing the launching intent means any other extras it carried go back with the result
        // alongside the updated index.
        Intent intent = CreateTimeActivity.this.getIntent();
        intent.putExtra(PublishActivity.CREATETIME_INDEX, timeIndex);
        this.setResult(Activity.RESULT_OK, intent);
        // The result is set before closing so the caller receives it when this activity finishes.
        this.onBackPressed();
    }

}
