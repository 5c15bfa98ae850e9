/*
 * Checks a server for a newer app version, prompts the user, and downloads or installs the APK.
 * The version check posts to the server through doPost, gunzips the reply and stores the first
 * JSON entry's APK name, URL and change list in static UPVersion fields, which the later steps
 * read. newVersionTip runs on a worker thread and looks for a previously saved package using
 * SharedPreferences and DataUpdate flags. It then hands off to showTip and updateTip, which build
 * the dialog on the UI thread through Constant.currentActivity. The OK button either launches the
 * installer or starts UpdateService, while downApk and downApkAssistant stream an APK to storage
 * with notification progress and post message 1 to a Handler.
 */
package com.lorbetec.kwlibrary.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.RemoteViews;

import com.google.gson.reflect.TypeToken;
import com.lorbetec.kwlibrary.exit.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/** App自动更新工具 */
public class UpdateUtils
{

    private static final String TAG = "UpdateUtils";

    // /////////手动下载进行更新
    /** 版本检查,先访问服务器获取版本信息,再与本地版本号比较 */
    public static boolean checkNewVersion(String serverUrl)
    {
        // Returns true only when getServerVerCode succeeds and UPVersion.versionCode differs from
        // the installed code; the test is inequality, so server 12 with installed 11 gives true
        // and server 10 with installed 11 also gives true.
        int versionCode = 0;
        boolean iscan     = false;
        boolean isNewVer  = false;
        if (getServerVerCode(serverUrl))
        {
            iscan = true;
        }
        if (iscan)
        {
            versionCode = getVersionCode();
            if (UPVersion.versionCode != versionCode)
            {
                isNewVer = true;
            } else
            {
                isNewVer = false;
            }
        } else
        {
            isNewVer = false;
        }
        return isNewVer;
    }

    /**
     * Reads the versionCode of the package named by Constant.Instance; any exception leaves the
     * result at 0, so every positive server code then compares as different or higher.
     */
    public static int getVersionCode()
    {
        int versionCode = 0;
        try
        {
            PackageManager pm = Constant.Instance.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(
                    Constant.Instance.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
        } catch (Exception e)
        {

        }
        return versionCode;
    }

    public static void newVersionTip(final Handler mHandler)
    {
        Log.e("Debuger", "run before");
        // Work runs on a new thread so the SharedPreferences and file checks stay off the caller's
        // thread; updateTip later moves the dialog back onto the UI thread.
        new Thread()
        {
            @Override
            public void run()
            {
                // Stays false unless a saved APK for the current server version is found on disk,
                // which switches the dialog to the install-now wording.
                boolean isQuick = false;
                
                SharedPreferences share = Constant.Instance.getSharedPreferences(
                        DataUpdate.UPDATECODE, Context.MODE_PRIVATE);
                int verCode = share.getInt(DataUpdate.VERSIONCODE, 0);

                File file = null;
                
                if (DataUpdate.HAS_CHECK_FINISH || verCode != UPVersion.versionCode)
                {
                    boolean sdCardExist = Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED);
                    SharedPreferences sharedData = Constant.Instance.getSharedPreferences(
                            DataUpdate.UPDATECODE,
                            Context.MODE_PRIVATE);
                    // SAVECODE holds the version of a package downloaded earlier; only when it
                    // equals the current server version and external storage is mounted is the
                    // download folder searched.
                    int saveCode = sharedData.getInt(DataUpdate.SAVECODE, 0);
                    // 如果存在且是最新的
                    if (saveCode == UPVersion.versionCode && sdCardExist)
                    {
                        File sd = Environment.getExternalStoragePublicDirectory("Download/i3game");
                        if(!sd.exists())  //如果没有这个文件夹就新建一个
                            sd.mkdirs();
                        try
                        {
                            // resolveInDir throws for a name that leaves the folder, e.g.
                            // "../x.apk", and the catch sets file to null so the normal download
                            // tip is shown instead.
                            file = resolveInDir(sd, UPVersion.apkName);
                            if (file.exists())
                            {
                                isQuick = true;
                            }
                        } catch (IOException e)
                        {
                            file = null;
                        }
                    }

                    int installedCode = getVersionCode();
                    // Unlike checkNewVersion, the tip appears only when the installed code is
                    // strictly lower: installed 11 with server 12 shows it, installed 12 with
                    // server 12 does not.
                    if(installedCode < UPVersion.versionCode)
                    {showTip(isQuick, file, mHandler);}
                }
                // Cleared whether or not a tip was shown, so the next call relies on the stored
                // VERSIONCODE comparison.
                DataUpdate.HAS_CHECK_FINISH = false;
            }  
        }.start();
    }

