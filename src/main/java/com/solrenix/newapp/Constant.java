/*
 * Holds app-wide static constants: the API base address, the app name, and the FTP server's port,
 * host, user name and password.
 */
package com.solrenix.newapp;

public class Constant {
    /**
	 * 1网络地址
	 */
	public static final String domain_name = "https://api.pharmacy.example/";
	
	/**
	 * 2APP名称
	 */
	public static final String app_name = "";

	/**
	 * 3 FTP服务器端口
	 */
	public static final String FTPPORT = "21";

	/**
	 * 4 FTP服务器地址
	 */
	public static final String FTPSERVER = "203.0.113.10";

	/**
	 * 5 FTP服务器用户名
	 */
	public static final String FTPUSER = "ftpuser";

	/**
	 * 6 FTP服务器密码
	 */
	public static final String FTPPASSWORD = "FTP_PASSWORD_PLACEHOLDER";

}
