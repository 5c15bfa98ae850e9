/*
 * Parses JSON text with a new Gson into the generic type a TypeToken captures.
 */
package com.lorbetec.kwlibrary.upgrade;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonHelper {
	// 按类型把JSON文本转换成对象
	public static <T> T fromJson(String json, TypeToken<T> token) {
		return new Gson().fromJson(json, token.getType());
	}
}
