/*
 * Result of GamePlus.my_logout; data is null when no answer came.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface LogoutCallback
{
	void callback(int code, String message, Map<String, String> data);
}
