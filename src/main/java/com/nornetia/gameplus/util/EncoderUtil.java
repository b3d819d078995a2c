/*
 * URL-encodes form values as UTF-8; for example, a space becomes + and & becomes %26.
 */
package com.nornetia.gameplus.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncoderUtil
{
	/**
	 * URL编码（UTF-8）
	 */
	public static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// Java requires UTF-8 support, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
