/*
 * Fills a list or grid of promoted apps from WidgetIcons items, each row showing an image loaded
 * through SpreadUtils and the item's name. Tapping an image starts that app's first launcher
 * activity if the package is installed. Otherwise it starts DownLoadService with the item's
 * download source and position, and marks the item as downloading in Constant.icon_list.
 * Everything runs against Constant.currentActivity, which must be set before the adapter is built.
 */
package com.lorbetec.kwlibrary.exit;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

class moreGameIconAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Static, so every adapter instance shares the list, and setList on one of them replaces it
	 * for all.
	 */
	private static ArrayList<WidgetIcons> icon_list;

	public moreGameIconAdapter() {
		mInflater = LayoutInflater.from(Constant.currentActivity);
	}

	public void setList(ArrayList<WidgetIcons> list) {
		// A null list becomes an empty one, so getCount returns 0 rather than failing.
		icon_list = list == null ? new ArrayList<WidgetIcons>() : list;
	}

	public int getCount() {
		return icon_list == null ? 0 : icon_list.size();
	}

	public Object getItem(int position) {
		return icon_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Recycled rows keep their views in a ViewHolder stored as the row's tag, so findViewById runs
	 * only when a row is first inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			convertView = mInflater.inflate(Constant.getResId(
					"moregame_widget_g_item", "layout"), null);
			
			holder = new ViewHolder();
			holder.iconIv = (ImageView) convertView
					.findViewById(Constant.getResId("moregame_wgi_image", "id"));
			holder.nameTv = (TextView) convertView
					.findViewById(Constant.getResId("moregame_wgi_text", "id"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WidgetIcons mWidgetIcons = icon_list.get(position);
		SpreadUtils.setImg(mWidgetIcons.getIconUrl(), holder.iconIv,
				new SpreadUtils.ImageCallback() {
					public void imageLoaded(Bitmap mBitmap, View mView) {
						((ImageView) mView).setScaleType(ImageView.ScaleType.FIT_XY);
						((ImageView) mView).setImageBitmap(mBitmap);
					}
				});
		holder.nameTv.setText(mWidgetIcons.getIconName());
		// The listener is set again on every call because a recycled row can now show a different
		// position.
		holder.iconIv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WidgetIcons mWidgetIcons = icon_list
						.get(position);
				String packgeName = mWidgetIcons.getPackgeName();
				// Only an empty string is skipped here; a null package name still reaches
				// checkPackeg.
				if (!"".equals(packgeName)) {
					checkPackeg(mWidgetIcons, position);
				}

			}

		});
		return convertView;
	}

	/**
	 * pos must point to the same app in both icon_list and Constant.icon_list, because the
	 * download flag is read and set on Constant.icon_list.
	 */
	private void checkPackeg(WidgetIcons mWidgetIcons, int pos) {
		String packgeName = mWidgetIcons.getPackgeName();
		String downName = mWidgetIcons.getDownName();
		if (SpreadUtils.isAvilible(Constant.currentActivity, packgeName)) {
			PackageInfo packageinfo = null;
			try {
				packageinfo = Constant.currentActivity.getPackageManager()
						.getPackageInfo(packgeName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The package could not be found even though it was reported as installed, so nothing
			// is launched.
			if (packageinfo == null) {
				return;
			}
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageinfo.packageName);
			List<ResolveInfo> resolveinfoList = Constant.currentActivity
					.getPackageManager().queryIntentActivities(resolveIntent,
							0);

			// When the package has several launcher activities, only the first one returned is
			// started.
			ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null
					: resolveinfoList.iterator().next();
			if (resolveinfo != null) {
				String packageName = resolveinfo.activityInfo.packageName;
				String className = resolveinfo.activityInfo.name;
				Intent intent2 = new Intent(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, className);
				intent2.setComponent(cn);
				Constant.currentActivity.startActivity(intent2);
			}
		} else {
			// Example: a second tap on item 3 while its flag is still true only shows the wait
			// toast.
			if (Constant.icon_list.get(pos).isDownLoad()) {
				Toast.makeText(Constant.currentActivity, "下载中请稍后", Toast.LENGTH_SHORT).show();
			} else {
				SpreadUtils.UPDATED_STYLE = true;
				Intent newIntent = new Intent(Constant.currentActivity,
						DownLoadService.class);
				newIntent.putExtra("apkUrl", downName);
				newIntent.putExtra("pos", pos);
				newIntent.putExtra("apkName", mWidgetIcons.getIconName());
				newIntent.putExtra("packgeName", mWidgetIcons.getPackgeName());
				Toast.makeText(Constant.currentActivity, "正在下载-" + mWidgetIcons.getIconName(), Toast.LENGTH_SHORT)
						.show();

				if (Constant.icon_list != null) {
					WidgetIcons icon = Constant.icon_list.get(pos);
					icon.setDownLoad(true);
				}
				// storage state is checked but the service is started regardless
				Environment.getExternalStorageState()
						.equals(Environment.MEDIA_MOUNTED);
				// Stopping the service first means that any running instance ends and a fresh one
				// receives this intent.
				Constant.currentActivity.stopService(newIntent);
				Constant.currentActivity.startService(newIntent);
			}
		}
	}

	/**
	 * Holds the image and name views of one inflated row.
	 */
	class ViewHolder {
		ImageView iconIv;
		TextView nameTv;
	}

}
