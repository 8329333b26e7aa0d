/*
 * Collects feedback text and posts it, with the logged-in user's id, to the feedback endpoint. A
 * text watcher keeps a running count against 140 and the title bar's send button in step with the
 * input. The title bar's click listener both sends and navigates back. The field is cleared as
 * soon as the request is sent and refilled from the captured text if the request fails.
 */
package com.sollanor.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.protocol.ProtocolEnum;
import com.sollanor.protocol.ProtocolManager;
import com.sollanor.ui.entity.ResponseMessage;
import com.sollanor.ui.manager.LoginManager;
import com.sollanor.ui.widget.TitleBar;
import com.lidroid.xutils.http.RequestParams;

public class FeedbackActivity extends IHYBaseActivity {
    /**
     * title bar
     */
    private TitleBar titleBar;
    /**
     * 意见输入
     */
    private EditText commentET;
    /**
     * 已输入字数显示
     */
    private TextView lenTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    public void init() {
        initView();
        initData();
    }

    public void initData() {

    }

    public void initView() {
        titleBar=(TitleBar)findViewById(R.id.feedback_titlebar);
        commentET=(EditText)findViewById(R.id.feedback_comment_et);
        lenTV=(TextView) findViewById(R.id.feedback_len_tv);

        commentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText("") in the send path, which resets the
                // label to "0/140" and makes the send button unclickable. Typing "hello" shows
                // "5/140".
                int len = s.length();
                lenTV.setText(len + "/140");

                if (len == 0) { //无输入内容
                    titleBar.getRightButton().setClickable(false);
                } else {
                    titleBar.getRightButton().setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The left button goes back and the right button sends.
        titleBar.setWidgetClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.titlebar_leftbutton:
                        FeedbackActivity.this.onBackPressed();
                        break;
                    case R.id.titlebar_rightbutton:
                        // The text is captured in a final local before the field is cleared, so
                        // onRequestFiled can restore exactly what was sent.
                        final String comment= commentET.getText().toString();
                        // Checked again because the watcher only sets the button's clickability
                        // after an edit, so before the first keystroke its state comes from
                        // TitleBar.
                        if (TextUtils.isEmpty(comment)) {
                            Toast.makeText(FeedbackActivity.this, "请输入意见~", Toast.LENGTH_SHORT).show();
                        } else {
                            commentET.setText("");
                            // 构建请求参数
                            RequestParams params = LoginManager.getInstance(FeedbackActivity.this).createUserParams();
                            // The session parameters from createUserParams are extended with the
                            // user id and the raw feedback text.
                            params.addBodyParameter("loginUserID", LoginManager.getInstance(FeedbackActivity.this).getUserId());
                            params.addBodyParameter("feedBackContent", comment);// 反馈内容
                            // 发请求
                            ProtocolManager.getInstance(FeedbackActivity.this).setRequest(ProtocolEnum.URL_FEEDBACK, new ProtocolManager.RequestListener() {
                                @Override
                                public void onRequestSucess(ResponseMessage responseMessage) {
                                    String errorCode = responseMessage.getErrorCode();
                                    // The thank-you dialog appears only when there is no error
                                    // code. Error codes show nothing; a failed request puts the
                                    // text back and says so.
                                    if(null == errorCode ){
                                        showDialog( "您提交的宝贵建议有助于改进和完善学友，我们会尽快处理！学友团队深表谢意！", "提交成功", "确定", null);
                                    }
                                }

                                @Override
                                public void onRequestFiled(String errorMsg) {
                                    commentET.setText(comment);
                                    showToast("提交失败，请稍后再试");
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
}
