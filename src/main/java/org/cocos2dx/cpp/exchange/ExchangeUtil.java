/*
 * Holds process-wide static redeem state: the request URL prefix, the last accepted code, and a
 * four-slot reward array with slot indices.
 */
package org.cocos2dx.cpp.exchange;

public class ExchangeUtil {

	public static String EXHCANGE_URL = "http://api.redeem.example/interface/get.redeemcode.php?proId=009&code=";
	public static String EXCHANGE_CODE = "";
	public static int MAX_COUNT = 4;
	public static int[] EXCHANGE_GOODS = new int[MAX_COUNT];
	public static int EXCHANGE_DJ_1 = 0;
	public static int EXCHANGE_DJ_2 = 1;
	public static int EXCHANGE_DJ_3 = 2;
	public static int EXCHANGE_DJ_4 = 3;
}
