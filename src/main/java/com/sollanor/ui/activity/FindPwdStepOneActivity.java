/*
 * Drives the first screen of password recovery and relays the outcome of the later steps back to
 * whoever started it. The title bar's right button posts the phone number and device id to the
 * step-one endpoint. On success it starts FindPwdStepTwoActivity for a result under CODE_REQUEST,
 * passing on the server's result and the phone. onActivityResult closes this screen with RESULT_OK
 * and the same intent once a returned code says the password was reset, so the chain unwinds back
 * to the caller.
 */
package com.sollanor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.config.ConfigManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.ErrorCode;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

/**
 * Step one of password recovery: requests a verification code for the phone (the logged-in user's
 * when there is one), then opens step two for a result.
 */
public class FindPwdStepOneActivity extends IHYBaseActivity {
    /**
     *发送手机号码后返回响应码
     */
    public static final int CODE_REQUEST=2002;
	/**
	 * title bar
	 */
	private TitleBar titleBar;

    /**
     * 电话号码
     */
    private CustomEditText phoneET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd_step_one);
        init();
	}

	/**
	 * initView must run first, because initData writes into phoneET.
	 */
	public void init() {
        initView();
        initData();
	}

    /**
     * The number is filled in from the logged-in account and locked, so only that account's own
     * phone can be used; with nobody logged in (忘记密码 on the login screen) the user types it.
     */
    public void initData() {
        phoneET.getEditText().setHint("输入手机号码");
        phoneET.getEditText().setText(LoginManager.getInstance(this).getUserTelephone());
        if (phoneET.getEditText().length() > 0) {
            phoneET.getEditText().setEnabled(false);
            phoneET.setCloseButtonVisible(View.INVISIBLE);
        }
    }

    public void initView() {
        titleBar=(TitleBar)findViewById(R.id.find_pwd_one_titlebar);

        phoneET =(CustomEditText)findViewById(R.id.find_pwd_one_phone_et);

        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.titlebar_leftbutton:
                        FindPwdStepOneActivity.this.onBackPressed();
                        break;
                    case R.id.titlebar_rightbutton:
                        // 获取用户输入手机号码
                        final String phone = phoneET.getEditText().getText().toString();
                        // Nobody is logged in and no number was typed.
                        if (TextUtils.isEmpty(phone)) {
                            Toast.makeText(FindPwdStepOneActivity.this, "请输入手机号码~", Toast.LENGTH_LONG).show();
                        } else {
                            // The request carries the shared user params, the phone as telephone
                            // and ConfigManager's device id as mobileToken.
                            RequestParams params = LoginManager.getInstance(FindPwdStepOneActivity.this).createUserParams();
                            params.addBodyParameter("telephone", phone);
                            params.addBodyParameter("mobileToken", ConfigManager.getDeviceId(FindPwdStepOneActivity.this));
                            ProtocolManager.getInstance(FindPwdStepOneActivity.this).setRequest(ProtocolEnum.URL_FIND_PWD_STEP_ONE, new ProtocolManager.RequestListener() {
                                @Override
                                public void onRequestSucess(ResponseMessage msg) {
                                    String errorCode=msg.getErrorCode();
                                    // A null error code means the code was sent. Step two is
                                    // opened for a result so that its outcome comes back to
                                    // onActivityResult.
                                    if(errorCode==null){
                                        Intent intent=new Intent(FindPwdStepOneActivity.this,FindPwdStepTwoActivity.class);
                                        Bundle bundle=new Bundle();
                                        // Passes the server's returned result (if any) as "Data"
                                        // and the phone number to step two.
                                        bundle.putSerializable("Data",msg.getResultMap() == null ? null : msg.getResultMap().getReturnReuslt());
                                        bundle.putString("phone",phone);
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent,CODE_REQUEST);
                                    }else{
                                        //处理相关错误码
                                        if(ErrorCode.SENT_CODE_EXCEED_LIMIT.equals(errorCode)){
                                            showDialog("今天发送验证码次数超限","操作失败","确定",null);
                                        }else if(ErrorCode.PHONE_NUMBER_NOT_EXISTED.equals(errorCode)){
                                            showDialog("此手机号码尚未注册","操作失败","确定",null);
                                        }
                                    }
                                }

                                @Override
                                public void onRequestFiled(String errorMsg) {

                                }
                            }, params);

                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * 处理验证码验证信息返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Other request codes and canceled results are ignored, and data is read only after both
        // checks pass. When step three's 1101 (CODE_PASSWORD_RESET_SUCCESS) comes back, the same
        // intent is passed on with RESULT_OK, so this screen's caller sees the same return_code.
        // Any other code keeps this screen open.
        if(RESULT_OK == resultCode&&requestCode == CODE_REQUEST){
            int result_code=data.getExtras().getInt(FindPwdStepThreeActivity.STR_RETURN_CODE);
            if(result_code==FindPwdStepThreeActivity.CODE_PASSWORD_RESET_SUCCESS){
                setResult(RESULT_OK,data);
                finish();
            }
        }

    }
}
