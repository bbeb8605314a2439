/*
 * Shows a form prefilled with the stored user name and ID number and, after the user confirms a
 * prompt, posts an "IDCertificate" request off the UI thread. The worker thread calls
 * doQueryApply, which returns the parsed JSON reply or null, and passes it to the main-thread
 * handler inside a Message. The handler dismisses the progress dialog that processThreadDoQuery
 * opened before starting the thread. When "bResult" is true it opens ShenFenResultActivity with
 * the first "sData" entry and closes this screen; otherwise it shows the server's "sInfo".
 */
package com.renmedor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证界面
 *
 */
public class ShenfenActivity extends Activity {

    HttpClientToServer httpClientToServer;
    private Button apply;
    private EditText userName, IDCard;
    private ProgressDialog mLoadingDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shenfencentity);
        ((GlobalHelper) getApplicationContext()).addActivity(this);
        this.setTitle("身份认证");
        // The helper is built with this activity; its userinfo supplies the prefilled values and
        // its ActivityHelp shows the toasts.
        httpClientToServer = new HttpClientToServer(this);



        userName = (EditText) findViewById(R.id.shenfen_useName);
        IDCard = (EditText) findViewById(R.id.shenfen_ID);

        apply = (Button) findViewById(R.id.shenfen_Centity);


        // The fields are only prefilled, so the user can edit them before the values are read in
        // processThreadDoQuery.
        userName.setText(httpClientToServer.userinfo.getUserName());
        IDCard.setText(httpClientToServer.userinfo.getIDCard());
        apply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                confirm();
            }

            private void confirm() {
                // Nothing is sent until the positive button is pressed; the negative button only
                // closes the dialog.
                new AlertDialog.Builder(ShenfenActivity.this).setTitle("需要支付5诚信币，确认继续吗？")
                        .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        processThreadDoQuery();
                    }

                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                }).show();
            }
        });

    }
    /**
     * 多线程查询
     */
    private void processThreadDoQuery() {
        // The dialog is created on the UI thread before the worker starts, so mLoadingDialog is
        // set by the time the handler dismisses it.
        mLoadingDialog = ProgressDialog.show(ShenfenActivity.this, "诚信简历", "身份认证中请稍后…");

        // The text fields are read here on the UI thread, so the worker thread only touches the
        // finished JSONObject.
        JSONObject object = new JSONObject();

        // put throws only for a null key or a non-finite number, so these string puts are not
        // expected to reach the catch.
        try {
            object.put("method", "IDCertificate");
            object.put("selname",userName.getText().toString());
            object.put("selidentify",IDCard.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread() {
            @Override
            public void run() {
                // The network call runs here so it never blocks the UI thread; r may be null.
                JSONObject r = doQueryApply(object);
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = r;
                handler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may touch views and start activities.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mLoadingDialog.dismiss();
            // A null object, from an empty reply or unparsable JSON, only dismisses the dialog and
            // shows nothing else.
            if (msg.obj != null) {
                JSONObject r = (JSONObject) msg.obj;
                try {
                    boolean bResult = r.getBoolean("bResult");
                    if (bResult) {
                        // Only element 0 of "sData" is forwarded, serialized back to a string
                        // under the "json" extra.
                        JSONObject res = r.getJSONArray("sData").getJSONObject(0);

                        Intent intent1 = new Intent(ShenfenActivity.this, ShenFenResultActivity.class);
                        intent1.putExtra("json", res.toString());
                        startActivity(intent1);
                        // Finishing means Back from the result screen skips this form.
                        ShenfenActivity.this.finish();

                    } else {
                        httpClientToServer.ActivityHelp.MyAlartToast(r.getString("sInfo"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Runs on the worker thread: an empty reply gives null, and a malformed reply is caught so r
     * stays null instead of throwing.
     */
    private JSONObject doQueryApply(JSONObject jsonob) {
        String result;
        JSONObject r = null;
        try {

            result = httpClientToServer.doPost(jsonob);
            if (result.equals("")) {
                r = null;
            } else {
                r = new JSONObject(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return r;
    }
}
