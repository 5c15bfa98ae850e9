/*
 * Fills a grid with promoted apps: each cell shows a remote icon and a name, and tapping the icon
 * either launches the app when it is installed or starts DownLoadService to fetch it. The list
 * sits in a static field filled through setList, so every instance shows the same data. Cells are
 * inflated by resource name through Constant.getResId and reused with a holder. The download flag
 * on each entry of Constant.icon_list keeps a second tap from starting the same download again.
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

class IconAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Static, so an adapter created for a later dialog starts with the list an earlier one
     * received; getCount returns 0 only before the first setList.
     */
    private static ArrayList<WidgetIcons> icon_list;

    public IconAdapter() {
        mInflater = LayoutInflater.from(Constant.currentActivity);
    }

    public void setList(ArrayList<WidgetIcons> icon_list) {
        // A null list becomes an empty one, so getItem and getView never see null after setList.
        IconAdapter.icon_list = icon_list == null ? new ArrayList<WidgetIcons>() : icon_list;
    }

    @Override
    public int getCount() {
        return icon_list == null ? 0 : icon_list.size();
    }

    @Override
    public Object getItem(int position) {
        return icon_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A cell is built only when the grid offers no recycled view; the holder kept in the
            // tag lets reuse skip the findViewById calls.
            convertView = mInflater.inflate(Constant.getResId("widget_g_item", "layout"), null);
            holder = new ViewHolder();
            holder.iconIv = (ImageView) convertView.findViewById(Constant.getResId("wgi_image", "id"));
            holder.nameTv = (TextView) convertView.findViewById(Constant.getResId("wgi_text", "id"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WidgetIcons mWidgetIcons = icon_list.get(position);
        // Loading is left to SpreadUtils; when the bitmap arrives the callback stretches it to
        // fill the view.
        SpreadUtils.setImg(mWidgetIcons.getIconUrl(), holder.iconIv, new SpreadUtils.ImageCallback() {
            public void imageLoaded(Bitmap bitmap, View view) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                ((ImageView) view).setImageBitmap(bitmap);
            }
        });

        holder.nameTv.setText(mWidgetIcons.getIconName());
        // A new listener is set on every bind, replacing the one from the view's previous
        // position, so a recycled cell acts on its current entry.
        holder.iconIv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                WidgetIcons mWidgetIcons = icon_list.get(position);
                String packgeName = mWidgetIcons.getPackgeName();
                // An entry with an empty package name does nothing when tapped.
                if (!"".equals(packgeName)) {
                	//检查是否存在 
                	checkPackeg(mWidgetIcons,position);
                }
            }
        });
        return convertView;
    }


    /**
     * 检查应用是否已安装：已安装则启动，否则开始下载
     */
    private void checkPackeg(WidgetIcons mWidgetIcons,int pos) {
		String packgeName = mWidgetIcons.getPackgeName();
        String downName = mWidgetIcons.getDownName();
		// 判断是否安装——启动
		if (SpreadUtils.isAvilible(Constant.currentActivity, packgeName)) {
			PackageInfo packageinfo = null;
			try {
				packageinfo = Constant.currentActivity.getPackageManager().getPackageInfo(packgeName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageinfo == null) {
				return;
			}

			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageinfo.packageName);

			List<ResolveInfo> resolveinfoList = Constant.currentActivity.getPackageManager().queryIntentActivities(
					resolveIntent, 0);

			// Only the first launcher activity found is started; a package without one is ignored.
			ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
			if (resolveinfo != null) {
				String packageName = resolveinfo.activityInfo.packageName;
				String className = resolveinfo.activityInfo.name;

				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);

				ComponentName cn = new ComponentName(packageName, className);

				intent.setComponent(cn);
				Constant.currentActivity.startActivity(intent);
			}

		} else {
			// 判断是否已经点击下载
            if (Constant.icon_list.get(pos).isDownLoad()) {
                Toast.makeText(Constant.currentActivity, "下载中请稍后", Toast.LENGTH_SHORT).show();
                return;
            } else {
                // 开启下载
                SpreadUtils.UPDATED_STYLE = true;
                Intent newIntent = new Intent(Constant.currentActivity, DownLoadService.class);
                newIntent.putExtra("apkUrl", downName);
                newIntent.putExtra("pos", pos);
                newIntent.putExtra("apkName", mWidgetIcons.getIconName());
                newIntent.putExtra("packgeName", mWidgetIcons.getPackgeName());
                Toast.makeText(Constant.currentActivity, "正在下载-" + mWidgetIcons.getIconName(), Toast.LENGTH_SHORT).show();
                if (Constant.icon_list != null) {
                    // Marked before the service starts, so a quick second tap reaches the toast
                    // branch above.
                    Constant.icon_list.get(pos).setDownLoad(true);
                }
                Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                Constant.currentActivity.stopService(newIntent);
                Constant.currentActivity.startService(newIntent);
            }
		}
	}

    class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
    }
}
