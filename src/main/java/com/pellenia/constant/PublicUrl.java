/*
 * Base addresses for the community server. Callers append ids or paths, and URL_CODE already ends
 * with its id parameter, so the id is appended directly.
 */
package com.pellenia.constant;

public class PublicUrl {

	public static final String URL = "http://api.community.example/";//图片上传接口

	public static final String URL_PREFIX = "http://api.community.example/wap/";
	
	public static final String URL_CODE = "http://api.community.example/wap/w.php?action=tmsm&id=";// 条形码请求地址

	public static final String URL_PIC = "http://api.community.example/avatar/";// 用户头像

	public static final String URL_ITEM_PIC = "http://api.community.example/uploads/";// 话题等图片

	public static final String URL_ITEMNEW_PIC = "http://image.community.example/";// 商品新条形码图片地址详情
}
