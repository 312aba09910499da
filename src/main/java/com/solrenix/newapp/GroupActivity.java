/*
 * Lets the user edit a list of up to 8 counter-group names, save it to the server and hand it back
 * to the caller. `list` holds the current names, which `setUpData` draws as removable tags
 * followed by an inline EditText while fewer than 8 exist. `listAdd` holds suggestions that
 * `getData` fetches and `mJson` parses; `setUpDataAdd` draws them as toggle tags, checked when the
 * name is already in `list`. Every change to `list` is followed by both setUp methods so the two
 * tag views stay in step. Save posts `list` and returns it with result code 11, while back returns
 * the unchanged copy `listOld`.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.Http;
import com.pellenia.view.Tag;
import com.pellenia.view.TagView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupActivity extends NetworkActivity {
	/**
	 * 标题的列表
	 */
	private List<Tag> mTags = new ArrayList<>();
	/**
	 * Copy of the caller's names taken in init, so back can return them even after `list` has been
	 * edited.
	 */
	private List<String> listOld = new ArrayList<>();
	/**
	 * Current names, at most 8, kept in display order; a tag's id is its index here.
	 */
	private List<String> list = new ArrayList<>();

	/**
	 * 添加的列表
	 */
	private List<Tag> mTagsAdd = new ArrayList<>();
	/**
	 * Suggested names, appended in server order by `mJson`.
	 */
	private List<String> listAdd = new ArrayList<>();

	/**
	 * 左上角的返回
	 */
	private View arrowLayout;
	/**
	 * 自定义的组件文本框展示列表
	 */
	private TagListView1 mTagListView;
	/**
	 * 添加列表
	 */
	private TagListView1 mTagListViewAdd;
	private LinearLayout allView;
	private View view;
	private TextView tagview_tip;
	/**
	 * 保存
	 */
	private Button btn_keep;
	/**
	 * 自定义编辑框
	 */
	private EditText editText;

	private HttpHandler mGroupHttpHandler;
	/**
	 * Assigned in `upLoadData`; `finish` does not cancel it.
	 */
	private HttpHandler mGroupUpLoadHttpHandler;

	/**
	 * Relative paths that `getData` and `upLoadData` append to the base URL.
	 */
	private final String URL_GET_GUIZU = "w.php?action=nomalgui&";
	private final String URL_POST_SAVEGUIZU = "w.php?action=savegui&";

	/**
	 * Holder for one parsed suggestion; only `name` reaches `listAdd`.
	 */
	class GroupInfo {
		String name;
		String id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group);
		init();
	}

	@Override
	protected void onPause() {
		// Hides the soft keyboard before the activity leaves the foreground.
		closeKoard(getApplicationContext(), editText);
		super.onPause();
	}

	@Override
	public void finish() {
		// Cancels a suggestion fetch that may still be running, so its callback does not redraw a
		// finished activity.
		if (mGroupHttpHandler != null)
			mGroupHttpHandler.cancel();
		super.finish();
	}

	public void closeKoard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// 关闭软键盘
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void init() {
		tagview_tip = (TextView) findViewById(R.id.tagview_tip);
		tagview_tip.setVisibility(View.INVISIBLE);
		allView = (LinearLayout) findViewById(R.id.layout);
		// Tapping empty background hides the keyboard.
		allView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKoard(getApplicationContext(), editText);
			}
		});
		Intent intent = getIntent();
		// listOld keeps a copy of the "listGroup" extra, which back returns unedited.
		list = (List<String>) intent.getExtras().getSerializable("listGroup");
		listOld = new ArrayList<>(list);

		for (int i = 0; i < listOld.size(); i++) {
		}

		/**
		 * 加号按钮的实现
		 */
		view = getLayoutInflater().inflate(R.layout.tage, null);
		editText = (EditText) view.findViewById(R.id.editText1);
		// The 10-character cap is why `onTextChanged` treats a length of exactly 10 as a commit.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String string = s.toString();
				if (s.length() < 10) {
					// A trailing space commits the text. For example, typing "abc " gives start 3
					// and length 4, so `substring(3)` is " " and 3 == 4-1, and "abc" is added.
					if (string.substring(start).equals(" ") && start == string.length() - 1) {
						if (mTags.size() < 8) {
							// `substring(0)` is the whole text, so a lone space is ignored.
							if (!string.substring(0).equals(" ")) {
								string = string.replace(" ", "");
								if (!TextUtils.isEmpty(string)) {
									// `isSame` stays true only when no entry in `list` matches; a
									// match clears the field instead of adding.
									boolean isSame = true;
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).equals(string)) {
											editText.setText("");
											isSame = false;
											break;
										}
									}
									if (isSame) {
										addList(string);
									}
								}
							}
						}
					}
				} else if (s.length() == 10) {
					// At exactly 10 characters the text is committed; a name already in list
					// clears the field instead.
					if (mTags.size() < 8) {
						string = string.replace(" ", "");
						if (list.contains(string)) {
							editText.setText("");
						} else if (!TextUtils.isEmpty(string)) {
							addList(string);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		arrowLayout = findViewById(R.id.arrowLayout);
		arrowLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < listOld.size(); i++) {
				}
				Intent i = new Intent();
				// Back discards edits by returning the snapshot taken in init.
				i.putExtra("group", (Serializable) listOld);
				setResult(11, i);
				finish();
			}
		});
		btn_keep = (Button) findViewById(R.id.btn_keep);
		btn_keep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "groupbaocun");
				upLoadData();
			}
		});
		mTagListView = (TagListView1) findViewById(R.id.tagview1);
		mTagListView.setOnTagClickListener(new TagListView1.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				// Drops the view, then removes the `list` entry by the tag's id, which `setUpData`
				// set to its index. Both views are then rebuilt so ids and suggestion checks match
				// the new list.
				mTagListView.removeView(tagView);
				list.remove(tag.getId());
				setUpData();
				setUpDataAdd();
			}
		});

		mTagListViewAdd = (TagListView1) findViewById(R.id.tagview2);
		mTagListViewAdd.setOnTagClickListener(new TagListView1.OnTagClickListener() {
			@Override
			public void onTagClick(TagView tagView, Tag tag) {
				/* 点击添加标签,如果是选中状态去掉,否则添加 */
				if (tag.isChecked()) {
					tag.setChecked(false);

					// Only the first entry with the same title is removed, and the chips are
					// redrawn at once.
					for (int j = 0; j < list.size(); j++) {
						if (tag.getTitle().equals(list.get(j))) {
							list.remove(j);
							setUpData();
							break;
						}
					}
					setUpDataAdd();
				} else {
					tag.setChecked(true);
					 // If `addList` refuses because 8 names exist, the rebuild below redraws this
					 // tag unchecked, since its name never entered `list`.
					 addList(tag.getTitle());
					 setUpDataAdd();
				}
			}
		});
		// Current names are drawn before the fetch starts, so they show while suggestions load.
		setUpData();
		getData();
	}

	/**
	 * 添加方法
	 * 
	 * @param btnStr
	 */
	public void addList(String btnStr) {
		// Checks the cap on `list` itself, because callers such as the suggestion click do not
		// check `mTags`.
		if (list.size() < 8) {
		// Inserting at `size()` appends the name to the end of the list.
		list.add(list.size(), btnStr);
		for (int i = 0; i < list.size(); i++) {
			System.out.println(list.get(i));
		}
		// The editor is detached here; `setUpData` re-attaches it only while fewer than 8 names
		// remain.
		mTagListView.removeView(view);
		setUpData();
		setUpDataAdd();
		editText.requestFocus();
		} else {
			Toast.makeText(GroupActivity.this, "柜组不能超过8个", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 自定义列表的设置
	 */
	private void setUpData() {

		// Rebuilds every tag from scratch, so ids always equal current indices after any add or
		// remove.
		mTags.clear();
		for (int i = 0; i < list.size(); i++) {
			Tag tag = new Tag();
			tag.setId(i);
			tag.setChecked(false);
			tag.setTitle(list.get(i));
			mTags.add(tag);
		}
		mTagListView.removeAllViews();
		mTagListView.setTags(mTags, true,this);
		if (mTags.size() < 8) {
			mTagListView.addView(view);
			// Clearing the editor after each rebuild leaves it empty once a name is committed.
			editText.setText("");
		} else {
			mTagListView.removeView(view);
		}

	}

	/**
	 * 添加列表的设置
	 */
	private void setUpDataAdd() {
		// The suggestion heading stays hidden until the first call here.
		tagview_tip.setVisibility(View.VISIBLE);
		mTagsAdd.clear();
		for (int i = 0; i < listAdd.size(); i++) {
			Tag tag = new Tag();
			/* 判断如果选中状态的话选中 */
			if (list.size() > 0) {
				for (int j = 0; j < list.size(); j++) {
					if (listAdd.get(i).equals(list.get(j))) {
						tag.setChecked(true);
						break;
					} else {
						tag.setChecked(false);
					}
				}
			} else {
				tag.setChecked(false);
			}
			tag.setId(i);
			tag.setTitle(listAdd.get(i));
			mTagsAdd.add(tag);
		}
		mTagListViewAdd.removeAllViews();
		// The second argument differs from `setUpData` (true there), so the two tag lists are
		// drawn differently by `setTags`.
		mTagListViewAdd.setTags(mTagsAdd, false,this);
	}

	/**
	 * 联网获取柜组的数据
	 */
	private void getData() {
		// On success the names are appended to `listAdd` and the suggestions are redrawn; on
		// failure the handler is only cancelled and no suggestions appear.
		mGroupHttpHandler = Http.doApiDownloading("http://api.community.example/wap/" + URL_GET_GUIZU, "GroupActivity.json", this,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mJson(responseInfo.result);
						setUpDataAdd();

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						cancelHandler(mGroupHttpHandler);
					}

				});
	}

	/**
	 * 上传柜组
	 */
	private void upLoadData() {
		// The loading dialog is hidden in both callbacks.
		LoadingDialog.newInstance(this).show(false, false);
		RequestParams params_group = new RequestParams();
		// Text still in the editor is saved too, with spaces removed, unless it duplicates an
		// entry or list already holds 8. It is also appended to list so it appears in the result.
		String newString = editText.getText().toString().replace(" ", "");
		if (list.size() != 0) {
			boolean isSame = false;
			for (int i = 0; i < list.size(); i++) {
				// Sends one `counter_unit[]` parameter per name, in list order.
				params_group.addBodyParameter("counter_unit[]", list.get(i));
				if (newString.equals(list.get(i)) && !isSame) {
					isSame = true;
				}
			}
			if (!isSame && list.size() < 8) {
				if (!TextUtils.isEmpty(newString)) {
					list.add(newString);
					params_group.addBodyParameter("counter_unit[]", newString);
				}
			}
		} else {
			if (!TextUtils.isEmpty(newString)) {
				params_group.addBodyParameter("counter_unit[]", newString);
				list.add(newString);
			}
		}
		mGroupUpLoadHttpHandler = Http.doPost("http://api.community.example/wap/" + URL_POST_SAVEGUIZU, params_group, this,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(GroupActivity.this, arg1, Toast.LENGTH_SHORT).show();
						LoadingDialog.hides();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						LoadingDialog.hides();
						Intent i = new Intent();
						// Returns `list`, including any editor text appended above, with the same
						// code 11 that back uses.
						i.putExtra("group", (Serializable) list);
						setResult(11, i);
						finish();
					}

				});

	}

	/**
	 * Appends each `detail` element's name to `listAdd` without clearing it first. A JSONException
	 * stops parsing but keeps the names already added.
	 */
	private void mJson(String vString) {
		try {
			JSONObject jsonObject = new JSONObject(vString);
			if (jsonObject.has("detail")) {
				JSONArray jsonArray = jsonObject.getJSONArray("detail");
				for (int i = 0; i < jsonArray.length(); i++) {

					GroupInfo infos = new GroupInfo();
					JSONObject object = jsonArray.getJSONObject(i);
					if (object.has("id")) {
						infos.id = object.getString("id");
					}
					if (object.has("name")) {
						infos.name = object.getString("name");
					}
					listAdd.add(infos.name);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
