/*
 * Shows the end-of-round result screen for a two-player question match, with the user on the left
 * and the opponent on the right. The caller puts a JSON string in isrounddetails. onCreateView
 * inflates the layout. onActivityCreated reads the stored user id and the app version and builds
 * the image options, then calls init. init binds every widget and passes the string to mjson,
 * which copies each present key into a field and calls SetState to fill the views. Keys that are
 * absent keep their defaults of "" or 0. A parse error prints a stack trace and skips SetState, so
 * the views keep their layout defaults.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pellenia.tool.UtilsTool;
import com.pellenia.view.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

public class YaoPKEndFragmentPager extends Fragment {
	/**
	 * Root view returned from onCreateView; init looks widgets up through getView() rather than
	 * through this field.
	 */
	private View contactsLayout;
	/**
	 * Built in onActivityCreated before init runs, so it already exists when SetState passes it
	 * for the two avatar loads.
	 */
	private DisplayImageOptions mOptions;

	private String mVersion = "";
	private String mUserName = "";
	/**
	 * Raw round-details JSON; it must be assigned before onActivityCreated, because init parses it
	 * only once, at that point. If it is left as "", the JSONObject constructor throws, mjson
	 * catches the exception, and nothing is filled in.
	 */
	public String isrounddetails = "";

	/**
	 * Parsed round values: my_* feed the left-hand widgets, target_* the right-hand ones, and each
	 * keeps "" until mjson finds its key.
	 */
	private String my_nickname = "";
	private String my_level = "";
	private String my_img = "";
	private String target_nickname = "";
	private String target_level = "";
	private String target_img = "";
	private String test_title = "";
	private String test_url = "";
	private String answer1 = "";
	private String answer2 = "";
	private String answer3 = "";
	private String answer4 = "";
	/**
	 * right_answer, my_answer and target_answer are compared with the literals "answer1" to
	 * "answer4"; any other value matches no option.
	 */
	private String right_answer = "";
	private String my_answer = "";
	private String time = "";
	private String my_score = "";
	/**
	 * Read with getInt and used as the left vertical bar's progress only when the user's answer is
	 * correct; it stays 0 if the key is absent.
	 */
	private int my_progress = 0;
	private String target_answer = "";
	private String target_score = "";
	/**
	 * Same role as my_progress, for the right vertical bar and the opponent.
	 */
	private int target_progress = 0;
	private String my_currentscore = "";
	private String target_currentscore = "";

	/**
	 * Left-side header widgets show the user's avatar, name and level.
	 */
	private CircularImage iv_myicon;
	private TextView iv_myname;
	private TextView iv_mylevel;
	/**
	 * Right-side header widgets show the opponent's name, level and avatar.
	 */
	private TextView iv_enermyname;
	private TextView iv_enermylevel;
	private CircularImage iv_enermyicon;
	private TextView tv_myscore;
	private TextView tv_enermyscore;
	private TextView tv_myincreatescore;
	private TextView tv_enermyincreatescore;
	private RoundProgressBar pb_roundProgressBar;
	private ProgressBar pb_vertical_left;
	private ProgressBar pb_vertical_right;
	private ImageView iv_red_erro_left;
	private ImageView iv_red_erro_right;

	private TextView tv_question;
	private ImageView img_qusetion;
	/**
	 * Each option has four markers: wrong and right for the left (user) side, and wrong and right
	 * for the right (opponent) side. SetState shows at most one marker per side.
	 */
	private ImageView iv_answer1wrong_left;
	private ImageView iv_answer1right_left;
	private ImageView iv_answer1wrong_right;
	private ImageView iv_answer1right_right;
	private TextView tv_answer1;

	private ImageView iv_answer2wrong_left;
	private ImageView iv_answer2right_left;
	private ImageView iv_answer2wrong_right;
	private ImageView iv_answer2right_right;
	private TextView tv_answer2;

	private ImageView iv_answer3wrong_left;
	private ImageView iv_answer3right_left;
	private ImageView iv_answer3wrong_right;
	private ImageView iv_answer3right_right;
	private TextView tv_answer3;

	private ImageView iv_answer4wrong_left;
	private ImageView iv_answer4right_left;
	private ImageView iv_answer4wrong_right;
	private ImageView iv_answer4right_right;
	private TextView tv_answer4;
	private ImageView iv_star;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		contactsLayout = inflater.inflate(R.layout.yaopkendfragment_layout,
				container, false);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads key "userid" from the private preferences file of the same name; it yields "" if
		// nothing was ever stored.
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("userid", Context.MODE_PRIVATE);
		String userid = sharedPreferences.getString("userid", "");
		mVersion = UtilsTool.getVersion(getActivity());
		mUserName = userid;
		// loaderpic is shown while an image loads, for an empty URI, and after a failure. RGB_565
		// stores 2 bytes per pixel instead of the 4 that ARGB_8888 uses.
		mOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loaderpic)
				.showImageForEmptyUri(R.drawable.loaderpic)
				.showImageOnFail(R.drawable.loaderpic)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// getView() is non-null here because onCreateView has already returned the layout, which
		// init depends on for every lookup.
		init();
	}

	private void init() {
		// Each lookup casts to the widget type, so the ids in the layout must match these classes
		// or the cast throws ClassCastException.
		iv_myicon = (CircularImage) getView().findViewById(R.id.iv_myicon);
		iv_myname = (TextView) getView().findViewById(R.id.iv_myname);
		iv_mylevel = (TextView) getView().findViewById(R.id.iv_mylevel);
		iv_enermyname = (TextView) getView().findViewById(R.id.iv_enermyname);
		iv_enermylevel = (TextView) getView().findViewById(R.id.iv_enermylevel);
		iv_enermyicon = (CircularImage) getView().findViewById(
				R.id.iv_enermyicon);
		tv_myscore = (TextView) getView().findViewById(R.id.tv_myscore);
		tv_enermyscore = (TextView) getView().findViewById(R.id.tv_enermyscore);
		tv_myincreatescore = (TextView) getView().findViewById(
				R.id.tv_myincreatescore);
		tv_enermyincreatescore = (TextView) getView().findViewById(
				R.id.tv_enermyincreatescore);
		pb_roundProgressBar = (RoundProgressBar) getView().findViewById(
				R.id.pb_roundProgressBar);
		pb_vertical_left = (ProgressBar) getView().findViewById(
				R.id.pb_vertical_left);
		pb_vertical_right = (ProgressBar) getView().findViewById(
				R.id.pb_vertical_right);
		iv_red_erro_left = (ImageView) getView().findViewById(
				R.id.iv_red_erro_left);
		iv_red_erro_right = (ImageView) getView().findViewById(
				R.id.iv_red_erro_right);
		tv_question = (TextView) getView().findViewById(R.id.tv_question);
		img_qusetion = (ImageView) getView().findViewById(R.id.img_qusetion);
		iv_answer1wrong_left = (ImageView) getView().findViewById(
				R.id.iv_answer1wrong_left);
		iv_answer1right_left = (ImageView) getView().findViewById(
				R.id.iv_answer1right_left);
		iv_answer1wrong_right = (ImageView) getView().findViewById(
				R.id.iv_answer1wrong_right);
		iv_answer1right_right = (ImageView) getView().findViewById(
				R.id.iv_answer1right_right);
		tv_answer1 = (TextView) getView().findViewById(R.id.tv_answer1);
		iv_answer2wrong_left = (ImageView) getView().findViewById(
				R.id.iv_answer2wrong_left);
		iv_answer2right_left = (ImageView) getView().findViewById(
				R.id.iv_answer2right_left);
		iv_answer2wrong_right = (ImageView) getView().findViewById(
				R.id.iv_answer2wrong_right);
		iv_answer2right_right = (ImageView) getView().findViewById(
				R.id.iv_answer2right_right);
		tv_answer2 = (TextView) getView().findViewById(R.id.tv_answer2);
		iv_answer3wrong_left = (ImageView) getView().findViewById(
				R.id.iv_answer3wrong_left);
		iv_answer3right_left = (ImageView) getView().findViewById(
				R.id.iv_answer3right_left);
		iv_answer3wrong_right = (ImageView) getView().findViewById(
				R.id.iv_answer3wrong_right);
		iv_answer3right_right = (ImageView) getView().findViewById(
				R.id.iv_answer3right_right);
		tv_answer3 = (TextView) getView().findViewById(R.id.tv_answer3);
		iv_answer4wrong_left = (ImageView) getView().findViewById(
				R.id.iv_answer4wrong_left);
		iv_answer4right_left = (ImageView) getView().findViewById(
				R.id.iv_answer4right_left);
		iv_answer4wrong_right = (ImageView) getView().findViewById(
				R.id.iv_answer4wrong_right);
		iv_answer4right_right = (ImageView) getView().findViewById(
				R.id.iv_answer4right_right);
		tv_answer4 = (TextView) getView().findViewById(R.id.tv_answer4);
		iv_star = (ImageView) getView().findViewById(R.id.iv_star);

		// Parsing comes last because mjson ends in SetState, which writes to every widget bound
		// above; calling it earlier would hit null fields.
		mjson(isrounddetails);
	}

	// mjson解析json对象
	private void mjson(String json) {
		try {
			// Empty or malformed text throws JSONException here, jumps to the catch, and skips
			// SetState entirely.
			JSONObject jsonObject = new JSONObject(json);
			// Each has() check leaves the field at its default when the key is missing; Android's
			// getString also returns a number value as text, so 5 becomes "5".
			if (jsonObject.has("my_nickname")) {
				my_nickname = jsonObject.getString("my_nickname");
			}
			if (jsonObject.has("my_level")) {
				my_level = jsonObject.getString("my_level");
			}
			if (jsonObject.has("my_img")) {
				my_img = jsonObject.getString("my_img");
			}
			if (jsonObject.has("target_nickname")) {
				target_nickname = jsonObject.getString("target_nickname");
			}
			if (jsonObject.has("target_level")) {
				target_level = jsonObject.getString("target_level");
			}
			if (jsonObject.has("target_img")) {
				target_img = jsonObject.getString("target_img");
			}
			if (jsonObject.has("test_title")) {
				test_title = jsonObject.getString("test_title");
			}
			if (jsonObject.has("test_url")) {
				test_url = jsonObject.getString("test_url");
			}
			if (jsonObject.has("answer1")) {
				answer1 = jsonObject.getString("answer1");
			}
			if (jsonObject.has("answer2")) {
				answer2 = jsonObject.getString("answer2");
			}
			if (jsonObject.has("answer3")) {
				answer3 = jsonObject.getString("answer3");
			}
			if (jsonObject.has("answer4")) {
				answer4 = jsonObject.getString("answer4");
			}
			if (jsonObject.has("right_answer")) {
				right_answer = jsonObject.getString("right_answer");
			}
			if (jsonObject.has("my_answer")) {
				my_answer = jsonObject.getString("my_answer");
			}
			if (jsonObject.has("time")) {
				time = jsonObject.getString("time")	;
			}
			if (jsonObject.has("my_score")) {
				my_score = jsonObject.getString("my_score");
			}
			if (jsonObject.has("my_progress")) {
				// A value that cannot be read as an int throws here, so the later keys keep their
				// defaults and SetState never runs.
				my_progress = jsonObject.getInt("my_progress");
			}
			if (jsonObject.has("target_answer")) {
				target_answer = jsonObject.getString("target_answer");
			}
			if (jsonObject.has("target_score")) {
				target_score = jsonObject.getString("target_score");
			}
			if (jsonObject.has("target_progress")) {
				target_progress = jsonObject.getInt("target_progress");
			}
			if (jsonObject.has("my_currentscore")) {
				my_currentscore = jsonObject.getString("my_currentscore");
			}
			if (jsonObject.has("target_currentscore")) {
				target_currentscore = jsonObject
						.getString("target_currentscore");
			}
			// Reached only after every present key has been read without error.
			SetState();
		} catch (JSONException e) {
			// The failure is only logged; the screen stays as inflated.
			e.printStackTrace();
		}

	}

	// 更新界面状态
	public void SetState() {
		// An empty my_img shows loaderpic, through showImageForEmptyUri in mOptions.
		ImageLoader.getInstance().displayImage(my_img, iv_myicon, mOptions);
		iv_myname.setText(my_nickname);
		// Adds the level suffix, so my_level "3" is shown as "3级"; an absent key shows "级" alone.
		iv_mylevel.setText(my_level + "级");
		ImageLoader.getInstance().displayImage(target_img, iv_enermyicon,
				mOptions);
		iv_enermyname.setText(target_nickname);
		iv_enermylevel.setText(target_level + "级");
		tv_myscore.setText(my_score);
		tv_enermyscore.setText(target_score);
		// Prefixes the round gain with "+", so "12" shows as "+12" and a missing key as "+".
		tv_myincreatescore.setText("+"+my_currentscore);
		tv_enermyincreatescore.setText("+"+target_currentscore);
		if(time!=null){
			iv_star.setVisibility(View.GONE);
		}
		// The time text is drawn inside the round progress widget.
		pb_roundProgressBar.setText(time);
		tv_question.setText(test_title);
		// isEmpty covers both null and "". GONE, unlike INVISIBLE, also frees the space the
		// question image would take.
		if (TextUtils.isEmpty(test_url)) {
			img_qusetion.setVisibility(View.GONE);
		} else {
			img_qusetion.setVisibility(View.VISIBLE);
			// No options are passed, so this load uses the loader's default display options, not
			// mOptions.
			ImageLoader.getInstance().displayImage(test_url, img_qusetion);
		}
		tv_answer1.setText(answer1);
		tv_answer2.setText(answer2);
		tv_answer3.setText(answer3);
		tv_answer4.setText(answer4);
		// Gives the correct option the correct-answer colour first; the per-side blocks below set
		// the same colour again on a correct pick and set the wrong-answer colour only on options
		// that are not right_answer.
		if(right_answer.equals("answer1")){
			tv_answer1.setTextColor(Color.parseColor("#33CD66"));
		}else if(right_answer.equals("answer2")){
			tv_answer2.setTextColor(Color.parseColor("#33CD66"));
		}else if(right_answer.equals("answer3")){
			tv_answer3.setTextColor(Color.parseColor("#33CD66"));
		}else if(right_answer.equals("answer4")){
			tv_answer4.setTextColor(Color.parseColor("#33CD66"));
		}
		// 左自己选择
		if (my_answer.equals("answer1")) {
			// 正确
			if (my_answer.equals(right_answer)) {
				iv_red_erro_left.setVisibility(View.INVISIBLE);
				pb_vertical_left.setVisibility(View.VISIBLE);
				// ProgressBar clamps the value to its range, so out-of-range progress shows as
				// empty or full.
				pb_vertical_left.setProgress(my_progress);
				iv_answer1wrong_left.setVisibility(View.INVISIBLE);
				iv_answer1right_left.setVisibility(View.VISIBLE);
				tv_answer1.setTextColor(Color.parseColor("#33CD66"));
			} else {
				iv_red_erro_left.setVisibility(View.VISIBLE);
				pb_vertical_left.setVisibility(View.INVISIBLE);
				iv_answer1wrong_left.setVisibility(View.VISIBLE);
				iv_answer1right_left.setVisibility(View.GONE);
				tv_answer1.setTextColor(Color.parseColor("#F70100"));
			}
		} else if (my_answer.equals("answer2")) {
			if (my_answer.equals(right_answer)) {
				iv_red_erro_left.setVisibility(View.INVISIBLE);
				pb_vertical_left.setVisibility(View.VISIBLE);
				pb_vertical_left.setProgress(my_progress);
				iv_answer2wrong_left.setVisibility(View.INVISIBLE);
				iv_answer2right_left.setVisibility(View.VISIBLE);
				tv_answer2.setTextColor(Color.parseColor("#33CD66"));;
			} else {
				iv_red_erro_left.setVisibility(View.VISIBLE);
				pb_vertical_left.setVisibility(View.INVISIBLE);
				iv_answer2wrong_left.setVisibility(View.VISIBLE);
				iv_answer2right_left.setVisibility(View.INVISIBLE);
				tv_answer2.setTextColor(Color.parseColor("#F70100"));
			}
		} else if (my_answer.equals("answer3")) {
			if (my_answer.equals(right_answer)) {
				iv_red_erro_left.setVisibility(View.INVISIBLE);
				pb_vertical_left.setVisibility(View.VISIBLE);
				pb_vertical_left.setProgress(my_progress);
				iv_answer3wrong_left.setVisibility(View.INVISIBLE);
				iv_answer3right_left.setVisibility(View.VISIBLE);
				tv_answer3.setTextColor(Color.parseColor("#33CD66"));
			} else {
				iv_red_erro_left.setVisibility(View.VISIBLE);
				pb_vertical_left.setVisibility(View.INVISIBLE);
				iv_answer3wrong_left.setVisibility(View.VISIBLE);
				iv_answer3right_left.setVisibility(View.INVISIBLE);
				tv_answer3.setTextColor(Color.parseColor("#F70100"));
			}
		} else if (my_answer.equals("answer4")) {
			if (my_answer.equals(right_answer)) {
				iv_red_erro_left.setVisibility(View.INVISIBLE);
				pb_vertical_left.setVisibility(View.VISIBLE);
				pb_vertical_left.setProgress(my_progress);
				iv_answer4wrong_left.setVisibility(View.INVISIBLE);
				iv_answer4right_left.setVisibility(View.VISIBLE);
				tv_answer4.setTextColor(Color.parseColor("#33CD66"));
			} else {
				iv_red_erro_left.setVisibility(View.VISIBLE);
				pb_vertical_left.setVisibility(View.INVISIBLE);
				iv_answer4wrong_left.setVisibility(View.VISIBLE);
				iv_answer4right_left.setVisibility(View.INVISIBLE);
				tv_answer4.setTextColor(Color.parseColor("#F70100"));
			}
		}else{
			iv_red_erro_left.setVisibility(View.VISIBLE);
			pb_vertical_left.setVisibility(View.INVISIBLE);
		}

		// Mirrors the left-side logic for the opponent using the right-hand widgets; e.g.
		// target_answer "answer3" with right_answer "answer2" shows iv_answer3wrong_right and
		// gives tv_answer3 the wrong-answer colour.
		if (target_answer.equals("answer1")) {
			if (target_answer.equals(right_answer)) {
				iv_red_erro_right.setVisibility(View.INVISIBLE);
				pb_vertical_right.setVisibility(View.VISIBLE);
				// Uses target_progress, which is 0 when its key was absent.
				pb_vertical_right.setProgress(target_progress);
				iv_answer1wrong_right.setVisibility(View.INVISIBLE);
				iv_answer1right_right.setVisibility(View.VISIBLE);
				tv_answer1.setTextColor(Color.parseColor("#33CD66"));
			} else {
				iv_red_erro_right.setVisibility(View.VISIBLE);
				pb_vertical_right.setVisibility(View.INVISIBLE);
				iv_answer1wrong_right.setVisibility(View.VISIBLE);
				iv_answer1right_right.setVisibility(View.INVISIBLE);
				tv_answer1.setTextColor(Color.parseColor("#F70100"));
			}
		} else if (target_answer.equals("answer2")) {
			if (target_answer.equals(right_answer)) {
				iv_red_erro_right.setVisibility(View.INVISIBLE);
				pb_vertical_right.setVisibility(View.VISIBLE);
				pb_vertical_right.setProgress(target_progress);
				iv_answer2wrong_right.setVisibility(View.INVISIBLE);
				iv_answer2right_right.setVisibility(View.VISIBLE);
				tv_answer2.setTextColor(Color.parseColor("#33CD66"));
			} else {
				iv_red_erro_right.setVisibility(View.VISIBLE);
				pb_vertical_right.setVisibility(View.INVISIBLE);
				iv_answer2wrong_right.setVisibility(View.VISIBLE);
				iv_answer2right_right.setVisibility(View.GONE);
				tv_answer2.setTextColor(Color.parseColor("#F70100"));
			}
		} else if (target_answer.equals("answer3")) {
			if (target_answer.equals(right_answer)) {
				iv_red_erro_right.setVisibility(View.INVISIBLE);
				pb_vertical_right.setVisibility(View.VISIBLE);
				pb_vertical_right.setProgress(target_progress);
				iv_answer3wrong_right.setVisibility(View.INVISIBLE);
				iv_answer3right_right.setVisibility(View.VISIBLE);
				tv_answer3.setTextColor(Color.parseColor("#33CD66"));
			} else {
				iv_red_erro_right.setVisibility(View.VISIBLE);
				pb_vertical_right.setVisibility(View.INVISIBLE);
				iv_answer3wrong_right.setVisibility(View.VISIBLE);
				iv_answer3right_right.setVisibility(View.INVISIBLE);
				tv_answer3.setTextColor(Color.parseColor("#F70100"));
			}
		} else if (target_answer.equals("answer4")) {
			if (target_answer.equals(right_answer)) {
				iv_red_erro_right.setVisibility(View.INVISIBLE);
				pb_vertical_right.setVisibility(View.VISIBLE);
				pb_vertical_right.setProgress(target_progress);
				iv_answer4wrong_right.setVisibility(View.INVISIBLE);
				iv_answer4right_right.setVisibility(View.VISIBLE);
				tv_answer4.setTextColor(Color.parseColor("#33CD66"));
			} else {
				iv_red_erro_right.setVisibility(View.VISIBLE);
				pb_vertical_right.setVisibility(View.INVISIBLE);
				iv_answer4wrong_right.setVisibility(View.VISIBLE);
				iv_answer4right_right.setVisibility(View.INVISIBLE);
				tv_answer4.setTextColor(Color.parseColor("#F70100"));
			}
		}else{
			iv_red_erro_right.setVisibility(View.VISIBLE);
			pb_vertical_right.setVisibility(View.INVISIBLE);
		}
	}

}
