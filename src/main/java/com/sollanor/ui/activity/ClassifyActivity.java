/*
 * Shows a grid of subject views and lets the user pick one; the pick is sent back as an index. The
 * index passed in is highlighted when the screen opens. A tap moves the highlight, stores the new
 * index in the launching intent and closes with RESULT_OK. The title bar's back button closes
 * without setting a result.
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

/**
 * 选择科目: lists the 22 subjects of DataUtil (classify_info_n is subject n) and returns the chosen
 * index under PublishActivity.CLASSIFY_INDEX.
 */
public class ClassifyActivity extends IHYBaseActivity implements View.OnClickListener {
    /**
     * Order matters: position i in this array is subject i, and that position is the index sent
     * back.
     */
    private static final int[] INFO_IDS = {
            R.id.classify_info_0, R.id.classify_info_1, R.id.classify_info_2,
            R.id.classify_info_3, R.id.classify_info_4, R.id.classify_info_5,
            R.id.classify_info_6, R.id.classify_info_7, R.id.classify_info_8,
            R.id.classify_info_9, R.id.classify_info_10, R.id.classify_info_11,
            R.id.classify_info_12, R.id.classify_info_13, R.id.classify_info_14,
            R.id.classify_info_15, R.id.classify_info_16, R.id.classify_info_17,
            R.id.classify_info_18, R.id.classify_info_19, R.id.classify_info_20,
            R.id.classify_info_21
    };

    private TitleBar titleBar;

    private int classifyIndex;

    private List<CategoryView> infos = new ArrayList<CategoryView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify);
        init();
    }

    /**
     * initView must run first so that infos is filled before initData highlights the incoming
     * index.
     */
    public void init() {
        initView();
        parseIntentBundle();
        initData();
    }

    private void parseIntentBundle() {
        Bundle bundle = getIntent().getExtras();
        // With no extras the first subject (index 0) is highlighted; getInt also gives 0 when the
        // key is missing.
        classifyIndex = bundle == null ? 0 : bundle.getInt(PublishActivity.CLASSIFY_INDEX);
    }

    public void initData() {
        clearSelected();
        // An index outside 0..21 leaves every view unselected instead of throwing.
        if (classifyIndex >= 0 && classifyIndex < infos.size()) {
            infos.get(classifyIndex).selected(true);
        }
    }

    public void initView() {
        titleBar = (TitleBar) this.findViewById(R.id.classify_titlebar);
        // infos keeps the order of INFO_IDS, so an index in infos is the subject id.
        for (int id : INFO_IDS) {
            CategoryView c = (CategoryView) this.findViewById(id);
            c.setOnClickListener(this);
            infos.add(c);
        }
        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.titlebar_leftbutton:
                        ClassifyActivity.this.onBackPressed();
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
        // The clicked view is looked up in infos, so only the registered CategoryViews map to a
        // subject and any other click is ignored.
        int index = infos.indexOf(v);
        if (index < 0) {
            return;
        }
        classifyIndex = index;
        clearSelected();
        infos.get(index).selected(true);

        // Reuses the launching intent, so any other extras it carried go back with the result.
        Intent intent = ClassifyActivity.this.getIntent();
        intent.putExtra(PublishActivity.CLASSIFY_INDEX, classifyIndex);
        this.setResult(Activity.RESULT_OK, intent);
        // Finishes after the result is set; tapping the fourth view, for example, returns 3.
        this.onBackPressed();
    }

}
