/* Stand-in for the barcode scanner screen (com.zxing.activity.CaptureActivity), as a device: there is no
 * camera, so the code is typed in. The screen shows its title (extra "com.solrenix.app.capture.titleid",
 * else "扫码"), an EditText (tag "capture_code") and a button "确定" (tag "capture_ok"); the views are
 * built in code, with ids from View.generateViewId(). "确定" with a non-empty code hands it back as the
 * scan result, setResult(RESULT_OK, data with extra "result" = the code), and closes the screen. Back
 * closes it with RESULT_CANCELED. handler.restartPreviewAndDecode() makes it ready for another code.
 * Opened to scan a member (title "扫码识别会员"), "确定" shows the app's popup CaptureMembersDialog instead:
 * add a member, search members, or scan again. Opened to recommend a drug (title "扫码荐药"), "确定" asks the backend
 * about the code (the app's PublicUrl.URL_CODE) and shows the app's ThinkChangeDialog: a scannable product's points with
 * 查看药理药嘱 (which leads to the scan reward), another code 扫码商品列表. Back from 查看药理药嘱, 继续扫码 (result 2)
 * scans again and 完成 closes the scanner. */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.pellenia.constant.PublicUrl;
import com.pellenia.tool.Http;
import com.solrenix.newapp.R;
import com.solrenix.newapp.ThinkChangeDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureActivity extends Activity {

	private static final String EXTRA_TITLE = "com.solrenix.app.capture.titleid";
	private static final String MEMBER_TITLE = "扫码识别会员";
	private static final String RECOMMEND_TITLE = "扫码荐药";

	// The scanner's decoding loop; with typed codes there is only the entry field to clear.
	public final class ScanHandler {
		public void restartPreviewAndDecode() {
			if (mCodeEdit != null) {
				mCodeEdit.setText("");
			}
		}
	}

	public final ScanHandler handler = new ScanHandler();

	private EditText mCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int padding = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		TextView titleView = new TextView(this);
		titleView.setId(View.generateViewId());
		titleView.setText(TextUtils.isEmpty(title) ? "扫码" : title);
		titleView.setTextSize(18);
		root.addView(titleView);

		mCodeEdit = new EditText(this);
		mCodeEdit.setId(View.generateViewId());
		mCodeEdit.setTag("capture_code");
		mCodeEdit.setContentDescription("条码");
		mCodeEdit.setHint("输入条码");
		mCodeEdit.setSingleLine(true);
		mCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		root.addView(mCodeEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		Button okButton = new Button(this);
		okButton.setId(View.generateViewId());
		okButton.setTag("capture_ok");
		okButton.setContentDescription("确定");
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = mCodeEdit.getText().toString().trim();
				if (code.length() == 0) {
					return;
				}
				if (MEMBER_TITLE.equals(getIntent().getStringExtra(EXTRA_TITLE))) {
					new com.solrenix.newapp.CaptureMembersDialog(CaptureActivity.this, com.solrenix.newapp.R.style.MyDialog).show();
					return;
				}
				if (RECOMMEND_TITLE.equals(getIntent().getStringExtra(EXTRA_TITLE))) {
					recommend(code);
					return;
				}
				Intent data = new Intent();
				data.putExtra("result", code);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	// WebActivity's 扫码荐药完成: 继续扫码 comes back with result 2.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 2) {
			handler.restartPreviewAndDecode();
		} else {
			finish();
		}
	}

	private void recommend(final String code) {
		Http.doGet(PublicUrl.URL_CODE + Uri.encode(code), null, this, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject j = new JSONObject(info.result);
					int point = j.getInt("point");
					String data = j.getString("data");
					new ThinkChangeDialog(CaptureActivity.this, R.style.ThinkDialog, false, j.getString("name"),
							"0".equals(data) ? "看完药理药嘱可领取" + point + "学分" : "扫码学分已领取", "查看药理药嘱", "继续扫码",
							R.drawable.jywc, point, j.getInt("drugpoint"), code, j.getInt("drug_id"), data).show();
				} catch (JSONException e) {
					onFailure(null, "网络错误");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				new ThinkChangeDialog(CaptureActivity.this, R.style.ThinkDialog, false, msg, "可扫码的商品见扫码商品列表",
						"扫码商品列表", "继续扫码", "").show();
			}
		});
	}
}
