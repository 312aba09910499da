/*
 * Hosts a ViewPager holding a single MainFragmentPager3 page and wires the screen's header
 * controls around it. The adapter stores that page in fp3 whenever it is created or restored; the
 * record row reads fp3.mFlag to save it in preferences and opens ExchangeRecordActivity, while
 * goback reads fp3.mHaveString to return it to the caller. Leaving through the arrow or the back
 * key goes through goback only while mBlnIsBack is true. finish always hides the LoadingDialog
 * before closing.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.pellenia.LoadingDialog;
import com.pellenia.NetworkFragmentActivity;

public class GiftActivity extends NetworkFragmentActivity {

    /**
     * Gates both the arrow and the back key; while it is false neither of them closes the screen.
     */
    public boolean mBlnIsBack = false;
    private View mArrowView;
    private ViewPager mViewPager;
    public RelativeLayout record_layout;
    public ImageView record_image;
    private MyFragmentPageAdapter myFragmentPageAdapter;
    private MainFragmentPager3 fp3;
    public static final int REQUEST_GIFT = 15;
    public static final int REQUEST_PAYPHONE = 14;
    public static final int REQUEST_EXCHANGE = 16;
    public static final int RESULT_GIFT = 12;
    public static final int RESULT_PAYPHONE = 11;
    public static final int RESULT_EXCHANGE = 13;
    public static final String COSTSCORE = "com.solrenix.app.scoreactivity.costscore";
    /**
     * Preference file name where the record row saves fp3.mFlag under the key "recordred".
     */
    public static final String RED_PRIVATE = "marksp";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gift);
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        init();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // Initialize UI objects.
    private void init() {
        mArrowView = findViewById(R.id.arrow_view);
        mArrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mBlnIsBack) {
                    goback();
                }
            }
        });

        record_layout = (RelativeLayout) findViewById(R.id.record_layout);
        record_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击红点消失
                SharedPreferences mMarkSP = getApplicationContext()
                        .getSharedPreferences(RED_PRIVATE,
                                MODE_PRIVATE);
                SharedPreferences.Editor prefsPrivateEditor = mMarkSP.edit();
                // fp3 must already be set by the pager adapter; the value stored is the page's
                // current mFlag, saved before the dot is hidden and the record screen is opened.
                prefsPrivateEditor.putString("recordred", fp3.mFlag);
                prefsPrivateEditor.commit();

                record_image.setVisibility(View.GONE);

                Intent intent = new Intent(
                        getApplicationContext(),
                        ExchangeRecordActivity.class);

                startActivity(intent);
            }
        });

        record_image = (ImageView) findViewById(R.id.record_image);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentManager fm = getSupportFragmentManager();
        myFragmentPageAdapter = new MyFragmentPageAdapter(fm);
        mViewPager.setAdapter(myFragmentPageAdapter);
        myFragmentPageAdapter.notifyDataSetChanged();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int position) {
                // With only one page the sole handled position is 0, which selects the page
                // already shown.
                switch (position) {
                    case 0:
                        mViewPager.setCurrentItem(0);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    public class MyFragmentPageAdapter extends FragmentPagerAdapter {

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // A single page, so getItem and instantiateItem only ever see position 0.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // fp3 is assigned here and in instantiateItem, which also covers a restored
                    // page. The record click and goback both read its fields.
                    fp3 = MainFragmentPager3.newInstance(false);
                    return fp3;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                fp3 = (MainFragmentPager3) item;
            }
            return item;
        }

    }

    /**
     * Returns the page's mHaveString under COSTSCORE with ScoreActivity.RESULT_COST, so the caller
     * can read the remaining score from the result intent.
     */
    private void goback() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(COSTSCORE, fp3.mHaveString);
        setResult(ScoreActivity.RESULT_COST, resultIntent);
        finish();
    }

    /**
     * Every way of closing, including goback, passes through here, so any LoadingDialog still
     * showing is hidden first.
     */
    public void finish() {

        LoadingDialog.hides();

        super.finish();
    }

    /**
     * Opens TicketActivity with the page extra set to 1.
     */
    public void toUpLoadTicket() {

        Intent in = new Intent(this, TicketActivity.class);
        in.putExtra("com.solrenix.app.activityactivity.page",
                1);

        startActivity(in);
    }

    /**
     * super.onBackPressed is never called, so while mBlnIsBack is false the back key does nothing.
     */
    public void onBackPressed() {

        if (mBlnIsBack) {
            // goback sets the result carrying fp3.mHaveString, then finishes.
            goback();
        }
    }

}
