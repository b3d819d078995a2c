// Stand-in for Xiaomi's game-center SDK: screen orientation of its views.
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation
{
	horizontal, vertical
}
