/* Stand-in for the community SDK's comment bean: the fields this app sets before postComment. */
package com.umeng.comm.core.beans;

public class Comment {
	public String id;
	public String feedId;
	public String customField;
	public String text;
	public String replyCommentId;
	public CommUser replyUser;
}
