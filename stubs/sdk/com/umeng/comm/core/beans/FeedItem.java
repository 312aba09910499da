/* Stand-in for the community SDK's post bean: the fields this app sets and reads. imageUrls holds the
 * URLs that uploadImage answered; sourceFeed is the post a forward quotes. */
package com.umeng.comm.core.beans;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class FeedItem {
	public String id;
	public String text;
	public String customField;
	public String locationAddr;
	public Location location;
	public List<Topic> topics = new ArrayList<Topic>();
	public List<String> imageUrls = new ArrayList<String>();
	public FeedItem sourceFeed;
}
