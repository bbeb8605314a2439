/*
 * Runs paid checks: each pay method builds a JSON request, posts it through HttpClientToServer on
 * a new thread, and either hands the returned order string to Alipay's PayTask or keeps the
 * UnionPay transaction number. The outcome goes to handle_ByPay as a Message. That handler is
 * built with no Looper, so it binds to the thread that constructs this object, which therefore
 * must be a looper thread such as the UI thread. userName, IDCard and feetype are shared state:
 * the constructor and PayByAli set them, and SurePayResult and the handler read them later.
 */
package com.renmedor.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.renmedor.activity.EducationResultActivity;
import com.renmedor.activity.ShenFenResultActivity;
import com.renmedor.helper.HttpClientToServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts Alipay and UnionPay payments on worker threads and delivers every outcome through
 * handle_ByPay. After an Alipay payment succeeds, it also requests the check result of the fee type
 * paid for (1 identity, 2 education).
 */
public class PayHelper {
	/**
	 * Shown by PayByBank and SurePayResult, and closed by the handler on the next message of any
	 * kind; PayByAli and both recharge methods show none.
	 */
	public ProgressDialog mLoadingDialog = null;//加载的进度
	private Activity mActivity;
	/**
	 * Passed unchanged as the last argument of UPPayAssistEx.startPay in OpenBank.
	 */
	private static String mMode = "00";
    /**
     * Compared with the return code of UPPayAssistEx.startPay; this value or PLUGIN_NEED_UPGRADE
     * opens the install prompt.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;//银联控件是否安装
    private static final int PLUGIN_NEED_UPGRADE = 2;//是否需要升级
    HttpClientToServer httpClientToServer;
    
	/**
	 * Name and ID number feed the no-login requests of PayByAli and PayByBank and the check in
	 * SurePayResult, which runs only when both are non-empty.
	 */
	public PayHelper(Activity context,String uName,String idCard)   
	{
		this.mActivity=context;
		this.httpClientToServer = new HttpClientToServer(mActivity);
		this.userName = uName;
		this.IDCard = idCard;
	}
	
