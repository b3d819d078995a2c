/*
 * DOMAIN is read once when the class loads, so gameplus.domain must be set before anything uses
 * Config.
 */
package com.nornetia.gameplus.config;

public class Config
{
	/**
	 * 平台服务器地址，系统属性 gameplus.domain 可改
	 */
	public static final String DOMAIN = System.getProperty("gameplus.domain", "http://localhost:8080");
	
	/**
	 * 3DES加密与签名用的密钥（24位）
	 */
	public static final String RANDOM_KEY = "Gp7hX2qLm9Rt4WvZ8cKd3NfB";
}
