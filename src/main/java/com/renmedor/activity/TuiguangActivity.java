/*
 * Shows share texts and lets the user send either one through the system share chooser. onCreate
 * fills the personal text with a default message ending in the login ID, then requests "ShareInfo"
 * on a worker thread. The handler dismisses the loading dialog and, on success, replaces the
 * personal text with sData[0] and fills the second field with sData[1]. Both buttons share one
 * listener that picks its text by the clicked view's id, so it sends whatever the fields hold when
 * it is clicked.
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiguangActivity extends Activity {

    HttpClientToServer httpClientToServer;
    private Button popul;
    private TextView contont;
    ProgressDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tuiguangactivity);
        ((GlobalHelper) getApplicationContext()).addActivity(this);
        this.setTitle("诚信简历");
        httpClientToServer = new HttpClientToServer(this);

        // Opened before the worker starts; the handler dismisses it whatever the reply is.
        mLoadingDialog = ProgressDialog.show(TuiguangActivity.this, "诚信简历", "加载中...");

        new Thread() {
            @Override
            public void run() {
                JSONObject object = new JSONObject();
                try {
                    object.put("method", "ShareInfo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The raw reply string is posted unparsed; handleMessage does the JSON parsing on
                // the UI thread.
                String result = httpClientToServer.doPost(object);

                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();

        // Both buttons share btnClick, which tells them apart by view id.
        findViewById(R.id.tuiguang_Apply).setOnClickListener(btnClick);
        findViewById(R.id.tuiguang_Apply_qy).setOnClickListener(btnClick);
        contont = (TextView) findViewById(R.id.tuiguang_content);
        // Multi-line with horizontal scrolling off lets the long default message wrap.
        contont.setSingleLine(false);
        contont.setHorizontallyScrolling(false);
        GlobalHelper userinfo = (GlobalHelper)getApplicationContext();
        // This default stays visible unless the server reply succeeds; the login ID comes from the
        // application object cast to GlobalHelper.
        contont.setText("我已在“全国个人诚信公共服务平台”创建并认证了“个人诚信简历”，它使我从招聘企业人事主管那里成百上千份的简历中脱颖而出，帮助我获得理想的岗位薪资！赶快注册吧！也祝你好运降临！官方网址：http://www.credit-resume.example  注册地址：http://www.credit-resume.example/user/tab/zhuce.asp?tuserid=" + userinfo.getLoginID());
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mLoadingDialog.dismiss();
            if (msg != null && msg.what == 0) {
                String sresult = msg.obj.toString();

                // An empty reply or the literal text "error" is treated as a network failure.
                if (TextUtils.isEmpty(sresult) || sresult.equals("error")) {
                    httpClientToServer.ActivityHelp.MyAlartToast("网络错误!");
                } else {
                    try {
                        JSONObject json = new JSONObject(sresult);
                        boolean bFlag = json.getBoolean("bResult");

                        // With bResult false nothing is shown and the default text stays.
                        if (bFlag) {
                            JSONArray jarray = json.getJSONArray("sData");
                            // Both entries are read before either field is set. If sData has only
                            // one element, get(1) throws JSONException, which is caught, so
                            // neither field changes.
                            String stoone = jarray.get(0).toString();
                            String stofirm = jarray.get(1).toString();

                            // The same view was cast to TextView in onCreate; this cast needs the
                            // layout to declare it as an EditText.
                            EditText toOneEditText = (EditText) findViewById(R.id.tuiguang_content);
                            toOneEditText.setText(stoone);
                            EditText toFirmEditText = (EditText) findViewById(R.id.tuiguang_content_qy);
                            toFirmEditText.setText(stofirm);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    View.OnClickListener btnClick = new View.OnClickListener() {

        public void onClick(View arg0) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
            // Any id other than tuiguang_Apply, meaning the second button, shares the second
            // field.
            if (arg0.getId() == R.id.tuiguang_Apply) {
                TextView ts = (TextView) findViewById(R.id.tuiguang_content);
                intent.putExtra(Intent.EXTRA_TEXT, ts.getText().toString());
            }else{
                TextView ts = (TextView) findViewById(R.id.tuiguang_content_qy);
                intent.putExtra(Intent.EXTRA_TEXT, ts.getText().toString());
            }
            // Marks the share intent to start in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
            // The chooser is titled with the activity title set in onCreate.
            startActivity(Intent.createChooser(intent, getTitle()));
        }
    };
}
