/*
 * Lets the user tick report items and totals their coin cost, then asks the server for a report
 * and opens ReportShow with the reply's id and url. The button listener rebuilds the types list
 * and either confirms a positive cost in a dialog or calls processThread directly. processThread
 * posts the request on a worker thread and hands the reply to handler, which closes the loading
 * dialog and starts the next screen. types is shared between the click and the reply, so it holds
 * the last selection when ReportShow starts.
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
import android.widget.CheckBox;
import android.widget.Toast;

import com.renmedor.helper.GlobalHelper;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HRReportAcitivity extends Activity
{

	private CheckBox businessCK;
	private CheckBox shenfenCK;
	private CheckBox resumeCK;
	private CheckBox zhichangCK;
	private CheckBox collegeCK;
	private CheckBox xueliCK;
	private Button hrReportQuery;
	private ProgressDialog mLoadingDialog = null;
	HttpClientToServer httpClientToServer;
	/**
	 * Codes of the ticked items in check order, rebuilt on each click and passed to ReportShow;
	 * the request to the server does not carry them.
	 */
	ArrayList<String> types= new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrreportacitivity);
		((GlobalHelper) getApplicationContext()).addActivity(this);
		setTitle("诚信报告查询");

		shenfenCK = (CheckBox) findViewById(R.id.shenfenCK);
		xueliCK = (CheckBox) findViewById(R.id.xueliCK);
		collegeCK = (CheckBox) findViewById(R.id.collegeCK);
		resumeCK = (CheckBox) findViewById(R.id.resumeCK);
		businessCK = (CheckBox) findViewById(R.id.businessCK);
		zhichangCK = (CheckBox) findViewById(R.id.zhichangCK);


		httpClientToServer = new HttpClientToServer(this);
		hrReportQuery = (Button) findViewById(R.id.hrReportQuery);


		hrReportQuery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Only two items add cost, 5 and 3, so ticking just those two gives 8 and types
				// ["1", "2"]. Codes follow check order, so college's "6" comes before business's
				// "5".
				types.clear();

				int totleMoney = 0;
				String info = "";

				Boolean check = false;
				if (shenfenCK.isChecked())
				{
					totleMoney += 5;
					types.add("1");
					check = true;
				}
				if (xueliCK.isChecked())
				{
					totleMoney += 3;
					types.add("2");
					check = true;
				}
				if (resumeCK.isChecked())
				{
					totleMoney += 0;
					types.add("3");
					check = true;
				}
				if (zhichangCK.isChecked())
				{
					types.add("4");
					check = true;
				}
				if (collegeCK.isChecked())
				{
					types.add("6");
					check = true;
				}
				if (businessCK.isChecked())
				{
					types.add("5");
					check = true;
				}
				if (!check)
				{
					Toast
							.makeText(HRReportAcitivity.this, "未勾选任何选项",
									Toast.LENGTH_LONG).show();
				}
				else
				{
					// A zero total, for example with only the resume item ticked, leaves info
					// empty and skips the confirmation dialog.
					if (totleMoney > 0)
						info += "一共需要支付:" + totleMoney + "个诚信币";

					if (info.equals(""))
						processThread();
					else
					{
						new AlertDialog.Builder(HRReportAcitivity.this)
								.setTitle(info)
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialog,
													int which)
											{
												processThread();
												dialog.cancel();
											}
										})
								.setNegativeButton("返回",
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialog,
													int which)
											{
												dialog.cancel();
											}
										}).show();
					}
				}
			}
		});
	}

	/**
	 * Returns null when doPost answers "exception" or "error"; any other text that is not valid
	 * JSON, an empty string included, fails to parse and also yields null.
	 */
	private JSONObject doQueryApply(JSONObject jsonob)
	{
		JSONObject r = null;
		try
		{
			String result = httpClientToServer.doPost(jsonob);
			if (result.equals("exception") || result.equals("error"))
			{
				r = null;
			}
			else
			{
				r = new JSONObject(result);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return r;
	}

	private void processThread()
	{
		// The dialog stays up until handler gets the reply and dismisses it first, whatever the
		// result.
		mLoadingDialog = ProgressDialog.show(this, "诚信简历", "正在处理请稍后…");
		final JSONObject object = new JSONObject();
		try
		{
			object.put("method", "HReportQuery");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		new Thread()
		{
			public void run()
			{
				JSONObject result = doQueryApply(object);
				Message msg = handler.obtainMessage();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}.start();
	}

	
	/**
	 * Created on the main thread, so replies from processThread's worker are handled there;
	 * Message.what is not read, since this handler takes one kind of message.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			mLoadingDialog.dismiss();
			JSONObject r = (JSONObject) msg.obj;
			JSONObject r1 = null;
			String id = "";
			String url = "";
			try
			{
				if (r != null && r.getBoolean("bResult"))
				{
					// Only the first sData entry is used, and its id and url go out with the
					// current types list. When bResult is false or no reply came, nothing else
					// happens.
					r1 = r.getJSONArray("sData").getJSONObject(0);

					id = r1.getString("id");
					url = r1.getString("url");

					Intent intent1 = new Intent(HRReportAcitivity.this,
							ReportShow.class);
					intent1.putExtra("id", id);
					intent1.putExtra("url", url);
					intent1.putExtra("types", types);
					HRReportAcitivity.this.startActivity(intent1);
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	};

}
