/*
 * A change-password screen with three password fields for the old, new and confirmed password.
 * initView finds the views and wires the title bar and the forgot link, and initData then sets
 * hints, icons and password input types. The right title button checks the new password locally
 * and sends old and new passwords to the change-password endpoint. A forgot link opens
 * FindPwdStepOneActivity.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.ErrorCode;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

/**
 * Fields are filled in initView and set up in initData.
 */
public class EditPwdActivity extends IHYBaseActivity{
	//旧密码
	private CustomEditText firstET;
	//重新设置密码
	private CustomEditText secondET;
	//重新设置确认密码
	private CustomEditText thirdET;
	//忘记密码
	private TextView forgetTV;
	private TitleBar titleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_pwd);
		init();
	}
	/**
	 * initView must run first, since initData uses the fields it assigns.
	 */
	public void init(){
		this.initView();
		this.initData();
	}
	public void initData(){
		firstET.getEditText().setHint("旧密码");
		firstET.setLeftImage(R.drawable.password_lock);
		// TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
		firstET.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		
		secondET.getEditText().setHint("你的新密码");
		secondET.setLeftImage(R.drawable.password_lock);
		secondET.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		
		thirdET.getEditText().setHint("确认新密码");
		thirdET.setLeftImage(R.drawable.password_lock);
		thirdET.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		// 设置下划线
		forgetTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}
	public void initView(){
		
		titleBar = (TitleBar)this.findViewById(R.id.edit_pwd_titlebar);
		firstET = (CustomEditText)this.findViewById(R.id.edit_pwd_first_et);
		secondET = (CustomEditText)this.findViewById(R.id.edit_pwd_second_et);
		thirdET = (CustomEditText)this.findViewById(R.id.edit_pwd_third_et);
		forgetTV = (TextView)this.findViewById(R.id.edit_pwd_forget_tv);
		
		//操作完成
		titleBar.setWidgetClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.titlebar_leftbutton:
					EditPwdActivity.this.onBackPressed();
					break;
				case R.id.titlebar_rightbutton:
					
					String oldPwd = firstET.getEditText().getText().toString();
					String newPwd = secondET.getEditText().getText().toString();
					String confirmNewPwd = thirdET.getEditText().getText().toString();
					// Lengths 6 through 16 pass, for example 5 characters are rejected and 16
					// accepted; the old password is not checked here.
					if(newPwd.length()<6 || newPwd.length()>16 ||
							confirmNewPwd.length()<6 || confirmNewPwd.length()>16){
						EditPwdActivity.this.showDialog("密码长度必须大于6位小于16位", "操作失败", "确定", null);
						return;
					}
					
					// The match is checked only after both lengths pass.
					if(!newPwd.equals(confirmNewPwd)){
						EditPwdActivity.this.showDialog("两次输入密码不一致", "操作失败", "确定", null);
						return;
					}
					
					RequestParams params = LoginManager.getInstance(EditPwdActivity.this).createUserParams();
					// Adds loginUserID on top of the default user parameters.
					params.addBodyParameter("loginUserID", LoginManager.getInstance(EditPwdActivity.this).getUserId());
					params.addBodyParameter("newPassword", newPwd);
					params.addBodyParameter("oldPassword", oldPwd);
					ProtocolManager.getInstance(EditPwdActivity.this).setRequest(ProtocolEnum.URL_CHANGE_PASSWORD, 
							new ProtocolManager.RequestListener() {
								
								@Override
								public void onRequestSucess(ResponseMessage responseMessage) {
									// A null error code means success: the fields are cleared and
									// a success dialog shown. PASSWORD_NOT_CORRECT shows a dialog,
									// and any other code shows nothing.
									String errorCode = responseMessage.getErrorCode();
									if(errorCode!=null){
										if(ErrorCode.PASSWORD_NOT_CORRECT.equals(errorCode)){
											EditPwdActivity.this.showDialog("密码错误", "操作失败", "确定", null);
										}
										
									}else{
										firstET.getEditText().setText("");
										secondET.getEditText().setText("");
										thirdET.getEditText().setText("");
										
										EditPwdActivity.this.showDialog("恭喜您密码修改成功！", "密码修改成功", "确定", null);
										
									}
								}
								
								@Override
								public void onRequestFiled(String errorMsg) {
								}
							} , params);
					break;

				default:
					break;
				}
				
			}
		});
		
		forgetTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditPwdActivity.this,FindPwdStepOneActivity.class);
				EditPwdActivity.this.startActivity(intent);
			}
		});
		
	}

}
