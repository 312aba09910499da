/*
 * Stand-in for the community SDK's entry point (com.umeng.comm.core.CommunitySDK), written from this
 * app's calls: a thin client of the backend replacement. Each call posts to
 * http://api.community.example/comm.php?action=<call> with the signed-in user's id (uid) and custom field
 * and hands the reply to its listener on the main looper (see nets.Request). Sign-in is a plain stand-in:
 * the given user is taken as signed in (answer 0) once the backend has been told who it is; logout answers 200.
 */
package com.umeng.comm.core;

import android.content.Context;

import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners.CommListener;
import com.umeng.comm.core.listeners.Listeners.FetchListener;
import com.umeng.comm.core.listeners.Listeners.SimpleFetchListener;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.Request;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.CommentResponse;
import com.umeng.comm.core.nets.responses.ConfigResponse;
import com.umeng.comm.core.nets.responses.FeedCommentResponse;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.ImageResponse;
import com.umeng.comm.core.nets.responses.LikeMeResponse;
import com.umeng.comm.core.nets.responses.MessageCountResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.responses.SimpleResponse;

import java.util.List;

public class CommunitySDK {

	public static CommUser loginUser;

	private final Config mConfig = new Config();

	/** Settings: how many items a list call asks for. */
	public static class Config {
		int fetchCount = 10;

		public void setFetchCount(int count) {
			fetchCount = count;
		}
	}

	public Config getConfig() {
		return mConfig;
	}

	/** A request to path carrying the signed-in user's uid and custom field. */
	private static <T extends Response> Request<T> request(String path, FetchListener<T> listener) {
		Request<T> request = new Request<T>(Request.HttpType.POST, path, listener);
		CommUser user = loginUser;
		request.mParams.put("uid", user == null ? "" : user.id);
		request.mParams.put("custom", user == null ? "" : user.customField);
		return request;
	}

	/** Sends action with the user and the given name, value pairs; the reply comes as type. */
	private static <T extends Response> void call(String action, Class<T> type, FetchListener<T> listener, String... kv) {
		Request<T> request = request("comm.php?action=" + action, listener);
		for (int i = 0; i < kv.length; i += 2) {
			request.mParams.put(kv[i], kv[i + 1]);
		}
		request.send(type);
	}

