/*
 * Shows a web page in a WebView with JavaScript on, and gives the page a "clientinfo" object it
 * can call to copy text to the clipboard. The page address comes from Intent extras. When an id is
 * given, the address is built from the server base URL and carries the user's ID card number,
 * password, the id and each type. Links open in the same view, and Back steps through the page
 * history first.
 */
package com.renmedor.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ReportShow extends FinalActivity {
	@ViewInject(id = R.id.webView1 , click="btnClick")
	WebView webview;

	/**
	 * Supplies baseurl and userinfo for the address built below.
	 */
	HttpClientToServer httpClientToServer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportshow);
		((GlobalHelper) getApplicationContext()).addActivity(this);// 添加到Activity列表
		httpClientToServer = new HttpClientToServer(this);
		// 获取 http地址、id和题目类型
		Intent intent = getIntent();

		String url = intent.getStringExtra("url");
		String id = intent.getStringExtra("id");
		// Must be non-null whenever id is non-empty, because the loop below calls types.size()
		// with no null check.
		ArrayList<String> types = intent.getStringArrayListExtra("types");

		// 为WebView添加对JavaScript的支持
		webview = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webview.getSettings();
		// 设置WebView属性，能够执行JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		// 设置显示宽度
		webSettings.setUseWideViewPort(true);
		// 自定义js类
		ClinetInfoJSInterface cijs = new ClinetInfoJSInterface(this);
		// 定义供js调用的变量的名称和内容
		webview.addJavascriptInterface(cijs, "clientinfo");

		// 设置WebView出现缩放的工具
		webSettings.setBuiltInZoomControls(true);

		// 添加一个WebViewClient,可理解为一个帮助webview去处理各种通知、请求事件的类
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				// Returning true after loading the link in the same view keeps navigation inside
				// this WebView instead of passing it to another app.
				return true;
			}
		});
		webview.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one press moves back one page. Returning false when
				// there is no history lets the activity handle Back and close.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webview.canGoBack()) {

						webview.goBack(); // goBack()表示返回webView的上一页面
						return true;
					}
				}
				return false;
			}
		});
		String urlPost = url;
		if (id != null && !id.equals("")) {
			/**
			 * 题目页面url，携带上用户身份证号、加密密码和id
			 */
			String strIds = "";

			// Adds one bianhao parameter per entry. For example, types ["A","B"] gives
			// "&bianhao=A&bianhao=B", and an empty list adds nothing.
			for (int i = 0; i < types.size(); i++)
				strIds += "&bianhao=" + types.get(i);

			// The values are joined as they are, with no URL encoding.
			urlPost = httpClientToServer.baseurl + url
					+ "?u_shenfen="
					+ httpClientToServer.userinfo.getIDCard();

			urlPost += "&u_jiami=" + httpClientToServer.userinfo.getPwd()
					+ "&u_id=" + id;

			urlPost += strIds;

			// 日志中不输出用户凭据
			Log.d("myDebug", httpClientToServer.baseurl + url);

			webview.loadUrl(urlPost);
		} else {
			// Without an id, the url extra is loaded as given and baseurl is not added.
			webview.loadUrl(urlPost);
		}
	}
	/**
	 * 定义本地js方法，供自定义对象调用
	 */
	public class ClinetInfoJSInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		ClinetInfoJSInterface(Context c) {
			mContext = c;
		}

		/** 复制网页传来的文本到剪贴板 */
		public void clickonAndroid(String web_msg) {

			// 对web中快盘中的专用符号进行处理
			// &nbsp 替换为空格显示
			Pattern p_script = Pattern.compile("&nbsp;",
					Pattern.CASE_INSENSITIVE);
			// Every "&nbsp;" in any letter case becomes a plain space before the copy.
			Matcher m_script = p_script.matcher(web_msg);
			String msg = m_script.replaceAll(" ");

			ClipData myClip = ClipData.newPlainText("text", msg);
			// getSystemService is called on the enclosing activity, not on mContext.
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(myClip);

			Toast.makeText(mContext, "信息已复制", Toast.LENGTH_SHORT).show();
		}
	}
}
