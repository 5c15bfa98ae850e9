/*
 * Shows a close-only dialog that lists promoted apps through moreGameIconAdapter, sized to the
 * number of entries. Like the exit dialog it reads its activity, theme and every resource by name
 * from Constant. getData fills the shared Constant.icon_list on a worker thread when it is still
 * null, and the handler hands the list to the adapter.
 */
package com.lorbetec.kwlibrary.exit;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lorbetec.kwlibrary.KWListener;

public class MoreGameDialog extends Dialog implements View.OnClickListener {

	private final static int APK_INFO_GET_OK = 101010;
	private Button btnClose;
	private GridView gameGridView;
	private moreGameIconAdapter sim_adapter;
	private RelativeLayout rlyMain;
	private boolean isLarge = false;
	private Handler mHandler;
	// 分辨率适配代码
	private MultiScreenTool mst = MultiScreenTool.singleTonVertical();

	public MoreGameDialog() {
		super(Constant.currentActivity, Constant.dialogStylemoregame);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 按名称动态获取资源
		Resources resources = Constant.Instance.getResources();
		int id = 0;
		// 设置主页
		id = resources.getIdentifier("moregame_layout", "layout", Constant.packName);
		setContentView(id);

		// 获取主布局
		id = resources.getIdentifier("layout_main_moreGame", "id", Constant.packName);
		rlyMain = (RelativeLayout) findViewById(id);

		// 获取仅关闭
		id = resources.getIdentifier("btn_close_moreGame", "id", Constant.packName);
		btnClose = (Button) findViewById(id);
		btnClose.setOnClickListener(this);

		// 获取游戏列表
		id = resources.getIdentifier("gameList_moreGame", "id", Constant.packName);
		gameGridView = (GridView) findViewById(id);

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case APK_INFO_GET_OK:
					sim_adapter.setList(Constant.icon_list);
					sim_adapter.notifyDataSetChanged();
					break;
				}
			}
		};
		isLarge = true;
		// Called before the adapter exists; the posted message is handled only after onCreate
		// returns on this thread, when sim_adapter has been created.
		getData();

		// Sizes are fitted only when the list was already cached; after a first-time fetch the
		// layout keeps its XML size.
		if (Constant.icon_list != null) {
			int count = Constant.icon_list.size();
			// At most four rows are sized for, however long the list is.
			if (count > 4) {
				count = 4;
			}
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rlyMain
					.getLayoutParams();

			// Heights scale by the layout's own height over 273. With a 546-pixel layout and 3
			// entries, scale is 2, the panel becomes (3*68+6)*2 = 420 and the grid 68*2*3 = 408;
			// one entry keeps the base 100, giving 200.
			float scale = lParams.height / 273f;
			int mainHeight = 100;
			int rowHeight = 68;
			if (count > 1) {
				mainHeight = count * rowHeight + 6;
			}

			mainHeight = (int) (mainHeight * scale);
			lParams.height = mainHeight;

			ViewGroup.LayoutParams lp = gameGridView.getLayoutParams();
			lp.height = (int) (rowHeight * scale * count);
			gameGridView.setLayoutParams(lp);
		}

		sim_adapter = new moreGameIconAdapter();
		gameGridView.setAdapter(sim_adapter);
	}

	// 从网络获取数据
	public void getData() {
		if (Constant.icon_list == null) {
			new Thread() {

				@Override
				public void run() {
					Constant.icon_list = SpreadUtils.getAPKInfo();
					Message msg = new Message();
					msg.arg1 = Constant.icon_list.size();
					msg.what = APK_INFO_GET_OK;
					mHandler.sendMessage(msg);
				}
			}.start();
		} else {
			Message msg = new Message();
			msg.arg1 = Constant.icon_list.size();
			msg.what = APK_INFO_GET_OK;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View view) {
		// Only the close button is wired: it sends MODAL_CLOSE when a listener exists, then
		// dismisses.
		Resources resources = Constant.Instance.getResources();
		int id = 0;
		// 仅关闭
		id = resources.getIdentifier("btn_close_moreGame", "id", Constant.packName);
		if (view.getId() == id) {
			if (Constant.listener != null) {
				Constant.listener.getHandler().sendEmptyMessage(KWListener.MODAL_CLOSE);
			}
			this.dismiss();
			return;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
