/*
 * Holds a fixed table of twelve purchasable items, each with a pay code, a price string and a
 * display name, and maps between item ids 1 to 12 and those values. getPayCode, getPayMoney and
 * getPayName turn an id into its entry, and getPayId turns a pay code back into its id. The rest
 * maps a numeric operator code to the CHINA_* constants and reads external storage: whether it is
 * mounted, its root path, and whether two marker files exist at that root.
 */
package org.cocos2dx.cpp;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class PayConstant {
	public static final String APPID = "YOUR_APP_ID";
	public static final String APPKEY="YOUR_APP_KEY";
	
	/**
	 * PAYCODE_n, PAYMONEY_n, PAYGOOD_n and PAYID_n with the same n describe one item, and the
	 * switch statements below depend on that pairing.
	 */
	public static final String PAYCODE_1 = "30000899357815";
	public static final String PAYCODE_2 = "30000899357816";
	public static final String PAYCODE_3 = "30000899357817";
	public static final String PAYCODE_4 = "30000899357818";
	public static final String PAYCODE_5 = "30000899357819";
	public static final String PAYCODE_6 = "30000899357820";
	public static final String PAYCODE_7 = "30000899357821";
	public static final String PAYCODE_8 = "30000899357822";
	public static final String PAYCODE_9 = "30000899357823";//节日大礼包
	public static final String PAYCODE_10 = "30000899357811";//全入囊中
	public static final String PAYCODE_11 = "30000899357810";//一键签完
	public static final String PAYCODE_12 = "30000899357824";//畅玩礼包
	
	
	
	/**
	 * Prices are stored as strings in hundredths of the unit shown in the trailing comments, so
	 * "600" goes with 6 and "10" with 0.1.
	 */
	public static final String PAYMONEY_1 = "600";//6
	public static final String PAYMONEY_2 = "2000";//20
	public static final String PAYMONEY_3 = "3000";//30
	public static final String PAYMONEY_4 = "600";//6
	public static final String PAYMONEY_5 = "1500";//15
	public static final String PAYMONEY_6 = "500";//5
	public static final String PAYMONEY_7 = "10";//0.1
	public static final String PAYMONEY_8 = "2500";//25
	public static final String PAYMONEY_9 = "2000";//20
	public static final String PAYMONEY_10 = "2000";//20
	public static final String PAYMONEY_11 = "1000";//10
	public static final String PAYMONEY_12 = "1000";//10
	
	
	
	public static final String PAYGOOD_1 = "60000金币";
	public static final String PAYGOOD_2 = "220000金币";
	public static final String PAYGOOD_3 = "3500000金币";
	public static final String PAYGOOD_4 = "7天记牌器";
	public static final String PAYGOOD_5 = "财神爷";
	public static final String PAYGOOD_6 = "残局锦囊";
	public static final String PAYGOOD_7 = "新手礼包";
	public static final String PAYGOOD_8 = "限时大礼包";
	public static final String PAYGOOD_9 = "节日大礼包";
	public static final String PAYGOOD_10 = "全入囊中";
	public static final String PAYGOOD_11 = "一键签完";
	public static final String PAYGOOD_12 = "畅玩礼包";
	
	
	/**
	 * PAYID_n equals n, which is the id accepted by the getPay* lookups and returned by getPayId.
	 */
	public static final int PAYID_1 = 1;
	public static final int PAYID_2 = 2;
	public static final int PAYID_3 = 3;
	public static final int PAYID_4 = 4;
	public static final int PAYID_5 = 5;
	public static final int PAYID_6 = 6;
	public static final int PAYID_7 = 7;
	public static final int PAYID_8 = 8;
	public static final int PAYID_9 = 9;
	public static final int PAYID_10 = 10;
	public static final int PAYID_11 = 11;
	public static final int PAYID_12 = 12;
	
	
	
	
	public static final String TAG = "djddz";

	public static final String TALKING_APPID = "YOUR_TALKINGDATA_APP_ID";
	/**
	 * Unknown ids fall through the default case and keep the PAYCODE_1 starting value, so id 0 or
	 * 13 both return PAYCODE_1.
	 */
	public static String getPayCode(int id)
	{
		String code=PAYCODE_1;
		switch (id) {
		case 1:
			code=PAYCODE_1;
			break;
		case 2:
			code = PAYCODE_2;
			break;
		case 3:
			code = PAYCODE_3;
			break;
		case 4:
			code = PAYCODE_4;
			break;
		case 5:
			code = PAYCODE_5;
			break;
		case 6:
			code = PAYCODE_6;
			break;
		case 7:
			code = PAYCODE_7;
			break;
		case 8:
			code = PAYCODE_8;
			break;
		case 9:
			code = PAYCODE_9;
			break;
		case 10:
			code = PAYCODE_10;
			break;
		case 11:
			code = PAYCODE_11;
			break;
		case 12:
			code = PAYCODE_12;
			break;
		default:
			break;
		}
		// Every lookup writes the chosen code to the log at error level under TAG.
		Log.e(TAG,"code="+code);
		
		return code;
	}
	/**
	 * Compares code with each PAYCODE_n ignoring case and returns the first matching n. An
	 * unmatched code returns 0. code must be non-null, because equalsIgnoreCase is called on it.
	 */
	public static int getPayId(String code)
	{
		int id = 0;
		if(code.equalsIgnoreCase(PAYCODE_1))
		{
			id =1 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_2))
		{
			id =2 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_3))
		{
			id =3 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_4))
		{
			id =4 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_5))
		{
			id =5 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_6))
		{
			id =6 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_7))
		{
			id =7 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_8))
		{
			id =8 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_9))
		{
			id =9 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_10))
		{
			id =10 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_11))
		{
			id =11 ;
		}
		else if(code.equalsIgnoreCase(PAYCODE_12))
		{
			id =12 ;
		}
		return id;
	}
	/**
	 * Unlike getPayCode, an id outside 1 to 12 returns the empty string. For example, 5 returns
	 * "1500" and 13 returns "".
	 */
	public static String getPayMoney(int id)
	{
		String money = "";
		switch (id) {
		case 1:
			money=PAYMONEY_1;
			break;
		case 2:
			money = PAYMONEY_2;
			break;
		case 3:
			money = PAYMONEY_3;
			break;
		case 4:
			money = PAYMONEY_4;
			break;
		case 5:
			money = PAYMONEY_5;
			break;
		case 6:
			money = PAYMONEY_6;
			break;
		case 7:
			money = PAYMONEY_7;
			break;
		case 8:
			money = PAYMONEY_8;
			break;
		case 9:
			money = PAYMONEY_9;
			break;
		case 10:
			money = PAYMONEY_10;
			break;
		case 11:
			money = PAYMONEY_11;
			break;
		case 12:
			money = PAYMONEY_12;
			break;
		default:
			break;
		}
		return money;
	}
	/**
	 * An id outside 1 to 12 returns the empty string.
	 */
	public static String getPayName(int id)
	{
		String name = "";
		switch (id) {
		case 1:
			name=PAYGOOD_1;
			break;
		case 2:
			name = PAYGOOD_2;
			break;
		case 3:
			name = PAYGOOD_3;
			break;
		case 4:
			name = PAYGOOD_4;
			break;
		case 5:
			name = PAYGOOD_5;
			break;
		case 6:
			name = PAYGOOD_6;
			break;
		case 7:
			name = PAYGOOD_7;
			break;
		case 8:
			name = PAYGOOD_8;
			break;
		case 9:
			name = PAYGOOD_9;
			break;
		case 10:
			name = PAYGOOD_10;
			break;
		case 11:
			name = PAYGOOD_11;
			break;
		case 12:
			name = PAYGOOD_12;
			break;
		default:
			break;
		}
		return name;
	}
	  /**
     * 获取供应商标识（移动， 联通， 电信）
     */
    public static int getOperatorByMnc(String mccmnc) {
        // Null or empty input returns -1 before parsing.
        if(mccmnc == null || TextUtils.isEmpty(mccmnc)) {
            return -1;
        }
        int aMnc = 0;
        // Input that does not parse leaves aMnc at 0, which falls to the default case and gives
        // -1.
        try{
        	aMnc=Integer.parseInt(mccmnc);
        }catch(NumberFormatException e){
        	e.printStackTrace();
        }
      
        // Matches whole five-digit values. For example, "46001" parses to 46001 and returns
        // CHINA_UNICOM (2), and "46004" returns -1.
        switch (aMnc) {
            case 46000:
            case 46002:
            case 46007:
            case 46020:
                //移动
                return PayConstant.CHINA_MOBILE;
            case 46001:
            case 46006:
                //联通
                return PayConstant.CHINA_UNICOM;
            case 46003:
            case 46005:
            case 46011:
                //电信
                return PayConstant.CHINA_TELECOM;
            default:
                return -1;
        }
    }
	/**
	 * Values returned by getOperatorByMnc; -1 there means no match.
	 */
	public final static int CHINA_MOBILE = 1;
    public final static int CHINA_UNICOM = 2;//联通
    public final static int CHINA_TELECOM = 3;//电信
    
    public static boolean isSdCardExist()
    {
    	// True only when the external storage state is exactly MEDIA_MOUNTED.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    public static String getSdCardPath()
    {
    	// Callers get this fixed text instead of a path when storage is not mounted.
    	String sdpath = "不适用";
    	if(isSdCardExist())
    	{
    		sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
    	}
    	return sdpath;
  }
    public static String getDefaultFilePath()
    {
    	String filepath = "不适用";
		// Checks for a file named abc.txt at the external storage root. It returns the file's
		// absolute path if the file exists, otherwise the same fixed text as getSdCardPath.
		File filedefault = new File(Environment.getExternalStorageDirectory(),"abc.txt");
		if(filedefault.exists())
		{
			filepath = filedefault.getAbsolutePath();
		}
		return filepath;
    }
    public static boolean isTest()
    {
    	boolean istest = false;
    	// The presence of a marker file at the external storage root is the only test; its
    	// contents are never read.
    	File filedefault = new File(Environment.getExternalStorageDirectory(),"i3gameTest.txt");
		if(filedefault.exists())
		{
			istest = true;Log.e(TAG,"i3gametest");
		}
		return istest;
    }
}
