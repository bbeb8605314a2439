/*
 * Takes a recharge amount and sends it to payment. On open, a worker thread asks the server for an
 * invoice shipping fee, and the handler field shows that fee on the invoice checkbox; ticking the
 * box adds the fee to the charge and shows the invoice fields. Apply checks the amount and invoice
 * fields, then an HrDialog choice sends the payment through PayHelper's PayByAlipayToRecharge or
 * PayByBankToRecharge route. The activity is also the Handler.Callback behind mHandler: run()
 * posts the order number from InsertDB, handleMessage starts UPPayAssistEx or reports a payment
 * result, and onActivityResult reports the plugin's outcome.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.renmedor.alipay.PayHelper;
import com.renmedor.alipay.PayResult;
import com.renmedor.helper.HrDialog;
import com.renmedor.helper.HttpClientToServer;
import com.renmedor.jianli.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyOnline extends Activity implements Handler.Callback, Runnable{
    /**
     * Return codes of UPPayAssistEx.startPay that handleMessage treats as the plugin being absent
     * or too old, which brings up the install prompt.
     */
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;
	private Button Apply;
	private TextView orderID;
    private TextView Describe;
    private EditText MoneyAmount;
    CheckBox orderTicket;
    /**
     * Built with this activity as its callback, so messages sent through it reach
     * handleMessage(Message) below on the UI thread.
     */
    private Handler mHandler = null;
    private ProgressDialog mLoadingDialog = null;
    /**
     * Shown while the fee request runs; the handler field dismisses it before it looks at the
     * reply, so a failed reply still clears it.
     */
    private ProgressDialog mLoadingDialog_Load=null;
    HttpClientToServer httpClientToServer;
    /**
     * Fee added to the typed amount. It is a copy of myYF taken when the box is ticked and 0 when
     * the box is cleared, so a fee that arrives after ticking counts only once the box is ticked
     * again.
     */
    Integer addmoney=0;
    /**
     * Shipping fee from the server; it stays 0 if the reply is empty, is "error" or has bResult
     * false.
     */
    Integer myYF=0;
    /**
     * Invoice address, phone, recipient and title, read on Apply and joined into the invoice
     * string passed to PayHelper.
     */
    String saddress="";
    String stel="";
    String speople="";
    String sticketname="";
    private String mMode = "00";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClientToServer = new HttpClientToServer(this);
        mHandler = new Handler(this);
        setContentView(R.layout.buyonline);
        orderID = (TextView) findViewById(R.id.order_id);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        orderID.setText(sdf.format(new Date()));
        Describe = (TextView) findViewById(R.id.order_Content);
        MoneyAmount = (EditText) findViewById(R.id.order_money);
        Apply = (Button) findViewById(R.id.order_Apply);
        orderTicket=(CheckBox)findViewById(R.id.order_ticket);
        mLoadingDialog_Load = ProgressDialog.show(this, "诚信简历", "加载中...");
        // The fee request blocks on the network, so it runs off the UI thread and hands its raw
        // reply string to the handler field with what 0.
        new Thread() {
			public void run() {
				JSONObject object = new JSONObject();
				try {
					object.put("method", "TicketPay");
				} catch (JSONException e) {e.printStackTrace();}
				String result = httpClientToServer.doPost(object);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = result;
                handler.sendMessage(msg);
			};
		}.start();
        final LinearLayout showTicket=(LinearLayout)findViewById(R.id.order_showticket);
        orderTicket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked)
				{
					addmoney=myYF;
					showTicket.setVisibility(View.VISIBLE);
				}
				else
				{
					addmoney=0;
					showTicket.setVisibility(View.GONE);
				}
			}
        	});
        Apply.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                // An empty or non-numeric amount makes parseInt throw, and the catch gives the
                // same minimum-amount toast: "9" and "abc" both stop here, "10" passes.
                String samount=MoneyAmount.getText().toString();
            	try
                	{
						if (Integer.parseInt(samount)<10)
						{
			            		httpClientToServer.ActivityHelp.MyAlartToast("对不起，您至少需要充值10元");
			            		return;
						}
                    }catch(Exception exp)
	               {
	              		httpClientToServer.ActivityHelp.MyAlartToast("对不起，您至少需要充值10元");
	            		return;
	            	}
            	// Invoice fields are read only when the box is ticked. They are checked as title,
            	// recipient, phone, then address, and the first empty one stops the submit with
            	// its own toast.
            	if (orderTicket.isChecked())
            	{
            		sticketname=((EditText)findViewById(R.id.order_tickettittle)).getText().toString();
            		if (TextUtils.isEmpty(sticketname))
            		{
						httpClientToServer.ActivityHelp.MyAlartToast("发票抬头不能为空！");
						return;
            		}
            		speople=((EditText)findViewById(R.id.order_tickettoone)).getText().toString();
            		if (TextUtils.isEmpty(speople))
            		{
            			httpClientToServer.ActivityHelp.MyAlartToast("收件人不能为空！");
						return;
            		}
            		stel=((EditText)findViewById(R.id.order_tickettel)).getText().toString();
            		if (TextUtils.isEmpty(stel))
            		{
            			httpClientToServer.ActivityHelp.MyAlartToast("联系电话不能为空！");
						return;
            		}
            		saddress=((EditText)findViewById(R.id.order_ticketaddr)).getText().toString();
            		if (TextUtils.isEmpty(saddress))
            		{
            			httpClientToServer.ActivityHelp.MyAlartToast("联系地址不能为空！");
						return;
            		}
            	}
            	// Both payment routes below use this one instance, built with two empty strings
            	// besides the activity.
            	final PayHelper payHelper = new PayHelper(BuyOnline.this, "", "");
            	final HrDialog.Builder builder = new HrDialog.Builder(BuyOnline.this);
                builder.setMessage(Describe.getText().toString());
                builder.setTitle("提示");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	dialog.dismiss();
                            	// 选择值 2 为支付宝，其余走银行卡支付
                                Integer selectvalue=builder.GetSelectValue();
                            	// Choice 2 passes the typed amount plus the fee as one string, so
                            	// 50 with a fee of 8 gives "58". The other route gets the
                            	// description and the raw amount text, with the fee passed
                            	// separately. Both get "fee|title|recipient|phone|address" when
                            	// the box is ticked, otherwise "0".
                            	if (selectvalue==2)
            						payHelper.PayByAlipayToRecharge(String.valueOf(Integer.parseInt(MoneyAmount.getText().toString())+addmoney),addmoney,
            							(orderTicket.isChecked())?addmoney + "|" +sticketname+"|"+speople+"|"+stel+"|"+saddress:"0");
                            	else
                            		payHelper.PayByBankToRecharge(Describe.getText().toString(),MoneyAmount.getText().toString(),addmoney,
                            				(orderTicket.isChecked())?addmoney + "|" +sticketname+"|"+speople+"|"+stel+"|"+saddress:"0");

                            }
                        });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
    } 
        /**
         * Created during activity construction, so it runs on the main thread; it handles only the
         * fee reply from onCreate's worker.
         */
        Handler handler = new Handler(){
    		
    		public void handleMessage(android.os.Message msg) {
    			mLoadingDialog_Load.dismiss();
    			if (msg != null) {
    				switch (msg.what) {
    				// 服务端返回发票运费
    				case 0:
    					String sresult=msg.obj.toString();
    					// An empty reply or the literal "error" shows a network-error toast and
    					// leaves the fee at 0.
    					if (TextUtils.isEmpty(sresult)||sresult.equals("error"))
    					{
    						httpClientToServer.ActivityHelp.MyAlartToast("网络错误!");
    						return;
    					}
    					try {
    						JSONObject json = new JSONObject(sresult);
    						// Only a true bResult is used: sData becomes the fee and goes into the
    						// checkbox label. A false result is ignored, and bad JSON is only
    						// printed.
    						boolean bresult=json.getBoolean("bResult");
    						if (bresult)
    						{
    							Integer yf=json.getInt("sData");
    							myYF=yf;
    							orderTicket.setText("需要发票请选择(运费"+yf+"元)");
    						}
    						
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
			    		}
				}
    		};
    	};
    /**
     * Posts HmoneyBuyOnlie with the description and the amount plus the fee (typing 50 with a fee
     * of 8 sends "58"). It returns the server's sInfo on success, or "" after a toast on failure.
     * doPost blocks, so this is called from run(). A non-numeric amount throws
     * NumberFormatException, which only run()'s catch handles.
     */
    private String InsertDB()
    {
    	String sresult="";
    	JSONObject object = new JSONObject();
			try {
				String sdescripe=Describe.getText().toString();
	            String samount=MoneyAmount.getText().toString();
	            object.put("method","HmoneyBuyOnlie");
	            object.put("Describe",sdescripe);
	            object.put("amount", String.valueOf(Integer.parseInt(samount) + addmoney));
	            String result=httpClientToServer.doPost(object);
	    		JSONObject r = new JSONObject(result);
	    		boolean bResult = r.getBoolean("bResult");
	    		if (bResult)
	    		{
	    			sresult=r.getString("sInfo");
	    		}
	    		else
	    		{
	    			httpClientToServer.ActivityHelp.MyAlartToast(r.getString("sInfo"));
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	return sresult;
    }
    int startpay(Activity act,String tn,int serverIdentifier){
    	return 0;
    }

    /**
     * Messages sent through mHandler: what 1 carries a trade number for UPPayAssistEx, what 2
     * carries a payment result string, and any other value goes straight to return false.
     */
    public boolean handleMessage(Message msg) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        
        if(msg.what == 1) {
        	//后台调用银联支付
            if (msg.obj == null || ((String)msg.obj).length() == 0) {
        		AlertDialog.Builder builder = new AlertDialog.Builder(BuyOnline.this);
        		builder.setTitle("错误提示");
        		builder.setMessage("网络连接失败,请重试!");
        		builder.setNegativeButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        });
        		builder.create().show();
        	} else {
        		String tn = (String)msg.obj;
        		int ret = UPPayAssistEx.startPay(BuyOnline.this, null, null, tn, mMode);
                // For a missing or outdated plugin, the user is offered an install; the install
                // runs from the negative button, which carries the confirm label.
                if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
                	AlertDialog.Builder builder = new AlertDialog.Builder(BuyOnline.this);
            		builder.setTitle("提示");
            		builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            		builder.setNegativeButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UPPayAssistEx.installUPPayPlugin(BuyOnline.this);
                                }
                            });
            		
            		builder.setPositiveButton("取消", 
            				new android.content.DialogInterface.OnClickListener() {
            					public void onClick(DialogInterface dialog, int which) {
            						dialog.dismiss();
            					}
				});
                		
				builder.create().show();
                }
        	}
        }
        else if(msg.what == 2){
            PayResult payResult = new PayResult((String) msg.obj);
            // The value returned by getResult is not kept; only getResultStatus decides the toast
            // below.
            payResult.getResult();     // get AlipaySDK's paydata
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(BuyOnline.this, "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                // “8000”代表支付结果确认中
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(BuyOnline.this, "支付结果确认中", Toast.LENGTH_SHORT)
                            .show();

                } else {
                    // 其他值判断为支付失败
                    Toast.makeText(BuyOnline.this, "支付失败", Toast.LENGTH_SHORT).show();

                }
            }
        }
        // Returning false lets mHandler go on to its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    
    /**
     * A null Intent returns before any dialog. Any pay_result other than the three listed leaves
     * msg empty, so the result dialog appears with no message.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data == null) {
            return;
        }
        String msg = "";
        /*
        * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
        */
        String str = data.getExtras().getString("pay_result");
        if (str.equalsIgnoreCase("success")) {
            msg = "支付成功！";
        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "您取消了支付";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(BuyOnline.this);
        builder.setTitle("支付结果");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
    
	@Override
	public void run() {
		// tn stays null if InsertDB throws; the what 1 branch of handleMessage shows the
		// network-error dialog for a null or empty obj.
		String tn = null;
		try {
 			tn = InsertDB();
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		Message msg = mHandler.obtainMessage();
		System.out.println(tn);
        msg.obj = tn;
        mHandler.sendMessage(msg);
		
	}
}
