package com.quararex.ghome.sdk;

/**
 * SDK版本管理类
 */

public class Version
{	
	/**
     * SDK版本号
     */
    public static final String VERSION = "3.1.1.1";
    
}