	private static FetchListener<Response> wrap(final CommListener listener) {
		return new FetchListener<Response>() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onComplete(Response response) {
				listener.onComplete(response);
			}
		};
	}

	public void loginToUmengServerBySelfAccount(Context context, final CommUser user, final LoginListener listener) {
		loginUser = user;
		// The backend's reply is never read here: onComplete reports 0 with the given user even
		// when the request fails with err_code 10000, where the community SDK reports the failure
		// code instead of a sign-in.
		call("login", Response.class, new FetchListener<Response>() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onComplete(Response response) {
				listener.onComplete(0, user);
			}
		}, "name", user.name, "icon", user.iconUrl);
	}

	public void logout(Context context, final LoginListener listener) {
		final CommUser user = loginUser;
		call("logout", Response.class, new FetchListener<Response>() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onComplete(Response response) {
				listener.onComplete(200, user);
			}
		});
		loginUser = null;
	}

	public void updateUserProfile(CommUser user, CommListener listener) {
		if (loginUser != null && user.name != null) {
			loginUser.name = user.name;
		}
		call("updateUserProfile", Response.class, wrap(listener), "name", user.name, "icon", user.iconUrl);
	}

	public void fetchUserProfile(String uid, String sourceUid, FetchListener<ProfileResponse> listener) {
		call("fetchUserProfile", ProfileResponse.class, listener, "user_id", uid);
	}

	public void fetchUserMessageCount(Context context, SimpleFetchListener<MessageCountResponse> listener) {
		call("fetchUserMessageCount", MessageCountResponse.class, listener);
	}

	public void initCommConfig(SimpleFetchListener<ConfigResponse> listener) {
		call("initCommConfig", ConfigResponse.class, listener);
	}

	public void fetchFeedWithId(String feedId, FetchListener<FeedItemResponse> listener) {
		call("fetchFeedWithId", FeedItemResponse.class, listener, "feed_id", feedId);
	}

	public void fetchFeedsWithIds(List<String> feedIds, FetchListener<FeedsResponse> listener) {
		call("fetchFeedsWithIds", FeedsResponse.class, listener, "ids", String.join(",", feedIds));
	}

	public void fetchFeedComments(String feedId, SimpleFetchListener<CommentResponse> listener) {
		call("fetchFeedComments", CommentResponse.class, listener, "feed_id", feedId, "count", "" + mConfig.fetchCount);
	}

	public void fetchReceivedComments(int since, SimpleFetchListener<FeedCommentResponse> listener) {
		call("fetchReceivedComments", FeedCommentResponse.class, listener, "count", "" + mConfig.fetchCount);
	}

	public void fetchLikedRecords(String uid, FetchListener<LikeMeResponse> listener) {
		call("fetchLikedRecords", LikeMeResponse.class, listener, "user_id", uid, "count", "" + mConfig.fetchCount);
	}

	/** url is a list reply's nextPageUrl: it names the call and the page itself. */
	public <T extends Response> void fetchNextPageData(String url, Class<T> type, FetchListener<T> listener) {
		request(url, listener).send(type);
	}

	public void postLike(String feedId, SimpleFetchListener<SimpleResponse> listener) {
		call("postLike", SimpleResponse.class, listener, "feed_id", feedId);
	}

	public void postUnLike(String feedId, SimpleFetchListener<SimpleResponse> listener) {
		call("postUnLike", SimpleResponse.class, listener, "feed_id", feedId);
	}

	public void favoriteFeed(String feedId, SimpleFetchListener<SimpleResponse> listener) {
		call("favoriteFeed", SimpleResponse.class, listener, "feed_id", feedId);
	}

	public void cancelFavoriteFeed(String feedId, SimpleFetchListener<SimpleResponse> listener) {
		call("cancelFavoriteFeed", SimpleResponse.class, listener, "feed_id", feedId);
	}

	public void deleteFeed(String feedId, CommListener listener) {
		call("deleteFeed", Response.class, wrap(listener), "feed_id", feedId);
	}

	public void deleteComment(String feedId, String commentId, CommListener listener) {
		call("deleteComment", Response.class, wrap(listener), "feed_id", feedId, "comment_id", commentId);
	}

	public void postComment(Comment comment, FetchListener<SimpleResponse> listener) {
		call("postComment", SimpleResponse.class, listener, "feed_id", comment.feedId, "text", comment.text,
				"anony", comment.customField, "reply_uid", comment.replyUser == null ? "" : comment.replyUser.id,
				"reply_comment_id", comment.replyCommentId);
	}

	public void forward(FeedItem feed, SimpleFetchListener<FeedItemResponse> listener) {
		call("forward", FeedItemResponse.class, listener, "text", feed.text, "anony", feed.customField,
				"source_id", feed.sourceFeed == null ? "" : feed.sourceFeed.id);
	}

	public void postFeed(FeedItem feed, SimpleFetchListener<FeedItemResponse> listener) {
		StringBuilder topics = new StringBuilder();
		for (Topic t : feed.topics) {
			topics.append(topics.length() == 0 ? "" : ",").append(t.id);
		}
		call("postFeed", FeedItemResponse.class, listener, "text", feed.text, "anony", feed.customField,
				"topic_ids", topics.toString(), "images", String.join("\n", feed.imageUrls), "location_addr", feed.locationAddr);
	}

	public void uploadImage(String localPath, SimpleFetchListener<ImageResponse> listener) {
		Request<ImageResponse> request = request("comm.php?action=uploadImage", listener);
		request.mFile = localPath;
		request.send(ImageResponse.class);
	}
}
