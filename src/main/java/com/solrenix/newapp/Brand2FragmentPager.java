/*
 * Shows a scrollable, paged list of articles for one category (mCat) inside BrandActivity. On
 * start it renders page 1 from a local cache file, then downloads pages from the web API one at a
 * time. Each successful download is parsed into mArticleItem, appended as inflated row views to
 * mArticleLayout and written back as a per-page cache file. Scrolling to the bottom asks for the
 * next page while mPage has not passed the server's totalpage. Tapping a row clears its reward
 * marker in the cached page-1 file and opens the article, and the returned result code adjusts the
 * row's point badge and is passed to an optional listener.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.NetworkFragmentActivity;
import com.pellenia.tool.Http;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.BorderScrollView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Brand2FragmentPager extends Fragment {

	private View contactsLayout;
	/**
	 * App version, appended to every request URL.
	 */
	private String mVersion = "";
	private String mUserName = "";
	/**
	 * Category id; it is part of the request URL and of every cache file name, so pagers for
	 * different categories keep separate files.
	 */
	private String mCat= "";
	private HttpHandler mArticleHandler;
	private DisplayImageOptions mOptions;
	private LinearLayout mArticleLayout;
	private boolean isArticleFinish = false;
	/**
	 * Parsed articles of all pages loaded so far, in display order; a row's tag is its index in
	 * this list.
	 */
	private ArrayList<Article> mArticleItem = new ArrayList<Brand2FragmentPager.Article>();
	/**
	 * Next tag to hand out, equal to the number of rows already tagged; reset to 0 when page 1 is
	 * rendered.
	 */
	private int mArticleItemNum = 0 ;
	/**
	 * Next page to request, starting at 1; advanced only after a page downloads and parses as
	 * JSON.
	 */
	private int mPage = 1;
	/**
	 * Page count from the last response's totalpage; bottom scrolls fetch only while it is at
	 * least mPage.
	 */
	private int mTopPage = 1;
	/**
	 * False while a request is running, so bottom scroll events cannot start a second download.
	 */
	private Boolean getMoreMark = true;
	/**
	 * Row last tapped; onActivityResult updates its point badge.
	 */
	private  View mActiveItem;
	/**
	 * Set once a render starts from index 0; paging on bottom scroll waits for it.
	 */
	private Boolean mFirstMark = false;
	private BorderScrollView mClerkScroll;
	/**
	 * Index of the first item not yet turned into a row; setArticleData builds rows from here and
	 * then moves it to the list size.
	 */
	private int addArticleSrart = 0;
	private RelativeLayout  mNoInfoText;
	/**
	 * Loading row appended under the list while more pages remain; hidden when the next page
	 * arrives.
	 */
	LoadView mLoaditem;
	
	/**
	 * Stores the category in the field and in the arguments bundle; onActivityCreated prefers the
	 * bundle value, which the framework keeps when it recreates the fragment.
	 */
	public static Brand2FragmentPager getInstance(String cat) {
		Brand2FragmentPager contactsPager = new Brand2FragmentPager();
		contactsPager.mCat = cat ;
		Bundle args = new Bundle();
		args.putString("cat", cat);
		contactsPager.setArguments(args);
		return contactsPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.brand_pager2, container, false);
		return contactsLayout;

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null)
		{
			mCat = getArguments().getString("cat", mCat);
		}
		
		// get the user's name and pwd
		SharedPreferences userinfo = ((BrandActivity) getActivity()).getApplication().getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = userinfo.getString("userid", "");
		String password = userinfo.getString("userpwd", "");
		mVersion = Utils.getVersion((BrandActivity) getActivity());
		mUserName = userid ;
		String[] usernamepassword = { userid, password };
		// Images show the loader drawable while loading, for empty URIs and on failure, and are
		// cached in memory and on disk; RGB_565 uses 2 bytes per pixel instead of 4.
		mOptions = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loader)
		.showImageOnLoading(R.drawable.loader).showImageForEmptyUri(R.drawable.loader).resetViewBeforeLoading(true)
		.showImageOnFail(R.drawable.loader).cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		

		mNoInfoText = (RelativeLayout) getView().findViewById(R.id.noinfo_text);
		mArticleLayout = (LinearLayout) getView().findViewById(R.id.article_layout);
		mClerkScroll = (BorderScrollView) getView().findViewById(R.id.content_scroll);

		mClerkScroll.getRootView();
		// Only the bottom edge acts: it loads the next page when the list is visible, no request
		// is running, the first render has happened and mTopPage >= mPage. With totalpage 3, pages
		// 2 and 3 are fetched on later bottom scrolls; after page 3 mPage is 4 and scrolling stops
		// requesting.
		mClerkScroll.setOnBorderListener(new BorderScrollView.OnBorderListener() {

			@Override
			public void onTop() {
			}

			@Override
			public void onBottom() {
				
				if (mArticleLayout.getVisibility() == View.VISIBLE)
				{
					if ((mTopPage) >= mPage && getMoreMark && mFirstMark)
					{
						getArticlePage();
					}
				}
			}			
		});
		
		
		// Renders the cached page 1 first so the list appears before the network answers; the
		// download that follows also runs with mPage 1 and so replaces these rows.
		startAllLocalData();
		
		// start downloading the article list
		getArticlePage();
		
	}
	
	private void startAllLocalData()
	{

		// If the cached content does not parse as JSON, parseArticleJson adds nothing, and with an
		// empty list setArticleData shows the no-info view.
		String contentArticle = Utils.getContentFromCacheFile(mCat+"brandarticle1.json", (BrandActivity) getActivity());
		parseArticleJson(contentArticle);
		setArticleData();
	}
	
	/**
	 * Downloads page mPage to its own file named with the page number, and the callback reads that
	 * file back; getMoreMark is cleared first so bottom scrolls are ignored until the callback
	 * runs.
	 */
	private void getArticlePage()
	{
		getMoreMark = false;
		String cachdir = ((BrandActivity) getActivity()).getFilesDir().getAbsolutePath();

		mArticleHandler = Http.doApiDownloading("http://api.newsapp.example/wap/w.php?action=changshwenzhanglist&cat=" + mCat + "&page=" + mPage +"&version=" + mVersion+"&member_phone="+mUserName,
		cachdir + "/" + mCat + "brandarticledownload" + mPage + ".json", (BrandActivity) getActivity(),new RequestCallBack<String>() {
			@Override
			public void onStart()
			{

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading)
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				((BrandActivity) getActivity()).isFinish2 = true;
				((BrandActivity) getActivity()).StopShow();				
				
				// The response body is taken from the downloaded file rather than from
				// responseInfo.
				String content = Utils.getContentFromCacheFile(mCat+"brandarticledownload" + mPage + ".json", (BrandActivity) getActivity());
				// Only a body that parses as a JSON object or array is used; anything else leaves
				// mPage unchanged and getMoreMark false, so scrolling requests no further page.
				boolean isjson = isJson(content);
				if(isjson)
				{
					isArticleFinish = true;
					// Pages after the first hide the loading row added when the previous page was
					// rendered.
					if (mPage>1&&mLoaditem!=null)
					{
						mLoaditem.mLoadView.setVisibility(View.GONE);
					}
					// Parsing and rendering both read mPage, so they run before the increment; the
					// body is then saved as this page's regular cache file, which for page 1 is
					// the file startAllLocalData reads on the next start.
					parseArticleJson(content);
					setArticleData();
					String cachdir = ((BrandActivity) getActivity()).getFilesDir().getAbsolutePath();
					saveText(content, cachdir, mCat+"brandarticle"+mPage+".json");
					mPage++;
					getMoreMark = true;
				}
				mArticleHandler.cancel();	
			}
			
			@Override
			public void onFailure(HttpException error, String msg)
			{
				getMoreMark = true;
				((BrandActivity) getActivity()).isFinish2 = true;
				((BrandActivity) getActivity()).StopShow();
				((NetworkFragmentActivity) getActivity()).cancelHandler(mArticleHandler);
				// mPage is not advanced on failure, so the next bottom scroll requests the same page again.
			}
		});
	}
	
	/**
	 * Copies totalpage into mTopPage, hands member_level to Utils and appends one Article per
	 * element of the detail array, each stamped with the current mPage. A missing key leaves the
	 * Article default. A JSONException stops parsing silently and keeps any items added before it.
	 */
	private void parseArticleJson(String content)
	{

		try
		{
			JSONObject json = new JSONObject(content);
			if(json.has("totalpage"))
			{
				mTopPage = json.getInt("totalpage");
			}
			if(json.has("member_level"))
			{
				String level = json.getString("member_level");
				Utils.saveUserLevel(level, (BrandActivity) getActivity());
			}			
			if (json.has("detail"))
			{
				String str = json.getString("detail");
				JSONArray articleItemArray = new JSONArray(str);
				// Page 1 (the cache, then the network copy) starts the list again.
				if (mPage == 1) { mArticleItem.clear(); addArticleSrart = 0; }
				for (int i = 0; i < articleItemArray.length(); i++)
				{

					JSONObject j = articleItemArray.getJSONObject(i);
					Article item = new Article();

					if (j.has("title"))
					{
						item.title = j.getString("title");
					}

					if (j.has("zhiding"))
					{
						item.zhiding = j.getString("zhiding");
					}
					if (j.has("only_pic"))
					{
						item.only_pic = j.getString("only_pic");
					}

					if (j.has("pic"))
					{
						String url = j.getString("pic");
						item.pic = UtilsTool.getFinalPicUrl(url);
					}
					if (j.has("url"))
					{
						item.url = Utils.getFinalUrl(j, (BrandActivity) getActivity());
					}
					if(j.has("fraction"))
					{
						item.fraction = j.getInt("fraction");
					}					
					if(j.has("people"))
					{
						item.people = j.getInt("people");
					}	
					if(j.has("limittime"))
					{
						item.limittime = j.getInt("limittime");
					}					
					// point is read only for items with a time limit or a people count; others
					// keep "0", which hides the badge.
					if((item.limittime>0)||(item.people>0))
					{
						if(j.has("point"))
						{
							item.point = j.getString("point");
						}	
					}
					if (j.has("show_time"))
					{
						item.show_time = j.getString("show_time");
					}
					if (j.has("time"))
					{
						item.time = j.getString("time");
					}
					// This page stamp later decides whether a tap or a returned result rewrites
					// the page-1 cache file.
					item.page = mPage + "";
					mArticleItem.add(item);
				}

			}

		}
		catch (JSONException e)
		{
		}

	}
	
	/**
	 * Builds a row view for each item from addArticleSrart on, choosing one of five layouts, then
	 * tags each new row with its list index and attaches a click handler. With an empty list it
	 * hides the layout; in both cases showNoInfo updates the placeholder.
	 */
	private void setArticleData()
	{
		if (mArticleItem.size() != 0)
		{
			
			// Page 1 always rebuilds from scratch; the addArticleSrart check below covers the
			// reset done in parseArticleJson and records that the first render happened.
			if (mPage==1)
			{
				mArticleLayout.removeAllViews();
				mArticleItemNum = 0;
			}
			mArticleLayout.setVisibility(View.VISIBLE);
			// Sized to the whole list but filled only from addArticleSrart on, so indexes match
			// mArticleItem.
			View[] ArticleView = new View[mArticleItem.size()];
			if(addArticleSrart==0)
			{
				mArticleLayout.removeAllViews();
				mFirstMark = true;
			}
				
			// only_pic "1" gives a picture-only row (ArticleView4). Otherwise pic not equal to "0"
			// gives a picture row with time (ArticleView1) or without (ArticleView2) by show_time,
			// and pic "0" gives a text row with time (ArticleView3) or title only (ArticleView5).
			// An item with no pic key keeps "" and so takes a picture layout.
			for (int i = addArticleSrart; i < mArticleItem.size(); i++)
			{
				
				if(mArticleItem.get(i).only_pic.equals("1"))
				{
					ArticleView4 item = new ArticleView4();
					ArticleView[i] = item.mArticleView4;
					try
					{
						ImageLoader.getInstance().displayImage(mArticleItem.get(i).pic, item.mArticle4Pic, mOptions);
					}
					catch (OutOfMemoryError e)
					{
					    // On running out of memory while loading, frees the in-memory image cache
					    // and retries with an empty URI instead of the article image.
					    System.gc();
					    ImageLoader.getInstance().clearMemoryCache();
					    ImageLoader.getInstance().displayImage("" , item.mArticle4Pic, mOptions);
					}
					item.mUrl = mArticleItem.get(i).url;
					// fraction 0 shows the red marker; the default of 1 hides it.
					if(mArticleItem.get(i).fraction==0)
					{
						item.mArticle4Red.setVisibility(View.VISIBLE);
					}
					else
					{
						item.mArticle4Red.setVisibility(View.INVISIBLE);					
					}					
					// point "0", the default, hides the bonus text; otherwise it reads "+" and the
					// point, e.g. "+5".
					if(mArticleItem.get(i).point.equals("0"))
					{
						item.mArticle4RedText.setVisibility(View.INVISIBLE);
					}					
					else
					{
						item.mArticle4RedText.setVisibility(View.VISIBLE);
						item.mArticle4RedText.setText("+"+mArticleItem.get(i).point);
					}					
					mArticleLayout.addView(ArticleView[i]);				
				}
				else
				{
					if(!mArticleItem.get(i).pic.equals("0"))
					{						
						if(mArticleItem.get(i).show_time.equals("1"))
						{
							ArticleView1 item = new ArticleView1();
							ArticleView[i] = item.mArticleView1;
							item.mArticle1Title.setText(mArticleItem.get(i).title.trim());
							item.mArticle1Subtitle.setText(mArticleItem.get(i).time);
							item.mUrl = mArticleItem.get(i).url;
							try
							{
								ImageLoader.getInstance().displayImage(mArticleItem.get(i).pic, item.mArticle1Pic, mOptions);
							}
							catch (OutOfMemoryError e)
							{
							    System.gc();
							    ImageLoader.getInstance().clearMemoryCache();
							    ImageLoader.getInstance().displayImage("" , item.mArticle1Pic, mOptions);
							}
							if(mArticleItem.get(i).zhiding.equals("1"))
							{
								item.mArticle1Top.setVisibility(View.VISIBLE);
							}
							else
							{
								item.mArticle1Top.setVisibility(View.INVISIBLE);
							}							
							if(mArticleItem.get(i).fraction==0)
							{
								item.mArticle1Red.setVisibility(View.VISIBLE);
							}
							else
							{
								item.mArticle1Red.setVisibility(View.INVISIBLE);
								
							}							
							if(mArticleItem.get(i).point.equals("0"))
							{
								item.mArticle1RedText.setVisibility(View.INVISIBLE);
							}
							else
							{
								item.mArticle1RedText.setVisibility(View.VISIBLE);
								item.mArticle1RedText.setText("+"+mArticleItem.get(i).point);								
							}
							
							// The last item in the current list shows view2 instead of view1; rows
							// already added before a later page keep the one they got then.
							if(i==mArticleItem.size()-1)
							{
								item.view1.setVisibility(View.GONE);
								item.view2.setVisibility(View.VISIBLE);								
							}
							else
							{
								item.view1.setVisibility(View.VISIBLE);
								item.view2.setVisibility(View.GONE);								
							}							
							mArticleLayout.addView(ArticleView[i]);
						}
						else
						{
							ArticleView2 item = new ArticleView2();
							ArticleView[i] = item.mArticleView2;
							item.mArticle2Title.setText(mArticleItem.get(i).title.trim());
							try
							{
								ImageLoader.getInstance().displayImage(mArticleItem.get(i).pic, item.mArticle2Pic, mOptions);
							}
							catch (OutOfMemoryError e)
							{
							    System.gc();
							    ImageLoader.getInstance().clearMemoryCache();
							    ImageLoader.getInstance().displayImage("" , item.mArticle2Pic, mOptions);
							}
							if(mArticleItem.get(i).zhiding.equals("1"))
							{
								item.mArticle2Top.setVisibility(View.VISIBLE);
							}
							else
							{
								// This layout hides the top marker with GONE rather than
								// INVISIBLE, so the marker takes no space.
								item.mArticle2Top.setVisibility(View.GONE);
							}
							if(mArticleItem.get(i).fraction==0)
							{
								item.mArticle2Red.setVisibility(View.VISIBLE);
							}
							else
							{
								item.mArticle2Red.setVisibility(View.INVISIBLE);
							}							
							if(mArticleItem.get(i).point.equals("0"))
							{
								
								item.mArticle2RedText.setVisibility(View.INVISIBLE);
							}
							else
							{
								item.mArticle2RedText.setVisibility(View.VISIBLE);
								item.mArticle2RedText.setText("+"+mArticleItem.get(i).point);								
							}
							
							if(i==mArticleItem.size()-1)
							{
								item.view1.setVisibility(View.GONE);
								item.view2.setVisibility(View.VISIBLE);								
							}
							else
							{
								item.view1.setVisibility(View.VISIBLE);
								item.view2.setVisibility(View.GONE);								
							}								
							item.mUrl = mArticleItem.get(i).url;
							mArticleLayout.addView(ArticleView[i]);
						}
					}
					else
					{
						if(mArticleItem.get(i).show_time.equals("1"))
						{
							ArticleView3 item = new ArticleView3();
							ArticleView[i] = item.mArticleView3;							
							item.mArticle3Title.setText(mArticleItem.get(i).title.trim());
							item.mArticle3Time.setText(mArticleItem.get(i).time);
							if(mArticleItem.get(i).zhiding.equals("1"))
							{
								item.mArticle3Top.setVisibility(View.VISIBLE);
							}
							else
							{
								item.mArticle3Top.setVisibility(View.INVISIBLE);
							}	
							if(mArticleItem.get(i).fraction==0)
							{
								item.mArticle3Red.setVisibility(View.VISIBLE);
							}
							else
							{
								item.mArticle3Red.setVisibility(View.INVISIBLE);								
							}							
							if(mArticleItem.get(i).point.equals("0"))
							{
								
								item.mArticle3RedText.setVisibility(View.INVISIBLE);
							}							
							else
							{
								item.mArticle3RedText.setVisibility(View.VISIBLE);
								item.mArticle3RedText.setText("+"+mArticleItem.get(i).point);
							}							
							if(i==mArticleItem.size()-1)
							{
								item.view1.setVisibility(View.GONE);
								item.view2.setVisibility(View.VISIBLE);								
							}
							else
							{
								item.view1.setVisibility(View.VISIBLE);
								item.view2.setVisibility(View.GONE);								
							}	
							item.mUrl = mArticleItem.get(i).url;
							mArticleLayout.addView(ArticleView[i]);
						}
						else
						{						
							ArticleView5 item = new ArticleView5();
							ArticleView[i] = item.mArticleView5;
							
							item.mArticle5Title.setText(mArticleItem.get(i).title.trim());
							if(mArticleItem.get(i).zhiding.equals("1"))
							{
								item.mArticle5Top.setVisibility(View.VISIBLE);
							}
							else
							{
								// As in ArticleView2, the hidden top marker is GONE and takes no
								// space.
								item.mArticle5Top.setVisibility(View.GONE);
							}
							if(mArticleItem.get(i).fraction==0)
							{
								item.mArticle5Red.setVisibility(View.VISIBLE);
							}
							else
							{
								item.mArticle5Red.setVisibility(View.INVISIBLE);								
							}							
							if(mArticleItem.get(i).point.equals("0"))
							{
								
								item.mArticle5RedText.setVisibility(View.INVISIBLE);
							}
							else
							{
								item.mArticle5RedText.setVisibility(View.VISIBLE);
								item.mArticle5RedText.setText("+"+mArticleItem.get(i).point);								
							}							
							if(i==mArticleItem.size()-1)
							{
								item.view1.setVisibility(View.GONE);
								item.view2.setVisibility(View.VISIBLE);								
							}
							else
							{
								item.view1.setVisibility(View.VISIBLE);
								item.view2.setVisibility(View.GONE);								
							}							
							item.mUrl = mArticleItem.get(i).url;
							mArticleLayout.addView(ArticleView[i]);
						}	
					}				
				}				
			}
			
			// Tags come from mArticleItemNum, which starts at 0 with page 1 and grows by one per
			// row, so each tag equals the item's index in mArticleItem; onClick and
			// onActivityResult rely on this.
			for(int j=addArticleSrart;j<mArticleItem.size();j++)
			{
				ArticleView[j].setTag(mArticleItemNum);
				mArticleItemNum++;
				ArticleView[j].setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						int n = (Integer) v.getTag();		
						mActiveItem = v;
						// Page-1 items sit at the same index in the cached page-1 file, so that
						// file is edited at index n: the entry gets fraction "1" and point "0",
						// and a later start from cache shows it without the marker.
						if(mArticleItem.get(n).page.equals("1"))
						{
							String cachdir = ((BrandActivity) getActivity()).getApplicationContext().getFilesDir().getAbsolutePath();
							String outPutContent = Utils.getContentFromCacheFile(mCat+"brandarticle1.json", (BrandActivity) getActivity());
							String changeContent = changeArticleJson(outPutContent, mArticleItem.get(n), n);
							saveText(changeContent, cachdir, mCat+"brandarticle1.json");
						}						
						
						{
							boolean report = false;
							if (mCat.equals("58")||mCat.equals("11")||mCat.equals("7")||mCat.equals("74"))
							{
								report = true;
							}
							else
							{
								if (mCat.equals("45"))
								{
									report = true;
								}
							}						
							// The opened page's result comes back through onActivityResult, whose
							// only handled case is request code 0.
							Utils.openUrlResult(Brand2FragmentPager.this, mArticleItem.get(n).url, ((BrandActivity)getActivity()).mTitleString, 0, "0", mArticleItem.get(n).title,mArticleItem.get(n).pic);							
						}
					}					
				});
				// Updated inside the loop, but the loop bound reads the list size directly, so all
				// new rows are still tagged.
				addArticleSrart = mArticleItem.size();				
			}
			// A loading row is appended while the server reports more pages than the one just
			// rendered; for totalpage 3 it appears under pages 1 and 2 but not under page 3.
			if(mTopPage>mPage)
			{
				mLoaditem = new LoadView();
				mArticleLayout.addView(mLoaditem.mLoadView);
				mLoaditem.mLoadView.setVisibility(View.VISIBLE);				
			}				
		}
		else
		{
			mArticleLayout.setVisibility(View.GONE);
		}	
		showNoInfo();
	}
	
	/**
	 * Holds one inflated loading row; a new one is made for each rendered page that has more pages
	 * after it.
	 */
	private class LoadView
	{
		public View mLoadView = LayoutInflater.from(((BrandActivity) getActivity()).getApplicationContext()).inflate(R.layout.loading_item, null);
		public LoadView(){}		
	}
	
	/**
	 * With no items, shows the no-info view and hides the whole scroll view, not only the list.
	 */
	private void showNoInfo()
	{
		if (mArticleItem.size() == 0)
		{
			mNoInfoText.setVisibility(View.VISIBLE);
			mClerkScroll.setVisibility(View.GONE);
		}
		else
		{
			mNoInfoText.setVisibility(View.GONE);
			mClerkScroll.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Row with picture, title, time, top marker, red marker and point text; its view1/view2 pair
	 * is switched for the last row. viewfinder runs from the constructor, after the field
	 * initializer has inflated the layout.
	 */
	private class ArticleView1
	{
		public ImageView mArticle1Pic;
		public TextView mArticle1Title;
		public TextView mArticle1Subtitle;
		public ImageView mArticle1Top;
		public ImageView mArticle1Red;
		public TextView mArticle1RedText;
		public View view1;
		public View view2;
		public String mUrl;
		public View mArticleView1 = LayoutInflater.from(getActivity()).inflate(R.layout.article_item_1, null);
		
		public ArticleView1()
		{
			viewfinder();
		}
		
		public void viewfinder()
		{
			mArticle1Pic = (ImageView) mArticleView1.findViewById(R.id.pic);
			mArticle1Title = (TextView) mArticleView1.findViewById(R.id.title);
			mArticle1Subtitle = (TextView) mArticleView1.findViewById(R.id.subtitle);
			mArticle1Top = (ImageView) mArticleView1.findViewById(R.id.topimage);
			mArticle1Red = (ImageView)mArticleView1.findViewById(R.id.red);
			mArticle1RedText = (TextView) mArticleView1.findViewById(R.id.red_text);
			view1 =mArticleView1.findViewById(R.id.view1);
			view2 = mArticleView1.findViewById(R.id.view2);
		}
	}
	
	/**
	 * Row with picture and title but no time.
	 */
	private class ArticleView2
	{
		public ImageView mArticle2Pic;
		public TextView mArticle2Title;
		public ImageView mArticle2Top;
		public ImageView mArticle2Red;
		public TextView mArticle2RedText;
		public View view1;
		public View view2;
		public String mUrl;
		public View mArticleView2 = LayoutInflater.from(getActivity()).inflate(R.layout.article_item_2, null);
		
		public ArticleView2()
		{
			viewfinder();
		}
		
		public void viewfinder()
		{
			mArticle2Pic =(ImageView) mArticleView2.findViewById(R.id.pic);
			mArticle2Title = (TextView) mArticleView2.findViewById(R.id.title);
			mArticle2Top = (ImageView) mArticleView2.findViewById(R.id.topimage);
			mArticle2Red =(ImageView) mArticleView2.findViewById(R.id.red);
			mArticle2RedText =(TextView) mArticleView2.findViewById(R.id.red_text);
			view1 = mArticleView2.findViewById(R.id.view1);
			view2 = mArticleView2.findViewById(R.id.view2);
		}
	}
	
	/**
	 * Text row with title and time; the time goes into the view with id subtitle.
	 */
	private class ArticleView3
	{
		public TextView mArticle3Title;
		public TextView mArticle3Time;
		public ImageView mArticle3Top;
		public ImageView mArticle3Red;
		public TextView mArticle3RedText;
		public View view1;
		public View view2;
		public String mUrl;
		public View mArticleView3 = LayoutInflater.from(getActivity()).inflate(R.layout.article_item_3, null);
		
		public ArticleView3()
		{
			viewfinder();
		}
		
		public void viewfinder()
		{
			mArticle3Title = (TextView) mArticleView3.findViewById(R.id.title);
			mArticle3Time = (TextView) mArticleView3.findViewById(R.id.subtitle);
			mArticle3Top =(ImageView) mArticleView3.findViewById(R.id.topimage);
			mArticle3Red =(ImageView) mArticleView3.findViewById(R.id.red);
			mArticle3RedText = (TextView)mArticleView3.findViewById(R.id.red_text);
			view1 = mArticleView3.findViewById(R.id.view1);
			view2 = mArticleView3.findViewById(R.id.view2);
		}
	}
	
	/**
	 * Picture-only row with red marker and point text; it has no title.
	 */
	private class ArticleView4
	{
		public ImageView mArticle4Pic;
		public ImageView mArticle4Red;
		public TextView mArticle4RedText;
		public View view1;
		public View view2;
		public String mUrl;
		public View mArticleView4 = LayoutInflater.from(getActivity()).inflate(R.layout.article_item_4, null);
		
		public ArticleView4()
		{
			viewfinder();
		}
		
		public void viewfinder()
		{
			mArticle4Pic =(ImageView) mArticleView4.findViewById(R.id.pic);
			mArticle4Red =(ImageView) mArticleView4.findViewById(R.id.red);
			mArticle4RedText =(TextView) mArticleView4.findViewById(R.id.red_text);
			view1 = mArticleView4.findViewById(R.id.view1);
			view2 = mArticleView4.findViewById(R.id.view2);
		}
	}
	
	/**
	 * Title-only text row with top marker, red marker and point text.
	 */
	private class ArticleView5
	{
		public TextView mArticle5Title;
		public ImageView mArticle5Top;
		public ImageView mArticle5Red;
		public TextView mArticle5RedText;
		public View view1;
		public View view2;
		public String mUrl;
		public View mArticleView5 = LayoutInflater.from(getActivity()).inflate(R.layout.article_item_5, null);
		
		public ArticleView5()
		{
			viewfinder();
		}
		
		public void viewfinder()
		{
			mArticle5Red =(ImageView) mArticleView5.findViewById(R.id.red);
			mArticle5RedText =(TextView) mArticleView5.findViewById(R.id.red_text);
			mArticle5Title = (TextView) mArticleView5.findViewById(R.id.title);
			mArticle5Top =(ImageView) mArticleView5.findViewById(R.id.topimage);
			view1 = mArticleView5.findViewById(R.id.view1);
			view2 = mArticleView5.findViewById(R.id.view2);
		}
	}
	
	
	/**
	 * One parsed list entry. The defaults matter: fraction 1 and point "0" hide the reward markers
	 * when those keys are absent.
	 */
	public class Article
	{
		public String page = "";
		public String title = "";
		public String zhiding = "";
		public String only_pic = "";
		public int fraction = 1;
		public String pic = "";
		public String point = "0";
		public String show_time = "";
		public String time = "";
		public String url = "";
		public int people = 0;
		public int limittime = 0;
	}
	
	/**
	 * Writes text as UTF-8 to path/name, replacing any existing file and creating path first if
	 * needed. Errors are only printed; the stream is flushed and closed whenever it was opened.
	 */
	public void saveText(String text, String path, String name)
	{		
		FileOutputStream out = null;
		String fileName = path+"/"+name;

		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED))
		{
		}
		else
		{
		}

		File dir = new File(path);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		try
		{
			out = new FileOutputStream(new File(fileName));
			String data = new String(text);
			out.write(data.getBytes("UTF-8"));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.flush();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

	}
	
	
	/**
	 * True when content parses as a JSON object or as a JSON array; both parses are always tried.
	 */
	public boolean isJson(String content)
	{
		boolean isJsonObject = true;
		boolean isJsonArray = true;

		try
		{
			new JSONObject(content);
		}
		catch (JSONException e)
		{
			isJsonObject = false;
		}
		try
		{
			new JSONArray(content);
		}
		catch (JSONException e)
		{
			isJsonArray = false;
		}
		if (isJsonObject == false && isJsonArray == false)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Sets element n of the detail array to fraction "1" and point "0" and returns the new JSON
	 * text; parseArticleJson's getInt reads the string "1" back as 1. If the text does not parse,
	 * has no detail or n is out of range, the JSONException is printed and the input comes back
	 * unchanged.
	 */
	private String changeArticleJson(String outPutContent,Article item,int n)
	{
		JSONObject json;
		try
		{
			json = new JSONObject(outPutContent);
			if (json.has("detail"))
			{
				String str = json.getString("detail");
				JSONArray articleItemArray = new JSONArray(str);
				articleItemArray.getJSONObject(n).put("fraction", "1");
				articleItemArray.getJSONObject(n).put("point", "0");			
				json.put("detail", articleItemArray);
				
				outPutContent = json.toString();				
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return outPutContent;
	}
	
	/**
	 * For request code 0, resultCode is used as a point count: it goes to the listener and is
	 * subtracted from the number in the tapped row's point text. With "+5" read as 5 and
	 * resultCode 3 the row shows "+2"; a result of 0 or less hides the text. Page-1 rows also get
	 * the new value written to the cache file at their index.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
			case 0:
			{
				if (mOnPoints2ChangedListening != null)
				{
					mOnPoints2ChangedListening.Points2ChangedListening(resultCode);
				}
				
				View v = mActiveItem;
				TextView pointtext = (TextView) v.findViewById(R.id.red_text);

				String point3 = pointtext.getText().toString();
				int lastpoint3 = Utils.getPointFromPointText(point3) - resultCode;

				// An already hidden point text stays hidden, but the cache update below still uses
				// the computed value.
				if (pointtext.getVisibility() == View.VISIBLE)
				{
					if (lastpoint3 <= 0)
					{
						pointtext.setVisibility(TextView.GONE);
					}
					else
					{
						pointtext.setText("+" + String.valueOf(lastpoint3));
					}
				}				
				
				int n = (Integer) v.getTag();
				if(mArticleItem.get(n).page.equals("1"))
				{
					Utils.updatePointOfArticleInCachedFile(lastpoint3, mCat+"brandarticle1.json", n, (BrandActivity) getActivity());
				}				
				
			}
		}
	}
	

	/**
	 * Same as the private version, but stores the given point instead of "0".
	 */
	public String changeArticleJson(String outPutContent,Article item,int n,int point)
	{
		JSONObject json;
		try
		{
			json = new JSONObject(outPutContent);
			if (json.has("detail"))
			{
				String str = json.getString("detail");
				JSONArray articleItemArray = new JSONArray(str);
				articleItemArray.getJSONObject(n).put("fraction", "1");
				articleItemArray.getJSONObject(n).put("point", Integer.toString(point));			
				json.put("detail", articleItemArray);
				
				outPutContent = json.toString();				
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return outPutContent;
	}
	
	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	public void setOnPoints2ChangedListening(
			OnPoints2ChangedListening onPointsChangedListening) {
		mOnPoints2ChangedListening = onPointsChangedListening;
	}	
	OnPoints2ChangedListening mOnPoints2ChangedListening = null;

	/**
	 * Callback that receives the result code of each returned article page before the row's badge
	 * is updated.
	 */
	public interface OnPoints2ChangedListening {
		public void Points2ChangedListening(int OldPoints);
	}
}
