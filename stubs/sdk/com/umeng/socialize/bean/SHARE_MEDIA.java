/* Stand-in for Umeng social's SHARE_MEDIA: the share targets this app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE
}
