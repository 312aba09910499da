/*
 * Shows one community post with its author, text, images, location, like/comment/tip counts and a
 * paged comment list, and lets the reader like, favorite, copy, share, tip, comment on or delete
 * it. onCreate copies intent extras into fields and calls init, which finds views and branches on
 * mTopDE. With mTopDE 0 it renders any JSON cached under the feed id at once, then refreshes
 * through FetchFeedWithId → parseFeedJson → getImageList and FetchFeedComments → JsonComent →
 * mComments, which MyAdapter draws. The loading dialog closes only after both the comment fetch
 * and getImageList have set their flags. Any other mTopDE value shows a post still being sent,
 * taken from TopicActivity.mDetailsList, with its actions disabled. Tipping chains DashangKey into
 * Dashang, which signs its request with getKey.
 */
package com.pellenia;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.CommentResponse;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.SimpleResponse;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pellenia.constant.CommunityXMLColor;
import com.pellenia.tool.Http;
import com.pellenia.tool.SimpleHttpClient;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.AnimationController;
import com.pellenia.view.SquareImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailsActivity  extends NetworkActivity {
	/**
	 * Relative action paths for the tip endpoints; the requests below build their own full URLs.
	 */
	public static final String PRAISEKEY = "w.php?action=post_randkey";
	public static final String PRAISEURL = "w.php?action=dashang";
	public static final String PRAISEURLS = "w.php?action=dashangshu&member_phone=";
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/**
	 * Static, so it holds the item from whichever instance of this activity last completed
	 * FetchFeedWithId successfully, not necessarily the post on screen.
	 */
	public static FeedItem feedItem;
	private Context mContext;
	private CommunitySDK communitySDK;
	private ArticleDetailsActivity mActivity;
	/**
	 * Next-page URL of the comment list, set by FetchFeedComments and loadMoreData from the SDK
	 * response; an empty value means no further page, and refreshLoadingVisibility then removes
	 * the loading footer.
	 */
	private String Url;
	/**
	 * App version string from UtilsTool, sent as the "version" field of every tip request and
	 * mixed into the tip signature.
	 */
	private String mVersion = "";
	/**
	 * List position passed in by the caller and handed back unchanged in every result intent; when
	 * the post is still being sent it is parsed as an index into TopicActivity.mDetailsList.
	 */
	private String ptionString;
	/**
	 * The "750" image URLs of the post, in server order. parseFeedJson fills it, FetchFeedWithId
	 * clears it before each fresh parse, and getImageList, the two share methods and the image
	 * browser read it.
	 */
	private ArrayList<String> mImageurlList = new ArrayList<String>();
	public class mImageurl{
		public String origin = "";
	}
	/**
	 * Backing list for MyAdapter. JsonComent appends a page, JsonComentnew puts a new comment in
	 * front, FetchFeedComments clears it before re-parsing, and DeleteComment removes one entry by
	 * index.
	 */
	private ArrayList<mComment> mComments = new ArrayList<mComment>();
	/**
	 * One comment row parsed from server JSON; every field defaults to an empty string or 0 so the
	 * adapter can render partly filled entries.
	 */
	public class mComment{
		public String id = "";
		public String name = "";
		/**
		 * The comment creator's "custom" value; the adapter compares it with mUserNames to find
		 * the reader's own comments and with mUserPhone to mark the post author.
		 */
		public String louzhu = "";
		public String iconurl = "";
		public String content = "";
		public String create_time = "";
		/**
		 * The "anony" value from the comment's custom JSON; 1 or 2 makes the row show the
		 * anonymous name and placeholder avatar, and a parse failure leaves 0.
		 */
		public int commentcustom = 0;
		public String userid = "";
	}
	private View article_text;
	private RelativeLayout relativeLayout1;
	private TextView text_name;
	private ImageView customerpic;
	private ImageView imagedetails_one;
	private ImageView imagedetails_two;
	private ImageView imagedetails_three;
	private ImageView imagedetails_fore;
	private ImageView imagedetails_five;
	private ImageView imagedetails_six;
	private ImageView imagedetails_seven;
	private ImageView imagedetails_eight;
	private ImageView imagedetails_nine;
	private LinearLayout postaddrs_layout;
	private TextView postaddrs_text;
	private ImageView postreward_image;
	private TextView text_yishanchu;
	private TextView noitem_text;
	/**
	 * 回复模型视图
	 */
	private LinearLayout huifu_layout;
	private TextView huifu_name;
	private TextView huifu_wenzhang;
	private LinearLayout zhuanfa_layout;
	private RelativeLayout imagetwo_layout1;
	private SquareImageView image_two1;
	private RelativeLayout imagetwo_layout2;
	private SquareImageView image_two2;
	private RelativeLayout imagetwo_layout3;
	private SquareImageView image_two3;
	private TextView text_imagetwo;
	/**
	 * item按钮切换
	 */
	private RelativeLayout one_layout;
	private View one_View;
	private RelativeLayout two_layout;
	private RelativeLayout three_layout;
	private RelativeLayout fore_layout;
	private ImageView sanjiao;
	/**
	 * 收藏视图
	 */
	private ImageView image_shoucang;
	private ProgressBar refresh_shoucang;
	/**
	 * 删除视图
	 */
	private ImageView image_delete;
	private ProgressBar refresh_delete;
	/**
	 * 复制文字视图
	 */
	private ImageView image_copy;
	private ProgressBar refresh_copy;
	private TextView text_shocuang;
	/**
	 * 微信分享
	 */
	private RelativeLayout wxfxpyq_layout;
	private RelativeLayout wxzf_layout;
	/**
	 * 打赏模型视图
	 */
	private TextView confirm_text;
	private TextView condelete_text;
	private LinearLayout condelete_layout;
	private RelativeLayout con_layout;
	/**
	 * 评论模型视图
	 */
	private TextView textView_commet;

	/**
	 * Confirmation dialog rebuilt on each showErrorCancelDialog call.
	 */
	private MyPromptDialogs mLimitNumDialog;


	 /**
	  * Holds the loading-more row inflated from loading_item; refreshLoadingVisibility attaches or
	  * detaches it as a list footer depending on whether another page exists.
	  */
	 private class FooterView {
		 public View mFooterView;
		 public FooterView() {
			 mFooterView = LayoutInflater.from(getApplicationContext()).inflate(
					 R.layout.loading_item, null);
		 }
	 }
	 /**
	  * 点赞视图
	  */
	 private ImageView postzan_image;
	 private TextView postzan_text;
	 private Boolean mLoadingFlag = false;
	 /**
	  * Post id read from the "id" field of the post JSON; used for comment posting and the tip
	  * request, whereas SDK calls and cache file names use mFeedIds from the intent.
	  */
	 private String mFeedId = "";
	 private String mUserId = "";
	 private String mUserUrl = "";
	 private String mUserName = "";


	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Must run before setContentView; Android rejects window feature requests once content
		 // has been added.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_article_details);
		 // All extras are read before init, because init's branches on mShanchu, dashang and
		 // mTopDE depend on them.
		 mFeedIds = getIntent().getStringExtra("feedid");
		 mCustom = getIntent().getIntExtra("custom", 0);
		 dashang = getIntent().getIntExtra("dashang_scores",0);
		 mTopDE = getIntent().getIntExtra("detail",0);
		 ptionString = getIntent().getStringExtra("position");
		 // The string extras overwrite the field defaults only when present, so a missing extra
		 // leaves "" or "0" in place and the equals checks in init and the adapter never see null.
		 if(getIntent().getStringExtra("collection") != null){
			 aString = getIntent().getStringExtra("collection");
		 }
		 if(getIntent().getStringExtra("ANONYMITYCHOSE") != null){
			 ANONYMITYCHOSE = getIntent().getStringExtra("ANONYMITYCHOSE");
		 }
		 if(getIntent().getStringExtra("mShanchu") != null){
			 mShanchu = getIntent().getStringExtra("mShanchu");
		 }
		 mTopicDe = getIntent().getBooleanExtra("mTopicDe", false);
		 mContext = getApplicationContext();
		 mLoadingDialog = LoadingDialog.newInstance(this);
		 mActivity = new ArticleDetailsActivity();
		 // Everything after this point, including the first network requests, is started from
		 // init.
		 init();
	 }
	 private ImageView praise_image;
	 private RelativeLayout praise_layout;
	 private ProgressBar refresh_bar1;
	 private TextView praise_text;
	 /**
	  * Whether the reader has liked the post; parseFeedJson sets it from "liked" and the like
	  * callbacks flip it, and the praise button picks PostUnLikes when true and PostLikes when
	  * false.
	  */
	 private Boolean praise_t = false;
	 private String mContentString;

	 /**
	  * Counts kept locally so they can be returned to the caller in the result intent without a
	  * refetch; like and comment actions adjust them in place.
	  */
	 private int mlikecount = 0;
	 private int mcommentcount = 0;
	 private ImageView moretab;
	 private RelativeLayout postreward_layout;

	 private ImageView reward_image;
	 private RelativeLayout reward_layout;
	 private ImageView reward_text;
	 private LinearLayout dibu_layout;
	 private TextView yishanchu;
	 /**
	  * "1" shows every name on the page as anonymous; it comes from the intent or is set by
	  * parseFeedJson when the post's or origin post's anony value is 2.
	  */
	 private String ANONYMITYCHOSE = "0";
	 private String mFeedIds = "";
	 private String mFeedNextId = "";
	 private int mCustom = 0;
	 private int mCustomNext = 0;
	 private TextView postreward_text;
	 private int dashang = 0;
	 /**
	  * Random key returned by the post_randkey request; Dashang puts it at the end of the string
	  * it signs.
	  */
	 public String KEY = "";
	 /**
	  * 0 means a normal post view, anything else means a post still being sent. Being static it is
	  * shared by all instances, but onCreate rewrites it from the "detail" extra, so an instance
	  * opened without that extra resets it to 0.
	  */
	 private static int mTopDE = 0;

	 /**
	  * 切换面板
	  */
	 private RelativeLayout mSelectpic;
	 private RelativeLayout mPicSelectItem;
	 private TextView articledetails;
	 /**
	  * Lowercase hex alphabet used by getFormattedText to turn digest bytes into text.
	  */
	 private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
		 '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	 /**
	  * Last page object returned by loadMoreData; only its string form is used, to feed
	  * JsonComent.
	  */
	 JSONObject jsonObject = new JSONObject();
	 /**
	  * Server favorite state; the favorite button calls CancelFavoriteFeed when true and
	  * FavoriteFeed when false.
	  */
	 private boolean mHas_collected = false;
	 /**
	  * When true, finish returns result code 3 with the position; it changes only when the
	  * "collection" extra equals "1234".
	  */
	 private boolean mcollected = false;

	 private String mName = "";
	 /**
	  * "0" for an ordinary post; parseFeedJson sets "1" when the post carries an origin_feed, and
	  * the value is passed on to CommentPostActivity.
	  */
	 private String mPostNum = "0";
	 private LoadingDialog mLoadingDialog;

	 private FooterView mFooterItem;
	 private PullToRefreshListView mListview;
	 private ListView listView;

	 private DisplayImageOptions mOptions;
	 private DisplayImageOptions mOptionsForPics;
	 /**
	  * Full-size bitmaps decoded from local files for a post still being sent; finish recycles
	  * each one that was set.
	  */
	 private Bitmap bitmap1 = null;
	 private Bitmap bitmap2 = null;
	 private Bitmap bitmap3 = null;
	 private Bitmap bitmap4 = null;
	 private Bitmap bitmap5 = null;
	 private Bitmap bitmap6 = null;
	 private Bitmap bitmap7 = null;
	 private Bitmap bitmap8 = null;
	 private Bitmap bitmap9 = null;
	 /**
	  * Permission value from the post JSON; 100 or 111 turns on post and comment deletion for this
	  * reader.
	  */
	 private int mPermission = 0;

	 private View head_article;

	 /**
	  * head_article的视图在列表头里，列表布局前Activity找不到，从列表头里找
	  */
	 @Override
	 public View findViewById(int id) {
		 View v = super.findViewById(id);
		 // A match in the content view wins; the list header is searched only when the normal
		 // lookup returns null, so an id that exists in both places resolves to the content view.
		 return v == null && head_article != null ? head_article.findViewById(id) : v;
	 }

	 /**
	  * Builds the whole screen: reads the logged-in user id, sets up image options, finds views in
	  * the content and header, picks a layout by mShanchu, installs the adapter and then wires
	  * either the normal post view or the sending view depending on mTopDE.
	  */
	 private void init() {
		 // The stored user id becomes mUserNames, the value later compared with the post author
		 // and comment creators to decide ownership, colors and which buttons appear.
		 SharedPreferences userinfo = getApplicationContext().getSharedPreferences("userid",Context.MODE_PRIVATE);
		 String userid=userinfo.getString("userid", "");
		 mUserNames = userid;
		 mVersion = UtilsTool.getVersion(getApplicationContext());

		 // Options with a grey placeholder for loading, empty URI and failure; used for the
		 // origin-post thumbnails, which have no listener of their own.
		 mOptions = new DisplayImageOptions.Builder()
		 .showImageOnLoading(R.drawable.loadergray240).showImageForEmptyUri(R.drawable.loadergray240)
		 .showImageOnFail(R.drawable.loadergray240)
		 .resetViewBeforeLoading(false).cacheInMemory(true)
		 .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		 // Options without placeholders, used where an ImageLoadingListener sets the placeholder
		 // or enables the view itself.
		 mOptionsForPics = new DisplayImageOptions.Builder()
		 .cacheInMemory(true)
		 .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		 View arrowView = findViewById(R.id.arrowView);
		 // The back arrow returns result code 1 with position, deletion flag, tip, like and
		 // comment counts, the same payload as onBackPressed.
		 arrowView.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent = new Intent();
				 intent.putExtra("position", ptionString);
				 intent.putExtra("mTopicDe", mTopicDe);
				 intent.putExtra("dashang", dashang);
				 intent.putExtra("like", mlikecount);
				 intent.putExtra("comment", mcommentcount);
				 setResult(1, intent);
				 finish();
			 }
		 });
		 animationController = new AnimationController();
		 dibu_layout = (LinearLayout) findViewById(R.id.dibu_layout);



		 LayoutInflater inflater = getLayoutInflater();
		 // The header must be inflated before the lookups below, since most of those ids live in
		 // it and reach it only through the overridden findViewById.
		 head_article = inflater.inflate(
				 R.layout.head_article, null);
		 text_yishanchu = (TextView) findViewById(R.id.text_yishanchu);
		 artivlebody_layout = (LinearLayout) findViewById(R.id.artivlebody_layout);
		 mListview = (PullToRefreshListView) findViewById(R.id.list_comment);
		 listView = mListview.getRefreshableView();
		 // Pull gestures are turned off; further comment pages are loaded by the scroll listener
		 // below.
		 mListview.setMode(PullToRefreshBase.Mode.DISABLED);
		 article_text = inflater.inflate(
				 R.layout.article_footview, null);
		 // Passing false makes the post header a non-selectable list row.
		 listView.addHeaderView(head_article, null, false);

		 relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		 text_name = (TextView) findViewById(R.id.text_name);
		 customerpic = (ImageView) findViewById(R.id.customerpic);
		 imagedetails_one = (ImageView) findViewById(R.id.imagedetails_one);
		 imagedetails_two = (ImageView) findViewById(R.id.imagedetails_two);
		 imagedetails_three = (ImageView) findViewById(R.id.imagedetails_three);
		 imagedetails_fore = (ImageView) findViewById(R.id.imagedetails_fore);
		 imagedetails_five = (ImageView) findViewById(R.id.imagedetails_five);
		 imagedetails_six = (ImageView) findViewById(R.id.imagedetails_six);
		 imagedetails_seven = (ImageView) findViewById(R.id.imagedetails_seven);
		 imagedetails_eight = (ImageView) findViewById(R.id.imagedetails_eight);
		 imagedetails_nine = (ImageView) findViewById(R.id.imagedetails_nine);
		 // The nine image slots start disabled; displayClickableImage enables a slot only once its
		 // picture has loaded, so a blank slot never opens the image browser.
		 imagedetails_one.setEnabled(false);
		 imagedetails_two.setEnabled(false);
		 imagedetails_three.setEnabled(false);
		 imagedetails_fore.setEnabled(false);
		 imagedetails_five.setEnabled(false);
		 imagedetails_six.setEnabled(false);
		 imagedetails_seven.setEnabled(false);
		 imagedetails_eight.setEnabled(false);
		 imagedetails_nine.setEnabled(false);

		 postaddrs_layout = (LinearLayout) findViewById(R.id.postaddrs_layout);
		 postaddrs_text = (TextView) findViewById(R.id.postaddrs_text);
		 articledetails = (TextView) findViewById(R.id.articledetails);
		 posttime_text = (TextView) findViewById(R.id.posttime_text);
		 praise_text = (TextView) findViewById(R.id.praise_text);
		 postzan_image = (ImageView) findViewById(R.id.postzan_image);
		 postzan_text = (TextView) findViewById(R.id.postzan_text);
		 postreward_image = (ImageView) findViewById(R.id.postreward_image);
		 postreward_text = (TextView) findViewById(R.id.postreward_text);
		 textView_commet = (TextView) findViewById(R.id.textView_commet);
		 condelete_layout = (LinearLayout) findViewById(R.id.condelete_layout);
		 condelete_text = (TextView) findViewById(R.id.condelete_text);
		 confirm_text = (TextView) findViewById(R.id.confirm_text);
		 con_layout = (RelativeLayout) findViewById(R.id.con_layout);
		 reward_layout = (RelativeLayout) findViewById(R.id.reward_layout);
		 comment_layout = (RelativeLayout) findViewById(R.id.comment_layout);
		 praise_image = (ImageView) findViewById(R.id.praise_image);
		 refresh_bar1 = (ProgressBar) findViewById(R.id.refresh_bar1);
		 praise_layout = (RelativeLayout) findViewById(R.id.praise_layout);
		 moretab = (ImageView) findViewById(R.id.moretab);
		 postreward_layout = (RelativeLayout) findViewById(R.id.postreward_layout);
		 // 选择面板
		 mSelectpic = (RelativeLayout) findViewById(R.id.bkgSelect);
		 mPicSelectItem = (RelativeLayout) findViewById(R.id.picSelectItem);
		 // 按钮切换
		 one_layout = (RelativeLayout) findViewById(R.id.one_layout);
		 one_View = findViewById(R.id.one_View);
		 two_layout = (RelativeLayout) findViewById(R.id.two_layout);
		 three_layout = (RelativeLayout) findViewById(R.id.three_layout);
		 fore_layout = (RelativeLayout) findViewById(R.id.fore_layout);
		 image_shoucang = (ImageView) findViewById(R.id.image_shoucang);
		 refresh_shoucang = (ProgressBar) findViewById(R.id.refresh_shoucang);
		 image_delete = (ImageView) findViewById(R.id.image_delete);
		 refresh_delete = (ProgressBar) findViewById(R.id.refresh_delete);
		 image_copy = (ImageView) findViewById(R.id.image_copy);
		 refresh_copy = (ProgressBar) findViewById(R.id.refresh_copy);

		 sanjiao = (ImageView) findViewById(R.id.sanjiao);

		 /**
		  * 回复模型
		  */
		 huifu_layout = (LinearLayout) findViewById(R.id.huifu_layout);
		 huifu_name = (TextView) findViewById(R.id.huifu_name);
		 huifu_wenzhang = (TextView) findViewById(R.id.huifu_wenzhang);
		 yishanchu = (TextView) findViewById(R.id.yishanchu);
		 zhuanfa_layout = (LinearLayout) findViewById(R.id.zhuanfa_layout);
		 imagetwo_layout1 = (RelativeLayout) findViewById(R.id.imagetwo_layout1);
		 image_two1 = (SquareImageView) findViewById(R.id.image_two1);
		 imagetwo_layout2 = (RelativeLayout) findViewById(R.id.imagetwo_layout2);
		 image_two2 = (SquareImageView) findViewById(R.id.image_two2);
		 imagetwo_layout3 = (RelativeLayout) findViewById(R.id.imagetwo_layout3);
		 image_two3 = (SquareImageView) findViewById(R.id.image_two3);
		 text_imagetwo = (TextView) findViewById(R.id.text_imagetwo);
		 /**
		  * 收藏
		  */
		 text_shocuang = (TextView) findViewById(R.id.text_shocuang);
		 /**
		  * 微信分享
		  */
		 wxfxpyq_layout = (RelativeLayout) findViewById(R.id.wxfxpyq_layout);
		 wxzf_layout = (RelativeLayout) findViewById(R.id.wxzf_layout);


		 TextView text_delete = (TextView) findViewById(R.id.text_delete);
		 TextView text_copy = (TextView) findViewById(R.id.text_copy);
		 TextView text_quxiao = (TextView) findViewById(R.id.text_quxiao);

		 ImageView image_wxfxpyq = (ImageView) findViewById(R.id.image_wxfxpyq);
		 TextView text_wxfxpyq = (TextView) findViewById(R.id.text_wxfxpyq);
		 ImageView image_wxzf = (ImageView) findViewById(R.id.image_wxzf);
		 TextView text_wxzf = (TextView) findViewById(R.id.text_wxzf);
		 CommunityXMLColor.setMoreTabColor(text_wxzf,text_wxfxpyq,text_delete,text_shocuang,text_copy,text_quxiao,
				 image_wxzf,image_wxfxpyq,image_delete,image_shoucang,image_copy
		 );
		 // Drops any earlier loading footer before a new one is built, so the list never holds two
		 // of them.
		 if (mFooterItem != null)
			 mListview.getRefreshableView().removeFooterView(
					 mFooterItem.mFooterView);
		 mFooterItem = new FooterView();
		 mFooterItem.mFooterView.setVisibility(View.VISIBLE);

		 // "1" hides the post body and disables all actions; "2" hides the tip row and fetches the
		 // tip count; any other value shows the tip row and uses the passed tip count.
		 if(mShanchu.equals("1")){
			 text_yishanchu.setVisibility(View.VISIBLE);
			 artivlebody_layout.setVisibility(View.GONE);
			 praise_layout.setEnabled(false);
			 moretab.setEnabled(false);
			 reward_layout.setEnabled(false);
			 comment_layout.setEnabled(false);
		 }else if(mShanchu.equals("2")){
			 postreward_layout.setVisibility(View.GONE);

			 text_yishanchu.setVisibility(View.GONE);
			 moretab.setEnabled(true);
			 praise_layout.setEnabled(true);
			 reward_layout.setEnabled(true);
			 comment_layout.setEnabled(true);
			 artivlebody_layout.setVisibility(View.VISIBLE);
			 startDownloadList();
		 }else{
			 postreward_layout.setVisibility(View.VISIBLE);

			 // A tip count from the caller is trusted as is: an extra of 30 shows "30" with no
			 // request, while 0 starts startDownloadList to fetch the real number.
			 if(dashang == 0 ){
				 startDownloadList();
			 }else{
				 postreward_text.setText(dashang+"");
			 }
			 text_yishanchu.setVisibility(View.GONE);
			 moretab.setEnabled(true);
			 praise_layout.setEnabled(true);
			 reward_layout.setEnabled(true);
			 comment_layout.setEnabled(true);
			 artivlebody_layout.setVisibility(View.VISIBLE);
		 }
		 // The adapter must be set before any fetch callback calls notifyDataSetChanged on it.
		 mAdapter = new MyAdapter(mContext);
		 mListview.setAdapter(mAdapter);
		 // 0 is the normal view of a published post; the else branch handles a post still being
		 // sent.
		 if(mTopDE == 0){


			 mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				 @Override
				 public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 /* 刷新评论 */
					 mRefreshEnabled = true;
					 FetchFeedComments();
				 }
			 });
			 mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
				 @SuppressLint("NewApi")
				 @Override
				 public void onScrollStateChanged(AbsListView view, int scrollState) {
				 }

				 @Override
				 public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
					 // 滑到最后一项且未在加载时，若底部加载布局已显示则加载下一页
					 if (view.getLastVisiblePosition() == view.getCount() - 1
							 && mRefreshEnabled == true) {
						 // More than one footer means refreshLoadingVisibility has attached the
						 // loading footer, which it does only while Url names a next page.
						 if (listView.getFooterViewsCount() > 1) {
							 mRefreshEnabled = false;
							 loadMoreData();
						 }
					 }
				 }
			 });
			 
			 // Tapping the dimmed background closes the more-actions panel the same way as the
			 // cancel row.
			 mSelectpic.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 mSelectpic.setVisibility(View.GONE);
					 mPicSelectItem.setVisibility(View.GONE);
					 animationController.slideOut(mPicSelectItem, 100, 0);
				 }
			 });
			 fore_layout.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 mSelectpic.setVisibility(View.GONE);
					 mPicSelectItem.setVisibility(View.GONE);
					 animationController.slideOut(mPicSelectItem, 100, 0);

				 }
			 });
			 // Opens the more-actions panel (delete, favorite, copy, share) by sliding it in over
			 // a dimmed background.
			 moretab.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 animationController.slideIn(mPicSelectItem, 100, 0);
					 mSelectpic.setVisibility(View.VISIBLE);
					 mPicSelectItem.setVisibility(View.VISIBLE);
				 }
			 });
			 fore_layout.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 mSelectpic.setVisibility(View.GONE);
					 mPicSelectItem.setVisibility(View.GONE);
					 animationController.slideOut(mPicSelectItem, 100, 0);
				 }
			 });

			 // Tipping first swaps the bottom bar for a confirm/cancel bar; nothing is sent until
			 // confirm is tapped.
			 reward_layout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 dibu_layout.setVisibility(View.GONE);
					 animationController.slideIn(condelete_layout, 300, 0);
					 condelete_layout.setVisibility(View.VISIBLE);
				 }
			 });
			 // Confirm shows the progress layout and starts the DashangKey → Dashang chain; every
			 // exit of that chain hides the progress and restores the bottom bar.
			 confirm_text.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 animationController.slideOut(condelete_layout,  300, 0);
					 condelete_layout.setVisibility(View.GONE);
					 con_layout.setVisibility(View.VISIBLE);
					 DashangKey();
				 }
			 });
			 condelete_text.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 animationController.slideOut(condelete_layout,  300, 0);
					 condelete_layout.setVisibility(View.GONE);
					 dibu_layout.setVisibility(View.VISIBLE);
				 }
			 });

			 // Cached files are named after the feed id (post JSON) and the feed id plus "coment"
			 // (comment JSON), both written by saveText after a successful fetch.
			 final String datacoment = getLocalJsonFromDir();
			 String data = getLocalJsonFromDirfrist();
			 // With no cache and a visible post, the blocking dialog is shown until both fetches
			 // report back; a deleted post skips the dialog.
			 if(TextUtils.isEmpty(datacoment) && TextUtils.isEmpty(data) && !mShanchu.equals("1")){
				 mLoadingDialog.show(true, true);
				 FetchFeedComments();
				 FetchFeedWithId();
			 }else{
				 // Cached data is rendered first so the page fills at once; the fetches that
				 // follow replace it, because FetchFeedComments clears mComments and
				 // FetchFeedWithId clears mImageurlList before re-parsing.
				 JsonComent(getLocalJsonFromDir());
				 parseFeedJson(getLocalJsonFromDirfrist());
				 FetchFeedComments();
				 FetchFeedWithId();
			 }
			 // Only the normal view installs the delete, favorite, copy and like handlers; the
			 // sending view sets its own praise handler instead.
			 initActionListeners();


			 /**
			  * 回复文章
			  */
			 huifu_layout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Intent it = new Intent(ArticleDetailsActivity.this,ArticleDetailsActivity.class);
					 it.putExtra("feedid", mFeedNextId);
					 it.putExtra("custom", mCustomNext);
					 it.putExtra("dashang_scores",0);
					 it.putExtra("mShanchu",mShanchu );
					 startActivity(it);
				 }
			 });
			 // Opens the comment editor for a result with request code REQUSET_OK;
			 // onActivityResult then inserts the returned comment.
			 comment_layout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Intent it = new Intent(ArticleDetailsActivity.this,
							 CommentPostActivity.class);
					 it.putExtra("feedid", mFeedId);
					 it.putExtra("mContent", mContentString);
					 it.putExtra("mName", mName);
					 it.putExtra("mPostNum", mPostNum);
					 it.putExtra("ANONYMITYCHOSE", ANONYMITYCHOSE);
					 // The "louzhu" extra is set only when the reader wrote the post: 1 when the
					 // post is shown as anonymous, otherwise 0.
					 if(mUserNames.equals(mUserPhone)){
						 if(mName.equals("匿名用户")){
							 it.putExtra("louzhu",  1);
						 }else{
							 it.putExtra("louzhu",  0);
						 }
					 }
					 startActivityForResult(it, REQUSET_OK);
				 }
			 });
			 wxfxpyq_layout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 mSelectpic.setVisibility(View.GONE);
					 mPicSelectItem.setVisibility(View.GONE);
					 animationController.slideOut(mPicSelectItem, 100, 0);
					 shareAction();
				 }
			 });
			 wxzf_layout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 mSelectpic.setVisibility(View.GONE);
					 mPicSelectItem.setVisibility(View.GONE);
					 animationController.slideOut(mPicSelectItem, 100, 0);
					 shareAction2();
				 }
			 });
		 }else{// 文章发送页

			 // The post is not on the server yet, so the author link uses the reader's own id and
			 // the name and avatar held in TopicActivity's static fields.
			 relativeLayout1.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // 用户
					 Intent it = new Intent(ArticleDetailsActivity.this,PersonalActivity.class);
					 it.putExtra("userId", mUserNames);
					 it.putExtra("nickname", TopicActivity.mNackName);
					 it.putExtra("province", "");
					 it.putExtra("avatar",TopicActivity.mAvatar);
					 startActivity(it);
				 }
			 });
			 artivlebody_layout.setVisibility(View.VISIBLE);
			 text_yishanchu.setVisibility(View.GONE);
			 reward_layout.setVisibility(View.GONE);
			 praise_layout.setEnabled(true);
			 // While sending, like and comment taps only show a "being sent" toast.
			 praise_layout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Toast.makeText(getApplicationContext(), "文章正在发送中", Toast.LENGTH_SHORT).show();
				 }
			 });
			 moretab.setVisibility(View.GONE);
			 reward_layout.setEnabled(false);
			 comment_layout.setEnabled(true);
			 // The footer stands in for the comment list, which stays empty for a post being sent.
			 listView.addFooterView(article_text, null, false);
			 comment_layout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Toast.makeText(getApplicationContext(), "文章正在发送中", Toast.LENGTH_SHORT).show();
				 }
			 });
			 mJIASHUJU();
		 }




	 }
	 /**
	  * Renders a post still being sent from TopicActivity.mDetailsList at the index in
	  * ptionString; a non-numeric position throws NumberFormatException here. Images are local
	  * file paths rather than URLs, and each of the nine slots is shown only when its path is
	  * non-empty and the file exists.
	  */
	 private void mJIASHUJU() {
		 int position = Integer.parseInt(ptionString);
		 TopicActivity.mDetailsList.get(position);

		 customerpic.setVisibility(View.VISIBLE);
		 // The view tag holds the last URI loaded into it; the placeholder is set only when the
		 // tag differs from the new URI, so reloading the same avatar does not flash.
		 ImageLoader.getInstance().displayImage(TopicActivity.mAvatar, customerpic, mOptionsForPics,new ImageLoadingListener(){
			 @Override
			 public void onLoadingStarted(String imageUri, View view) {
				 String url = (String) view.getTag();
				 if (TextUtils.isEmpty(url) || !url.equals(imageUri)) {
					 ((ImageView) view).setImageResource(R.drawable.loaderpic);
				 }
			 }
			 @Override
			 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				 ((ImageView) view).setImageResource(R.drawable.loaderpic);
			 }

			 @Override
			 public void onLoadingComplete(String imageUri, View view,
										   Bitmap loadedImage) {
				 view.setTag(imageUri);
			 }

			 @Override
			 public void onLoadingCancelled(String imageUri, View view) {
			 }
		 });
		 text_name.setVisibility(View.VISIBLE);
		 text_name.setText(TopicActivity.mNackName);
		 articledetails.setVisibility(View.VISIBLE);
		 articledetails.setText(TopicActivity.mDetailsList.get(position).feedText);
		 posttime_text.setVisibility(View.VISIBLE);
		 // No server time exists yet, so the fixed text "just now" is shown.
		 posttime_text.setText("刚刚");
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).province)){
			 postaddrs_layout.setVisibility(View.VISIBLE);
			 postaddrs_text.setText(TopicActivity.mDetailsList.get(position).province);
		 }else{
			 postaddrs_layout.setVisibility(View.GONE);
		 }
		 /**
		  * 缩略图
		  */
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url1)){
			 // Each slot decodes the file at full size; if that runs out of memory,
			 // UtilsTool.getimage is called with 720f instead and its bitmap is kept in bitmap1
			 // for finish to recycle. The eight slots below repeat this with their own path and
			 // bitmap field.
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url1);
			 if(file.exists()){
				 imagedetails_one.setVisibility(View.VISIBLE);
				 try {
					 bitmap1 = BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url1);
					 imagedetails_one.setImageBitmap(bitmap1);
				 } catch(OutOfMemoryError oom) {
					 bitmap1 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url1, 720f);
					 imagedetails_one.setImageBitmap(bitmap1);
				 }
			 }else{
				 imagedetails_one.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_one.setVisibility(View.GONE);
		 }
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url2)){
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url2);
			 if(file.exists()){
				 imagedetails_two.setVisibility(View.VISIBLE);
				 try {
					 bitmap2 =  BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url2);
					 imagedetails_two.setImageBitmap(bitmap2);
				 } catch(OutOfMemoryError oom) {
					 bitmap2 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url2, 720f);
					 imagedetails_two.setImageBitmap(bitmap2);
				 }
			 }else{
				 imagedetails_two.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_two.setVisibility(View.GONE);
		 }
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url3)){
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url3);
			 if(file.exists()){
				 imagedetails_three.setVisibility(View.VISIBLE);
				 try {
					 bitmap3 = BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url3);
					 imagedetails_three.setImageBitmap(bitmap3);
				 } catch(OutOfMemoryError oom) {
					 bitmap3 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url3, 720f);
					 imagedetails_three.setImageBitmap(bitmap3);
				 }
			 }else{
				 imagedetails_three.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_three.setVisibility(View.GONE);
		 }
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url4)){
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url4);
			 if(file.exists()){
				 imagedetails_fore.setVisibility(View.VISIBLE);
				 try {
					 bitmap4 = BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url4);
					 imagedetails_fore.setImageBitmap(bitmap4);
				 } catch(OutOfMemoryError oom) {
					 bitmap4 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url4, 720f);
					 imagedetails_fore.setImageBitmap(bitmap4);
				 }
			 }else{
				 imagedetails_fore.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_fore.setVisibility(View.GONE);
		 }
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url5)){
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url5);
			 if(file.exists()){
				 imagedetails_five.setVisibility(View.VISIBLE);
				 try {
					 bitmap5 = BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url5);
					 imagedetails_five.setImageBitmap(bitmap5);
				 } catch(OutOfMemoryError oom) {
					 bitmap5 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url5, 720f);
					 imagedetails_five.setImageBitmap(bitmap5);
				 }
			 }else{
				 imagedetails_five.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_five.setVisibility(View.GONE);
		 }
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url6)){
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url6);
			 if(file.exists()){
				 imagedetails_six.setVisibility(View.VISIBLE);
				 try {
					 bitmap6 = BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url6);
					 imagedetails_six.setImageBitmap(bitmap6);
				 } catch(OutOfMemoryError oom) {
					 bitmap6 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url6, 720f);
					 imagedetails_six.setImageBitmap(bitmap6);
				 }
			 }else{
				 imagedetails_six.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_six.setVisibility(View.GONE);
		 }
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url7)){
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url7);
			 if(file.exists()){
				 imagedetails_seven.setVisibility(View.VISIBLE);
				 try {
					 bitmap7 = BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url7);
					 imagedetails_seven.setImageBitmap(bitmap7);
				 } catch(OutOfMemoryError oom) {
					 bitmap7 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url7, 720f);
					 imagedetails_seven.setImageBitmap(bitmap7);
				 }
			 }else{
				 imagedetails_seven.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_seven.setVisibility(View.GONE);
		 }
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url8)){
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url8);
			 if(file.exists()){
				 imagedetails_eight.setVisibility(View.VISIBLE);
				 try {
					 bitmap8 = BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url8);
					 imagedetails_eight.setImageBitmap(bitmap8);
				 } catch(OutOfMemoryError oom) {
					 bitmap8 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url8, 720f);
					 imagedetails_eight.setImageBitmap(bitmap8);
				 }
			 }else{
				 imagedetails_eight.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_eight.setVisibility(View.GONE);
		 }
		 if(!TextUtils.isEmpty(TopicActivity.mDetailsList.get(position).image_url9)){
			 File file = new File(TopicActivity.mDetailsList.get(position).image_url9);
			 if(file.exists()){
				 imagedetails_nine.setVisibility(View.VISIBLE);
				 try {
					 bitmap9 = BitmapFactory.decodeFile(TopicActivity.mDetailsList.get(position).image_url9);
					 imagedetails_nine.setImageBitmap(bitmap9);
				 } catch(OutOfMemoryError oom) {
					 bitmap9 = UtilsTool.getimage(TopicActivity.mDetailsList.get(position).image_url9, 720f);
					 imagedetails_nine.setImageBitmap(bitmap9);
				 }
			 }else{
				 imagedetails_nine.setVisibility(View.GONE);
			 }
		 }else {
			 imagedetails_nine.setVisibility(View.GONE);
		 }
	 }

	 /**
	  * Shares the post to the WEIXIN_CIRCLE platform. The image is the first post picture, or the
	  * logowx drawable when the list is empty or its first URL is blank; the title carries the
	  * topic name when parseFeedJson found one. Text and target link are empty until parseFeedJson
	  * has read content and share_link.
	  */
	 private void shareAction() {
		 UMImage image;
		 if(mImageurlList.size() == 0){
			 image = new UMImage(getApplicationContext(), R.drawable.logowx);
		 }else if(TextUtils.isEmpty(mImageurlList.get(0))){
			 image = new UMImage(getApplicationContext(), R.drawable.logowx);
		 }else{
			 image = new UMImage(getApplicationContext(), mImageurlList.get(0));
		 }
		 String title;
		 if(TextUtils.isEmpty(mTopicName)){
			 title = "示例社区文章分享";
		 }else{
			 title = "示例社区：" + mTopicName;
		 }
		 new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				 .setCallback(umShareListener)
				 .withTitle(title)
				 .withText(wxTitleString)
				 .withMedia(image)
				 .withTargetUrl(wxUrlString)
				 .share();
	 }

	 /**
	  * Same payload as shareAction, sent to the WEIXIN platform instead of WEIXIN_CIRCLE.
	  */
	 private void shareAction2() {
		 UMImage image;
		 if(mImageurlList.size() == 0){
			 image = new UMImage(getApplicationContext(), R.drawable.logowx);
		 }else if(TextUtils.isEmpty(mImageurlList.get(0))){
			 image = new UMImage(getApplicationContext(), R.drawable.logowx);
		 }else{
			 image = new UMImage(getApplicationContext(), mImageurlList.get(0));
		 }
		 String title;
		 if(TextUtils.isEmpty(mTopicName)){
			 title = "示例社区文章分享";
		 }else{
			 title = "示例社区：" + mTopicName;
		 }
		 new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
				 .setCallback(umShareListener)
				 .withTitle(title)
				 .withText(wxTitleString)
				 .withMedia(image)
				 .withTargetUrl(wxUrlString)
				 .share();
	 }
	 /**
	  * The share outcome is ignored; result, error and cancel all leave the screen unchanged.
	  */
	 private UMShareListener umShareListener = new UMShareListener() {
		 @Override
		 public void onResult(SHARE_MEDIA platform) {
		 }

		 @Override
		 public void onError(SHARE_MEDIA platform, Throwable t) {
		 }

		 @Override
		 public void onCancel(SHARE_MEDIA platform) {
		 }

	 };

	 private HttpHandler reward_HttpHandler;
	 /**
	  * Fetches the post's tip total through Http.doApiDownloading with the author's custom id,
	  * version and feed id. dashang_scores is read as a string and re-parsed as an array, which
	  * works whether the server sends a real array or its text; the first element becomes the
	  * count, so {"dashang_scores":[40]} shows "40". A parse error leaves the old count.
	  */
	 private void startDownloadList() {
		 String date = "http://api.community.example/wap/w.php?action=dashangshu&member_phone=" + mUserPhone
				 + "&version=" + mVersion+"&feeds="+mFeedIds;
		 String fileName = "praise_artivl.json";
		 reward_HttpHandler = Http.doApiDownloading(date,fileName, this,
				 new RequestCallBack<String>() {
					 @Override
					 public void onSuccess(ResponseInfo<String> response) {
						 String text = response.result;
						 try {
							 JSONObject json = new JSONObject(text);
							 if (json.has("dashang_scores")) {
								 String dashang_scores=json.getString("dashang_scores");
								 JSONArray scoreArray = new JSONArray(dashang_scores);
								 dashang = scoreArray.getInt(0);
								 postreward_layout.setVisibility(View.VISIBLE);
								 postreward_text.setText(dashang+"");
							 }
						 } catch (Exception e) {

						 }
					 }
					 @Override
					 public void onFailure(HttpException error, String msg) {
						// The handler is kept in a field so both this failure path and finish can
						// cancel it.
						cancelHandler(reward_HttpHandler);
					 }
				 });
	 }
	 /* MyAdapter 加载更多 */
	 private MyAdapter mAdapter;
	 /**
	  * Gate for paging: the scroll listener loads a page only while it is true, and loadMoreData
	  * sets it back after a page arrives.
	  */
	 private boolean mRefreshEnabled = true;
	 private boolean mIsListViewIdle = true;

	 /**
	  * Requests the page at Url and appends it to mComments through JsonComent, which adds without
	  * clearing. On success Url moves to the following page and the footer is updated; on an error
	  * code paging is re-enabled only if Url is still non-empty.
	  */
	 private void loadMoreData() {
		 CommunitySDK communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.fetchNextPageData(Url,
				 FeedsResponse.class, new Listeners.FetchListener<FeedsResponse>() {
					 @Override
					 public void onStart() {
					 }

					 @Override
					 public void onComplete(FeedsResponse response) {
						 if (response.errCode == 0) {
							 Url = response.nextPageUrl;
							 refreshLoadingVisibility();
							 jsonObject = response.mJsonObject;
							 JsonComent(jsonObject+"");
							 mAdapter
									 .notifyDataSetChanged();

							 mRefreshEnabled = true;
						 }else if (!TextUtils.isEmpty(Url))
							 mRefreshEnabled = true;
					 }
				 });


	 }

	 /**
	  * An empty Url removes the loading footer. Otherwise it is added only when exactly one footer
	  * is attached, so repeated calls do not stack a second copy.
	  */
	 private void refreshLoadingVisibility() {
		 if (TextUtils.isEmpty(Url)) {
			 listView.removeFooterView(mFooterItem.mFooterView);
		 } else {
			 if (listView.getFooterViewsCount() == 1)
				 listView.addFooterView(mFooterItem.mFooterView);
		 }
	 }

	 private AnimationController animationController;
	 private RelativeLayout toolsBottom;
	 private LinearLayout artivlebody_layout;

	 /**
	  * 0 serves as the request code for every CommentPostActivity launch and also as the result
	  * code for a plain new comment.
	  */
	 public static int REQUSET_OK = 0;
	 /**
	  * Result code for a comment that also produced a forward; onActivityResult passes the forward
	  * JSON up to the caller.
	  */
	 public static int REQUSET_ZF = 1234;
	 /**
	  * Sent as an extra when replying to an existing comment.
	  */
	 public static int REQUSET_HF = 123;
	 /**
	  * Both branches insert the returned comment at the front, add one to the count (5 becomes "评论
	  * ( 6 )"), jump the list to position 2 and refetch comments and post so the locally built row
	  * is replaced by server data.
	  */
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (resultCode == REQUSET_OK && requestCode == REQUSET_OK) {
			 String mjson =  data.getStringExtra("mJson");
			 JsonComentnew(mjson);
			 mAdapter.notifyDataSetChanged();
			 mcommentcount = mcommentcount+1;
			 listView.setSelection(2);
			 textView_commet.setText("评论 ( " + mcommentcount+ " )");
			 FetchFeedComments();
			 FetchFeedWithId();
		 }
		 // A forward result is handed back to the caller as "mJson2" with TopicActivity.REQUSET_ZF
		 // and this screen closes.
		 if (resultCode == REQUSET_ZF && requestCode == REQUSET_OK) {
			 String mjson =  data.getStringExtra("mJson");
			 String mjson2 =  data.getStringExtra("mJson2");

			 JsonComentnew(mjson);
			 mAdapter.notifyDataSetChanged();
			 mcommentcount = mcommentcount+1;
			 listView.setSelection(2);
			 textView_commet.setText("评论 ( " + mcommentcount+ " )");
			 FetchFeedComments();
			 FetchFeedWithId();

			 Intent intent = new Intent();
			 intent.putExtra("mJson2", mjson2);
			 setResult(TopicActivity.REQUSET_ZF, intent);
			 finish();
		 }
	 }
	 /**
	  * Builds one mComment from the JSON of a comment just posted and puts it first in the list.
	  * Its create_time is fixed to "just now" and its id is not read, so it stays empty until
	  * FetchFeedComments replaces the list. A missing "custom" or "content" key throws, and the
	  * comment is then not added.
	  */
	 private void JsonComentnew(String vString) {
		 try {
			 JSONObject json = new JSONObject(vString);
			 mComment mcomment = new mComment();
			 if (json.has("creator")) {
				 String creator=json.getString("creator");
				 JSONObject jsonCreat = new JSONObject(creator);

				 mcomment.userid=jsonCreat.getString("id");
				 mcomment.name=jsonCreat.getString("name");
				 mcomment.louzhu=jsonCreat.getString("custom");

				 // The avatar URL is the "240" entry of icon_url; unparseable icon JSON leaves an
				 // empty URL, which the adapter renders with the placeholder.
				 if (jsonCreat.has("icon_url")) {
					 String url=jsonCreat.getString("icon_url");
					 try {
						 JSONObject  urlJson = new JSONObject(url);
						 if(urlJson.has("240")){
							 mcomment.iconurl=urlJson.getString("240");

							 UtilsTool.DoImageloaderCache(mcomment.iconurl);
						 }
					 } catch (Exception e) {
						 mcomment.iconurl="";
					 }
				 }


			 }
			 String custom = json.getString("custom");
			 try {
				 mcomment.commentcustom= new JSONObject(custom).getInt("anony");
			 } catch (Exception e) {
				 mcomment.commentcustom = 0;
			 }
			 mcomment.content=json.getString("content");
			 mcomment.create_time="刚刚";
			 mComments.add(0, mcomment);

		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 /**
	  * Writes content as UTF-8 to fileDirPath/fileName, creating the directory if needed and
	  * replacing any previous file. Failures are only printed, so a failed write just means no
	  * cache on the next visit.
	  */
	 public void saveText(String content,String fileDirPath,String fileName) {
		 String filePath = fileDirPath + "/" + fileName;
		 Environment.getExternalStorageState().equals(
				 Environment.MEDIA_MOUNTED);
		 File file = new File(fileDirPath);
		 if (!file.exists()) {
			 file.mkdirs();
		 }
		 FileOutputStream outputStream = null;
		 try {
			 outputStream = new FileOutputStream(new File(filePath));
			 outputStream.write((new String(content)
					 .getBytes("UTF-8")));
		 } catch (FileNotFoundException e) {
			 e.printStackTrace();
		 } catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		 } catch (IOException e) {
			 e.printStackTrace();
		 } finally {
			 if (outputStream != null) {
				 try {
					 outputStream.flush();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
				 try {
					 outputStream.close();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
		 }
	 }


	 /**
	  * Reads the cached post JSON through openFileInput, which looks in the same private files
	  * directory FetchFeedWithId writes to; any failure, such as a first visit with no file,
	  * returns "".
	  */
	 public String getLocalJsonFromDirfrist() {
		 String json = "";
		 try {
			 FileInputStream ins = getApplicationContext().openFileInput(mFeedIds);
			 String result = SimpleHttpClient.convertStreamToString(ins);
			 json = result;
		 } catch (Exception e) {

		 }
		 return json;
	 }


	 /**
	  * Same as getLocalJsonFromDirfrist, for the cached comment page stored under the feed id plus
	  * "coment".
	  */
	 public String getLocalJsonFromDir() {
		 String json = "";
		 try {
			 FileInputStream ins = getApplicationContext().openFileInput(mFeedIds+"coment");
			 String result = SimpleHttpClient.convertStreamToString(ins);
			 json = result;
		 } catch (Exception e) {
		 }
		 return json;
	 }

	 /**
	  * Draws one row per mComments entry; rows are recycled by the list, so every bind resets
	  * colors, labels, visibility and click handlers rather than relying on previous values.
	  */
	 public class MyAdapter extends BaseAdapter {
		 private LayoutInflater mInflater;

		 public MyAdapter(Context context) {
			 mInflater = LayoutInflater.from(context);
		 }

		 @Override
		 public int getCount() {
			 return mComments.size();
		 }

		 @Override
		 public Object getItem(int position) {
			 return null;
		 }

		 @Override
		 public long getItemId(int position) {
			 return 0;
		 }

		 @Override
		 public View getView(final int position, View convertView, ViewGroup parent) {
			 // Positions past the list end get a plain loading row with a null tag; when such a
			 // row is recycled the null tag forces a fresh item view instead of a failed
			 // ViewHolder cast.
			 if (position < mComments.size()) {
				 if (convertView == null) {
					 convertView = buildAnItemView();
				 } else if (convertView.getTag() == null){
					 convertView = buildAnItemView();
				 }
				 final ViewHolder mHolder = (ViewHolder) convertView.getTag();
				 /**
				  * 自己的评论
				  */
				 if(mUserNames.equals(mComments.get(position).louzhu)){
					 mHolder.textNM.setTextColor(CommunityXMLColor.mArtivleMyTvColor);
					 mHolder.credit_text.setText("删除");
					 mHolder.audit_layout.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 // The dialog is given the comment id and row position so a confirmed
							 // delete can remove that exact entry from mComments.
							 showErrorCancelDialog("确定删除吗？", mComments.get(position).id, position,false);
						 }
					 });
					 mHolder.audit_layout1.setVisibility(View.GONE);
				 }else{
					 if(mDelete){
						 mHolder.audit_layout1.setVisibility(View.VISIBLE);
						 mHolder.credit_text1.setText("删除");
						 mHolder.audit_layout1.setOnClickListener(new View.OnClickListener() {
							 @Override
							 public void onClick(View v) {
								 showErrorCancelDialog("确定删除吗？", mComments.get(position).id, position,false);
							 }
						 });
					 }else{
						 mHolder.audit_layout1.setVisibility(View.GONE);
					 }
					 mHolder.textNM.setTextColor(Color.parseColor("#000000"));
					 mHolder.credit_text.setText("回复");
					 mHolder.audit_layout.setOnClickListener(new View.OnClickListener() {
						 @Override
						 public void onClick(View v) {
							 Intent it = new Intent(ArticleDetailsActivity.this,
									 CommentPostActivity.class);
							 it.putExtra("feedid", mFeedId);
							 it.putExtra("ANONYMITYCHOSE", ANONYMITYCHOSE);
							 if(mUserNames.equals(mUserPhone)){
								 if(mName.equals("匿名用户")){
									 it.putExtra("louzhu",  1);
								 }else{
									 it.putExtra("louzhu",  0);
								 }
							 }
							 it.putExtra("commentid",  mComments.get(position).id);
							 it.putExtra("userid",  mComments.get(position).userid);
							 // The reply target's name is masked when the comment's anony is 1 or
							 // 2 or the whole page is anonymous.
							 if(mComments.get(position).commentcustom == 1 || mComments.get(position).commentcustom == 2 || ANONYMITYCHOSE.equals("1")){
								 it.putExtra("mName", "匿名用户");
							 }else{
								 it.putExtra("mName", mComments.get(position).name);
							 }

							 it.putExtra("mNames", mName);
							 it.putExtra("mContent", mComments.get(position).content);
							 it.putExtra("mContent2", mContentString);
							 it.putExtra("mPostNum", mPostNum);
							 it.putExtra("commentcustom", mComments.get(position).commentcustom);
							 it.putExtra("REQUSET_HF", REQUSET_HF);
							 // Replies use the same request code as new comments, so the returned
							 // comment goes through the same insert-and-refetch path in
							 // onActivityResult.
							 startActivityForResult(it, REQUSET_OK);
						 }
					 });
				 }
				 mHolder.imageTx.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 // Tapping the avatar of an anonymous comment does nothing; otherwise it
						 // opens the creator's profile using the creator's custom id as userId.
						 if(mComments.get(position).commentcustom == 1 ||mComments.get(position).commentcustom == 2 || ANONYMITYCHOSE.equals("1")){
						 }else{
							 //用户
							 Intent it = new Intent(ArticleDetailsActivity.this,PersonalActivity.class);
							 it.putExtra("userId", mComments.get(position).louzhu);
							 it.putExtra("nickname", mComments.get(position).name);
							 it.putExtra("province", "");
							 it.putExtra("avatar",mComments.get(position).iconurl);
							 startActivity(it);
						 }
					 }
				 });

				 if(mComments.get(position).commentcustom == 1 ||mComments.get(position).commentcustom == 2 ||  ANONYMITYCHOSE.equals("1")){
					 mHolder.textNM.setText("匿名用户");
					 mHolder.imageTx.setImageResource(R.drawable.loaderpic);
					 mHolder.louzhupic.setVisibility(View.GONE);
				 }else{
					 // The author badge appears on comments whose creator custom id equals the
					 // post author's.
					 if(mUserPhone.equals(mComments.get(position).louzhu)){
						 mHolder.louzhupic.setVisibility(View.VISIBLE);
					 }else{
						 mHolder.louzhupic.setVisibility(View.GONE);
					 }
					 mHolder.textNM.setText(mComments.get(position).name);
					 if(TextUtils.isEmpty(mComments.get(position).iconurl)){
						 mHolder.imageTx.setImageResource(R.drawable.loaderpic);
					 }else{
						 ImageLoader.getInstance().displayImage(mComments.get(position).iconurl, mHolder.imageTx, mOptionsForPics,new ImageLoadingListener(){
							 @Override
							 public void onLoadingStarted(String imageUri, View view) {
								 String url = (String) view.getTag();
								 if (TextUtils.isEmpty(url) || !url.equals(imageUri)) {
									 ((ImageView) view).setImageResource(R.drawable.loaderpic);
								 }
							 }

							 @Override
							 public void onLoadingFailed(String imageUri, View view,
														 FailReason failReason) {
								 ((ImageView) view).setImageResource(R.drawable.loaderpic);
							 }

							 @Override
							 public void onLoadingComplete(String imageUri, View view,
														   Bitmap loadedImage) {
								 view.setTag(imageUri);
							 }

							 @Override
							 public void onLoadingCancelled(String imageUri, View view) {
							 }
						 });

					 }
				 }
				 mHolder.textTIME.setText(mComments.get(position).create_time);
				 mHolder.comment_details.setText(mComments.get(position).content);

			 } else {
				 LayoutInflater mInflater = LayoutInflater
						 .from(getApplicationContext());
				 convertView = mInflater.inflate(R.layout.loading_item, null);
				 convertView.setTag(null);
			 }
			 return convertView;
		 }

		 /**
		  * Inflates a comment row and stores its ViewHolder as the tag; getView depends on that
		  * non-null tag to reuse the row.
		  */
		 private View buildAnItemView() {
			 ViewHolder mHolder = new ViewHolder();
			 LayoutInflater mInflater = LayoutInflater.from(getApplicationContext());

			 View convertView = mInflater.inflate(R.layout.articlelist_item, null);
			 mHolder.article_layout = (RelativeLayout) convertView
					 .findViewById(R.id.article_layout);
			 mHolder.louzhupic = (ImageView) convertView
					 .findViewById(R.id.louzhupic);
			 mHolder.imageTx = (ImageView) convertView.findViewById(R.id.ticketpic);

			 mHolder.textNM = (TextView) convertView.findViewById(R.id.ticketleixing);
			 mHolder.textTIME = (TextView) convertView.findViewById(R.id.changshang);
			 mHolder.line_two = convertView.findViewById(R.id.line_two);
			 mHolder.comment_details = (TextView) convertView
					 .findViewById(R.id.comment_details);
			 mHolder.audit_layout = (LinearLayout) convertView
					 .findViewById(R.id.audit_layout);
			 mHolder.credit_text = (TextView) convertView.findViewById(R.id.credit_text);
			 mHolder.audit_layout1 = (LinearLayout) convertView
					 .findViewById(R.id.audit_layout1);
			 mHolder.credit_text1 = (TextView) convertView.findViewById(R.id.credit_text1);
			 convertView.setTag(mHolder);
			 return convertView;
		 }
	 }
	 /**
	  * Cached child views of one comment row, so binding avoids repeated lookups.
	  */
	 private static class ViewHolder {
		 RelativeLayout article_layout;
		 ImageView louzhupic;
		 ImageView imageTx;
		 TextView textNM;
		 TextView textTIME;
		 View line_two;
		 TextView comment_details;
		 LinearLayout audit_layout;
		 LinearLayout audit_layout1;
		 TextView credit_text;
		 TextView credit_text1;
	 }



	 /**
	  * First step of tipping: posts the reader's id and app version to get a one-time key. On a
	  * parseable reply KEY is stored and Dashang runs; a JSON error or network failure hides the
	  * progress layout and brings back the bottom bar without tipping.
	  */
	 public void DashangKey() {
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("member_phone", mUserNames);
		 params.addBodyParameter("version", mVersion);
		 Http.doPost("http://api.community.example/wap/w.php?action=post_randkey",params,this,new RequestCallBack<String>() {
					 @Override
					 public void onStart() {
					 }

					 @Override
					 public void onLoading(long total, long current, boolean isUploading) {
					 }

					 @Override
					 public void onSuccess(ResponseInfo<String> responseInfo) {
						 String text = responseInfo.result;
						 JSONObject jsonObject;
						 try {
							 jsonObject = new JSONObject(text);
							 KEY = jsonObject.getString("key");
						 } catch (JSONException e) {
							 e.printStackTrace();
							 con_layout.setVisibility(View.GONE);
							 dibu_layout.setVisibility(View.VISIBLE);
							 return;
						 }
						 Dashang();
					 }
					 @Override
					 public void onFailure(HttpException error, String msg) {
						 Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						 con_layout.setVisibility(View.GONE);
						 dibu_layout.setVisibility(View.VISIBLE);
					 }
				 });
	 }

	 /**
	  * Second step of tipping. The signed source joins reader id, version, post id, author id and
	  * KEY in a fixed order, and only its derived value from getKey is sent as "key". Any HTTP
	  * success counts as a tip: the body is not read and the shown total rises by 10, e.g. 30
	  * becomes 40.
	  */
	 public void Dashang() {
		 String signSource = "member_phone=" + mUserNames
				 + "&version=" + mVersion + "&feed_id=" + mFeedId + "&target_member_phone="
				 + mUserPhone + "&key=" + KEY;
		 RequestParams params = new RequestParams();
		 params.addBodyParameter("member_phone", mUserNames);
		 params.addBodyParameter("version", mVersion);
		 params.addBodyParameter("feed_id", mFeedId);
		 params.addBodyParameter("target_member_phone",mUserPhone);
		 params.addBodyParameter("key",getKey(signSource));
		 String url = "http://api.community.example/wap/w.php?action=dashang";
		 Http.doPost(url, params,this,new RequestCallBack<String>() {
					 @Override
					 public void onStart() {
					 }

					 @Override
					 public void onLoading(long total, long current, boolean isUploading) {
					 }

					 @Override
					 public void onSuccess(ResponseInfo<String> responseInfo) {
						 Toast.makeText(getApplicationContext(), "成功打赏", Toast.LENGTH_SHORT).show();
						 dashang+=10;
						 postreward_text.setText(dashang+"");
						 con_layout.setVisibility(View.GONE);
						 dibu_layout.setVisibility(View.VISIBLE);

					 }
					 @Override
					 public void onFailure(HttpException error, String msg) {
						 Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
						 con_layout.setVisibility(View.GONE);
						 dibu_layout.setVisibility(View.VISIBLE);
					 }
				 });

	 }
	 /**
	  * Derives the request signature: hash the source to 32 hex chars, take 16 of them at the
	  * listed 1-based positions (15 means charAt(14)), hash that twice, keep chars 6 to 31 (26
	  * chars) and prefix 6 random hex chars, giving 32 chars in total. The random prefix makes the
	  * value differ on each call for the same input.
	  */
	 public String getKey(String url){
		 String mdurl= MD5(url);
		 String resturl = "";
		 int[] positions = {15, 6, 27, 31, 3, 17, 25, 14, 8, 19, 22, 28, 32, 11, 13, 7};
		 for (int i = 0; i < positions.length; i++) {
			 resturl = resturl + mdurl.charAt(positions[i] - 1);
		 }
		 resturl = MD5(resturl);
		 resturl = MD5(resturl);
		 resturl = resturl.substring(6, 32);
		 resturl = create_str() + resturl;
		 return resturl;
	 }

	 /**
	  * Makes six characters drawn from the 16-character alphabet. With max 15 and min 0 each index
	  * is nextInt(16) % 16 + 0, which stays in 0..15.
	  */
	 private static String create_str() {
		 String chars = "abcdef0123456789";
		 String token = "";
		 for (int i = 0; i < 6; i++) {
			 int max = chars.length() - 1;
			 int min = 0;
			 Random random = new Random();
			 int index = random.nextInt(max + 1) % (max - min + 1) + min;
			 token += chars.charAt(index);
		 }
		 return token;
	 }



	 /**
	  * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or
	  * null for null input; a failure to get the digest is rethrown unchecked.
	  */
	 public String MD5(String s) {
		 try {
			 if (s != null) {
				 MessageDigest digest = MessageDigest.getInstance("MD5");
				 digest.update(s.getBytes());
				 byte[] bytes = digest.digest();
				 return getFormattedText(bytes);
			 } else {
				 return null;
			 }
		 } catch (Exception e) {
			 throw new RuntimeException(e);
		 }
	 }

	 /**
	  * Writes each byte as two hex digits, high nibble first. The & 0x0f mask undoes sign
	  * extension: byte 0xA3 is -93, shifting gives 0xFFFFFFFA, masking gives 10 → 'a', and the low
	  * nibble gives '3', so "a3".
	  */
	 private static String getFormattedText(byte[] bytes) {
		 int len = bytes.length;
		 StringBuilder buf = new StringBuilder(len * 2);
		 for (int j = 0; j < len; j++) {
			 buf.append(HEX_DIGITS[(bytes[j] >> 4) & 0x0f]);
			 buf.append(HEX_DIGITS[bytes[j] & 0x0f]);
		 }
		 return buf.toString();
	 }

	 private RelativeLayout comment_layout;

	 private TextView posttime_text;

	 /**
	  * "0" for a normal post, "1" when the post or its origin is treated as deleted, "2" when the
	  * origin exists with text only. It comes from the intent or from parseFeedJson and is passed
	  * on when opening the origin post.
	  */
	 private String mShanchu = "0";
	 /**
	  * Set by parseFeedJson for permission 100 or 111; lets the adapter offer deletion of other
	  * readers' comments.
	  */
	 private boolean mDelete = false;
	 private boolean mTopicDe = false;
	 private String mUserNames = "";
	 /**
	  * The post author's "custom" value; compared with mUserNames to detect the author, sent as
	  * the tip target, and used for the author badge and profile link.
	  */
	 private String mUserPhone = "";
	 public String mTopicName = "";
	 public String wxUrlString = "";
	 public String wxTitleString = "";
	 private String aString = "";
	 /**
	  * Wires the more-actions panel and the like button: delete asks for confirmation with
	  * delete=true, favorite toggles by mHas_collected, copy puts mContentString on the clipboard,
	  * and like toggles by praise_t.
	  */
	 public void initActionListeners() {
		 one_layout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 showErrorCancelDialog("确定删除吗？", mFeedIds, 0, true);
			 }
		 });
		 two_layout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // The icon is swapped for a spinner until the favorite callback puts it back.
				 image_shoucang.setVisibility(View.GONE);
				 refresh_shoucang.setVisibility(View.VISIBLE);
				 if(mHas_collected)
				 {
					 CancelFavoriteFeed();
				 }else
				 {
					 FavoriteFeed();
				 }
			 }
		 });
		 three_layout.setOnClickListener(new View.OnClickListener() {
			 @SuppressLint("NewApi")
			 @Override
			 public void onClick(View v) {
				 ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				 ClipData myClip = ClipData.newPlainText("text", mContentString);
				 myClipboard.setPrimaryClip(myClip);
				 Toast.makeText(getApplicationContext(), "文章文字已复制到剪贴板", Toast.LENGTH_SHORT).show();
			 }
		 });
		 praise_layout.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 if(praise_t){
					 praise_image.setVisibility(View.GONE);
					 refresh_bar1.setVisibility(View.VISIBLE);
					 PostUnLikes();
				 }else{
					 praise_image.setVisibility(View.GONE);
					 refresh_bar1.setVisibility(View.VISIBLE);
					 PostLikes();
				 }
			 }
		 });
	 }


	 /**
	  * Removes the favorite. The button is disabled for the duration so a second tap cannot start
	  * a parallel request; on success the label returns to "收藏" (favorite), on failure the
	  * favorited state and label are restored, and the button is re-enabled either way.
	  */
	 public void CancelFavoriteFeed() {
		 two_layout.setEnabled(false);
		 communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.cancelFavoriteFeed(mFeedIds,
				 new Listeners.SimpleFetchListener<SimpleResponse>() {
					 @Override
					 public void onComplete(SimpleResponse response) {
						 image_shoucang.setVisibility(View.VISIBLE);
						 refresh_shoucang.setVisibility(View.GONE);
						 if (response.errCode == 0) {
							 text_shocuang.setText("收藏");
							 if(aString.equals("1234")){
								 mcollected=true;
							 }
							 mHas_collected = false;
							 Toast.makeText(getApplicationContext(), "取消收藏成功", Toast.LENGTH_SHORT).show();
						 } else {
							 Toast.makeText(getApplicationContext(), response.errMsg, Toast.LENGTH_SHORT).show();
							 mHas_collected = true;
							 text_shocuang.setText("取消收藏");
						 }
						 two_layout.setEnabled(true);
					 }
				 });

	 }

	 /**
	  * Adds the favorite, mirroring CancelFavoriteFeed: on success the label becomes "取消收藏"
	  * (unfavorite) and mHas_collected is set, on failure mHas_collected is cleared.
	  */
	 public void FavoriteFeed() {
		 two_layout.setEnabled(false);
		 communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.favoriteFeed(mFeedIds,
				 new Listeners.SimpleFetchListener<SimpleResponse>() {

					 @Override
					 public void onComplete(SimpleResponse response) {
						 image_shoucang.setVisibility(View.VISIBLE);
						 refresh_shoucang.setVisibility(View.GONE);
						 if (response.errCode == 0) {
							 if(aString.equals("1234")){
								 mcollected=false;
							 }
							 Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
							 text_shocuang.setText("取消收藏");
							 mHas_collected = true;
						 } else {
							 Toast.makeText(getApplicationContext(), response.errMsg, Toast.LENGTH_SHORT).show();
							 mHas_collected = false;
						 }
						 two_layout.setEnabled(true);
					 }
				 });
	 }

	 /**
	  * Deletes the post by id while showing the loading dialog. On success it returns
	  * TopicActivity.REQUSET_xq with the position so the caller can drop the row, then closes; on
	  * failure it only shows the server message and hides the dialog.
	  */
	 public void DeleteFeed(final String id) {
		 mLoadingDialog.show(false, true);
		 communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.deleteFeed(id, new Listeners.CommListener() {
			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onComplete(Response response) {
				 if (response.errCode == 0) {
					 Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					 Intent intent = new Intent();
					 intent.putExtra("position", ptionString);
					 intent.putExtra("mTopicDe", mTopicDe);
					 setResult(TopicActivity.REQUSET_xq, intent);
					 mSelectpic.setVisibility(View.GONE);
					 mPicSelectItem.setVisibility(View.GONE);
					 animationController.slideOut(mPicSelectItem, 100, 0);
					 LoadingDialog.hides();
					 finish();
				 } else {
					 Toast.makeText(getApplicationContext(), response.errMsg, Toast.LENGTH_SHORT).show();
					 LoadingDialog.hides();
				 }
			 }
		 });
	 }

	 /**
	  * Likes the post. The button stays unclickable until the callback; on success the count rises
	  * by one (7 becomes 8) and the labels switch to unlike, while on failure only the icon comes
	  * back and the count is unchanged.
	  */
	 public void PostLikes() {
		 praise_layout.setClickable(false);
		 communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.postLike(mFeedIds,
				 new Listeners.SimpleFetchListener<SimpleResponse>() {

					 @Override
					 public void onComplete(SimpleResponse response) {
						 praise_layout.setClickable(true);
						 praise_image.setVisibility(View.VISIBLE);
						 refresh_bar1.setVisibility(View.GONE);
						 if (response.errCode == 0) {
							 postzan_image.setImageResource(R.drawable.likeed);
							 praise_image.setImageResource(R.drawable.mypraise);
							 praise_t = true;
							 mlikecount = mlikecount+1;
							 postzan_text.setText(mlikecount+"");
							 praise_text.setText("取消赞");
						 }
					 }
				 });
	 }
	 /**
	  * Reverse of PostLikes: on success the count drops by one and the labels switch back to like.
	  */
	 public void PostUnLikes() {
		 praise_layout.setClickable(false);
		 communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.postUnLike(mFeedIds,
				 new Listeners.SimpleFetchListener<SimpleResponse>() {

					 @Override
					 public void onComplete(SimpleResponse response) {
						 praise_layout.setClickable(true);
						 praise_image.setVisibility(View.VISIBLE);
						 refresh_bar1.setVisibility(View.GONE);
						 if (response.errCode == 0) {
							 postzan_image.setImageResource(R.drawable.praise_my);
							 praise_image.setImageResource(R.drawable.praise_my);
							 praise_t =false;
							 mlikecount = mlikecount-1;
							 postzan_text.setText(mlikecount+"");
							 praise_text.setText("赞");
						 }
					 }
				 });
	 }

	 /**
	  * Fetches the first comment page, 10 per page through the SDK config. On success it clears
	  * mComments, caches the raw JSON, stores the next-page URL, re-parses, and shows the
	  * empty-list footer when nothing came back.
	  */
	 public void FetchFeedComments() {
		 communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.getConfig().setFetchCount(10);
		 communitySDK.fetchFeedComments(mFeedIds, new Listeners.SimpleFetchListener<CommentResponse>() {

					 @Override
					 public void onComplete(CommentResponse response) {
						 if (response.errCode == 0) {
							 if (mComments != null)
								 mComments.clear();
							 String vString =  response.mJsonObject+"";
							 String path = getApplicationContext().getFilesDir().getAbsolutePath();
							 saveText(response.mJsonObject+"", path, mFeedIds+"coment");
							 Url = response.nextPageUrl;
							 refreshLoadingVisibility();
							 JsonComent(vString);
							 if(mComments.size() == 0){
								 listView.addFooterView(article_text, null, false);
							 }else{
								 listView.removeFooterView(article_text);
							 }
							 // Whether the fetch succeeded or failed, it marks comments as loaded;
							 // the dialog is hidden only when getImageList has also finished, and
							 // the flag is cleared so the pair triggers once.
							 mCommentsLoaded = true;
							 if(mCommentsLoaded && mFeedShown){
								 mCommentsLoaded = false;
								 LoadingDialog.hides();
							 }
							 return;
						 }else{
							 mCommentsLoaded = true;
							 if(mCommentsLoaded && mFeedShown){
								 mCommentsLoaded = false;
								 LoadingDialog.hides();
							 }
							 return;
						 }

					 }
				 });
	 }

	 /**
	  * Appends each element of "items" as an mComment with its time formatted by UtilsTool. A
	  * missing "items" key or a bad element stops parsing; comments added before the failure stay,
	  * but the adapter is notified only when the whole array parsed.
	  */
	 private void JsonComent(String vString) {
		 try {
			 JSONObject json = new JSONObject(vString);
			 JSONArray itemsArray = json.getJSONArray("items");
			 if(itemsArray.length() > 0){
				 for (int i = 0; i < itemsArray.length(); i++) {
					 JSONObject jsonObject_item = itemsArray.getJSONObject(i);
					 mComment mcomment = new mComment();
					 if (jsonObject_item.has("creator")) {
						 String creator=jsonObject_item.getString("creator");
						 JSONObject jsonCreat = new JSONObject(creator);

						 mcomment.userid=jsonCreat.getString("id");
						 mcomment.name=jsonCreat.getString("name");
						 mcomment.louzhu=jsonCreat.getString("custom");

						 if (jsonCreat.has("icon_url")) {
							 String url=jsonCreat.getString("icon_url");
							 try {
								 JSONObject  urlJson = new JSONObject(url);
								 if(urlJson.has("240")){
									 mcomment.iconurl=urlJson.getString("240");
								 }
							 } catch (Exception e) {
								 mcomment.iconurl="";
							 }
						 }

					 }
					 String custom = jsonObject_item.getString("custom");
					 try {
						 mcomment.commentcustom= new JSONObject(custom).getInt("anony");
					 } catch (Exception e) {
						 mcomment.commentcustom = 0;
					 }
					 mcomment.id=jsonObject_item.getString("id");
					 mcomment.content=jsonObject_item.getString("content");
					 mcomment.create_time=UtilsTool.getDateString(jsonObject_item.getString("create_time"));
					 mComments.add(mcomment);
				 }

				 mAdapter.notifyDataSetChanged();
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }
	 /**
	  * Two completion flags for the loading dialog: FetchFeedComments sets the first, getImageList
	  * the second, and whichever arrives last hides the dialog and clears its own flag.
	  */
	 private boolean mCommentsLoaded = false;
	 private boolean mFeedShown = false;
	 /**
	  * Fetches the post. On success the image list is cleared before parsing, because
	  * parseFeedJson inserts by index and a cached parse may already have filled it; the JSON is
	  * also cached under the feed id. On failure the dialog is hidden at once.
	  */
	 public void FetchFeedWithId() {
		 communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.fetchFeedWithId(mFeedIds, new Listeners.FetchListener<FeedItemResponse>() {
			 @Override
			 public void onStart() {
			 }

			 @Override
			 public void onComplete(FeedItemResponse response) {
				 if (response.errCode == 0) {
					 feedItem = new FeedItem();
					 feedItem = response.result;
					 if (mImageurlList != null)
						 mImageurlList.clear();
					 JSONObject vString =  response.mJsonObject;
					 String path = getApplicationContext().getFilesDir().getAbsolutePath();
					 saveText(response.mJsonObject+"", path, mFeedIds);
					 parseFeedJson(vString+"");
				 }else{
					 LoadingDialog.hides();
					 return;
				 }

			 }
		 });
	 }
	 /**
	  * Shows image slot n only when at least n URLs exist: with 4 URLs slots one to four load and
	  * open the browser at index 0 to 3, and slots five to nine are hidden. Afterwards it records
	  * that the post images are shown and closes the dialog if comments have already loaded.
	  */
	 protected void getImageList() {
		 if(mImageurlList.size() >= 1){
			 imagedetails_one.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_one, mImageurlList.get(0));
			 imagedetails_one.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(0, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_one.setVisibility(View.GONE);
		 }
		 if(mImageurlList.size() >= 2){
			 imagedetails_two.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_two, mImageurlList.get(1));
			 imagedetails_two.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(1, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_two.setVisibility(View.GONE);
		 }
		 if(mImageurlList.size() >= 3){
			 imagedetails_three.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_three, mImageurlList.get(2));
			 imagedetails_three.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(2, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_three.setVisibility(View.GONE);
		 }
		 if(mImageurlList.size() >= 4){
			 imagedetails_fore.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_fore, mImageurlList.get(3));
			 imagedetails_fore.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(3, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_fore.setVisibility(View.GONE);
		 }
		 if(mImageurlList.size() >= 5){
			 imagedetails_five.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_five, mImageurlList.get(4));
			 imagedetails_five.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(4, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_five.setVisibility(View.GONE);
		 }
		 if(mImageurlList.size() >= 6){
			 imagedetails_six.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_six, mImageurlList.get(5));
			 imagedetails_six.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(5, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_six.setVisibility(View.GONE);
		 }
		 if(mImageurlList.size() >= 7){
			 imagedetails_seven.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_seven, mImageurlList.get(6));
			 imagedetails_seven.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(6, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_seven.setVisibility(View.GONE);
		 }
		 if(mImageurlList.size() >= 8){
			 imagedetails_eight.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_eight, mImageurlList.get(7));
			 imagedetails_eight.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(7, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_eight.setVisibility(View.GONE);
		 }
		 if(mImageurlList.size() >= 9){
			 imagedetails_nine.setVisibility(View.VISIBLE);
			displayClickableImage(imagedetails_nine, mImageurlList.get(8));
			 imagedetails_nine.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 imageBrower(8, mImageurlList);
				 }
			 });
		 }else{
			 imagedetails_nine.setVisibility(View.GONE);
		 }
		 mFeedShown = true;
		 if(mCommentsLoaded && mFeedShown){
			 mFeedShown = false;
			 LoadingDialog.hides();
		 }
	 }
	 /**
	  * 当图片无法加载的时候图片不可点击
	  * @param img
	  * @param url
	  */
	 private void displayClickableImage(final ImageView img,String url){
			 try {
				 ImageLoader.getInstance().displayImage(url, img, mOptionsForPics,new ImageLoadingListener() {
					 @Override
					 public void onLoadingStarted(String imageUri, View view) {

					 }
					 @Override
					 public void onLoadingFailed(String imageUri, View view,
												 FailReason failReason) {
						 img.setEnabled(false);
					 }
					 @Override
					 public void onLoadingComplete(String imageUri, View view,
												   Bitmap loadedImage) {
						 img.setEnabled(true);
					 }

					 @Override
					 public void onLoadingCancelled(String imageUri, View view) {
						 img.setEnabled(false);
					 }
				 });
			 } catch(OutOfMemoryError o){
				 System.gc();
				 ImageLoader.getInstance().clearMemoryCache();
				 ImageLoader.getInstance().displayImage("", img, mOptionsForPics,new ImageLoadingListener() {
					 @Override
					 public void onLoadingStarted(String imageUri, View view) {

					 }
					 @Override
					 public void onLoadingFailed(String imageUri, View view,
												 FailReason failReason) {
						 img.setEnabled(false);
					 }
					 @Override
					 public void onLoadingComplete(String imageUri, View view,
												   Bitmap loadedImage) {
						 img.setEnabled(false);
					 }

					 @Override
					 public void onLoadingCancelled(String imageUri, View view) {
						 img.setEnabled(false);
					 }
				 });
				 return;
			 }
	 }
	 /**
	  * Opens the full-screen viewer with the whole URL list and the tapped index, so the viewer
	  * can page through every image of the post.
	  */
	 protected void imageBrower(int position, ArrayList<String> urls2) {
		 Intent intent = new Intent(this, ImagePagerActivity.class);
		 intent.putExtra("image_urls", urls2);
		 intent.putExtra("image_index", position);
		 startActivity(intent);
	 }
	 /**
	  * Applies a post JSON to the header: ids, anonymity, author and ownership, avatar, favorite
	  * state, forwarded origin post, text, topic, time, location, counts, like state and images,
	  * then calls getImageList. Any exception is printed and ends parsing, leaving later sections
	  * as they were.
	  */
	 public void parseFeedJson(String jsonText) {

		 try {
			 JSONObject json = new JSONObject(jsonText);
			 if(json.has("id")){
				 mFeedId=json.getString("id");
			 }
			 // Anonymity is read only when the page is not already anonymous; anony 2 sets
			 // ANONYMITYCHOSE to "1", other values to "0", and unparseable custom JSON leaves
			 // mCustom at 0.
			 if (!ANONYMITYCHOSE.equals("1") && json.has("custom")) {
				 String custom = json.getString("custom");
				 try {
					 mCustom= new JSONObject(custom).getInt("anony");
					 if(mCustom == 2){
						 ANONYMITYCHOSE = "1";
					 }else{
						 ANONYMITYCHOSE = "0";
					 }
				 } catch (Exception e) {
					 mCustom = 0;
				 }
			 }
			 if(json.has("permission")){
				 mPermission=json.getInt("permission");
			 }
			 // The creator's "custom" value becomes mUserPhone; when it equals the reader's id the
			 // name gets the highlight color, otherwise grey.
			 if(json.has("creator")){
				 String creator=json.getString("creator");
				 JSONObject jsonCreat = new JSONObject(creator);
				 mUserId=jsonCreat.getString("id");
				 mUserPhone=jsonCreat.getString("custom");
				 mUserName = jsonCreat.getString("name");
				 if(mUserNames.equals(mUserPhone)){
					 text_name.setTextColor(CommunityXMLColor.mArtivleMyTvColor);
				 }else{
					 text_name.setTextColor(Color.parseColor("#8a8a8a"));
				 }
				 if(mCustom == 1 || mCustom == 2|| ANONYMITYCHOSE.equals("1")){
					 mName = "匿名用户";
					 text_name.setText("匿名用户");
				 }else{
					 mName = mUserName;
					 text_name.setText(mUserName);
				 }

				 // The author cannot tip their own post, and non-authors lose the delete entry;
				 // the permission check after this must stay last so that 100 or 111 can bring the
				 // delete entry back.
				 if(mUserNames.equals(mUserPhone)){
					 reward_layout.setVisibility(View.GONE);
				 }else{
					 one_View.setVisibility(View.GONE);
					 one_layout.setVisibility(View.GONE);
				 }
				 if(mPermission == 100 || mPermission == 111){
					 mDelete = true;
					 one_View.setVisibility(View.VISIBLE);
					 one_layout.setVisibility(View.VISIBLE);
				 }
				// icon_url is read without a has() check, so a creator lacking it throws and ends
				// parsing before the favorite, origin and content sections.
				String url =  jsonCreat.getString("icon_url");
				 if(url != null){
					 JSONObject imageJsonObject = new JSONObject(jsonCreat.getString("icon_url"));
					 try {
						 mUserUrl=imageJsonObject.getString("240");
					 } catch (Exception e) {
						 mUserUrl="";
					 }
					 if(mCustom == 1 || mCustom == 2|| ANONYMITYCHOSE.equals("1")){
						 customerpic.setImageResource(R.drawable.loaderpic);
					 }else{
						 ImageLoader.getInstance().displayImage(mUserUrl, customerpic, mOptionsForPics,new ImageLoadingListener(){
							 @Override
							 public void onLoadingStarted(String imageUri, View view) {
								 String url = (String) view.getTag();
								 if (TextUtils.isEmpty(url) || !url.equals(imageUri)) {
									 ((ImageView) view).setImageResource(R.drawable.loaderpic);
								 }
							 }

							 @Override
							 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								 ((ImageView) view).setImageResource(R.drawable.loaderpic);
							 }

							 @Override
							 public void onLoadingComplete(String imageUri, View view,
														   Bitmap loadedImage) {
								 // A completed load of an empty URI falls back to the placeholder;
								 // otherwise the URI is stored as the tag for the next
								 // onLoadingStarted check.
								 if(TextUtils.isEmpty(imageUri)){
									 ((ImageView) view).setImageResource(R.drawable.loaderpic);
								 }else{
									 view.setTag(imageUri);
								 }
							 }

							 @Override
							 public void onLoadingCancelled(String imageUri, View view) {
							 }
						 });

					 }
				 }
			 }

			 // The favorite label follows the server state: "取消收藏" (unfavorite) when already
			 // favorited, "收藏" (favorite) otherwise.
			 if(json.has("has_collected")){
				 mHas_collected = json.getBoolean("has_collected");
				 if(mHas_collected){
					 text_shocuang.setText("取消收藏");
				 }else{
					 text_shocuang.setText("收藏");
				 }

			 }
			 if (json.has("origin_feed")) {
				 String origin_feed = json.getString("origin_feed");
				 try {
					 if(origin_feed.equals("null") && TextUtils.isEmpty(origin_feed)){
						 sanjiao.setVisibility(View.GONE);
						 huifu_layout.setVisibility(View.GONE);
					 }else{
						 sanjiao.setVisibility(View.VISIBLE);
						 huifu_layout.setVisibility(View.VISIBLE);
						 JSONObject origin_feeds = new JSONObject(origin_feed);
						 try {
							 // Any post carrying an origin_feed counts as a forward for
							 // CommentPostActivity.
							 mPostNum = "1";
							 if (origin_feeds.has("image_urls")) {
								 String imageurls = origin_feeds.getString("image_urls");
								 JSONArray imageArray = new JSONArray(imageurls);

								 // An origin with images shows up to three "750" thumbnails plus
								 // its text and author; an origin without images is treated as
								 // deleted when its content is empty (mShanchu "1") and as
								 // text-only otherwise (mShanchu "2").
								 if(imageArray.length() >= 1){
									 zhuanfa_layout.setVisibility(View.VISIBLE);
									 String imageObject = imageArray.getString(0);
									 JSONObject imageJsonObject = new JSONObject(imageObject);
									 imagetwo_layout1.setVisibility(View.VISIBLE);
									 try {
										 ImageLoader.getInstance().displayImage(imageJsonObject.getString("750"), image_two1,
												 mOptions);
									 } catch(OutOfMemoryError o){
										 System.gc();
										 ImageLoader.getInstance().clearMemoryCache();
										 ImageLoader.getInstance().displayImage("", image_two1,
												 mOptions);
									 }
									 huifu_name.setVisibility(View.VISIBLE);
									 yishanchu.setVisibility(View.GONE);
									 huifu_wenzhang.setVisibility(View.VISIBLE);
									 huifu_wenzhang.setText(origin_feeds.getString("content"));
									 int anony;
									 String custom = origin_feeds.getString("custom");
									 // The origin id and anony are kept so tapping the origin
									 // block can open it in a new instance with matching
									 // anonymity.
									 mFeedNextId= origin_feeds.getString("id");
									 try {
										 anony= new JSONObject(custom).getInt("anony");
										 mCustomNext=new JSONObject(custom).getInt("anony");
									 } catch (Exception e) {
										 anony = 0;
										 mCustomNext = 0;
									 }
									 if (origin_feeds.has("creator")) {
										 String creator=origin_feeds.getString("creator");
										 JSONObject  jsonCreat = new JSONObject(creator);
										 String name=jsonCreat.getString("custom");
										 if(mUserNames.equals(name)){
											 huifu_name.setTextColor(CommunityXMLColor.mArtivleMyTvColor);
										 }else{
											 huifu_name.setTextColor(Color.parseColor("#8a8a8a"));
										 }
										 if(anony == 1 || anony == 2|| ANONYMITYCHOSE.equals("1")){
											 huifu_name.setText("@"+"匿名用户");
										 }else{
											 huifu_name.setText("@"+jsonCreat.getString("name"));
										 }
										 // In this image branch the origin's anony overrides the
										 // page anonymity: 2 sets "1", anything else resets to
										 // "0".
										 if(anony == 2){
											 ANONYMITYCHOSE = "1";
										 }else{
											 ANONYMITYCHOSE = "0";
										 }
									 }
								 }else{
									 zhuanfa_layout.setVisibility(View.GONE);
									 if(TextUtils.isEmpty(origin_feeds.getString("content"))){
										 huifu_wenzhang.setVisibility(View.GONE);
										 yishanchu.setVisibility(View.VISIBLE);
										 mShanchu = "1";
										 huifu_name.setVisibility(View.GONE);
									 }else{
										 mShanchu = "2";
										 huifu_name.setVisibility(View.VISIBLE);
										 yishanchu.setVisibility(View.GONE);
										 huifu_wenzhang.setVisibility(View.VISIBLE);
										 huifu_wenzhang.setText(origin_feeds.getString("content"));
										 int anony;
										 String custom = origin_feeds.getString("custom");
										 mFeedNextId= origin_feeds.getString("id");
										 try {
											 anony= new JSONObject(custom).getInt("anony");
											 mCustomNext=new JSONObject(custom).getInt("anony");
										 } catch (Exception e) {
											 anony = 0;
											 mCustomNext = 0;
										 }
										 if (origin_feeds.has("creator")) {
											 String creator=origin_feeds.getString("creator");
											 JSONObject  jsonCreat = new JSONObject(creator);
											 String name=jsonCreat.getString("custom");
											 if(mUserNames.equals(name)){
												 huifu_name.setTextColor(CommunityXMLColor.mArtivleMyTvColor);
											 }else{
												 huifu_name.setTextColor(Color.parseColor("#8a8a8a"));
											 }
											 if(anony == 1 || anony == 2|| ANONYMITYCHOSE.equals("1")){
												 huifu_name.setText("@"+"匿名用户");
											 }else{
												 huifu_name.setText("@"+jsonCreat.getString("name"));
											 }
										 }
									 }
								 }
								 if(imageArray.length() >= 2){
									 imagetwo_layout2.setVisibility(View.VISIBLE);
									 String imageObject = imageArray.getString(1);
									 JSONObject imageJsonObject = new JSONObject(imageObject);
									 try {
										 ImageLoader.getInstance().displayImage(imageJsonObject.getString("750"), image_two2,
												 mOptions);
									 } catch(OutOfMemoryError o){
										 System.gc();
										 ImageLoader.getInstance().clearMemoryCache();
										 ImageLoader.getInstance().displayImage("", image_two2,
												 mOptions);
									 }
								 }else{
									 // INVISIBLE rather than GONE keeps the empty cell's space, so
									 // the thumbnails keep their positions in the row.
									 imagetwo_layout2.setVisibility(View.INVISIBLE);
								 }
								 if(imageArray.length() >= 3){
									 String imageObject = imageArray.getString(2);
									 JSONObject imageJsonObject = new JSONObject(imageObject);
									 imagetwo_layout3.setVisibility(View.VISIBLE);
									 try {
										 ImageLoader.getInstance().displayImage(imageJsonObject.getString("750"), image_two3,
												 mOptions);
									 } catch(OutOfMemoryError o){
										 System.gc();
										 ImageLoader.getInstance().clearMemoryCache();
										 ImageLoader.getInstance().displayImage("", image_two3,
												 mOptions);
									 }
									 // More than three origin images adds a total label, e.g. five
									 // images shows "共5张" (5 in total).
									 if(imageArray.length() > 3){
										 text_imagetwo.setVisibility(View.VISIBLE);
										 text_imagetwo.setText("共"+imageArray.length()+"张");
									 }else{
										 text_imagetwo.setVisibility(View.GONE);
									 }
								 }else{
									 imagetwo_layout3.setVisibility(View.INVISIBLE);
								 }
							 }else{
								 // An origin with no image_urls key, or one that fails to parse,
								 // is shown as deleted.
								 huifu_wenzhang.setVisibility(View.GONE);
								 yishanchu.setVisibility(View.VISIBLE);
								 mShanchu = "1";
								 huifu_name.setVisibility(View.GONE);
							 }
						 } catch (Exception e) {
							 huifu_wenzhang.setVisibility(View.GONE);
							 yishanchu.setVisibility(View.VISIBLE);
							 mShanchu = "1";
							 huifu_name.setVisibility(View.GONE);
						 }
					 }
				 } catch (Exception e) {
					 sanjiao.setVisibility(View.GONE);
					 huifu_layout.setVisibility(View.GONE);
				 }
			 }
			 if(json.has("content")){
				articledetails.setText( json.getString("content"));
				 mContentString =  json.getString("content");
				 wxTitleString = json.getString("content");
				 // share_link is read together with the content, so both share methods get their
				 // link only when the post JSON has a content field.
				 wxUrlString =json.getString("share_link");
			 }
			 if(json.has("topics")){
				 String topics=json.getString("topics");
				 JSONArray jsonArray = new JSONArray(topics);
				 // Only the first topic's name is kept; it goes into the share title.
				 JSONObject jsonObject=new JSONObject(jsonArray.getString(0));
				 mTopicName=jsonObject.getString("name");
			 }
			 if(json.has("create_time")){
				posttime_text.setText( UtilsTool.getDateString(json.getString("create_time")));
			 }
			 // A JSON null read with getString comes back as the text "null", which is why that
			 // text is checked before the location is parsed.
			 if(json.has("location") && !json.getString("location").equals("null")){
				 JSONObject locationObject = new JSONObject(json.getString("location"));
				 if(locationObject.has("name")){
					if(!TextUtils.isEmpty(locationObject.getString("name"))){
						postaddrs_layout.setVisibility(View.VISIBLE);
						postaddrs_text.setText( locationObject.getString("name"));
					}else{
						postaddrs_layout.setVisibility(View.GONE);
					}
				 }else{
					 postaddrs_layout.setVisibility(View.GONE);
				 }
			 }else{
				 postaddrs_layout.setVisibility(View.GONE);
			 }
			 if(json.has("comments_count")){
				 mcommentcount = json.getInt("comments_count");
				 textView_commet.setText("评论 ( " + mcommentcount+ " )");
			 }
			 if(json.has("likes_count")){
				 mlikecount = json.getInt("likes_count");
				 postzan_text.setText(mlikecount+"");
			 }
			 // "liked" is read without a has() check; a post JSON lacking it ends parsing here,
			 // before the image list is built and before getImageList runs.
			 if(json.getBoolean("liked")){
				 postzan_image.setImageResource(R.drawable.likeed);
				 praise_image.setImageResource(R.drawable.mypraise);
				 praise_text.setText("取消赞");
				 praise_t = true;
			 }
			 if(json.has("image_urls")){
				 String imageurls = json.getString("image_urls");


				 JSONArray imageArray = new JSONArray(imageurls);
				 for (int i = 0; i < imageArray.length(); i++) {
					 new mImageurl();
					 String imageObject = imageArray.getString(i);
					 JSONObject imageJsonObject = new JSONObject(imageObject);
					 // Inserting at index i matches list order only because FetchFeedWithId clears
					 // the list before each network parse.
					 mImageurlList.add(i, imageJsonObject.getString("750"));
				 }
			 }
			 relativeLayout1.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // No profile opens for an anonymous author.
					 if(mName.equals("匿名用户")){

					 }else{
						 //用户
						 Intent it = new Intent(ArticleDetailsActivity.this,PersonalActivity.class);
						 it.putExtra("userId", mUserPhone);
						 it.putExtra("nickname", mUserName);
						 it.putExtra("province", "");
						 it.putExtra("avatar",mUserUrl);
						 startActivity(it);
					 }
				 }
			 });
			 // Runs last so the loading-dialog handshake only counts the post as shown once every
			 // field above has been applied.
			 getImageList();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
	 }

	 /**
	  * Returns result code 1 with position, deletion flag and the locally updated tip, like and
	  * comment counts; super.onBackPressed then calls finish, which can still replace the result
	  * with code 3.
	  */
	 @Override
	 public void onBackPressed() {
		 Intent intent = new Intent();
		 intent.putExtra("position", ptionString);
		 intent.putExtra("mTopicDe", mTopicDe);
		 intent.putExtra("dashang", dashang);
		 intent.putExtra("like", mlikecount);
		 intent.putExtra("comment", mcommentcount);
		 setResult(1, intent);
		 super.onBackPressed();
	 }
	 /**
	  * The dialog is built fresh each time and cannot be cancelled by back; delete is true for the
	  * whole post and false for a single comment identified by id and position.
	  */
	 private void showErrorCancelDialog(String message,String id,int position,boolean delete) {
		 mLimitNumDialog = new MyPromptDialogs(this, R.style.MyDialog,
				 message,id,position,delete);
		 mLimitNumDialog.setCancelable(false);
		 mLimitNumDialog.show();
	 }

	 /**
	  * 删除评论
	  */
	 public void DeleteComment(String id,int position) {
		 mComments.remove(position);
		 textView_commet.setText("评论 ( " + (mcommentcount-1)+ " )");
		 mcommentcount = mcommentcount-1;
		 mAdapter.notifyDataSetChanged();
		 CommunitySDK communitySDK = CommunityFactory.getCommSDK(mContext);
		 communitySDK.deleteComment(mFeedIds, id, new Listeners.CommListener() {
			 @Override
			 public void onStart() {
			 }
			 @Override
			 public void onComplete(Response response) {
				 if (response.errCode == 0) {
					 Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					FetchFeedComments();
					 mAdapter.notifyDataSetChanged();
				 } else {
					 Toast.makeText(getApplicationContext(), response.errMsg, Toast.LENGTH_SHORT).show();
					 mcommentcount = mcommentcount+1;
					 textView_commet.setText("评论 ( " + mcommentcount+ " )");
					 FetchFeedComments();
				 }
			 }
		 });
	 }



	 /**
	  * Recycles any locally decoded bitmaps, sets result code 3 when the favorite state changed,
	  * cancels the tip count request and dismisses the dialog before closing. It runs after any
	  * setResult made by DeleteFeed, onActivityResult or onBackPressed, so result 3 replaces
	  * theirs when mcollected is true.
	  */
	 @Override
	 public void finish() {
		 if (bitmap1 != null)
			 bitmap1.recycle();
		 if (bitmap2 != null)
			 bitmap2.recycle();
		 if (bitmap3 != null)
			 bitmap3.recycle();
		 if (bitmap4 != null)
			 bitmap4.recycle();
		 if (bitmap5 != null)
			 bitmap5.recycle();
		 if (bitmap6 != null)
			 bitmap6.recycle();
		 if (bitmap7 != null)
			 bitmap7.recycle();
		 if (bitmap8 != null)
			 bitmap8.recycle();
		 if (bitmap9 != null)
			 bitmap9.recycle();


		 if(mcollected){
			 Intent intent = new Intent();
			 intent.putExtra("position", ptionString);
			 setResult(3, intent);
		 }
		 if(reward_HttpHandler != null)
			 cancelHandler(reward_HttpHandler);
		 if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			 mLoadingDialog.dismiss();
		 }
		 super.finish();
	 }
}
