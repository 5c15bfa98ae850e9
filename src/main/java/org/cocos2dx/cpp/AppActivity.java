/*
 * Hosts the game. On create it passes the package, channel and parameter address to KWLibrary
 * along with a handler; when the library reports its switches, that handler fetches data and runs
 * an automatic version check. Back opens the library's exit dialog. Static entry points open the
 * nickname and exchange-code dialogs on the UI thread of Constant.currentActivity, and add
 * exchanged gold and card counts to shared preferences.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lorbetec.hlddz.uc.R;
import com.lorbetec.kwlibrary.KWLibrary;
import com.lorbetec.kwlibrary.exit.Constant;
import com.lorbetec.kwlibrary.exit.PreferenceHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.cocos2dx.cpp.exchange.ExchangeDialog;
import org.cocos2dx.cpp.exchange.ExchangeUtil;

public class AppActivity extends Activity {

	private static final String TAG = "AppActivity";
	private static final String CHANNEL_ID = "uc";
	private static final String PARAM_URL = "http://games.example/interface/get.games.param.php?apk=";
	private static final String NICKNAME = "nickname";
	private static final String GOLD = "gold";
	private static final String CARD = "card";

	public UserInfoDialog Userdialog = null;

	/**
	 * Built during construction on the main thread, so library messages are handled there;
	 * messages with other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == KWLibrary.MSG_FINISH) {
				Log.i(TAG, "switches " + msg.getData());
				KWLibrary.getInstance().getData();
				KWLibrary.getInstance().CheckNewVersion(false);
			} else if (msg.what == KWLibrary.MSG_MORE_GAME_DISMISS) {
				Log.i(TAG, "more games closed");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pack = getPackageName();
		// The package name is passed twice and also forms the parameter address together with the
		// channel.
		KWLibrary.getInstance().init(this, pack, pack, PARAM_URL + pack + "&c=" + CHANNEL_ID, CHANNEL_ID, handler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KWLibrary.getInstance().showExitDialog();
			// Returning true consumes Back so the activity stays; leaving is left to the exit
			// dialog's buttons.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 游戏调用：打开昵称对话框
	public static void showUserInfoDialog() {
		// The cast requires Constant.currentActivity to be an AppActivity; any other activity
		// makes it throw.
		final AppActivity activity = (AppActivity) Constant.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				String name = PreferenceHelper.getSharedValue(NICKNAME, activity);
				activity.Userdialog = new UserInfoDialog(activity, name == null ? "" : name);
				activity.Userdialog.show();
			}
		});
	}

	// 游戏调用：打开兑换码对话框
	public static void showExchangeDialog() {
		final Activity activity = Constant.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new ExchangeDialog(activity).show();
			}
		});
	}

	// 昵称含屏蔽字时提示，否则保存为当前昵称
	public boolean ishavePBWord(String name) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.pingbi), "UTF-8"));
			String word;
			while ((word = reader.readLine()) != null) {
				// Blank lines are skipped because every name contains the empty string and would
				// be refused.
				word = word.trim();
				if (word.length() > 0 && name.contains(word)) {
					reader.close();
					Toast.makeText(this, "昵称含有屏蔽字，请重新输入", Toast.LENGTH_SHORT).show();
					return true;
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no word matched or the list could not be read, and in both cases the name
		// is saved as the nickname.
		PreferenceHelper.addSharedValue(NICKNAME, name, this);
		return false;
	}

	// 兑换成功后把金币和记牌器加到玩家的存量上
	public static void dealExchangeCode(int[] goods) {
		MyApplication app = MyApplication.getInstance();
		int gold = goods[ExchangeUtil.EXCHANGE_DJ_1];
		int card = goods[ExchangeUtil.EXCHANGE_DJ_2];
		// Counts are stored as strings, so each one is read, parsed, added to and rewritten; with
		// nothing stored, a 5000-gold code leaves "5000".
		PreferenceHelper.addSharedValue(GOLD, String.valueOf(getStoredInt(GOLD) + gold), app);
		PreferenceHelper.addSharedValue(CARD, String.valueOf(getStoredInt(CARD) + card), app);
		KWLibrary.getInstance().showToast("兑换成功：金币+" + gold + "，记牌器+" + card);
	}

	private static int getStoredInt(String key) {
		String value = PreferenceHelper.getSharedValue(key, MyApplication.getInstance());
		return value == null ? 0 : Integer.parseInt(value);
	}
}
