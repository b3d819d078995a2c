/*
 * Raw answer of one platform request, or null when no answer came.
 */
package com.nornetia.gameplus.callback;

import java.util.Map;

public interface my_handshakeCallback
{
	void callback(Map<?, ?> data);
}
