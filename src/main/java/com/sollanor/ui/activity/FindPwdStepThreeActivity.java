/*
 * Final step of password recovery: takes the new password twice and posts it with the verification
 * code's ID and auth token, both received in the launching intent. Clicking the title bar's right
 * button validates the two fields locally before any request is made. After the server accepts the
 * reset, the confirmation dialog's button sets RESULT_OK carrying CODE_PASSWORD_RESET_SUCCESS
 * under STR_RETURN_CODE and finishes. FindPwdStepOneActivity checks that code to close itself in
 * turn.
 */
package com.sollanor.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.ErrorCode;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

public class FindPwdStepThreeActivity extends IHYBaseActivity {
	/**
	 * title bar
	 */
	private TitleBar titleBar;
    /**
     * 输入修改的密码
     */
    private CustomEditText passwordEditText;
    /**
     * 确认修改的密码
     */
    private CustomEditText confirmPasswordEditText;
    /**
     * 手机发送验证码秘钥
     */
    private String token;
    /**
     * 手机发送验证码ID
     */
    private String codeID;
    /**
     * 修密码成功
     */
    public static final int CODE_PASSWORD_RESET_SUCCESS=1101;
    /**
     * intent获取返回码
     */
    public static final String STR_RETURN_CODE="return_code";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd_step_three);
        init();
	}

	/**
	 * parseIntentBundle runs last. It only fills token and codeID, which are first read when the
	 * right button sends the request, so its place after initData does not matter.
	 */
	public void init() {
        initView();
        initData();
        parseIntentBundle();
		
	}

    /**
     * token and codeID stay null when their keys are absent from the extras.
     */
    private void parseIntentBundle() {
        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        token=bundle.getString("token");
        codeID=bundle.getString("codeID");
    }

    public void initData() {
        passwordEditText.getEditText().setHint("添加密码");
        passwordEditText.setLeftImage(R.drawable.password_lock);
        passwordEditText.setBorder(true, false, true, false);
        // The text class with the password variation masks the characters as they are typed.
        passwordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        confirmPasswordEditText.getEditText().setHint("确定密码");
        confirmPasswordEditText.setLeftImage(R.drawable.password_lock);
        confirmPasswordEditText.setBorder(false, false, true, false);
        confirmPasswordEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

    }

    public void initView() {
        titleBar=(TitleBar)findViewById(R.id.find_pwd_step_three_titlebar);
        passwordEditText=(CustomEditText)findViewById(R.id.find_pwd_step_three_pwd_edittext);
        confirmPasswordEditText=(CustomEditText)findViewById(R.id.find_pwd_step_three_confirm_pwd_edittext);
        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.titlebar_leftbutton:
                        FindPwdStepThreeActivity.this.onBackPressed();
                        break;
                    case R.id.titlebar_rightbutton:
                        String password=passwordEditText.getEditText().getText().toString();
                        String confirmPassword=confirmPasswordEditText.getEditText().getText().toString();
                        // Both fields must be 6 to 16 characters long, inclusive: "abc12" (5) and
                        // a 17-character entry are rejected, while "abc123" (6) passes. Length is
                        // checked before equality, so a short mismatch reports the length message.
                        if(password.length()<6||password.length()>16||confirmPassword.length()<6||confirmPassword.length()>16){
                            showDialog("密码长度必须大于6位小于16位", "操作失败", "确定", null);
                        }else{
                            if(!password.equals(confirmPassword)){
                                showDialog("两次输入密码不一致","操作失败","确定",null);
                            }else{
                                // 构建请求参数
                                RequestParams params = new RequestParams();
                                params.addBodyParameter("newPassword", password);
                                params.addBodyParameter("code.codeID", codeID);
                                params.addBodyParameter("code.authToken", token);
                                ProtocolManager.getInstance(FindPwdStepThreeActivity.this).setRequest(ProtocolEnum.URL_RESET_PWD, new ProtocolManager.RequestListener() {
                                    @Override
                                    public void onRequestSucess(ResponseMessage responseMessage) {
                                        String errorCode = responseMessage.getErrorCode();
                                        // Any error code stops here. Only SAME_PHONE_NUMBER_ADDED
                                        // shows a dialog; other codes return without a message and
                                        // the screen stays open.
                                        if(null != errorCode ){
                                            if(ErrorCode.SAME_PHONE_NUMBER_ADDED.equals(errorCode)){
                                                showDialog("此手机号码已被注册", "提示", "确定", null);
                                            }
                                            return;
                                        }
                                        // 1、 弹出重置成功dialog 2、返回1101，前两步随之关闭
                                        showDialog("重置密码成功", "提示", "确定",new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The result is set only when the dialog's button is
                                                // pressed, so leaving with back before that gives
                                                // the caller no RESULT_OK.
                                                setResult(RESULT_OK, new Intent().putExtra(STR_RETURN_CODE, CODE_PASSWORD_RESET_SUCCESS));
                                                finish();
                                            }
                                        });

                                    }

                                    @Override
                                    public void onRequestFiled(String errorMsg) {

                                    }
                                }, params);
                                break;
                            }
                        }
                    default:
                        break;
                }
            }
        });

    }
}
