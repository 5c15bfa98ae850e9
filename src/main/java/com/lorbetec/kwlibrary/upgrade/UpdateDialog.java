/*
 * Shows an update prompt titled with UPVersion.versionName and lists the given release-note
 * strings through an inner adapter. The three buttons are told apart by resolving their ids by
 * resource name on each click. "No more tips" stores UPVersion.versionCode in preferences, and
 * each button then calls an empty hook (NoLongerRemind, cancelClick or okClick) that a subclass
 * can fill. When UPVersion.force is "true" the dialog becomes mandatory: the two dismissing
 * buttons are hidden, Update leaves it open, and Back is swallowed.
 */
package com.lorbetec.kwlibrary.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbetec.kwlibrary.exit.Constant;

import java.util.ArrayList;
import java.util.List;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	
	private Context context;
	ImageView updateMv;
	ImageView noMoreMv;
	ImageView noUpdateMv;
	ListView updateList;
	Button  noMoreTips,Update,noUpdate;
	private List<String> listContent = new ArrayList<String>();

	/**
	 * Keeps the empty default listContent, so the list shows no rows unless a subclass fills it.
	 */
	protected UpdateDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	
	/**
	 * Stores the caller's list reference itself, so later changes to that list appear when the
	 * adapter redraws.
	 */
	public UpdateDialog(List<String> list, Context context){
		super(context, Constant.dialogStyle);
		this.context = context;
		listContent = list;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before layout() looks up views by id, or findViewById
        // returns null.
        setContentView(Constant.getResId("update_tip", "layout"));
        layout(context);
    }
	
	public void setDismiss(){
	}
	
	private void layout(Context context){
		TextView versionName = (TextView)findViewById(Constant.getResId("common_text", "id"));
		versionName.setText("发现新版本"+UPVersion.versionName);
		
		updateList = (ListView)findViewById(Constant.getResId("update_list", "id"));
		noMoreTips = (Button)findViewById(Constant.getResId("no_moretips_btn", "id"));
		noUpdate = (Button)findViewById(Constant.getResId("no_update_btn", "id"));
		Update = (Button)findViewById(Constant.getResId("update_btn", "id"));
		
		noMoreTips.setOnClickListener(this);
		noUpdate.setOnClickListener(this);
		Update.setOnClickListener(this);
		
		TextAdapter updateAdapter = new TextAdapter(listContent);
		updateList.setAdapter(updateAdapter);
		
		// Forced mode leaves only the Update button visible, so the user cannot skip or postpone
		// this version.
		if(UPVersion.force.equals("true")){
			noMoreTips.setVisibility(View.GONE);
			noUpdate.setVisibility(View.GONE);
		}
	}
	
	@Override  
    public void dismiss() {  
        super.dismiss(); 
    }  
	
	@Override
	public void onClick(View v){
		int id = Constant.getResId("no_moretips_btn", "id");
		if(v.getId()==id){//不再提示版本
			// commit() writes synchronously, so the skipped version code is saved before the
			// dialog closes and the hook runs.
			SharedPreferences preferences = Constant.Instance.getSharedPreferences(DataUpdate.UPDATECODE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(DataUpdate.VERSIONCODE, UPVersion.versionCode);
			editor.commit();
			dismiss();
			NoLongerRemind();
		}else {
			id = Constant.getResId("no_update_btn", "id");
			if(v.getId()==id){//取消升级
				cancelClick();
				dismiss();
			}else {
				id = Constant.getResId("update_btn", "id");
				if(v.getId()==id){//现在更新
					okClick();
					// In forced mode the dialog stays open after Update, and only a toast reports
					// that the download is running.
					if(!UPVersion.force.equals("true")){
						dismiss();
					}else {
						Toast.makeText(Constant.currentActivity, "正在下载更新包...", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if(keyCode == KeyEvent.KEYCODE_BACK){//只有设置非强制更新时才可用手机返回键关闭窗口
        	if(!UPVersion.force.equals("true")){
        		dismiss();
        	}
        	// Back is always consumed here, so in forced mode pressing it does nothing at all.
        	return true;
        }return super.onKeyDown(keyCode, event);  
    }  
	/**
	 * okClick, cancelClick and NoLongerRemind do nothing here; a subclass overrides them to react
	 * to the buttons.
	 */
	public void okClick(){
		
	}
	public void cancelClick(){
		
	}
	public void NoLongerRemind(){
		
	}
	
	private class TextAdapter extends BaseAdapter{
		private List<String> items;
    	private LayoutInflater mInflater;
    	
    	class ViewHolder {
    		
    		private TextView text;
    	}
    	
    	public TextAdapter(List<String>items){
    		this.items = items;
    		mInflater = LayoutInflater.from(context);
    	}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder = null;
			// Rows are inflated once and then recycled; the ViewHolder tag saves a findViewById
			// call on every reuse.
			if(convertView==null){
				mViewHolder = new ViewHolder();
				convertView = mInflater.inflate(Constant.getResId("text_list_item", "layout"), null);
				
				mViewHolder.text = (TextView)convertView.findViewById(Constant.getResId("evalues_text", "id"));
				convertView.setTag(mViewHolder);
			}else {
				mViewHolder  = (ViewHolder)convertView.getTag();
			}
			mViewHolder.text.setText(items.get(position)); 
			return convertView;
		}
		
	}

}
