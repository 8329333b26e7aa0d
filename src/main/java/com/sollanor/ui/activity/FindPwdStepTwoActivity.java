/*
 * Second step of password recovery: the user types a four-digit SMS code, which is sent with the
 * stored codeID to the verify-code endpoint. A returned password token is handed to
 * FindPwdStepThreeActivity, and a success reported back from there is forwarded to this screen's
 * caller. A countdown AsyncTask disables the resend link while it counts, and a resend re-runs
 * step one and may replace the stored ReturnResult. Whenever a ReturnResult is stored, a
 * DelayRunnable thread waits five seconds and then, through MyHandler on the main thread, shows
 * that result's SMS gateway notice unless the thread is interrupted first.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.config.ConfigManager;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.ErrorCode;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.entity.ReturnResult;
import com.sollanor.ui.widget.CustomEditText;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

/**
 * 找回密码第二步
 */
@SuppressLint("HandlerLeak")
public class FindPwdStepTwoActivity extends IHYBaseActivity  {
    /** 向FindPwdStepThreeActivity页面请求返回的请求码 */
    public static final int CODE_REQUEST = 2001;

    //Handler 常量 发送 短信网关
    private static final int CODE_SHOW_SMS_ERROR_DIALOG = 0x00;

    private TitleBar titleBar;
    private CustomEditText codeEditText;
    private TextView info3TextView;
    private View.OnClickListener info3OnclickListener;
    private String phone;
    /**
     * Result passed in or returned by a resend. It supplies the codeID sent for verification and
     * the notice MyHandler shows; when it is null no delay notice is started and verification
     * sends a null codeID.
     */
    private ReturnResult returnResult;
    private DelayRunnable delayRunnable;
    /**
     * Latest delay-notice thread; interrupting it during its five-second sleep keeps the notice
     * from showing.
     */
    private Thread delayThread;
    /**
     * Created in initData, before parseIntentBundle may start a thread that posts to it.
     */
    private Handler handler;

    /**
     * init must run before parseIntentBundle, because the delay thread started there posts to the
     * handler made in initData; the countdown starts last so that it clears the resend listener
     * initView has just attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_step_two);
        init();
        parseIntentBundle();
        startCountDownTask();
    }

    /**
     * 解析传入的参数
     */
    private void parseIntentBundle(){
        // Reads the phone number that resend uses and the optional ReturnResult stored under the
        // key "Data".
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        phone = bundle.getString("phone");
        returnResult = (ReturnResult) bundle.getSerializable("Data");

        //是否启动短信网关
        if(returnResult != null){
            delayRunnable = new DelayRunnable();
            delayThread = new Thread(delayRunnable);
            delayThread.start();
        }


    }

    /**
     * 初始化控件和其数据
     */
    public void init(){
        initView();
        initData();
    }

    public void initData(){
        codeEditText.getEditText().setHint("填写验证码");
        codeEditText.setBorder(true,false,true,false);
        codeEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // The numeric keyboard plus this length filter cap the code at four characters.
        codeEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        info3TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //设置下划线
        handler = new MyHandler();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending five-second notice from firing after the screen is gone.
        if(delayThread != null){
            delayThread.interrupt();
        }
    }

