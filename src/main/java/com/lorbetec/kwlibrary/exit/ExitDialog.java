/*
 * Shows the game's exit confirmation, optionally with a grid of promoted apps, and reports the
 * user's choice to the host listener. The constructor takes the activity and theme from Constant,
 * and onCreate looks up every layout, view and drawable by name in Constant.packName. When the
 * network is up and Constant.isShowExit is set, the dialog opens in a large mode and getData loads
 * the shared promotion list off the UI thread, handing it to mHandler. Otherwise, or when that
 * list comes back empty, it shows a compact panel. Button clicks map to KWListener codes, or end
 * the process when no listener is set.
 */
package com.lorbetec.kwlibrary.exit;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorbetec.kwlibrary.KWListener;

public class ExitDialog extends Dialog implements View.OnClickListener {

    /**
     * Message code the loader posts to mHandler once Constant.icon_list is ready.
     */
    private final static int APK_INFO_GET_OK = 101010;
    private Button btnClose;
    private Button btnConfirm;
    private Button btnBack;
    private GridView gameGridView;
    private IconAdapter sim_adapter;
    private LinearLayout lyBody;
    private RelativeLayout rlyMain;
    private ProgressBar progress;
    private ImageView imgBg;
    /**
     * True only in the promotion-grid mode; the handler reads it to decide whether an empty list
     * should collapse the panel.
     */
    private boolean isLarge = false;
    private Handler mHandler;

    // 分辨率适配代码
    private MultiScreenTool mst = MultiScreenTool.singleTonVertical();

    /**
     * Constant.currentActivity and Constant.dialogStyle are read here, so both must be set before
     * the dialog is built.
     */
    public ExitDialog() {
        super(Constant.currentActivity, Constant.dialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 按名称动态获取资源
        Resources resources = Constant.Instance.getResources();
        int id = 0;
        // 设置主页
        id = resources.getIdentifier("exit_layout", "layout", Constant.packName);
        // Each getIdentifier call returns 0 for a name the host package lacks; the three buttons
        // must exist, since listeners are attached to them without a null check.
        setContentView(id);
        // 获取广告盒子
        id = resources.getIdentifier("ly_exit_body", "id", Constant.packName);
        lyBody = (LinearLayout) findViewById(id);

        id = resources.getIdentifier("layout_main", "id", Constant.packName);
        rlyMain = (RelativeLayout) findViewById(id);

        // 获取游戏退出背景图
        id = resources.getIdentifier("exit_back", "id", Constant.packName);
        imgBg = (ImageView) findViewById(id);

        // 获取进度条
        id = resources.getIdentifier("progressBar", "id", Constant.packName);
        progress = (ProgressBar) findViewById(id);

        // 获取游戏列表
        id = resources.getIdentifier("gameList", "id", Constant.packName);
        gameGridView = (GridView) findViewById(id);

        // 获取按钮
        id = resources.getIdentifier("btn_close", "id", Constant.packName);
        btnClose = (Button) findViewById(id);

        id = resources.getIdentifier("btn_back", "id", Constant.packName);
        btnBack = (Button) findViewById(id);

        id = resources.getIdentifier("btn_confirm", "id", Constant.packName);
        btnConfirm = (Button) findViewById(id);

        btnClose.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // Handler() binds to the looper of the thread running onCreate, so results from the loader
        // thread are applied on the UI thread.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case APK_INFO_GET_OK:
                        progress.setVisibility(View.GONE);
                        sim_adapter.setList(Constant.icon_list);
                        sim_adapter.notifyDataSetChanged();
                        // arg1 carries the list size; an empty list in large mode switches to the
                        // same compact look as the else branch below.
                        if (msg.arg1 == 0 && isLarge) {
                            int id = Constant.Instance.getResources().getIdentifier("exit_bg2", "drawable",
                                    Constant.packName);
                            imgBg.setBackgroundResource(id);
                            lyBody.setVisibility(View.GONE);
                            // 更新尺寸
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rlyMain
                                    .getLayoutParams();
                            lParams.height = mst.adjustYIgnoreDensity(180);
                            rlyMain.setLayoutParams(lParams);
                        }
                        break;
                }
            }
        };

        // getData runs before sim_adapter is created; this works because the posted message is
        // handled only after onCreate returns on the same thread, by which time the adapter is
        // set.
        if (SpreadUtils.isNetworkAvailable(Constant.currentActivity) && Constant.isShowExit) {
            isLarge = true;
            lyBody.setVisibility(View.VISIBLE);
            id = resources.getIdentifier("libexit", "drawable", Constant.packName);
            imgBg.setBackgroundResource(id);
            getData();
            sim_adapter = new IconAdapter();
            gameGridView.setAdapter(sim_adapter);
        } else {
            // In compact mode getData is never called and no adapter is created, so the handler
            // receives nothing.
            isLarge = false;
            id = resources.getIdentifier("exit_bg2", "drawable", Constant.packName);
            imgBg.setBackgroundResource(id);
            lyBody.setVisibility(View.GONE);
            // 更新尺寸
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) rlyMain
                    .getLayoutParams();
            lParams.height = mst.adjustYIgnoreDensity(180);
            rlyMain.setLayoutParams(lParams);
        }
    }

    // 从网络获取数据
    public void getData() {
        // The first call fetches the list on a worker thread and stores it in Constant.icon_list;
        // later calls reuse it but still post through the handler, so the list is always applied
        // asynchronously.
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
        // Ids are resolved by name on every click and compared with the clicked view; each branch
        // dismisses or exits, so one click sends at most one code.
        Resources resources = Constant.Instance.getResources();
        int id = 0;
        // 返回关闭
        id = resources.getIdentifier("btn_back", "id", Constant.packName);
        if (view.getId() == id) {
            if (Constant.listener != null) {
                Constant.listener.getHandler().sendEmptyMessage(KWListener.MODAL_CANCEL);
            }
            this.dismiss();
            return;
        }

        // 仅关闭
        id = resources.getIdentifier("btn_close", "id", Constant.packName);
        if (view.getId() == id) {
            if (Constant.listener != null) {
                Constant.listener.getHandler().sendEmptyMessage(KWListener.MODAL_CLOSE);
            }
            this.dismiss();
            return;
        }

        // 确定退出
        id = resources.getIdentifier("btn_confirm", "id", Constant.packName);
        // With a listener the host decides what confirm means; without one the dialog finishes the
        // activity and kills its own process.
        if (view.getId() == id) {
            if (Constant.listener != null) {
                Constant.listener.getHandler().sendEmptyMessage(KWListener.MODAL_OK);
                this.dismiss();
            } else {
                // 退出游戏
                Constant.currentActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
