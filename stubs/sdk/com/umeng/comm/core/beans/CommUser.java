/* Stand-in for the community SDK's user bean: the fields this app sets and reads. */
package com.umeng.comm.core.beans;

public class CommUser {
	public String id;
	public String name;
	public String iconUrl;
	public String customField;
}
