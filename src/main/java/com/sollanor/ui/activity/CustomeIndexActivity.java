/*
 * Loads the contacts returned by ContactUtil.query on a background task, sorts them by the pinyin
 * of their names and shows them in a list with a letter side bar, from which checked contacts can
 * be sent an SMS invitation. initWidget shows a loading dialog and submits the task; the task
 * builds the adapter and the sorted list, then sends message 1 to MyHandler. MyHandler runs on the
 * main thread, dismisses the dialog and calls initData to bind the list. The right title button
 * joins the numbers of the adapter's checked contacts and opens the messaging app with a preset
 * invitation text.
 */
package com.sollanor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnoto.task.Task;
import com.belnoto.task.TaskManager;
import com.sollanor.IHYBaseActivity;
import com.sollanor.R;
import com.sollanor.tools.ContactUtil;
import com.sollanor.tools.PingYinUtil;
import com.sollanor.tools.PinyinComparator;
import com.sollanor.ui.adapter.CustomeAdapter;
import com.sollanor.ui.entity.Contact;
import com.sollanor.ui.widget.SideBar;
import com.sollanor.ui.widget.TitleBar;

import java.util.Collections;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CustomeIndexActivity extends IHYBaseActivity implements View.OnClickListener {

    public static boolean need = false;

    public static final String INTENT_NEEDREFERSH = "NEED_REFERSH";

    List<Contact> contacts;
    /**
     * Filled and sorted by the background task; initData and the adapter read it only after the
     * handler message arrives, so it is null before then.
     */
    List<Contact> contasct;
    CustomeAdapter customeAdapter;

    /**
     * Created in initWidget on the main thread, so the messages it receives are dispatched there
     * and may touch views.
     */
    MyHandler handler;

    private ListView lvCustome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custome);
        initWidget();
    }

    public void initWidget() {
        lvCustome = (ListView) findViewById(R.id.ListView_Custome);
        handler = new MyHandler();

        showLoadingDialog();

        // doTask runs off the main thread, so it only builds data and leaves all view work to
        // initData through the handler.
        TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {
            @Override
            protected void doTask() {
                customeAdapter = new CustomeAdapter(CustomeIndexActivity.this);
                ContactUtil contactUtil = new ContactUtil(CustomeIndexActivity.this);
                contasct = contactUtil.query();

                for (int i = 0; i < contasct.size(); i++) {
                    Contact contact = contasct.get(i);
                    String py = contact.getName();
                    // The pinyin form of each name is stored on the contact so PinyinComparator
                    // can order the list alphabetically.
                    py = PingYinUtil.getPingYin(py);
                    contact.setPingying(py);
                }
                // Lists of zero or one contact are already in order, so sorting is skipped for
                // them.
                if (contasct.size() >= 2) {
                    Collections.sort(contasct, new PinyinComparator());
                }
                handler.sendEmptyMessage(1);
            }
        });

        TitleBar titleBar = (TitleBar) findViewById(R.id.TitleBars);
        titleBar.setWidgetClick(this);
        titleBar.getRightButton().setText("邀请");
        titleBar.getRightButton().setBackgroundResource(R.drawable.btn_topbar_green);
    }

    private void initData() {
        customeAdapter.setContacts(contasct);
        lvCustome.setAdapter(customeAdapter);

        TextView tvDialog = (TextView) findViewById(R.id.alphaText);
        SideBar sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setTextView(tvDialog);
        sideBar.setListView(lvCustome);
        lvCustome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            }

        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    class MyHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            disMissLoadingDialog();
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_leftbutton:
                onBackPressed();
                break;

            case R.id.titlebar_rightbutton:
                List<Contact> checked = customeAdapter.getChecked();
                if (checked == null || checked.isEmpty()) {
                    break;
                }
                // Numbers are joined with commas and no trailing separator; checked contacts with
                // numbers 111 and 222 give "111,222" and then the URI "smsto:111,222".
                String phoneList = "";
                for (int i = 0; i < checked.size(); i++) {
                    if (i == 0) {
                        phoneList += checked.get(i).getMobilephone();
                    } else {
                        phoneList += "," + checked.get(i).getMobilephone();
                    }
                }
                if (checked.size() == 0) {
                    Toast.makeText(getApplicationContext(), "请选择邀请的联系人", Toast.LENGTH_SHORT).show();
                    return;
                }
                Uri smsToUri = Uri.parse("smsto:" + phoneList);

                // ACTION_SENDTO with an smsto URI opens a messaging app with those recipients
                // filled in, and the sms_body extra fills in the message text.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);

                intent.putExtra("sms_body", "我正在使用“学友”app,有意思。学友官网 www.studyapp.example 免费下载客户端");
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
