/*
 * Shows a redeem-code dialog: the exchange button starts a worker thread that posts the entered
 * code to the URL in ExchangeUtil and parses the JSON reply. The reply's state selects a message
 * code that is sent to a Handler made in onCreate, which dismisses the dialog or shows a toast on
 * the UI thread. The static isClicked flag is set before the request and cleared by that handler,
 * and while it is set, exit, Back and repeat requests are refused. On success the parsed reward
 * counts are written into the shared ExchangeUtil.EXCHANGE_GOODS array and passed to
 * AppActivity.dealExchangeCode.
 */
package org.cocos2dx.cpp.exchange;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorbetec.hlddz.uc.R;
import com.lorbetec.kwlibrary.exit.MultiScreenTool;
import com.lorbetec.kwlibrary.upgrade.UpdateUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;

public class ExchangeDialog extends Dialog implements View.OnClickListener{

	private Button btnExchange;
	private Button btnExit;
	private EditText edtCode;
	private RelativeLayout layout;
	protected MultiScreenTool mst = null;
	
	private Context context;
	/**
	 * Static, so the in-progress flag is shared by every instance of this dialog.
	 */
	private static boolean isClicked = false;
	public ExchangeDialog(Context context) {
		super(context, R.style.fill_dialog);
		this.context = context;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange);
        btnExchange=(Button)findViewById(R.id.exchange_btn);
        btnExit=(Button)findViewById(R.id.exchange_exit);
        edtCode =(EditText)findViewById(R.id.edt_exchange_word);
        btnExchange.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        // Clears a flag that an earlier dialog instance may have left set.
        isClicked = false;
        // 8888: success, 9999: invalid code, 7777: code already used
        handler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==8888){
					dismiss();
				}else if(msg.what == 9999){
					Toast.makeText(context, "兑换失败, 兑换码错误!", Toast.LENGTH_SHORT).show();
				}else if(msg.what == 7777){
					Toast.makeText(context, "兑换失败, 该兑换码已使用!", Toast.LENGTH_SHORT).show();
				}
				isClicked = false;
				
			}
		};
    }
	
	/**
	 * Null until onCreate runs, so ExchangeCode must not be called before the dialog is created.
	 */
	private Handler handler;
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.exchange_exit:
			if(!isClicked) {
				this.dismiss();
			}
			break;
		case R.id.exchange_btn:
			if(isClicked) {
				Toast.makeText(context, "正在兑换, 请稍候!", Toast.LENGTH_SHORT).show();
			} else {
				String code = edtCode.getText().toString();
				if (code.isEmpty()) {
					Toast.makeText(context, "请输入兑换码!", Toast.LENGTH_SHORT).show();
					break;
				}
				// Set before the thread starts, so a second tap during the request shows the wait
				// toast instead of sending again.
				isClicked = true;
				ExchangeCode(code);
			}
			break;
		default:break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isClicked) {
				this.dismiss();
			}
			// Back is consumed even when a pending request keeps the dialog open.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true at once; the outcome arrives later as a handler message.
	 */
	public boolean ExchangeCode(final String code) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					
					// With a null map the post body is an empty form; if doPost returns null, the
					// next line throws and the outer catch reports 9999.
					String verjson = doPost(ExchangeUtil.EXHCANGE_URL+URLEncoder.encode(code, "UTF-8"),null);
					String verjson1 = new String(verjson.getBytes("UTF-8"),"UTF-8");
					JSONObject obj = new JSONObject(verjson1);
					try {
						int state = obj.getInt("state");

						// State 0 means a wrong code, 1 means success, and any other value is
						// treated as already used.
						if(state == 0) {
							handler.sendEmptyMessage(9999);
						} else if (state == 1){
							String proCode = obj.getString("proCode");
							Log.e("ExchangeCode", proCode);
							// Zeroes every slot so unset slots read 0 and no earlier exchange
							// carries over.
							for(int i=0; i<ExchangeUtil.MAX_COUNT; i++) {
								ExchangeUtil.EXCHANGE_GOODS[i] = 0;
							}
							// For proCode "GOLD:500;CARD:3", slot 0 gets 500 and slot 1 gets 3.
							ExchangeUtil.EXCHANGE_GOODS[ExchangeUtil.EXCHANGE_DJ_1] = getNumByTag(proCode, "GOLD:");
							ExchangeUtil.EXCHANGE_GOODS[ExchangeUtil.EXCHANGE_DJ_2] = getNumByTag(proCode, "CARD:");

							Log.e("debuger", ExchangeUtil.EXCHANGE_GOODS.toString());
							AppActivity.dealExchangeCode(ExchangeUtil.EXCHANGE_GOODS);
							ExchangeUtil.EXCHANGE_CODE = code;
							handler.sendEmptyMessage(8888);
						} else{
							handler.sendEmptyMessage(7777);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(9999);
					}
				} catch(Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(9999);
				}
			}
		}).start();
		return true;
	}

	/**
	 * Returns the integer between the tag and the next ';' or the string end, and 0 if the tag is
	 * absent or the text is not an integer; for "GOLD:500;CARD:3" with "CARD:", no ';' follows, so
	 * "3" is parsed.
	 */
	public int getNumByTag(String source, String tag) {
		int result = 0;
		int start = source.indexOf(tag);
		if(start >= 0) {
			start += tag.length();
			int end = source.indexOf(";", start);
			if(end < 0) {
				end = source.length();
			}
			String tempStr = source.substring(start, end);
			try {
				result = Integer.parseInt(tempStr);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public String doPost(String url,Map<String,String> paramMap){
		HttpClient httpclient = new DefaultHttpClient();  
		HttpPost httpost = new HttpPost(url);
		try {
			List<NameValuePair> nvps = new ArrayList <NameValuePair>();
			
			if(null==paramMap){
				paramMap = new HashMap<String,String>();
			}
			
			for(String key : paramMap.keySet()){
				nvps.add(new BasicNameValuePair(key, paramMap.get(key)));
			}
			
			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			
			// Blocking network call; ExchangeCode runs it on a worker thread.
			HttpResponse response = httpclient.execute(httpost);
			
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				return null;
			}

			String result= EntityUtils.toString(entity);
			return UpdateUtils.uncompress(result);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Runs on every path, including the early null return.
			httpclient.getConnectionManager().shutdown();
		}
		
		// Reached only after an exception was caught.
		return null;
	}

}