	/**
	 * 支付宝支付到钱包
	 */
	public void PayByAli(final int feetype) {
		// Stored before the thread starts, so that SurePayResult sends the same seltype after a
		// 9000 status and the handler opens the matching result screen.
		this.feetype = feetype;
		
		new Thread(){
			@Override
			public void run() {
				String sflag = httpClientToServer.userinfo.getClientID();
				JSONObject object = new JSONObject();
				 try {
					 object.put("method", "HmoneyBuyAlipayNoLogin");
					 object.put("feetype",feetype);
					 object.put("amount",1);
					 
					 object.put("selidentify",IDCard);
					 object.put("flag",sflag);
					 object.put("seltype",feetype);
					 object.put("selname",userName);
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
				 // If bResult is false or the reply is not JSON, result still holds this raw
				 // server reply rather than a PayTask result, and it is posted to the handler as
				 // is.
				 String result = httpClientToServer.doPost(object);
				 try {
					 JSONObject json= new JSONObject(result);
					 boolean bresult =	json.getBoolean("bResult");
					 if (bresult) 
					 {
						 String payInfo = json.getString("sData");
						 PayTask alipay = new PayTask(mActivity);
						 // PayTask.pay blocks until the user leaves the Alipay flow, which is why
						 // this runs on a worker thread.
						 result = alipay.pay(payInfo, true); 
					 }
					 else
					 {
						 httpClientToServer.ActivityHelp.MyAlartToast(json.getString("sInfo"));
					 }
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
				 Message msg = handle_ByPay.obtainMessage();
				 msg.what=ResultAlipay;
				 msg.obj=result;
				 handle_ByPay.sendMessage(msg);
			}
		}.start();
	}	

	/**
	 * 支付宝支付到钱包
	 */
	public void PayByAlipayToRecharge(final String samount,final Integer addmoney,final String ticketinfo) {
		
		new Thread(){
			@Override
			public void run() {
				String result = "";
				 try {
					 
					try {
						//订单描述和订单金额,服务端返回,商家自己确定金额和订单描述
						JSONObject object = new JSONObject();
						object.put("method", "HmoneyBuyAlipayNoLogin");
						object.put("feetype", 3);
						object.put("amount", samount);//充值的金额
						object.put("ticket", ticketinfo);
						String result_client = httpClientToServer.doPost(object);
						JSONObject r = new JSONObject(result_client);
						boolean bResult =	r.getBoolean("bResult");
						if (bResult) {
							String payInfo = r.getString("sData");
							PayTask alipay = new PayTask(mActivity);
							result = alipay.pay(payInfo, true);
							Log.d("msg",result_client);
						}else {
							httpClientToServer.ActivityHelp.MyAlartToast(r.getString("sInfo"));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				 // result stays empty when the server refuses or a step throws, yet a ResultAlipay
				 // message is still sent. On a 9000 status the handler may also call SurePayResult
				 // with whatever feetype the last PayByAli left, or 1 by default.
				 Message msg = handle_ByPay.obtainMessage();
				 msg.what=ResultAlipay;//支付宝支付的方式以及返回码 仅仅用于显示返回的结果
				 msg.obj=result;
				 handle_ByPay.sendMessage(msg);
				super.run();
			}
		}.start();
	}	
	
	/**
	 * 身份证认证Sure
	 */
	String userName = "",IDCard = "";
	int feetype = 1;
	private void SurePayResult()
	{
		// Must run on the handler's thread because it shows a dialog; it is reached only from
		// handleMessage, first after a successful Alipay status and again from the E1021 retry
		// button.
		mLoadingDialog=ProgressDialog.show(mActivity, "诚信简历", "身份认证中请稍后…");
		// Built here, before the thread starts, from the current userName, IDCard and feetype.
		JSONObject object = new JSONObject();
		try {
			object.put("method", "IDCertificateSure");
			object.put("selname", userName);
			object.put("selidentify", IDCard);
			object.put("flag", httpClientToServer.userinfo.getClientID());
			object.put("seltype", feetype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread() {
			@Override
			public void run() {
				JSONObject r = null;
				try {
					String result = httpClientToServer.doPost(object);
					// An empty reply leaves r null; the handler then only closes the dialog and
					// shows nothing else.
					if(!result.equals(""))
						r = new JSONObject(result);
											
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = handle_ByPay.obtainMessage();
				msg.what = ResultAlipaySure;
				msg.obj = r; 
				handle_ByPay.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 银联支付到钱包
	 * 1为身份证5元，2为学历证明3元
	 */
	public void PayByBank(final Integer flag) {
		mLoadingDialog=ProgressDialog.show(mActivity, "诚信简历", "正在加载,请稍候...",true); 		
		// Only values below 3 start a request; PayByBankGetTN treats 1 as identity (amount 5) and
		// any other value as education (amount 3).
		if (flag<3) {
			new Thread() {
				@Override
				public void run() {
					// tn is empty on any failure, and the handler turns that into the network
					// error dialog.
					String tn=PayByBankGetTN(flag);
					Message msg=handle_ByPay.obtainMessage();
					System.out.println(tn);
					msg.obj=tn;
					msg.what=ResultBANK;
					handle_ByPay.sendMessage(msg);
					super.run();
				}
			}.start();
		} 	
	}
	
	/**
	 * 银联支付到钱包
	 */
	public void PayByBankToRecharge(final String sdescripe,final String samount,final Integer addmoney,final String ticketinfo) {	
	
			new Thread() {
				@Override
				public void run() {
					String tn=null;
					try {
						JSONObject object = new JSONObject();
						try {
							object .put("method", "HmoneyBuyOnlie");
							object .put("Describe", sdescripe);//订单描述
							// The order amount is the integer sum of samount and addmoney, for
							// example "50" and 10 give "60". A non-numeric samount throws
							// NumberFormatException, which the inner catch does not take, so tn
							// stays null, and the handler treats null like empty.
							object .put("amount", String.valueOf(Integer.parseInt(samount)+addmoney));
							object .put("ticket", ticketinfo);
							String result = httpClientToServer.doPost(object);
							JSONObject r = new JSONObject(result);
							boolean bResult =	r.getBoolean("bResult");
							if (bResult) {
								// On success the transaction number comes in sInfo, not sData.
								tn = r.getString("sInfo");
							}else {
								httpClientToServer.ActivityHelp.MyAlartToast(r.getString("sInfo"));
								tn="";
							}
							
								
						} catch (JSONException e) {
							e.printStackTrace();
							tn="";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg=handle_ByPay.obtainMessage();
					System.out.println(tn);
					msg.obj=tn;
					msg.what=ResultBANK;
					handle_ByPay.sendMessage(msg);
					super.run();
				}
			}.start();
					
	}

	/**
	 * Returns the UnionPay transaction number for fee type iflag. It returns an empty string when
	 * the reply is empty, when bResult is false, or when anything throws, because both catch
	 * blocks swallow the exception.
	 */
	private String PayByBankGetTN(int iflag) {
		String tn = "";
		try {
			JSONObject object = new JSONObject();
			try {
				String sflag = httpClientToServer.userinfo.getClientID();
				String sdescripe = "手机银联查询" + (iflag == 1 ? "身份证! " : "学历! ") ;
				String samount = iflag == 1 ? "5" : "3";
				object.put("method", "HmoneyBuyOnlineNoLogin");
				object.put("Describe", sdescripe);
				object.put("amount", samount);
				object.put("flag", sflag);// 客户端标识
				object.put("seltype", iflag);
				object.put("selname", userName);
				object.put("selidentify", IDCard);

				// Posts the request as a string, while the other methods pass the JSONObject
				// itself.
				String result = httpClientToServer.doPost(object.toString());
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonResult = new JSONObject(result);
					 
					boolean bResult = jsonResult.getBoolean("bResult");
					String sinfo = jsonResult.getString("sInfo");
					if (bResult)
						tn = sinfo;
					else {
						httpClientToServer.ActivityHelp.MyAlartToast(sinfo);
					}
				}
			} catch (JSONException e) {
			}
		} catch (Exception e) {
		}
		return tn;
	}

	public static void OpenBank(final  Activity context,String tn) {
		// startPay launches the UnionPay plugin with the transaction number; only the
		// not-installed and needs-upgrade codes lead to the prompt, and other codes get no
		// response here.
		int ret = UPPayAssistEx.startPay(context, null, null, tn, mMode);
        if (ret == PLUGIN_NEED_UPGRADE ||ret == PLUGIN_NOT_INSTALLED) 
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The negative button, labelled confirm, installs the plugin; the positive one,
            // labelled cancel, only closes the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UPPayAssistEx.installUPPayPlugin(context);
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            });

            builder.create().show();
		}
	}
	

	private final int ResultBANK=1;//银联返回参数
	private final int ResultAlipay=2;//支付宝返回参数
	private final int ResultAlipaySure = 3;//身份认证结果返回参数
    /**
     * Each message first closes the loading dialog, then dispatches on what. ResultBANK carries a
     * String tn, which may be null. ResultAlipay carries an object whose toString is the pay
     * result. ResultAlipaySure carries a JSONObject or null.
     */
    private Handler handle_ByPay = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) 
			{
			case ResultBANK:
				{
					// Both null and empty tn fall to the error dialog, so every failed UnionPay
					// path ends here.
					if (msg.obj != null && ((String) msg.obj).length() != 0) {
						String tn = (String) msg.obj;
						OpenBank(mActivity, tn);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mActivity);
						builder.setTitle("错误提示");
						builder.setMessage("网络连接失败,请重试!");
						builder.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();	
									}
								});
						builder.create().show();
					}
				}
				break;
			case ResultAlipay:
				{
					PayResult payResult = new PayResult(msg.obj.toString());
					payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
						//支付成功后需要请求服务器进行资质查询	
						if(!"".equals(userName) && !"".equals(IDCard))//成功支付回来请求
						SurePayResult();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(mActivity, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();

						}
					}
				}
				break; 
			case ResultAlipaySure:
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				if(msg.obj!=null)
				{
					JSONObject jsonResult = (JSONObject) msg.obj;					
					try {
						boolean bResult = jsonResult.getBoolean("bResult");

						if (bResult) {
							// Only the first element of sData is passed on, as a JSON string extra
							// named json; an empty array throws JSONException, which is logged,
							// and no screen opens.
							JSONArray arr = jsonResult.getJSONArray("sData");
							JSONObject res = arr.getJSONObject(0);
							// Fee type 2 opens the education result and any other value opens the
							// identity result, using feetype as it stands when the message
							// arrives.
							Intent intent = new Intent(mActivity, feetype == 2 ? EducationResultActivity.class :
									ShenFenResultActivity.class);
							intent.putExtra("json",res.toString());
							mActivity.startActivity(intent);
						} 
						else {
							String serror = jsonResult.getString("sInfo");
							
							// E1021 offers a retry that reruns SurePayResult with the same name,
							// ID and fee type; any other code is shown as a toast.
							if("E1021".equalsIgnoreCase(serror))
							{								
								   new AlertDialog.Builder(mActivity)
								        .setTitle("获取支付结果失败, 请重试")
								        .setIcon(android.R.drawable.ic_dialog_info)
								        .setPositiveButton("重试", new DialogInterface.OnClickListener() {  
								            
								            @Override  
								            public void onClick(DialogInterface dialog, int which) {  
								               dialog.cancel();  
								               SurePayResult();
								            }  
								        })
								        .setNegativeButton("取消", new DialogInterface.OnClickListener() {    
								            @Override  
								            public void onClick(DialogInterface dialog, int which) { 
								            	dialog.cancel(); 
								            }  
								        })  
								        .show();  
							}
							else
							{
								httpClientToServer.ActivityHelp.MyAlartToast(serror);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
