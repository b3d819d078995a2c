/*
 * Activation result: 0 with the platform answer, or -100 with null on close.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_activateCodeCallback
{
	void callback(int code, Map<?, ?> data);
}
