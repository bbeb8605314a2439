/*
 * Runs a background thread that posts an ad query to the server, hands each parsed reply to a
 * handler, and shows the first ad in the reply as a system notification that opens the ad's URL
 * when tapped. onCreate builds the request and starts the thread. The thread calls doQueryApply
 * and forwards the result as a message, and mHandler reads that message and posts the
 * notification. onDestroy interrupts the thread so polling stops.
 */
package com.renmedor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdService extends Service {
    HttpClientToServer httpClientToServer;
    Thread thread;

    public class AdBinder extends Binder {
        AdService getService() {
            return AdService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        httpClientToServer = new HttpClientToServer(this);
        // The request body {"method":"Ad"} is built once here, and the same object is resent on
        // every poll; it is final so the anonymous thread can capture it.
        final JSONObject jo = new JSONObject();
        try {
            jo.put("method", "Ad");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        thread = new Thread() {
            @Override
            public void run() {
                // Polls until onDestroy interrupts this thread; the interrupt ends the wait and the loop.
                while (true) {
                    JSONObject jResult = doQueryApply(jo);
                    // Results are passed through the handler instead of being used here, so the
                    // notification is posted on the handler's looper thread; a null result is
                    // still sent and is ignored there.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 0;
                    msg.obj = jResult;
                    mHandler.sendMessage(msg);
                    try {
                        // poll the server every five minutes
                        sleep(5 * 60 * 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        thread.interrupt();
        super.onDestroy();
    }

    /**
     * Built while the service is constructed, so it binds to the looper of the thread that creates
     * the service, which is the main thread for Android services.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject jo = (JSONObject) msg.obj;
            if (jo != null) {
                try {
                    // A missing bResult, sData or any of the three ad fields throws JSONException,
                    // which is caught below, so that reply produces no notification.
                    boolean bresult = jo.getBoolean("bResult");
                    if (bresult) {
                        JSONArray sdata = jo.getJSONArray("sData");
                        if (sdata != null && sdata.length() > 0) {
                            JSONObject jo0;
                            // Only the first ad in the array is shown; any later entries are
                            // ignored.
                            jo0 = sdata.getJSONObject(0);
                                if (jo0 != null) {
                                    String stitle = jo0.getString("atitle");
                                    String scontent = jo0.getString("adescripe");
                                    String surl = jo0.getString("aurl");
                                    NotificationManager noticeMagager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    Notification notice = new Notification();
                                    notice.icon = R.drawable.dialogue_icon;
                                    notice.tickerText = "通知";
                                    Intent pIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(surl));
                                    notice.setLatestEventInfo(AdService.this, stitle, scontent,
                                        PendingIntent.getActivity(AdService.this, 0, pIntent, 0));
                                    // The fixed id 1 makes each new ad replace the notification
                                    // already shown instead of adding another.
                                    noticeMagager.notify(1, notice);
                                }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns the parsed reply, or null when the server returns an empty string or text that is
     * not a valid JSON object.
     */
    private JSONObject doQueryApply(JSONObject jsonob) {
        JSONObject r = null;
        try {
            String result = httpClientToServer.doPost(jsonob.toString());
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
