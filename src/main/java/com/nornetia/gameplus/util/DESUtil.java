/*
 * Encrypts text with triple DES in ECB mode with PKCS5 padding and returns it as one Base64 line
 * without line breaks.
 */
package com.nornetia.gameplus.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESUtil
{
	/**
	 * 3DES加密，结果为Base64文本
	 */
	public static String des3encrypt(String text, String key) throws Exception
	{
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		// DESedeKeySpec takes the first 24 bytes of the key's UTF-8 form and throws if there are
		// fewer.
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
