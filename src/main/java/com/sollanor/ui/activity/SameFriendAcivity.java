/*
 * Shows recommended users. On creation it sends a URL_SAMEROOM request with the logged-in user's
 * parameters, then fills the pull list with the returned RecomendUserVO entries through
 * FriendAdapter. The title bar's back button leaves the screen.
 */
package com.sollanor.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.adapter.FriendAdapter;
import com.sollanor.ui.entity.RecomendUserVO;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.VPullListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class SameFriendAcivity extends IHYBaseActivity {
	private VPullListView lvFriend;
	private FriendAdapter newFriendAdapter;
	View headView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_same_friend);
		
		lvFriend = (VPullListView)findViewById(R.id.Lv_Comment);
		newFriendAdapter = new FriendAdapter(this);
		
		this.findViewById(R.id.titlebar_leftbutton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SameFriendAcivity.this.onBackPressed();
			}
		});
		
		// The request is sent once, after the list and adapter exist, because its callback uses
		// both.
		initData();
	
	}

	public void initData() {
		
		RequestParams params = LoginManager.getInstance(this).createUserParams();
		params.addBodyParameter("loginUserID", LoginManager.getInstance(this).getUserId());
		
		ProtocolManager.getInstance(this).setRequest(ProtocolEnum.URL_SAMEROOM, new ProtocolManager.RequestListener() {
			
			
			@Override
			public void onRequestSucess(ResponseMessage responseMessage) {
				// A missing result map shows a short toast. A map without a user list leaves the
				// list empty with no message.
				if(responseMessage.getResultMap()==null){
					Toast.makeText(SameFriendAcivity.this, "无推荐用户",  Toast.LENGTH_SHORT).show();
				}else{
					List<RecomendUserVO> friends = responseMessage.getResultMap().getRecomendUsers();
					
					if (friends != null) {
						// The adapter is attached only when data arrives, then given the list and
						// refreshed.
						lvFriend.setAdapter(newFriendAdapter);
						newFriendAdapter.setFriends(friends);
						newFriendAdapter.notifyDataSetChanged();
					}
			
				}
				
				
				
			}
			
			@Override
			public void onRequestFiled(String errorMsg) {
			}
		}, params);
		
	
	}

}