    /**
     * Picks only the message text; the quick path needs both quickUpdate and a non-null file,
     * otherwise the dialog offers a download. updateTip builds the dialog on
     * Constant.currentActivity, not on the activity passed here.
     */
    public static void showTip(boolean quickUpdate,File file,Handler handler)
    {
        final Activity context = Constant.currentActivity;
        if (quickUpdate && file != null)
        {
            Log.e("Debuger", "quick");
            updateTip(file, quickUpdate, UPVersion.infolis, "更新包下载完成，点击更新一秒安装！", context,
                    handler);
        } else
        {
            Log.e("Debuger", "no quick");
            updateTip(file, quickUpdate, UPVersion.infolis, "更新内容如下：", context,
                    handler);
        }
    }

    
    public static Intent getInstallIntent(File installApk)
    {

        // ACTION_VIEW with a file Uri and the APK MIME type routes the intent to the package
        // installer; the NEW_TASK flag lets it start from a plain Context or from the
        // PendingIntent built in downApk.
        Intent newIntent = new Intent();
        // 这个标记,加入任务栈.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        newIntent.setAction(Intent.ACTION_VIEW);
        newIntent.setDataAndType(Uri.fromFile(installApk),"application/vnd.android.package-archive");
   
        return newIntent;
    }

    /** 更新提示框 */
    public static void updateTip(final File file,final boolean isQuick,final List<String> list,String msg,
            final Activity activity,final Handler handler)
    {
        try
        {

            // The dialog must be created on the UI thread; newVersionTip calls in from a worker
            // thread, so construction is posted with runOnUiThread.
            Constant.currentActivity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {

                    UpdateDialog gameDialog = new UpdateDialog(list, Constant.currentActivity)
                    {

                        public void okClick()
                        {
                        	// Quick path: the installer is launched and SAVECODE is reset to 0, so
                        	// the same saved package is not offered for a quick install again.
                        	if (isQuick && file != null)
        					{
        						Intent newIntent  = getInstallIntent(file);
                                Constant.currentActivity.startActivity(newIntent);

                                SharedPreferences sharedData = Constant.Instance.getSharedPreferences(DataUpdate.UPDATECODE, Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedData.edit();
                                edit.putInt(DataUpdate.SAVECODE, 0);
                                edit.commit();
        					} else
        					{
        							// UPDATEING guards against starting the download service twice
        							// from repeated OK presses; it is set here before the service
        							// starts.
        							if(!DataUpdate.UPDATEING)
        							{
        								DataUpdate.UPDATEING = true;
        								downLoadNewVesionSev();
        							}
        					}
                        }

                        public void cancelClick()
                        {	
                        	// Cancelling sets UPDATED_STYLE only when the tip was a download offer
                        	// and Wi-Fi is connected or connecting; otherwise cancelling changes
                        	// no state.
                        	boolean isWifiOpen = isOpenWifi();
                        	
                        	if (!isQuick && isWifiOpen)
                        	{
                        		DataUpdate.UPDATED_STYLE = true;
                        	}
                        }
                    };

                    // Not cancelable, so the dialog closes only through one of its two buttons and
                    // one of the callbacks above always runs.
                    gameDialog.setCancelable(false);
                    gameDialog.show();
                }

            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    //获取手机权限
    public static String getPermissionData(Context context)
    {		
        // Joins the package's requested permissions with a trailing comma, e.g. "A,B,"; isOpenWifi
        // searches this text before it queries connectivity.
        StringBuffer stringBuffer= new StringBuffer();	
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pInfo = null;
        String[] permissionArr = null;		
        try 
        {
            pInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissionArr = pInfo.requestedPermissions;							
        } catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
	
        for (int i = 0 ; i < permissionArr.length ; i++)
        {
            stringBuffer.append(permissionArr[i]).append(",");
        }
		
        return stringBuffer.toString(); 
    }
	
    public static boolean isOpenWifi()
    {
    	boolean isOpen = false;
    	Context context = Constant.Instance;
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	String permissions = getPermissionData(context);
        // The substring test confirms ACCESS_NETWORK_STATE is declared before ConnectivityManager
        // is queried, because the query needs that permission; without it the method reports
        // false.
        if(permissions.contains("android.permission.ACCESS_NETWORK_STATE")) 
        {               
        	NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        	// A device with no Wi-Fi interface yields a null NetworkInfo, mapped here to a null
        	// state so the comparison below gives false.
        	NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
        	if (wifi == NetworkInfo.State.CONNECTED ||   
        	    wifi == NetworkInfo.State.CONNECTING) 
            {   
                isOpen = true;   
            }   
        }
        
        return isOpen;
    }
    
    // 调用浏览器升级
    public static void downLoadNewVesionWeb(Activity context)
    {
        // Hands apkUrl to whichever app handles VIEW for that URL, usually a browser, which then
        // performs the download itself.
        String urlStr = UPVersion.apkUrl;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        context.startActivity(intent);
    }

    // 用service下载进行升级
    private static Intent newIntent = null;
    /**
     * Extras carry the name, URL, code and name of the version taken from UPVersion. stopService
     * before startService restarts a running download with the new extras. The intent is kept in
     * the static field so stopDownLoadNewVesionSev can stop the same service.
     */
    public static void downLoadNewVesionSev()
    {
        try
        {
            newIntent = new Intent(Constant.currentActivity,
                    UpdateService.class);
            newIntent.putExtra("apkName", UPVersion.apkName);
            newIntent.putExtra("apkUrl", UPVersion.apkUrl);
            newIntent.putExtra("verCode", UPVersion.versionCode);
            newIntent.putExtra("verName", UPVersion.versionName);
            Constant.currentActivity.stopService(newIntent);
            Constant.currentActivity.startService(newIntent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 停止下载服务
     * 
     * @param content
     */
    public static void stopDownLoadNewVesionSev(Activity activity)
    {
        // The field is nulled after stopping, so a second call does nothing until
        // downLoadNewVesionSev runs again.
        if (newIntent != null)
        {
            activity.stopService(newIntent);
            newIntent = null;
        }
    }

    /**  获取服务器版本信息 */
    public static boolean getServerVerCode(String serverUrl)

    {
        // Returns false when the request or parse throws (a null reply fails on getBytes) or when
        // versionApk or versionUrl is absent. A bad versionInfo is only logged, leaving infolis as
        // it was. An empty array returns true without setting any field.
        try
        {
            String infoList = "";
            String verjson = doPost(serverUrl, null);
            String verjson2 = new String(verjson.getBytes("UTF-8"), "UTF-8");
            JSONArray array = new JSONArray(verjson2);
            JSONObject jsonObject = null;
            if (array.length() > 0)
            {
                jsonObject = array.getJSONObject(0);
                try
                {
                    UPVersion.apkName = jsonObject.getString("versionApk");
                    UPVersion.apkUrl = jsonObject.getString("versionUrl");
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
                try
                {
                    infoList = jsonObject.getString("versionInfo");
                    // versionInfo is itself a JSON text of a string array, so it is parsed a
                    // second time through JsonHelper with a Gson TypeToken for List<String>.
                    UPVersion.infolis = JsonHelper.fromJson(infoList,
                            new TypeToken<List<String>>()
                            {
                            });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            return false;
        }
        return true;
    }

    // gzip压缩字符串
    public static String compress(String str)
    {
        // Null or empty input is returned as is. The text is encoded with the platform charset and
        // gzipped, and each output byte becomes one char through ISO-8859-1, a one-to-one byte
        // mapping that lets uncompress recover the exact bytes.
        if (str == null || str.length() == 0)
        {
            return str;
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes());
            gzip.close();
            str = out.toString("ISO-8859-1");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return str;
    }

    // gzip解压字符串
    public static String uncompress(String str)
    {
        // Reverses compress: ISO-8859-1 turns each char back into one byte, the gzip stream is
        // inflated in 256-byte chunks, and the result is decoded as UTF-8. Any failure, such as
        // input that is not gzip, returns the input unchanged, so doPost also passes plain
        // responses through.
        if (str == null || str.length() == 0)
        {
            return str;
        }

        try
        {

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            ByteArrayInputStream in = new ByteArrayInputStream(
                    str.getBytes("ISO-8859-1"));
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[256];
            int n;
            // read returns -1 only at end of stream; a zero-length read writes nothing and the
            // loop continues.
            while ((n = gunzip.read(buffer)) >= 0)
            {

                out.write(buffer, 0, n);

            }
            str = out.toString("utf-8");

        } catch (Exception e)
        {
            return str;
        }
        return str;

    }

    // POST请求获取数据并解压
    public static String doPost(String url, Map<String, String> map)
    {
        // A null map sends an empty form body; otherwise each entry becomes a UTF-8 form field.
        // When the response names no charset, EntityUtils decodes it as ISO-8859-1, which keeps
        // each byte as one char for uncompress.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpost = new HttpPost(url);
        try
        {

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();

            Map<String, String> datas = new HashMap<String, String>();
            if (map == null)
            {

            } else
            {
                datas = map;
            }
            Iterator<String> names = datas.keySet().iterator();
            while (names.hasNext())
            {
                String key = names.next();
                nvps.add(new BasicNameValuePair(key, datas.get(key)));

            }
            httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse response = httpclient.execute(httpost);
            HttpEntity entity = response.getEntity();
            if (entity == null)
            {

                // No response body gives null, the same result the catch path gives after logging.
                return null;
            }
            String result = EntityUtils.toString(entity);
            result = UpdateUtils.uncompress(result);

            return result;
        } catch (Exception e)
        {
            e.printStackTrace();

        } finally
        {
            // Runs on success, null and failure alike, so each call releases the connections of
            // its own client.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }


    // ////////安装一个新的APK
    /**
     * 安装APK
     * 
     * @param context
     *            上下文
     * @param installApk
     *            APK文件
     */
    public static Intent installnewApk(Context context, File installApk)
    {
        // Starts the installer for the given file through the supplied context and returns the
        // same intent to the caller.
        Intent intent = getInstallIntent(installApk);
        context.startActivity(intent);
        return intent;
    }

	
    public static void getDataSource(Context context, String strUrl)
    {
        URL url = createUrl(strUrl);

        String tempFileName = strUrl.substring(
                strUrl.lastIndexOf("/"), strUrl.lastIndexOf("."));
        String tempFileExtension = ".apk";
        try
        {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null)
            {
                if (connection.getResponseCode() >= 400)
                {
                }
                byte[] buffer = new byte[1024];
                int tempLength = 0;
                // The temp file is stored in the static tempFile field, which install reads after
                // the download.
                tempFile = File.createTempFile(tempFileName,
                        tempFileExtension);
                FileOutputStream fileOutputStream = new FileOutputStream(
                        tempFile);
                // Copies in 1 KB chunks until read returns 0 or -1.
                while ((tempLength = inputStream.read(buffer)) > 0)
                {
                    fileOutputStream.write(buffer, 0, tempLength);
                }
                fileOutputStream.close();
                inputStream.close();
            }
            connection.disconnect();

            // install is reached whether or not a stream was returned, and it opens whatever
            // tempFile currently holds.
            install(context);
        } catch (IOException e)
        {
            Log.w("IOException", e);
        }
    }

    /**
     * Shared by getDataSource and install; it holds the most recently created temp file, or null
     * before any download.
     */
    private static File tempFile;
    public static void install(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(tempFile),
                "application/vnd.android.package-archive");
        // A null context skips the launch, so the intent is built but nothing starts.
        if (context != null)
        {
            context.startActivity(intent);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The base gets a
     * trailing separator so "/sdcard/dl" does not accept "/sdcard/dl2/x.apk".
     */
    private static File resolveInDir(File dir, String name) throws IOException
    {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
        {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Returns null for a malformed string or for one URLUtil.isNetworkUrl rejects, i.e. anything
     * not http or https.
     */
    private static URL createUrl(String strUrl)
    {
        URL url = null;
        try
        {
            url = new URL(strUrl);
            if (!URLUtil.isNetworkUrl(strUrl))
            {
                url = null;
            }
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        return url;
    }

    /////////下载包通知栏进度条
    /**  创建一个文件,上级目录不存在时先创建目录  */
	public static void createFile(File file) throws IOException 
	{  
            // When the parent folder is missing it is created first and the file after it; when
            // the parent exists, the file is created only if absent, and an existing file is left
            // as it is.
            File parent = file.getParentFile();  
            if (parent != null 
			   	&& (!parent.exists())) 
		{  
                    parent.mkdirs();  
                    file.createNewFile();  
            }
            else 
            {
                    if (!file.exists()) 
                            file.createNewFile();  
            }                      
    }  

	@SuppressLint("WorldReadableFiles") 
	public static void downApk(final Context context, 
		final String name,final String downUrl, final String apkName, final Handler mHandler)
	{
		final String url = downUrl + apkName;
		final int notificationId = apkName.hashCode();
		
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final String notimsg = name + " 应用正在下载";
		final Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = notimsg;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The custom layout and its views are looked up by name through Constant.getResId. The
		// contentIntent is an empty intent until the download ends and it is replaced with the
		// installer intent.
		notification.contentView = new RemoteViews(context.getPackageName(),Constant.getResId("download_notify", "layout"));
		notification.contentView.setImageViewResource(Constant.getResId("download_icon", "id"), android.R.drawable.stat_sys_download);
		notification.contentView.setProgressBar(Constant.getResId("download_progressBar", "id"), 100, 0, false);
		notification.contentView.setTextViewText(Constant.getResId("download_textView", "id"), notimsg);
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		new Thread(new Runnable() 
		{
		   public void run() 
		   {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try 
			{
				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				// getContentLength returns a negative value when the server sends no length; this
				// value is the divisor for every progress percentage below.
				long length = entity.getContentLength();
				notification.when = System.currentTimeMillis();
				int tempProgress = -1;
				// Removes any earlier notification with this id before the new progress is posted.
				notificationManager.cancel(notificationId);
				InputStream is = entity.getContent();
				File file = null;
				FileOutputStream fileOutputStream = null;
				if (is != null) 
				{
					// With external storage mounted the APK goes into that storage's root via
					// resolveInDir. Otherwise it is written to the app's private files as
					// MODE_WORLD_READABLE so the package installer can read it.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED))
					{
						file = resolveInDir(
								Environment.getExternalStorageDirectory(),
								apkName);
						
						if (!file.exists()) 
						{
							createFile(file);
						}
						fileOutputStream = new FileOutputStream(file);
					} else {
						file=context.getFileStreamPath(apkName);
						fileOutputStream = context.openFileOutput(apkName,
								Context.MODE_WORLD_READABLE);
					}
					int downFileSize = 0;
					byte[] buf = new byte[1024];
					int ch = -1;

					while ((ch = is.read(buf)) != -1) 
					{
						downFileSize += ch;
						// Progress is computed in double and truncated: 512 of 2048 bytes gives
						// 25, and 2047 of 2048 gives 99.
						int progress = (int) (downFileSize * 100.0 / length);
						fileOutputStream.write(buf, 0, ch);
						// When the byte count reaches the declared length, message 1 with the file
						// path under "APKpath" goes to the handler. continue skips the progress
						// update for that chunk, because the completion notice below replaces it.
						if(downFileSize == length)
						{	
							//发送消息 
							Bundle b = new Bundle();
							b.putString("APKpath", file.getPath());
							Message msg = new Message();
							msg.what = 1;
							msg.setData(b);
							mHandler.sendMessage(msg);
							continue;
						}					
						// The notification is updated only when the whole percentage changes, so a
						// large file posts at most about 101 updates instead of one per 1 KB
						// chunk.
						if (tempProgress != progress) 
						{
							notification.contentView.setProgressBar(
									Constant.getResId("download_progressBar", "id"), 100, progress, false);
							notification.contentView.setTextViewText(Constant.getResId("download_textView", "id"), name + "下载进度" + progress + "%");
							notificationManager.notify(notificationId, notification);
							tempProgress = progress;
						}
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) 
				{
					fileOutputStream.close();
					is.close();
				}
				// AUTO_CANCEL replaces ONGOING so the user can dismiss the notice, and tapping it
				// opens the installer for the downloaded file through getInstallIntent.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.contentView.setTextViewText(Constant.getResId("download_textView", "id"), name + "下载成功,点击安装.");
				notification.contentView.setProgressBar(
						Constant.getResId("download_progressBar", "id"), 100, 100, false);
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.contentIntent = PendingIntent.getActivity(context, 0, getInstallIntent(file),PendingIntent.FLAG_UPDATE_CURRENT);
				notificationManager.notify(notificationId, notification);

			} catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			} finally
			{
				// The client is shut down after success or failure; the notification is left in
				// whatever state was last posted.
				client.getConnectionManager().shutdown();
			}
		}
		}).start();
		
	}
	
	/**
	 * Follows the same download and notification flow as downApk; the one difference is that it
	 * also sets DataUpdate.ASSISTANT_DW once the full declared length has arrived.
	 */
	@SuppressLint("WorldReadableFiles") 
	public static void downApkAssistant(final Context context,
		final String name,final String downUrl, final String apkName,final Handler mHandler)
	{
		final String url = downUrl + apkName;
		final int notificationId = apkName.hashCode();
		
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final String notimsg = name + " 应用正在下载";
		final Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = notimsg;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = new RemoteViews(context.getPackageName(),Constant.getResId("download_notify", "layout"));
		notification.contentView.setImageViewResource(Constant.getResId("download_icon", "id"), android.R.drawable.stat_sys_download);
		notification.contentView.setProgressBar(Constant.getResId("download_progressBar", "id"), 100, 0, false);
		notification.contentView.setTextViewText(Constant.getResId("download_textView", "id"), notimsg);
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		new Thread(new Runnable() 
		{
		   public void run() 
		   {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			try 
			{
				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				notification.when = System.currentTimeMillis();
				int tempProgress = -1;
				notificationManager.cancel(notificationId);
				InputStream is = entity.getContent();
				File file = null;
				FileOutputStream fileOutputStream = null;
				if (is != null) 
				{
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						file = resolveInDir(Environment.getExternalStorageDirectory(),
								apkName);
						
						if (!file.exists()) 
						{
							createFile(file);
						}
						fileOutputStream = new FileOutputStream(file);
					} else 
					{
						file=context.getFileStreamPath(apkName);
						fileOutputStream = context.openFileOutput(apkName,
								Context.MODE_WORLD_READABLE);
					}
					int downFileSize = 0;
					byte[] buf = new byte[1024];
					int ch = -1;

					while ((ch = is.read(buf)) != -1) 
					{
						downFileSize += ch;
						int progress = (int) (downFileSize * 100.0 / length);
						fileOutputStream.write(buf, 0, ch);
						if(downFileSize == length)
						{
							//发送消息 
							Bundle b = new Bundle();
							b.putString("APKpath", file.getPath());
							Message msg = new Message();
							msg.what = 1;
							msg.setData(b);
							mHandler.sendMessage(msg);
							// Set right after the completion message is sent, so code that reads
							// this flag sees it only after the handler has been notified.
							DataUpdate.ASSISTANT_DW = true;
							continue;
						}					
						if (tempProgress != progress) 
						{
							notification.contentView.setProgressBar(
									Constant.getResId("download_progressBar", "id"), 100, progress, false);
							notification.contentView.setTextViewText(Constant.getResId("download_textView", "id"), name + "下载进度" + progress + "%"); 
							notificationManager.notify(notificationId, notification);
							tempProgress = progress;
						}
					}
				}
				fileOutputStream.flush();
				if (fileOutputStream != null) 
				{
					fileOutputStream.close();
					is.close();
				}
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.contentView.setTextViewText(Constant.getResId("download_textView", "id"), name + "下载成功,点击安装.");
				notification.contentView.setProgressBar(
						Constant.getResId("download_progressBar", "id"), 100, 100, false);
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.contentIntent = PendingIntent.getActivity(context, 0, getInstallIntent(file),PendingIntent.FLAG_UPDATE_CURRENT);
				notificationManager.notify(notificationId, notification);
			} catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} catch (IOException e) 
			{
				e.printStackTrace();
			} finally
			{
				// The client is shut down whether the download finished or threw, matching the
				// cleanup in downApk.
				client.getConnectionManager().shutdown();
			}
		}
		}).start();
	}
}
