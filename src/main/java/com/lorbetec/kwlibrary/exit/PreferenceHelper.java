/*
 * Wraps Android SharedPreferences in two ways: a lazily created single instance that holds the
 * "Setting" file and one editor for it, and static helpers that store each string or boolean under
 * a key in a preferences file named after that same key. getMyPreference must run before getEditor
 * or getSetting return anything but null. The static fields are filled only once per process, so
 * the Context passed on the first call is the one used.
 */
package com.lorbetec.kwlibrary.exit;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
	 private static SharedPreferences setting=null;
	 private static SharedPreferences.Editor editor=null;
	 private static  PreferenceHelper my=null;
	 public static int MODE=Context.MODE_PRIVATE;
	
	 public PreferenceHelper(){}
	 /**
	  * Reopens the "Setting" file and replaces both static fields, so calling it again changes the
	  * editor that getEditor hands out.
	  */
	 public static void create(Context ctx){
	        setting=ctx.getSharedPreferences("Setting",MODE);
	        editor=setting.edit();
	 }
	 public static PreferenceHelper getMyPreference(Context ctx){
		 if (my==null) {
			 my=new PreferenceHelper();
	         create(ctx);
		}
         return my;
	 }
	 public  SharedPreferences.Editor getEditor(){
	     return editor;
	 }
	 public SharedPreferences getSetting(){
	     return setting; 
	 }
	 /**
	  * Each key gets its own preferences file of the same name, and commit writes it before
	  * returning.
	  */
	 public static void addSharedValue(String strKey, String value,Context ctx) {
			SharedPreferences share = ctx.getSharedPreferences(strKey, MODE);
			SharedPreferences.Editor editor = share.edit(); 
			editor.putString(strKey, value); 
			editor.commit();
		}
	 public static String getSharedValue(String strKey,Context ctx) {
		 	SharedPreferences share = ctx.getSharedPreferences(strKey, MODE);
			// A key that was never stored gives null.
			String value = share.getString(strKey, null); 
			return value;
		}
	 public static void addSharedBooleanValue(String strKey, boolean value,Context ctx) {
			SharedPreferences share = ctx.getSharedPreferences(strKey, MODE);
			SharedPreferences.Editor editor = share.edit(); 
			editor.putBoolean(strKey, value); 
			editor.commit();
		}
	 public static boolean getSharedBooleanValue(String strKey,Context ctx) {
		 	SharedPreferences share = ctx.getSharedPreferences(strKey, MODE);
			// A key that was never stored gives false.
			boolean value = share.getBoolean(strKey, false); 
			return value;
		}
}
