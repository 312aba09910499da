/*
 * Keeps a queue of feed posts and sends them to the community SDK one at a time. The queue is the
 * static JSONObject jsons, shaped as {"details":[...]}, and every change to it is saved to the
 * cache file mBBStopicQueue.json. mNewJson appends an entry and startPostQueue reloads the queue
 * from the cache file; both then call postQueueHead. postQueueHead loads the head entry into the
 * shared static feedItem and either posts it at once or first uploads its images through
 * ImageUpload. After the server accepts a post, submitFeed records the new feed id in
 * TopicActivity, removes the head, saves the queue and moves on to the next entry.
 */
package com.pellenia.tool;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Environment;

import com.nui.multiphotopicker.model.ImageItem;
import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.impl.CommunityFactory;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.nets.responses.ImageResponse;
import com.pellenia.TopicActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSPost {
	/**
	 * Guards against two queue runs at once; it is set when postQueueHead starts and cleared on
	 * every stop path, including inside the SDK callbacks.
	 */
	public static boolean mQueueRunning = false;
	private static boolean mCHOOSEBOOLEANfrist;
	private static String mTopic_id = "";

	private static String mANONYMITYCHOSEfrist = "0";
	private static String mLocationfrist = "";
	private static String mProvincefrist = "";
	private static String mFeedTextfrist = "";
	private static Location mLocation2 = null;
	private static String mTimefrist = "";

	private static JSONArray details1;
	private static final int RESULT_SUCCESS = 0;
	/**
	 * Image paths of the entry being posted, in upload order; refilled from imageList each time a
	 * head entry is loaded.
	 */
	public static List<String> mList = new ArrayList<>();
	private static JSONObject jsons = null;
	private static int mCount = 0;
	/**
	 * One FeedItem reused for every entry, so its image URLs and topics are cleared before each
	 * head entry is loaded into it.
	 */
	private static FeedItem feedItem = new FeedItem();

	public List<ImageItem> mDataList = new ArrayList<>();

	private String json = "";
	private JSONObject jsonsNew = null;
	private JSONArray jsonArrayBBSQueue = null;

	/**
	 * An entry that is not valid JSON is dropped before the queue is touched. The queue is written
	 * to the cache file before posting starts, so the entry is kept if the post fails. If a run is
	 * already active, postQueueHead returns at once and submitFeed reaches the new entry after the
	 * current head.
	 */
	public static void mNewJson(String mFeedItem) {
		// 传递过来的FeedItem信息转成json
		JSONObject item = null;
		try {
			item = new JSONObject(mFeedItem);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// 队列为空时新建
		if (jsons == null) {
			try {
				jsons = new JSONObject("{\"details\":[]}");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
		}

		// 加入队列
		try {
			JSONArray arrayjson = jsons.getJSONArray("details");
			arrayjson.put(item);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// 保存json 文件到文件中
		UtilsTool.saveContentToFile("" + jsons, UtilsTool
				.getCacheFileName("mBBStopicQueue.json",
						UtilsTool.applicationContext));
		postQueueHead();
	}

	/**
	 * Reads the private values list of JSONArray by reflection and throws if that field is
	 * missing. A negative position, or one at or past the length, changes nothing.
	 */
	public static void addJSONArrayItem(int position, JSONArray jsonArray)
			throws Exception {
		if (position < 0)
			return;
		Field valuesField = JSONArray.class.getDeclaredField("values");
		valuesField.setAccessible(true); // 设置访问权限
		List valuesList = (List) valuesField.get(jsonArray);
		if (position < valuesList.size()) {
			valuesList.add(position);
		}
	}

	/**
	 * Returns false both when the file is absent and when checking it throws.
	 */
	public boolean fileIsExists(String strFile) {
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Posts the head of the queue only; the entry is removed in submitFeed after the server accepts
	 * it. Every early return and every caught exception must reset mQueueRunning, or the queue
	 * never runs again.
	 */
	public static void postQueueHead() {
		// 正在处理队列时不重复进入
		if (mQueueRunning == false) {
			mQueueRunning = true;
		} else {
			return;
		}
		if (jsons == null) {
			// 无队列数据
			mQueueRunning = false;
			return;
		}

		try {
			// details1 is the live array inside jsons, so items that submitFeed later removes
			// through it are removed from the queue itself.
			details1 = jsons.getJSONArray("details");
			if (details1.length() == 0) {
				mQueueRunning = false;
				return;
			}
			// The head is only read here. A head that lacks any required key throws JSONException;
			// the catch below clears the flag and the entry stays at the head.
			JSONObject detail = details1.getJSONObject(0);
			int inputId = 0;
			mCHOOSEBOOLEANfrist = detail.getBoolean("mchoss");
			mANONYMITYCHOSEfrist = detail.getString("manony");
			mProvincefrist = detail.getString("province");
			mFeedTextfrist = detail.getString("feedText");
			mTopic_id = detail.getString("topic_id");
			mTimefrist = detail.getString("time");
			if (detail.has("mLocation")) {
				mLocationfrist = detail.getString("mLocation");
			} else {
				mLocationfrist = null;
			}

			// imageList holds a JSON array as a string; each element's imageUrl is one path to
			// upload.
			String strList = detail.getString("imageList");
			JSONArray jsonArray = new JSONArray(strList);
			mList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String urlText = jsonObject.getString("imageUrl");
				mList.add(urlText);
			}

			feedItem.imageUrls.clear();
			feedItem.id = "100";
			mFeedTextfrist = mFeedTextfrist.trim();
			if (mFeedTextfrist.startsWith("openurl:")
					|| mFeedTextfrist.startsWith("openurl：")) {
				// 判断是否有换行
				inputId = mFeedTextfrist.indexOf("\n");
				if (inputId == -1) {
					mFeedTextfrist += "\n打开链接";
				}
			}

			feedItem.text = mFeedTextfrist;
			// 匿名判断
			if (mCHOOSEBOOLEANfrist) {
				feedItem.customField = "{\"anony\":1}"; // 匿名
			} else {
				if (mANONYMITYCHOSEfrist.equals("1")) {
					feedItem.customField = "{\"anony\":2}"; // 园内
				} else {
					feedItem.customField = "{\"anony\":0}"; // 公开
				}
			}

			// 地理位置
			Location location = new Location(mLocationfrist);
			// When the entry has no mLocation key, a null provider name is passed to the Location
			// constructor.
			feedItem.location = location;
			feedItem.locationAddr = mProvincefrist;

			Topic topic = new Topic();
			topic.id = mTopic_id;
			feedItem.topics.clear();
			feedItem.topics.add(topic);

			if (mList.size() == 0) {
				// 提交请求不带图片
				submitFeed();
			} else {
				// 提交图片
				ImageUpload();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mQueueRunning = false;
		} catch (Exception e) {
			e.printStackTrace();
			mQueueRunning = false;
		}

	}

	// 图片上传
	public static void ImageUpload() {
		CommunitySDK mCommSDK = CommunityFactory
				.getCommSDK(UtilsTool.applicationContext);
		// mCount is the index of the next image in mList. It only advances on success; a failed
		// upload stops processing and leaves the entry at the head for a later run.
		mCommSDK.uploadImage(mList.get(mCount),
				new Listeners.SimpleFetchListener<ImageResponse>() {

					@Override
					public void onComplete(ImageResponse response) {
						if (response.errCode == RESULT_SUCCESS) {
							feedItem.imageUrls.add(response.result);
							// Each success starts the next upload from this callback. For two
							// images, the first success sets mCount to 1 and the second upload
							// starts; the second success sets mCount to 2, which resets it to 0
							// and submits the post with both URLs.
							mCount++;

							// 如果有多个图要去修改ImageUrls

							if (mCount >= mList.size()) // 图片添加完毕
							{
								mCount = 0;
								
								// 提交请求
								submitFeed();
							} else {
								// 本张图片成功继续传递
								ImageUpload();
							}
						} else {
							// 本张图片失败，停止处理，队首保留待下次处理
							mCount = 0;
							mQueueRunning = false;
						}

					}
				});
	}

	// 提交
	private static void submitFeed() {
		CommunitySDK mCommSDK = CommunityFactory
				.getCommSDK(UtilsTool.applicationContext);
		try {
			mCommSDK.postFeed(feedItem,
					new Listeners.SimpleFetchListener<FeedItemResponse>() {
						@Override
						public void onComplete(FeedItemResponse response) {
							if (response.errCode == RESULT_SUCCESS) {
								// 返回新的 feeditem

								try {
									// The head is removed only after the server accepts the post.
									// Exceptions from replay are ignored so that the head is still
									// removed.
									String mFeedItemID = response.result.id;
									details1 = jsons.getJSONArray("details");
									JSONObject detail = details1
											.getJSONObject(0);
									// 更新TopicActivity中对应的条目
									try {
										replay(detail, mFeedItemID);
									} catch (Exception e) {
									}

									// Removes index 0 from the array held in jsons, then saves the
									// shorter queue to the cache file.
									UtilsTool.removeJSONArrayItem(0, details1);
									UtilsTool
											.saveContentToFile(
													""
															+ jsons,
													UtilsTool
															.getCacheFileName(
																	"mBBStopicQueue.json",
																	UtilsTool.applicationContext));

									// The flag is cleared before postQueueHead is called, because
									// postQueueHead returns at once while the flag is set.
									if (details1.length() != 0) {
										// 重置标志后继续处理队列中的下一条
										mQueueRunning = false;
										postQueueHead();
									} else {
										mQueueRunning = false;
									}

								} catch (Exception e1) {
									e1.printStackTrace();
									// Any failure here empties both the in-memory queue and the
									// cache file, which drops every pending entry.
									jsons = null;
									mQueueRunning = false;
									UtilsTool
											.saveContentToFile(
													"",
													UtilsTool
															.getCacheFileName(
																	"mBBStopicQueue.json",
																	UtilsTool.applicationContext));

								}
							} else {
								// 提交失败，停止处理，队首保留待下次处理
								mQueueRunning = false;
							}
						}
					});
		} catch (Exception e) {
		}
	}

	public class ImageURl {
		private String imageurl = "";
	}

	/**
	 * Reads the number of bytes from available() in a single read and decodes them as UTF-8.
	 * Returns "" if opening or reading fails.
	 */
	public static String getContentFromFile(String inFilename) {
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(inFilename);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	@SuppressLint("NewApi")
	public static void startPostQueue() {
		// Loads from the cache file only when no queue is in memory, so entries in memory are not
		// replaced by the file's contents.
		if (jsons == null) {
			jsons = UtilsTool
					.getJSONObjectFromCacheFile("mBBStopicQueue.json",
							UtilsTool.applicationContext);
		}
		postQueueHead();
	}

	public static void delFile(String strFileName) {
		File myFile = new File(strFileName);
		// Deletes only regular files; a directory path is left alone.
		if (myFile.isFile()) {
			myFile.delete();
		}
		myFile.exists();
	}

	public static void replay(JSONObject newjson, String feeditemid) {
		try {
			// Adds the server's feed id to the head entry itself, before the entry is removed from
			// the queue.
			newjson.put("feedid", feeditemid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Rows are matched by time against mTimefrist, the time of the entry being posted. Every
		// row with that time gets the updated JSON at its index.
		for (int i = 0; i < TopicActivity.mDetailsList.size(); i++) {
			if (TopicActivity.mDetailsList.get(i).time.equals(mTimefrist)) {
				TopicActivity.mDetailsNew("" + newjson, i);
			}
		}
	}

	// 保存文本文件
	private void saveText(String data, String path, String fileName) {
		// The file is written as UTF-8 to path/fileName after creating the directories, and any
		// existing file is overwritten. Errors are only printed, and the stream is flushed and
		// closed if it was opened.
		String fileHome = path + "/" + fileName;
		// 获得SD卡状态（结果未使用）
		Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// 建立文件目录
		File file = new File(path);
		file.exists();
		file.mkdirs();
		FileOutputStream fos = null;
		try {
			// 建立文件夹及其文件
			File file2 = new File(fileHome);
			// 把文件转成流，然后写入
			fos = new FileOutputStream(file2);

			fos.write(data.getBytes("UTF-8"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}

				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}// class结束
