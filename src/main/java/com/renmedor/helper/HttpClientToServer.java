/*
 * Posts JSON text to baseurl + "api" and returns the body as a string, with "error" for a non-200
 * status and "exception" for any thrown failure. doPost(JSONObject) adds the current loginid from
 * GlobalHelper and then calls doPost(String); uploadImage builds its request and goes the same
 * way. returnBitMap downloads an image and returns null on failure. Each call blocks until the
 * server answers or times out, so the screens here run these calls on their own threads.
 */
package com.renmedor.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器通信：POST JSON 到 baseurl + "api"，返回应答正文
 */
public class HttpClientToServer {

	public GlobalHelper userinfo;
	/**
	 * The field bears its class's name; screens reach toasts through it.
	 */
	public ActivityHelp ActivityHelp;
	/**
	 * Read from the "setting" preferences with a fallback, and given a trailing "/" so appending
	 * "api" forms a valid path.
	 */
	public String baseurl;

	/**
	 * Milliseconds, used as both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	public HttpClientToServer(Context context) {
		userinfo = (GlobalHelper) context.getApplicationContext();
		ActivityHelp = new ActivityHelp(context);
		baseurl = context.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getString("baseurl", "http://www.credit-resume.example/");
		if (!baseurl.endsWith("/"))
			baseurl += "/";
	}

	/**
	 * 加上登录用户的loginid后提交
	 */
	public String doPost(JSONObject jsonob) {
		try {
			// Changes the caller's object and overwrites any "loginid" it already had.
			jsonob.put("loginid", userinfo.getLoginID());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPost(jsonob.toString());
	}

	/**
	 * 原样提交；返回应答正文，非200返回"error"，连接失败返回"exception"
	 */
	public String doPost(String text) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(baseurl + "api").openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			byte[] data = text.getBytes("UTF-8");
			// Declares the exact byte count of the UTF-8 data, which can exceed the character
			// count.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// The body of a non-200 answer is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "error";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			// The whole body is gathered in 4096-byte blocks and decoded only at the end, so a
			// multibyte character split across blocks stays intact.
			while ((len = in.read(buf)) != -1)
				bos.write(buf, 0, len);
			in.close();
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.d("HttpClientToServer", "doPost: " + e);
			// Callers have to test for this string and for "error" before parsing the reply as
			// JSON.
			return "exception";
		} finally {
			// The connection is released on every path, including the early "error" return.
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 下载图片，失败返回null
	 */
	public Bitmap returnBitMap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoInput(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = conn.getInputStream();
			// decodeStream gives null for data it cannot decode, so a 200 answer can still yield
			// null.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Log.d("HttpClientToServer", "returnBitMap: " + e);
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 上传图片(base64)，返回服务器应答
	 */
	public String uploadImage(String base64) {
		// Sent through doPost(JSONObject), so "loginid" is added to this request as well.
		JSONObject jsonob = new JSONObject();
		try {
			jsonob.put("method", "UploadImage");
			jsonob.put("image", base64);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return doPost(jsonob);
	}
}
