package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * 封装SharePreference操作的接口
 */
public interface PrefStore {

	/**
	 * 保存字符串类型的首选项
	 * @param context 上下文
	 * @param key 首选项的key
	 * @param value 首选项的字符串值
	 */
	void setString(Context context, String key, String value);
	
	/**
	 * 获取字符串类型的首选项
	 * @param context 上下文
	 * @param key 首选项的key
	 * @param defaultValue 没有获取到字符串值时使用的默认值
	 * @return 成功获取到的字符串或者defaultValue
	 */
	String getString(Context context, String key, String defaultValue);
	
	/**
	 * 保存整形类型的首选项
	 * @param context 上下文
	 * @param key 首选项的key
	 * @param value 首选项的整形值
	 */
	void setInt(Context context, String key, int value);
	
	/**
	 * 获取整形类型的首选项
	 * @param context 上下文
	 * @param key 首选项的key
	 * @param defaultValue 没有获取到整形值时使用的默认值
	 * @return 成功获取到的的整形值或者defaultValue
	 */
	int getInt(Context context,String key, int defaultValue);
	
	/**
	 * 保存布尔类型的首选项
	 * @param context 上下文
	 * @param key 首选项的key
	 * @param value 首选项的布尔值
	 */
	void setBool(Context context, String key, boolean value);
	
	/**
	 * 获取布尔类型的首选项
	 * @param context 上下文
	 * @param key 首选项的key
	 * @param defaultValue 没有获取到布尔值时使用的默认值
	 * @return 成功获取到的布尔值或者defaultValue
	 */
	boolean getBool(Context context, String key, boolean defaultValue);

	/**
	 * 保存Long类型的首选项
	 */
	void setLong(Context context, String key, long value);

	/**
	 * 获取Long类型的首选项
	 */
	long getLong(Context context, String key, long defaultValue);

	/**
	 * 保存bundle
	 */
	void setBundle(Context context, Bundle bundle);

}
