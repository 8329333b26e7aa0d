/*
 * Hosts three friend tabs, recommendations, newest and nearby, as fragments in the
 * R.id.Lv_Fragment container, with a fourth button opening CustomeIndexActivity. A tab click sets
 * the button backgrounds and currentMode, then switchMode calls the matching loader. Each loader
 * reuses a fragment already registered under its tag or makes a new one with newInstance(null).
 * push then swaps it into the container under that same tag, so the next lookup can find it.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.ui.fragment.NearFriendFragment;
import com.sollanor.ui.fragment.NewFriendFragment;
import com.sollanor.ui.fragment.RecomFriendFragment;

public class FriendAcivity extends IHYBaseActivity implements View.OnClickListener {

    /**最新好友*/
    private static final int NEW = 1;
    /**好友推荐*/
    private static final int RECOM = 0;
    /**附近的人*/
    private static final int NEAR = 2;
    private Button btnRecommend,btnNearBy,btnNew;
    private ImageButton btnInvite;
    /**
     * Starts as RECOM, so the switchMode call in onCreate shows the recommendation tab first;
     * onClick changes it before each later switchMode.
     */
    private int currentMode = RECOM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        initView();
        switchMode();

    }
    private void initView(){
        btnRecommend = (Button) findViewById(R.id.Btn_Recommend);
        btnNearBy = (Button) findViewById(R.id.Btn_Near);
        btnNew = (Button)findViewById(R.id.Btn_New);
        btnInvite = (ImageButton)findViewById(R.id.Btn_Invite);
        btnInvite.setOnClickListener(this);
        btnRecommend.setOnClickListener(this);
        btnNew.setOnClickListener(this);
        btnNearBy.setOnClickListener(this);

    }
    /**
     * Values other than the three constants match no case and leave the container unchanged.
     */
    private void switchMode(){
        switch (currentMode) {
            case RECOM : 
                loadRecomFriendFragment();
                break;
            case NEW : 
                loadNewFriendFragment();
                break;
            case NEAR : 
                loadNearFriendFragment();
                break;
        }
    }

    /**加载好友推荐Fragment*/
    private void loadRecomFriendFragment(){
        // A fragment found by tag is still held by the fragment manager, for example on the back
        // stack, and is pushed again rather than made anew.
        RecomFriendFragment RecomFragment =(RecomFriendFragment) 
                getSupportFragmentManager().findFragmentByTag("RecomFriendFragment");
        if(RecomFragment != null){
            push(RecomFragment, "RecomFriendFragment");
        }else{

            RecomFragment = RecomFriendFragment.newInstance(null);
            push(RecomFragment,"RecomFriendFragment");
        }

    }
    
    /**加载最新好友Fragment*/
    private void loadNewFriendFragment(){
        NewFriendFragment newFriendFragment =(NewFriendFragment) 
                getSupportFragmentManager().findFragmentByTag("NewFriendFragment");
        if(newFriendFragment != null){
            push(newFriendFragment, "NewFriendFragment");
        }else{

            newFriendFragment = NewFriendFragment.newInstance(null);
            push(newFriendFragment,"NewFriendFragment");
        }

    }
    
    /**加载附近的人Fragment*/
    private void loadNearFriendFragment(){
        NearFriendFragment nearFriendFragment =(NearFriendFragment) 
                getSupportFragmentManager().findFragmentByTag("NearFriendFragment");
        if(nearFriendFragment != null){
            push(nearFriendFragment, "NearFriendFragment");
        }else{

            nearFriendFragment = NearFriendFragment.newInstance(null);
            push(nearFriendFragment,"NearFriendFragment");
        }

    }

    private void push(Fragment fragment,String tag){
        FragmentTransaction ft  = getSupportFragmentManager().beginTransaction();
        // replace plus addToBackStack adds one back-stack entry per call, even when the tab
        // already shown is chosen again; the first tab shown is not put on the back stack, so
        // back from it leaves the screen instead of emptying the container.
        boolean first = getSupportFragmentManager().findFragmentById(R.id.Lv_Fragment) == null;
        ft.replace(R.id.Lv_Fragment,fragment,tag);
        if (!first)
            ft.addToBackStack(tag);
        // commitAllowingStateLoss lets the switch go through even after the activity state was
        // saved, at the cost of the change not surviving a state restore.
        ft.commitAllowingStateLoss();
        // Runs the transaction now rather than later, so the next push's findFragmentById and the
        // loaders' findFragmentByTag see this fragment at once.
        getSupportFragmentManager().executePendingTransactions();
    }
    @Override
    public void onClick(View v) {
        // Each tab case marks its own button pressed and the other two normal before switching, so
        // exactly one tab looks selected.
        int id = v.getId();
        switch (id) {
            case R.id.Btn_Recommend : 
                btnNew.setBackgroundResource(R.drawable.top_btn_normal);
                btnNearBy.setBackgroundResource(R.drawable.top_btn_normal);
                btnRecommend.setBackgroundResource(R.drawable.top_btn_pressed);
                currentMode = RECOM;
                switchMode();
                break;
            case R.id.Btn_New : 
                btnNew.setBackgroundResource(R.drawable.top_btn_pressed);
                btnNearBy.setBackgroundResource(R.drawable.top_btn_normal);
                btnRecommend.setBackgroundResource(R.drawable.top_btn_normal);
                currentMode = NEW;
                switchMode();
                
                break;
            case R.id.Btn_Near : 
                btnNew.setBackgroundResource(R.drawable.top_btn_normal);
                btnNearBy.setBackgroundResource(R.drawable.top_btn_pressed);
                btnRecommend.setBackgroundResource(R.drawable.top_btn_normal);
                currentMode = NEAR;
                switchMode();
                break;
            // Invite opens another screen and leaves the current tab and button backgrounds as
            // they are.
            case R.id.Btn_Invite :
                Intent intent = new Intent(this, CustomeIndexActivity.class);
                startActivity(intent);
                break;
        }
        
    }
}
