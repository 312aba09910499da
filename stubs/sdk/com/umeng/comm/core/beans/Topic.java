/* Stand-in for the community SDK's topic bean: a post names its topic by id. */
package com.umeng.comm.core.beans;

public class Topic {
	public String id;
}
