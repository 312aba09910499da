/*
 * Shows the comments the current user has received in the community, as a pull-to-refresh list
 * that loads more pages on scroll. onCreate builds the views and calls startAllDownload, whose
 * callback clears mLikeItem on success, stores the next page URL and lets parseJson turn each JSON
 * item into a Like; loadMoreData later appends further pages from mNextUrl the same way.
 * mRefreshEnabled is the gate shared by the scroll listener and both download callbacks, and
 * mNextUrl decides, through refreshLoadingVisibility, whether the loading footer is attached.
 * MyAdapter draws each Like as the comment, the post it was left on and any reposted original, and
 * treats anony values 1 and 2 as hiding the name.
 */
package com.pellenia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedCommentResponse;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.UtilsTool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends NetworkActivity {

	/**
	 * Empty-state layout; startAllDownload shows it in place of the list whenever mLikeItem ends
	 * up empty after a download.
	 */
	private RelativeLayout comment_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);

		LoadingDialog.newInstance(this).show(true, true);
		
		// Records a Umeng analytics event each time this screen is created.
		MobclickAgent.onEvent(getApplicationContext(), "bbsComment");

		// Holds the stored user id, or an empty string if none was saved; it is later compared
		// with a post author's custom id to fill the louzhu extra.
		String userid = getApplicationContext()
				.getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");

		mUserName = userid;
		mVersion = UtilsTool.getVersion(getApplicationContext());
		// Image options shared by every row: results are cached in memory and on disk, and RGB_565
		// uses two bytes per pixel instead of the four of ARGB_8888.
		mOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		RelativeLayout toolsTop = (RelativeLayout) findViewById(R.id.toolsTop);
		ImageView leftarrow = (ImageView) findViewById(R.id.leftarrow);
		TextView titlename = (TextView) findViewById(R.id.titlename);
		// Applies the community color scheme to the top bar, its back arrow and its title.
		CommunityXMLColor.setXMLColor(toolsTop, leftarrow, titlename);
		
		mArrowView = findViewById(R.id.arrowView);
		mArrowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		mListView = (PullToRefreshListView)findViewById(R.id.mian_list);
		listView = mListView.getRefreshableView();
		// Only the pull-down header refreshes; paging at the bottom comes from the scroll
		// listener, not from the pull-to-refresh library.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Removes any earlier footer before a new one is inflated, so the list never holds two
		// copies of it.
		if (mFooterItem != null) {
			mListView.getRefreshableView().removeFooterView(
					mFooterItem.mFooterView);
		}
		mFooterItem = new FooterView();
		// The footer carries no data and is not selectable, so tapping it starts no item click.
		mListView.getRefreshableView().addFooterView(mFooterItem.mFooterView,
				null, false);
		// Kept hidden until loadMoreData makes it visible for a page request.
		mFooterItem.mFooterView.setVisibility(View.GONE);

		comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);

		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);

		// The proxy covers only the start (header) loading layout, which matches the
		// PULL_FROM_START mode set above.
		ILoadingLayout labels = mListView.getLoadingLayoutProxy(true, false);

		labels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		labels.setReleaseLabel("松开更新	");// 下来达到一定距离时，显示的提示
		labels.setRefreshingLabel("正在刷新");// 刷新时

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载数据
				mRefreshEnabled = true;

				// Clearing the page URL makes paging start again from the nextPageUrl returned
				// with the first page.
				mNextUrl = "";
				startAllDownload();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Click positions from the wrapped list count the pull-to-refresh header row, so
				// they run one ahead of mLikeItem; position 1 is mLikeItem index 0. A feed status
				// of 2 or more is handled as deleted and only shows a toast.
				if (mLikeItem.get(position - 1).status < 2) {
					Intent it = new Intent(CommentActivity.this, ArticleDetailsActivity.class);
					it.putExtra("feedid", mLikeItem.get(position - 1).feedid);
					it.putExtra("custom", mLikeItem.get(position - 1).niming);
					String n;
					// Only niming 2 sends ANONYMITYCHOSE "1"; niming 0 or 1 sends "0".
					if (mLikeItem.get(position - 1).niming == 2) {
						n = "1";
					} else {
						n = "0";
					}
					it.putExtra("ANONYMITYCHOSE", n);
					startActivity(it);

				} else {
					Toast.makeText(getApplicationContext(), "该文章已被作者删除", Toast.LENGTH_SHORT)
							.show();
				}

			}

		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// A page load starts only when the last row is visible, no request is running, and
				// the list reports more than one footer, which happens only once
				// refreshLoadingVisibility has added the loading footer for a non-empty next page
				// URL.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)
						&& mRefreshEnabled
						&& listView.getFooterViewsCount() > 1) {
					// onScroll fires many times while the last row stays visible. Clearing the
					// flag before the request stops each of those calls from starting another page
					// load. Only a finished page request sets it back.
					mRefreshEnabled = false;

					loadMoreData();
				}
			}
		});

		startAllDownload();
	}

	// 加载数据
	private String mNextUrl = "";
	private int mErrorCode = 0;

	public String idString = "";

	/**
	 * Fetches the first page of received comments. On success the old rows are replaced; on
	 * failure the current rows stay and only the loading indicators are closed.
	 */
	private void startAllDownload() {
		CommunitySDK mCommSDK = CommunityFactory
				.getCommSDK(getApplicationContext());
		mCommSDK.fetchReceivedComments(0,
				new Listeners.SimpleFetchListener<FeedCommentResponse>() {

					@Override
					public void onComplete(FeedCommentResponse response) {
					
						// The list is cleared only on success, so a failed pull-to-refresh keeps
						// the rows already shown.
						if (response.errCode == 0 && mLikeItem.size() != 0) {
							mLikeItem.clear();
						}

						int errCode = response.errCode;
						if (errCode == 0) {
							// Stored before refreshLoadingVisibility runs, because that method
							// decides the footer from this value.
							mNextUrl = response.nextPageUrl;
							refreshLoadingVisibility();
							JSONObject json = response.mJsonObject;
							// Concatenating with "" gives the object's JSON text; a null object
							// becomes "null", which parseJson fails to parse and so adds no rows.
							parseJson("" + json);
							// Re-opens the scroll gate that the scroll listener closes before each
							// page request.
							mRefreshEnabled = true;
							String filesdir = getApplicationContext()
									.getFilesDir().getAbsolutePath();

							mAdapter.notifyDataSetChanged();
							// The loading dialog opened in onCreate is hidden once a download
							// completes.
							LoadingDialog.hides();
							mListView.onRefreshComplete();

						} else {
							LoadingDialog.hides();
							mListView.onRefreshComplete();
						}

						// Chooses between the empty-state layout and the list after either
						// outcome; for example, a failed first load leaves mLikeItem at size 0 and
						// so shows comment_layout.
						if(mLikeItem.size()==0){
							comment_layout.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}else{
							comment_layout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
				
					}

				});
	}

	/**
	 * Keeps the loading footer attached only while a next page exists. The add happens only when
	 * the list reports exactly one footer, which keeps the footer from being added twice.
	 */
	private void refreshLoadingVisibility() {
		if (TextUtils.isEmpty(mNextUrl)) {
			listView.removeFooterView(mFooterItem.mFooterView);
		} else if (listView.getFooterViewsCount() == 1) {
			listView.addFooterView(mFooterItem.mFooterView, null, false);
		}
	}

	/**
	 * Requests the page at mNextUrl and appends its items, since nothing is cleared here. Rows
	 * from every page therefore stay in mLikeItem until the next full refresh.
	 */
	private void loadMoreData() {
		mFooterItem.mFooterView.setVisibility(View.VISIBLE);
		CommunitySDK mCommSDK = CommunityFactory
				.getCommSDK(getApplicationContext());
		mCommSDK.fetchNextPageData(mNextUrl, FeedsResponse.class,
				new Listeners.FetchListener<FeedsResponse>() {

					@Override
					public void onComplete(FeedsResponse response) {
						int errCode = response.errCode;
						if (errCode == 0) {
							// An empty nextPageUrl here makes refreshLoadingVisibility remove the
							// footer, which in turn stops the scroll listener from asking for more
							// pages.
							mNextUrl = response.nextPageUrl;
							refreshLoadingVisibility();
							parseJson("" + response.mJsonObject);

							mAdapter.notifyDataSetChanged();
							mRefreshEnabled = true;

							mListView.onRefreshComplete();
						} else if (!TextUtils.isEmpty(mNextUrl)) {
							mRefreshEnabled = true;
						}

					}

					@Override
					public void onStart() {

					}
				});
	}

	private MyAdapter mAdapter;
	private PullToRefreshListView mListView;
	private ArrayList<Like> mLikeItem = new ArrayList<Like>();

	/**
	 * Appends one Like per entry of the "items" array, leaving each field at its default when its
	 * key is absent. Any JSONException outside the two inner try blocks ends the whole loop: rows
	 * added before it stay, and the current item is dropped, because it is added only at the end
	 * of the loop body.
	 */
	private void parseJson(String feedJson) {
		try {
			JSONObject json = new JSONObject(feedJson);
			if (!json.has("items")) {
				return;
			}
			// The array is read as text and parsed again, so "items" must hold JSON text that
			// parses as an array.
			String feedString = json.getString("items");
			JSONArray jsonary = new JSONArray(feedString);
			for (int i = 0; i < jsonary.length(); i++) {
				JSONObject itemJson = jsonary.getJSONObject(i);
				Like item = new Like();
				if (itemJson.has("content")) {
					item.comment = itemJson.getString("content");
				}
				if (itemJson.has("create_time")) {
         
					item.customtime = UtilsTool.getDateString(itemJson
							.getString("create_time"));

				}
				if (itemJson.has("id")) {
					item.commentid = itemJson.getString("id");

				}
				// Fields from "creator" describe the comment's writer: id, name, custom id and
				// avatar URL.
				if (itemJson.has("creator")) {
					String laststring = itemJson.getString("creator");
					JSONObject lastJson = new JSONObject(laststring);
					if (lastJson.has("id")) {
						item.id = lastJson.getString("id");
					}
					if (lastJson.has("name")) {
						item.custom = lastJson.getString("name");
					}
					if (lastJson.has("custom")) {
						item.customCu = lastJson.getString("custom");
					}
					// Only the "240" entry of icon_url is used; if icon_url is not a JSON object,
					// the avatar is set to empty, which getView draws as the placeholder picture.
					if (lastJson.has("icon_url")) {
						String lastString3 = lastJson.getString("icon_url");
						try {
							JSONObject lastJson3 = new JSONObject(lastString3);

							if (lastJson3.has("240")) {
								item.custompic = lastJson3
										.getString("240");
							}

						} catch (Exception e) {
							item.custompic = "";
						}

					}
				}
				// The comment's own anony value feeds niming, which decides whether getView hides
				// the writer's name and avatar.
				if (itemJson.has("custom")) {
					String anony = itemJson.getString("custom");
					JSONObject anonyjson = new JSONObject(anony);

					if (anonyjson.has("anony")) {
						item.niming = anonyjson.getInt("anony");
					}

				}
				// Fields from "feed" describe the post the comment was left on: id, status, anony
				// value, text, author, first topic and first image.
				if (itemJson.has("feed")) {
					String followsString = itemJson.getString("feed");
					JSONObject followJson = new JSONObject(followsString);

					if (followJson.has("id")) {
						item.feedid = followJson.getString("id");

					}
					if (followJson.has("status")) {
						item.status = followJson.getInt("status");

					}
					if (followJson.has("custom")) {
						String anony = followJson.getString("custom");
						JSONObject anonyjson = new JSONObject(anony);

						if (anonyjson.has("anony")) {
							item.nimingfeed = anonyjson.getInt("anony");
						}

					}

					if (followJson.has("content")) {
						item.content = followJson.getString("content");

					}
					if (followJson.has("creator")) {
						String creatorString = followJson.getString("creator");
						JSONObject creatorJson = new JSONObject(creatorString);
						if (creatorJson.has("name")) {
							item.author = creatorJson.getString("name");

						}
						if (creatorJson.has("custom")) {
							item.authorCu = creatorJson.getString("custom");

						}
					}
					// topics
					if (followJson.has("topics")) {
						String feedString2 = followJson
								.getString("topics");
						JSONArray jsonAry = new JSONArray(feedString2);
						// optJSONObject returns null for an empty array, so a post without topics
						// keeps topic_name empty instead of failing the parse.
						JSONObject feedresJson = jsonAry.optJSONObject(0);

						if (feedresJson != null && feedresJson.has("name")) {
							item.topic_name = feedresJson
									.getString("name");

						}
					}

					// Only the "origin" URL of the first image is kept; an empty image_urls string
					// clears authorpic, which hides the post picture in getView.
					if (followJson.has("image_urls")) {
						String herfJson = followJson
								.getString("image_urls");
						if (!TextUtils.isEmpty(herfJson)) {
							JSONArray herfary = new JSONArray(herfJson);
							if (herfary.length() >= 1) {
								JSONObject avatarJson = herfary
										.getJSONObject(0);
								if (avatarJson.has("origin")) {
									item.authorpic = avatarJson
											.getString("origin");
								}
							}
						} else {
							item.authorpic = "";
						}
					}

					// A reposted original counts as present only when it has a creator. If parsing
					// it fails, org drops back to false, so fields already filled from it are not
					// shown.
					if (followJson.has("origin_feed")) {
						String laststring = followJson
								.getString("origin_feed");
						try {
							JSONObject lastJson = new JSONObject(laststring);
							if (lastJson.has("creator")) {
								item.org = true;
								String laststring2 = lastJson
										.getString("creator");
								JSONObject lastJson2 = new JSONObject(
										laststring2);

								if (lastJson2.has("name")) {
									item.nameorg = lastJson2
											.getString("name");
								}
							}
							if (lastJson.has("content")) {
								item.contentorg = lastJson
										.getString("content");
							}
							if (lastJson.has("custom")) {
								String anony = lastJson
										.getString("custom");
								JSONObject anonyjson = new JSONObject(
										anony);

								if (anonyjson.has("anony")) {
									item.nimingorg = anonyjson.getInt("anony");
								}

							}

							if (lastJson.has("image_urls")) {
								String herfJson = lastJson
										.getString("image_urls");
								if (!TextUtils.isEmpty(herfJson)) {
									JSONArray herfary = new JSONArray(herfJson);
									// An empty image array and an empty string both leave picorg
									// empty, which hides the original's picture in getView.
									if (herfary.length() >= 1) {
										JSONObject avatarJson = herfary
												.getJSONObject(0);
										if (avatarJson.has("origin")) {
											item.picorg = avatarJson
													.getString("origin");
										}
									} else {
										item.picorg = "";
									}
								} else {
									item.picorg = "";
								}
							}

							if (lastJson.has("status")) {
								item.statusorg = lastJson.getInt("status");

							}

						} catch (Exception e) {

							item.org = false;
						}

					}

				}
				mLikeItem.add(item);
			}
		} catch (JSONException e) {
		}
	}

	// 加载
	private class FooterView {
		public View mFooterView;

		public FooterView() {
			mFooterView = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.loading_item, null);
		}
	}

	/**
	 * Binds mLikeItem rows to bbs_comment_item views; its position argument indexes mLikeItem
	 * directly, without the header offset used by the item click listener.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Besides returning the row count, this shows the list when there are rows and makes
			// it invisible when there are none.
			int i = 0;
			if (mLikeItem != null && mLikeItem.size() > 0) {
				mListView.setVisibility(View.VISIBLE);

				i = mLikeItem.size();
			} else {
				mListView.setVisibility(View.INVISIBLE);
			}
			return i;

		}

		/**
		 * Click handlers read mLikeItem directly, so no item object or stable id is exposed here.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; its child lookups are
			// cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater
						.from(getApplicationContext());
				convertView = mInflater.inflate(R.layout.bbs_comment_item, null);
				holder.UserPicImage = (ImageView) convertView
						.findViewById(R.id.headpic_image);
				holder.UserNameText = (TextView) convertView
						.findViewById(R.id.user_text);
				holder.TimeText = (TextView) convertView
						.findViewById(R.id.time_text);
				holder.TextText = (TextView) convertView
						.findViewById(R.id.text_text);

				holder.reply_layout = (RelativeLayout) convertView
						.findViewById(R.id.reply_layout);
				holder.TitleText = (TextView) convertView
						.findViewById(R.id.title_text);
				holder.ContentText = (TextView) convertView
						.findViewById(R.id.content_text);
				holder.ContentPic = (ImageView) convertView
						.findViewById(R.id.pic_image);
				holder.text_text = (TextView) convertView
						.findViewById(R.id.text_text);
				holder.del_text = (TextView) convertView
						.findViewById(R.id.del_text);
				holder.line_layout = convertView
						.findViewById(R.id.line_layout);
				holder.layout_text = (LinearLayout) convertView
						.findViewById(R.id.layout_text);

				holder.layoutorg = (LinearLayout) convertView
						.findViewById(R.id.layoutorg);
				holder.layoutorg_text = (LinearLayout) convertView
						.findViewById(R.id.layoutorg_text);
				holder.pic_imageorg = (ImageView) convertView
						.findViewById(R.id.pic_imageorg);
				holder.title_textorg = (TextView) convertView
						.findViewById(R.id.title_textorg);
				holder.content_textorg = (TextView) convertView
						.findViewById(R.id.content_textorg);
				holder.del_textorg = (TextView) convertView
						.findViewById(R.id.del_textorg);
				holder.topic_text = (TextView) convertView
						.findViewById(R.id.topic_text);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A new listener is set on every bind, so a recycled view always opens the profile for
			// the row it currently shows. Anonymous writers (niming 1 or 2) open nothing.
			holder.UserPicImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (mLikeItem.get(position).niming != 2
							&& mLikeItem.get(position).niming != 1) {
						Intent it = new Intent(CommentActivity.this,
								PersonalActivity.class);
						it.putExtra("userId", mLikeItem.get(position).customCu);
						it.putExtra("nickname", mLikeItem.get(position).custom);
						it.putExtra("province", "");
						it.putExtra("avatar",
								mLikeItem.get(position).custompic);
						startActivity(it);

					} 

				}

			});

			// niming 1 and 2 both hide the writer; any other value shows the name and avatar.
			if (mLikeItem.get(position).niming != 2
					&& mLikeItem.get(position).niming != 1) {
				holder.UserNameText.setText(mLikeItem.get(position).custom);

				if (TextUtils.isEmpty(mLikeItem.get(position).custompic)) {
					holder.UserPicImage.setImageResource(R.drawable.loaderpic);
				} else {
					ImageLoader.getInstance().displayImage(
							mLikeItem.get(position).custompic,
							holder.UserPicImage, mOptions,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

									// The view's tag holds the URI last loaded into it, so the
									// placeholder is drawn only when a different image is coming;
									// rebinding the same URI skips the placeholder and avoids a
									// flicker.
									String url = (String) view.getTag();
									if (TextUtils.isEmpty(url)
											|| !url.equals(imageUri)) {
										((ImageView) view)
												.setImageResource(R.drawable.loaderpic);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

									((ImageView) view)
											.setImageResource(R.drawable.loaderpic);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

									// Records the loaded URI so that onLoadingStarted can
									// recognize it on the next bind.
									view.setTag(imageUri);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});

				}
			} else {
				holder.UserNameText.setText("匿名用户");
				// Cancels any pending load for this recycled view, so a previous row's avatar
				// cannot land on top of the anonymous placeholder.
				ImageLoader.getInstance().cancelDisplayTask(holder.UserPicImage);
				holder.UserPicImage.setImageResource(R.drawable.loaderpic);

			}

			// The divider layout is shown only on the last row; for a list of 5 rows only position
			// 4 shows it.
			if (position == mLikeItem.size() - 1) {
				holder.line_layout.setVisibility(View.VISIBLE);
			} else {
				holder.line_layout.setVisibility(View.GONE);
			}

			holder.TimeText.setText(mLikeItem.get(position).customtime);

			holder.TextText.setText(mLikeItem.get(position).comment);

			// A feed status of 2 or more is drawn as deleted: only the deleted note stays visible,
			// and the reply area and original post are hidden.
			if (mLikeItem.get(position).status >= 2) {
				holder.del_text.setVisibility(View.VISIBLE);

				holder.layout_text.setVisibility(View.GONE);
				holder.layoutorg.setVisibility(View.GONE);

				holder.TitleText.setVisibility(View.GONE);
				holder.ContentPic.setVisibility(View.GONE);
				holder.ContentText.setVisibility(View.GONE);

				holder.reply_layout.setVisibility(View.GONE);
				holder.pic_imageorg.setVisibility(View.GONE);

			} else {
				
				holder.topic_text.setTextColor(CommunityXMLColor.mTopicTvColor);
				holder.topic_text.setText("#" + mLikeItem.get(position).topic_name
						+ "#");

				// The reposted original block appears only when parseJson found an origin_feed
				// with a creator; its own status of 2 or more shows the deleted note in its place.
				if (mLikeItem.get(position).org) {
					holder.layoutorg.setVisibility(View.VISIBLE);

					if (mLikeItem.get(position).statusorg >= 2) {
						holder.del_textorg.setVisibility(View.VISIBLE);
						holder.layoutorg_text.setVisibility(View.GONE);

						holder.pic_imageorg.setVisibility(View.GONE);
					} else {
						holder.del_textorg.setVisibility(View.GONE);
						holder.layoutorg_text.setVisibility(View.VISIBLE);
						holder.content_textorg.setText(mLikeItem
								.get(position).contentorg);
						if (mLikeItem.get(position).nimingorg == 2||mLikeItem.get(position).nimingorg == 1){
							holder.title_textorg.setText("@匿名用户");
						}else{
							holder.title_textorg.setText("@"
									+ mLikeItem.get(position).nameorg);
						}

						if (TextUtils.isEmpty(mLikeItem.get(position).picorg)) {
							holder.pic_imageorg.setVisibility(View.GONE);
						} else {
							holder.pic_imageorg.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(
									mLikeItem.get(position).picorg,
									holder.pic_imageorg, mOptions,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {

											String url = (String) view.getTag();
											if (TextUtils.isEmpty(url)
													|| !url.equals(imageUri)) {
												((ImageView) view)
														.setImageResource(R.drawable.loadergray144);
											}
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {

											view.setTag(imageUri);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});

						}

					}

				} else {
					holder.layoutorg.setVisibility(View.GONE);
				}

				holder.reply_layout.setVisibility(View.VISIBLE);

				// The position is stored as a tag and read back on click, so the handler uses the
				// row this view shows at the moment of the click.
				holder.reply_layout.setTag(position);
				holder.reply_layout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int n = (Integer) v.getTag();

						Intent it = new Intent(CommentActivity.this,
								CommentPostActivity.class);

						it.putExtra("feedid", mLikeItem.get(n).feedid);
						it.putExtra("userid", mLikeItem.get(n).id);
						// niming 2 marks the reply as anonymous. Otherwise, when the current user
						// wrote the post, louzhu is 1 for a post posted anonymously (anony 1 or 2)
						// and 0 for one that was not; other users get no louzhu extra.
						if (mLikeItem.get(n).niming == 2) {
							it.putExtra("ANONYMITYCHOSE", "1");
						} else {
							it.putExtra("ANONYMITYCHOSE", "0");
							if (mUserName.equals(mLikeItem.get(n).authorCu)) {
								if (mLikeItem.get(n).nimingfeed == 2||mLikeItem.get(n).nimingfeed == 1) {
									it.putExtra("louzhu", 1);
								} else {
									it.putExtra("louzhu", 0);

								}
							}
						}

						it.putExtra("commentid", mLikeItem.get(n).commentid);
						it.putExtra("mName",
								mLikeItem.get(n).custom);
						it.putExtra("mContent", mLikeItem.get(n).comment);
						it.putExtra("commentcustom",
								mLikeItem.get(n).niming);
						it.putExtra("REQUSET_HF", 123);

						startActivity(it);

					}

				});

				// Undoes the deleted-state hiding that a recycled view may still carry from an
				// earlier row.
				holder.del_text.setVisibility(View.GONE);

				holder.layout_text.setVisibility(View.VISIBLE);

				holder.TitleText.setVisibility(View.VISIBLE);
				holder.ContentPic.setVisibility(View.VISIBLE);
				holder.ContentText.setVisibility(View.VISIBLE);

				// The post author is hidden for anony values 1 and 2, the same values that hide
				// the comment writer.
				if (mLikeItem.get(position).nimingfeed == 2||mLikeItem.get(position).nimingfeed == 1) {
					holder.TitleText.setText("@匿名用户");
				} else {

					holder.TitleText.setText("@"
							+ mLikeItem.get(position).author);
				}

				holder.ContentText.setText(mLikeItem.get(position).content);

				// With no first image URL the post picture is hidden, so a recycled view does not
				// keep an older row's image.
				if (TextUtils.isEmpty(mLikeItem.get(position).authorpic)) {
					holder.ContentPic.setVisibility(View.GONE);
				} else {
					holder.ContentPic.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							mLikeItem.get(position).authorpic,
							holder.ContentPic, mOptions,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									
									String url = (String) view.getTag();
									if (TextUtils.isEmpty(url)
											|| !url.equals(imageUri)) {
										((ImageView) view)
												.setImageResource(R.drawable.loadergray144);
									}
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									
									view.setTag(imageUri);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
			}

			return convertView;
		}

	}

	/**
	 * One received comment as built by parseJson: writer fields (id, custom, customCu, custompic),
	 * the commented post (feedid, status, nimingfeed, content, author, authorCu, authorpic,
	 * topic_name) and the reposted original (org and the fields ending in org). Every field except
	 * authorCu has a non-null default, and authorCu stays null when the post has no creator custom
	 * id.
	 */
	public class Like {
		public String id = "";
		public String feedid = "";
		public int niming = 0;
		public int nimingfeed = 0;
		public String comment = "";
		public String commentid = "";
		public String custom = "";
		public String customCu = "";
		public String custompic = "";
		public String customtime = "";
		public String content = "";
		public String author = "";
		public String authorCu;
		public String authorpic = "";
		public int status = 0;
		public int statusorg = 0;
		public String contentorg = "";
		public String nameorg = "";
		public String picorg = "";
		public String topic_name = "";
		public boolean org = false;
		public int nimingorg = 0;
	}

	/**
	 * Cached child views of one bbs_comment_item row, kept in the row's tag so rebinding skips the
	 * findViewById calls.
	 */
	private static class ViewHolder {

		ImageView UserPicImage;
		TextView UserNameText;
		TextView TimeText;
		TextView TextText;

		TextView title_textorg;
		TextView content_textorg;
		TextView del_textorg;
		ImageView pic_imageorg;
		LinearLayout layoutorg;
		LinearLayout layoutorg_text;

		RelativeLayout reply_layout;
		TextView TitleText;
		TextView ContentText;
		ImageView ContentPic;
		TextView text_text;
		TextView del_text;
		TextView topic_text;
		LinearLayout layout_text;

		View line_layout;

	}

	private Boolean mRefresh = true;
	/**
	 * Closed by the scroll listener before a page request and reopened by the download callbacks,
	 * so only one page request runs at a time.
	 */
	private Boolean mRefreshEnabled = true;
	private View mArrowView;
	private String mUserName = "";
	private String mVersion = "";
	private FooterView mFooterItem;
	private DisplayImageOptions mOptions;
	/**
	 * The ListView inside mListView, used directly to count, add and remove the loading footer.
	 */
	private ListView listView;

}
