/*
 * Singleton that wires an Android game to remote switches, exit and more-game dialogs, toasts and
 * update checks. init stores the activity, names, URL and the caller's handler in Constant, and
 * then calls startNow. startNow fetches the switch JSON on a background thread and posts
 * MSG_FINISH to mHandler, which repackages the switches into a Bundle for the caller's handler.
 * The public show methods and the background threads never touch the UI directly; they post to
 * mHandler, which builds dialogs and toasts on its own thread. init must run before the other
 * methods, since they read the Constant fields and msgHandler that it sets.
 */
package com.lorbetec.kwlibrary;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lorbetec.kwlibrary.exit.Constant;
import com.lorbetec.kwlibrary.exit.ExitDialog;
import com.lorbetec.kwlibrary.exit.MoreGameDialog;
import com.lorbetec.kwlibrary.exit.SpreadUtils;
import com.lorbetec.kwlibrary.upgrade.DataUpdate;
import com.lorbetec.kwlibrary.upgrade.UPVersion;
import com.lorbetec.kwlibrary.upgrade.UpdateUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class KWLibrary {
	
	private static final int MSG_EXIT=9527;
	private static final int MSG_TOAST=9528;
	private static final int MSG_UPDATE=9529;
	public  static final int MSG_FINISH=9530;
	private static final int MSG_MORE_GAME=9531;
	public  static final int MSG_MORE_GAME_DISMISS=9532;
	private static final String update_url="http://games.example/interface/get.games.update.php?apk=";
	
	private static KWLibrary kwInstance=null;
	
	private static Handler msgHandler;
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that first calls getInstance; that thread must have a looper, normally the main thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == MSG_EXIT){ 
				// The exit dialog appears when no listener was given or when isShowExit is set
				// (startNow sets it when tcqr is "false"); otherwise the listener gets MODAL_OK
				// and no dialog is shown.
				if(Constant.listener == null || Constant.isShowExit){
					ExitDialog  dlg  =  new  ExitDialog();
					dlg.setCancelable(false);
					dlg.show();
				}else
					Constant.listener.getHandler().sendEmptyMessage(KWListener.MODAL_OK);
			}else if(msg.what == MSG_MORE_GAME){
				MoreGameDialog dlg = new MoreGameDialog();
				Window window = dlg.getWindow(); 
				WindowManager.LayoutParams wl = window.getAttributes(); 
				if(wl != null){
					wl.gravity = Gravity.LEFT; 
					window.setAttributes(wl);
				}
				dlg.show();
				// Dismissal is reported back to the caller's handler as MSG_MORE_GAME_DISMISS.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface dialog) {
						KWLibrary.msgHandler.sendEmptyMessage(MSG_MORE_GAME_DISMISS);
						Log.e("moregameDialog close", "moregameDialog close");
					}
				});
			}else if(msg.what == MSG_TOAST) {
				String text=msg.getData().getString("key");
				// Shown through Constant.currentActivity, centred and shifted 50 pixels down.
				Toast myToast=Toast.makeText(Constant.currentActivity, text, Toast.LENGTH_SHORT);  
				myToast.setGravity(Gravity.CENTER, 0, 50); 
				myToast.show();
			}else if(msg.what == MSG_UPDATE){
				DataUpdate.UPDATED=true;
				UpdateUtils.newVersionTip(mHandler);
				// Reset after newVersionTip, so a later check starts with no pending new version.
				DataUpdate.HAS_NEW_VERSION=false;
			}else if(msg.what == MSG_FINISH){
				// Forward the fetched switches to the caller's handler
				Bundle data=new Bundle();
				// Boolean switches go out as 1 or 0 through getIntFromBoolean, while qdlb and jslb
				// carry their integer values unchanged.
				data.putInt("mrdl",getIntFromBoolean(Constant.isShowKey));
				data.putInt("jbbz",getIntFromBoolean(Constant.isShowGoldLess));
				data.putInt("qdlb",Constant.isShowStart);
				data.putInt("lbtp",getIntFromBoolean(Constant.isShowIcon));
				data.putInt("jslb",Constant.isShowEnd);
				data.putInt("ecqr",getIntFromBoolean(Constant.isShowBuy));
				data.putInt("tcqr",getIntFromBoolean(Constant.isShowExit));
				data.putInt("fen",getIntFromBoolean(Constant.isShowFen));
				data.putInt("jrlb",getIntFromBoolean(Constant.isShowJieRi));
				data.putInt("qrnz",getIntFromBoolean(Constant.isShowNang));
				Message tempMsg =msgHandler.obtainMessage();
				tempMsg.what=MSG_FINISH;
				tempMsg.setData(data);
				tempMsg.sendToTarget();
			}
		};
	};
	
	public static KWLibrary getInstance(){
		if(kwInstance == null)
			kwInstance=new KWLibrary();
		return kwInstance;
	}
	
	public void init(Activity activity,String updatePackName,String packName,String ParamUrl,String channelID,Handler handler){
		Constant.currentActivity= activity;
		Constant.Instance=Constant.currentActivity.getApplication();
		Constant.fakePackName=packName;
		Constant.fakePackNameUpdate=updatePackName;
		Constant.ChannelID=channelID;
		msgHandler=handler;
		Constant.packName=Constant.Instance.getPackageName();
		Constant.dialogStyle  =  Constant.getResId("fill_dialog" , "style" );
		Constant.dialogStylemoregame  =  Constant.getResId("dialog2" , "style" );
		Constant.paramUrl=ParamUrl;
		startNow();
	}
	
	public void startNow(){	
		new Thread(new Runnable(){
			public void run(){
				try {
					Log.e("url:", Constant.paramUrl);
					String verjson=UpdateUtils.doPost(Constant.paramUrl, null);
					verjson=new String(verjson.getBytes("UTF-8"), "UTF-8");
					JSONObject obj=new JSONObject(verjson);
					Log.e("verjson", verjson);
					if(obj.length() > 0){
						try {
							// Each getString throws on a missing key, so one absent field skips
							// every later assignment and MSG_FINISH; the outer catch drops network
							// and parse failures silently.
							Constant.isShowKey=obj.getString("mrdl").compareToIgnoreCase("true")==0;
							Constant.isShowNang=obj.getString("qrnz").compareToIgnoreCase("true")==0;
							Constant.isShowGoldLess=obj.getString("jbbz").compareToIgnoreCase("true")==0;
							Constant.isShowStart=Integer.parseInt(obj.getString("qdlb"));
							Constant.isShowIcon=obj.getString("lbtp").compareToIgnoreCase("true")==0;
							Constant.isShowEnd=Integer.parseInt(obj.getString("jslb"));
							Constant.isShowBuy=obj.getString("ecqr").compareToIgnoreCase("true")==0;
							Constant.isShowExit=obj.getString("tcqr").compareToIgnoreCase("false")==0;
							Constant.isShowFen=obj.getString("fen").compareToIgnoreCase("true")==0;
							Constant.isShowJieRi=obj.getString("jrlb").compareToIgnoreCase("true")==0;
							// Format: force_versionCode_versionName
							String[] versionParts=obj.getString("yxgx").split("_");
							// For yxgx "1_12_1.2" this sets force "1", versionCode 12 and
							// versionName "1.2"; any other part count leaves UPVersion unchanged.
							if(versionParts.length==3){
								UPVersion.force=versionParts[0];
								UPVersion.versionName=versionParts[2];
								UPVersion.versionCode=Integer.parseInt(versionParts[1]);
							}
							mHandler.sendEmptyMessage(MSG_FINISH);
						} catch (Exception e) {
							e.printStackTrace();
						}
							
					}
				} catch (Exception e) {
				}	
			}
		}).start();
	}
	
	public void getData(){
		if(Constant.isShowExit){
			// An empty list is put in place first, so readers see a non-null list until the
			// background fetch replaces it.
			if(Constant.icon_list == null)
				Constant.icon_list=new ArrayList<>();
			new Thread(){
				public void run(){
					Constant.icon_list=SpreadUtils.getAPKInfo();
				}
			}.start();
		}
	}
	
	public void showExitDialog(){
		// Clearing the listener makes the MSG_EXIT branch always show the dialog.
		Constant.listener=null;
		Message  msg  =  mHandler.obtainMessage();
		msg.what  =  MSG_EXIT;
		msg.sendToTarget();
	}
	
	public void showMoreGame(){
		Message msg=mHandler.obtainMessage();
		msg.what=MSG_MORE_GAME;
		msg.sendToTarget();
	}
	
	public void showExitDialog(KWListener listener){
		Constant.listener=listener;
		Message  msg  =  mHandler.obtainMessage();
		msg.what  =  MSG_EXIT;
		msg.sendToTarget();
	}


	public void showToast(String str){
		Bundle data=new Bundle();
		data.putString("key",str);
		Message msg=mHandler.obtainMessage();
		msg.what=MSG_TOAST;
		msg.setData(data);
		msg.sendToTarget();
    }
	
	private int getIntFromBoolean(boolean flag){
		if(flag)
			return 1;
		return 0;
	}
	
	/**
	 * flag marks a user-started check: only then is HAS_CHECK_FINISH used as an in-progress guard,
	 * and only then are result toasts shown.
	 */
	public void CheckNewVersion(final boolean flag){
		if(flag){
			if(DataUpdate.HAS_CHECK_FINISH){
				this.showToast("正在检测中，请稍后！");
				return;
			}else
				DataUpdate.HAS_CHECK_FINISH = true;
		}
		new Thread(){
			public void run(){
				// The query carries the update package name, the channel and the version that
				// startNow read from yxgx.
				String strUrl=update_url + Constant.fakePackNameUpdate + "";
				strUrl=strUrl+"&c="+Constant.ChannelID;
				strUrl=strUrl + "&vname=" + UPVersion.versionName;
				strUrl=strUrl + "&vcode=" + UPVersion.versionCode;
				Log.e("Debuger", strUrl);
				// A new version posts MSG_UPDATE and leaves HAS_CHECK_FINISH set; otherwise the
				// guard is released so the user can check again.
				DataUpdate.HAS_NEW_VERSION = UpdateUtils.checkNewVersion(strUrl);
				if(DataUpdate.HAS_NEW_VERSION){
					Log.e("Debuger", "Sender message");
					Message msg=mHandler.obtainMessage();
					msg.what=MSG_UPDATE;
					msg.sendToTarget();
				}else{
					DataUpdate.HAS_CHECK_FINISH=false;
					if(flag)
						showToast("当前的版本已是最新版本！");
				}
			}
		}.start();
	}
	
}
