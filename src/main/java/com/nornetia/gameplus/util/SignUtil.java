/*
 * The sign is the uppercase MD5 of key, text and key joined and lowercased, so the letter case of
 * the text does not change the sign.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.config.Config;

public class SignUtil
{
	/**
	 * 签名：密钥包住原文，转小写后取MD5，大写
	 */
	public static String sign(String text)
	{
		String str = (Config.RANDOM_KEY + text + Config.RANDOM_KEY).toLowerCase();
		return MD5Util.md5(str).toUpperCase();
	}
}
