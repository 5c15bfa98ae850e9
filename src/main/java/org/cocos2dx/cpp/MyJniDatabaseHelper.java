/*
 * Keeps one shared SQLite connection in static fields and reads values out of it by scanning table
 * rows. DbOpen lazily builds the helper on the application context and opens a writable database.
 * dbcolse closes both and resets the fields, so the next DbOpen starts over. CheckTableIsExist,
 * GetDataFromSqliteBase and AndroidExecSQL use sqlitedb directly and so need DbOpen first;
 * FlushSqliteDataToClass_2_0_0_version shows that open, query, close order.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyJniDatabaseHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
   
	private Context mcontext = null;
	
	/**
	 * Static, so every caller shares one helper and one open database; DbOpen sets them and
	 * dbcolse clears them.
	 */
	public static MyJniDatabaseHelper thelper = null;
	public static SQLiteDatabase sqlitedb = null;
	public static int mySync = 0;
	
    private static String DATABASE_NAME = "kviddzdb";
    
    public MyJniDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mcontext = context;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
       
	public static void MySyncLock()
	{
	}
	public static void MySyncUnLock()
	{
	}
	
	/**
	 * Each object is created only while its field is null, so repeated calls reuse the same
	 * connection; the return value is 0 whenever the method returns normally.
	 */
	public static int DbOpen()
	{
		if(thelper==null)
		{
			thelper = new MyJniDatabaseHelper(MyApplication.getInstance());
		} 
		if(sqlitedb==null)
		{
			sqlitedb = thelper.getWritableDatabase(); 
		}
		 
		 return 0;
	}
	public static void dbcolse()
	{
		 if(sqlitedb!=null)
		 {
		     sqlitedb.close();
		 } 
		 if(thelper!=null)
		 {
	         thelper.close();
		 } 
         // Nulling both fields after closing lets a later DbOpen build a new helper and connection
         // instead of reusing closed ones.
         sqlitedb = null;
         thelper = null;   
	}
	  
	/**
	 * Reads every row of the table and returns 1 at the first row whose label column equals value
	 * ignoring case, else 0; any exception closes the cursor and returns the result so far.
	 */
	public static int CheckTableIsExist(String table,String label,String value) 
	{
	   	int isFound = 0;
		Cursor cursor = null;
		try
		{
			String columnValue = null;
			cursor=sqlitedb.rawQuery("select * from "+table,null);
	
			while(cursor.moveToNext())
			{
				columnValue = cursor.getString(cursor.getColumnIndex(label));
				if(columnValue.equalsIgnoreCase(value))
				{
					isFound = 1;
					break;
				}
				// A value of "NULL" in any case also matches any row whose column is non-empty.
				// For example, value "null" and column "abc" fail the equality test, but length 3
				// > 0 gives 1.
				if(value.equalsIgnoreCase("NULL"))
				{
					if(columnValue.length()>0)
					{
						isFound = 1;
    					break;
					}
				}
			} 
			cursor.close();
		}
		catch(Exception e)
		{
			if(cursor!=null) cursor.close();
		} 
		
		return isFound;
    }

	/**
	 * Returns 0 after execSQL succeeds, or -1 for a null statement or any exception, whose stack
	 * trace is printed.
	 */
	public static int AndroidExecSQL(String sql) 
	{
		int  ret = 0;
		
		if(sql==null)
		{
			ret = -1;
		} 
		else
		{
			try 
			{ 
				 sqlitedb.execSQL(sql); 
			}
		    catch(Exception e)
			{
				e.printStackTrace(); 
				ret = -1;
			}  
		}
		 
		return ret;
    }
 
	/**
	 * Returns "" when no row in table2001 has the given guid; otherwise it returns that row's md5
	 * column, which is null if that column is empty.
	 */
	public static String FlushSqliteDataToClass_2_0_0_version() 
	{
		 int found = 0;
		 String md5="";
		 
		 if(DbOpen()==0)
		 {
			 found = MyJniDatabaseHelper.CheckTableIsExist("table2001","guid","OMDAOC0H-979E-4M49-C2F6-NB9EFUB67E13");
			 if(found==0)
			 {
			 }
			 else 
			 {
				md5=GetDataFromSqliteBase("table2001","md5","guid","OMDAOC0H-979E-4M49-C2F6-NB9EFUB67E13");
			 }
			 // Closing here ends the shared connection, so later callers must call DbOpen again.
			 dbcolse();
		 }
		 return md5;
    }
	
	/**
	 * Returns the label column of the first row whose wherelabel column equals wherevalue ignoring
	 * case. It returns null when no row matches, on any exception, or when the found value is
	 * empty.
	 */
	public static String GetDataFromSqliteBase(String table,String label,String wherelabel,String wherevalue) 
	{
		String columnValue = null,labelvalue=null;
		Cursor cursor = null;
		try
		{
			cursor = sqlitedb.rawQuery("select * from "+table,null);  
			while(cursor.moveToNext()) { 
				columnValue = cursor.getString(cursor.getColumnIndex(wherelabel));
				if(columnValue.equalsIgnoreCase(wherevalue))
				{
					labelvalue = cursor.getString(cursor.getColumnIndex(label));
					break;
				} 
			} 
			cursor.close(); 
			 
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(cursor!=null) cursor.close();
		}
	   
		if(labelvalue==null || labelvalue.equals(""))
		{
			return null;
		}
		
		return labelvalue;
   }
}