    public void initView(){
        titleBar = (TitleBar)findViewById(R.id.find_pwd_step_two_titlebar);
        codeEditText = (CustomEditText) findViewById(R.id.find_pwd_step_two_code_edittext);
        info3TextView = (TextView) findViewById(R.id.find_pwd_step_two_info_3);

        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.titlebar_leftbutton:
                        onBackPressed();
                        break;
                    case R.id.titlebar_rightbutton:
                        // Empty input stops here with a dialog and sends no request.
                        final String code = codeEditText.getEditText().getText().toString();
                        if(TextUtils.isEmpty(code)){

                            showDialog("验证码不能为空","操作失败","确定",null);
                            return;
                        }
                        // 请求验证手机和验证码
                        RequestParams params = new RequestParams();
                        params.addBodyParameter("codeID",returnResult == null ? null : returnResult.getCodeID());
                        params.addBodyParameter("inputCode",code);

                        ProtocolManager.getInstance(FindPwdStepTwoActivity.this).setRequest(ProtocolEnum.URL_VERIFY_CODE,
                                new ProtocolManager.RequestListener() {
                                    @Override
                                    public void onRequestSucess(ResponseMessage response) {
                                        String errorCode = response.getErrorCode();
                                        // A non-null error code other than the three below is
                                        // ignored, as is a reply with neither an error nor a
                                        // token.
                                        if(errorCode != null){
                                            if(ErrorCode.VERIFICATION_CODE_WRONG.equals(errorCode)){         //验证码错误
                                                showDialog("验证码错误","操作失败","确定",null);
                                                return;
                                            }else if(ErrorCode.VERIFICATION_CODE_EXPIRY.equals(errorCode)){  //验证码已超时
                                                showDialog("验证码已超时","操作失败","确定",null);
                                                return;
                                            }else if(ErrorCode.CODE_ALREADY_VERIFIED.equals(errorCode)){    //验证码被检验
                                                showDialog("此验证码已经被验证","操作失败","确定",null);
                                                return;
                                            }

                                        }else if(response.getResultMap() != null && response.getResultMap().getPasswordToken() != null){
                                            // Once the code is accepted the pending notice is cut
                                            // short by interrupting its thread.
                                            if(delayThread != null){
                                                delayThread.interrupt();
                                            }

                                            String token = response.getResultMap().getPasswordToken();
                                            Intent intent = new Intent(FindPwdStepTwoActivity.this, FindPwdStepThreeActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token",token);
                                            bundle.putString("codeID",returnResult.getCodeID());
                                            intent.putExtras(bundle);
                                            // Step three's result comes back in onActivityResult
                                            // under CODE_REQUEST.
                                            startActivityForResult(intent, CODE_REQUEST);
                                        }
                                    }

                                    @Override
                                    public void onRequestFiled(String msg) {

                                    }
                                },params);





                        break;

                }
            }
        });


        info3OnclickListener = new Info3OnclickListenr();
        info3TextView.setOnClickListener(info3OnclickListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply carrying CODE_PASSWORD_RESET_SUCCESS is passed up, with step
        // three's intent as this screen's result, before closing; any other result leaves the user
        // here to retry.
        if(resultCode == RESULT_OK && requestCode == CODE_REQUEST){
            Bundle bundle = data.getExtras();
            int code = bundle.getInt(FindPwdStepThreeActivity.STR_RETURN_CODE);
            if(code == FindPwdStepThreeActivity.CODE_PASSWORD_RESET_SUCCESS){
                // 密码修改后返回
                setResult(RESULT_OK,data);
                finish();
            }

        }
    }

    /**
     * 开始倒计时任务
     */
    private void startCountDownTask(){
        // Counts ten seconds. The link is detached at once and reattached by onPostExecute, so it
        // cannot be tapped mid-count.
        CountdownAsyncTask countdownAsyncTask = new CountdownAsyncTask();
        countdownAsyncTask.execute(10);
        info3TextView.setOnClickListener(null);
    }

    /**
     * 发送验证码 重复倒计时
     */
    public class Info3OnclickListenr implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The countdown restarts before the request goes out, so the link is disabled even if
            // the request fails.
            startCountDownTask();
            // 请求重发验证码
            RequestParams params = new RequestParams();
            // Sends step one's request again with the stored phone and this device's id to get a
            // new code.
            params.addBodyParameter("telephone",phone);
            params.addBodyParameter("mobileToken", ConfigManager.getDeviceId(FindPwdStepTwoActivity.this));
            ProtocolManager.getInstance(FindPwdStepTwoActivity.this).setRequest(ProtocolEnum.URL_FIND_PWD_STEP_ONE,
                    new ProtocolManager.RequestListener() {
                        @Override
                        public void onRequestSucess(ResponseMessage response) {
                            String errorCode = response.getErrorCode();
                            if(errorCode != null){

                                // Error codes other than these three show nothing.
                                if(ErrorCode.PHONE_NUM_IS_INVALID.equals(errorCode)){
                                    showDialog("请输入正确的手机号码","操作失败","确定",null);
                                }else if(ErrorCode.SENT_CODE_EXCEED_LIMIT.equals(errorCode)){
                                    showDialog("今天发送验证码次数超限","操作失败","确定",null);
                                }else if(ErrorCode.PHONE_NUMBER_EXISTED.equals(errorCode)){
                                    showDialog("此电话已被注册","操作失败","确定",null);
                                }
                            }else if(response.getResultMap() != null){
                                // A new result replaces the field, so its codeID is the one
                                // verified and its notice the one shown.
                                ReturnResult returnResult = response.getResultMap().getReturnReuslt();
                                if(returnResult == null){
                                    return;
                                }
                                FindPwdStepTwoActivity.this.returnResult = returnResult;

                                // Each new result gets its own five-second notice thread, and
                                // delayThread then points at it.
                                delayRunnable = new DelayRunnable();
                                delayThread = new Thread(delayRunnable);
                                delayThread.start();
                            }


                        }

                        @Override
                        public void onRequestFiled(String msg) {

                        }
                    },params);
        }

    }

    public class MyHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            // Messages are told apart by the "action" int in their data bundle, not by msg.what.
            int action = msg.getData().getInt("action");
            switch (action){
                case CODE_SHOW_SMS_ERROR_DIALOG:
                    // Reads the notice from whichever result is stored when the message arrives,
                    // so a resend within the five seconds shows the newer notice.
                    showDialog(returnResult.getSmsGatewayNotice(),"提示","确定",null);
                    break;
            }

        }
    }

    /**
     * 倒计时任务
     */
     public class CountdownAsyncTask extends AsyncTask<Integer,Integer,Void>{

        @Override
        protected Void doInBackground(Integer... strings) {
            // With 10 as input the loop publishes 9, 8, down to 0, sleeping one second after each,
            // about ten seconds in all before onPostExecute runs.
            int len = strings[0];
            while(len-- > 0){

                try {
                    publishProgress(len);
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged and the count goes on.
                    e.printStackTrace();
                }
            }

            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Count over: the label reverts and the resend listener is attached again.
            info3TextView.setText("重发验证码");
            info3TextView.setOnClickListener(info3OnclickListener);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Runs on the main thread, so the label can show the remaining count directly.
            info3TextView.setText(values[0].toString());
        }
    }


    /**
     * 延迟执行短信网关警告
     */
    public class DelayRunnable implements Runnable{
        @Override
        public void run() {
            try {
                // An interrupt during this sleep jumps to the catch, so no message is posted; this
                // is how onDestroy and a successful verification cancel the notice.
                Thread.sleep(5000);

                // obtainMessage takes a Message bound to handler; the action code goes in the
                // bundle MyHandler reads.
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("action",CODE_SHOW_SMS_ERROR_DIALOG);
                msg.setData(bundle);
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
