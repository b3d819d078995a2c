/*
 * Result of GamePlus.my_getAppConfiguration; data is the configuration JSON only when code is 0.
 */
package com.nornetia.gameplus.callback;

public interface ConfigurationCallback
{
	void callback(int code, String message, String data);
}
