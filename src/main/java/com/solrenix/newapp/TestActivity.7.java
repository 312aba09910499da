package com.solrenix.newapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pellenia.NetworkActivity;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends NetworkActivity {
	 /**
	  * Renders mTestList as one row per question, with lettered or numbered answer boxes. Every
	  * answer change is passed, together with the row position, to addAnswerToList or
	  * addAnswerToListNew.
	  */
	 class MyAdapter extends BaseAdapter{

		/**
		 * Binds one question row. Rows are recycled, so every visibility, background and click
		 * listener is set again on each call; anything not set here keeps what the previous
		 * position left on the row. Each listener captures the final position and holder, which is
		 * why the listeners are replaced on every bind instead of being attached once when the row
		 * is inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// holder is final so that the anonymous listeners below can use it.
			final ViewHolder holder;
			// Views are looked up only once per inflated row. The holder is stored as the row's
			// tag and read back when the ListView hands in a recycled row.
			if(convertView == null){
				holder = new ViewHolder();
				// test_list_item_one has to contain every id looked up below. findViewById returns
				// null for a missing id, and the first call on that field would then throw
				// NullPointerException.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.test_list_item_one,null);
				holder.backlayout = (LinearLayout) convertView.findViewById(R.id.backlayout);
				holder.layout1 = (LinearLayout) convertView.findViewById(R.id.layout_havetxt);
				holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout_notxt);
				holder.questionNumber = (TextView) convertView.findViewById(R.id.questionNumber);
				holder.questionType = (TextView) convertView.findViewById(R.id.questionType);
				holder.questionImg = (ImageView) convertView.findViewById(R.id.questionImg);
				holder.question = (TextView) convertView.findViewById(R.id.question);
				holder.checkBoxA = (CheckBox) convertView.findViewById(R.id.checkBoxA);
				holder.textA = (TextView) convertView.findViewById(R.id.textA);
				holder.checkBoxB = (CheckBox) convertView.findViewById(R.id.checkBoxB);
				holder.textB = (TextView) convertView.findViewById(R.id.textB);
				holder.checkBoxC = (CheckBox) convertView.findViewById(R.id.checkBoxC);
				holder.textC = (TextView) convertView.findViewById(R.id.textC);
				holder.checkBoxD = (CheckBox) convertView.findViewById(R.id.checkBoxD);
				holder.textD = (TextView) convertView.findViewById(R.id.textD);
				holder.checkBoxE = (CheckBox) convertView.findViewById(R.id.checkBoxE);
				holder.textE = (TextView) convertView.findViewById(R.id.textE);
				holder.checkBoxF = (CheckBox) convertView.findViewById(R.id.checkBoxF);
				holder.textF = (TextView) convertView.findViewById(R.id.textF);
				holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
				holder.checkBox2 = (CheckBox) convertView.findViewById(R.id.checkBox2);
				holder.checkBox3 = (CheckBox) convertView.findViewById(R.id.checkBox3);
				holder.checkBox4 = (CheckBox) convertView.findViewById(R.id.checkBox4);
				holder.checkBox5 = (CheckBox) convertView.findViewById(R.id.checkBox5);
				holder.checkBox6 = (CheckBox) convertView.findViewById(R.id.checkBox6);
				holder.Layout3 = (RelativeLayout) convertView.findViewById(R.id.layout3);
				holder.Layout4 = (RelativeLayout) convertView.findViewById(R.id.layout4);
				holder.Layout5 = (RelativeLayout) convertView.findViewById(R.id.layout5);
				holder.Layout6 = (RelativeLayout) convertView.findViewById(R.id.layout6);
				holder.LayoutA = (LinearLayout) convertView.findViewById(R.id.layoutA);
				holder.LayoutB = (LinearLayout) convertView.findViewById(R.id.layoutB);
				holder.LayoutC = (LinearLayout) convertView.findViewById(R.id.layoutC);
				holder.LayoutD = (LinearLayout) convertView.findViewById(R.id.layoutD);
				holder.LayoutE = (LinearLayout) convertView.findViewById(R.id.layoutE);
				holder.LayoutF = (LinearLayout) convertView.findViewById(R.id.layoutF);
				holder.view = (View) convertView.findViewById(R.id.view);
				// The row's tag slot belongs to the holder. Any other object stored there would
				// make the cast in the else branch throw ClassCastException.
				convertView.setTag(holder);
			}else
				holder = (ViewHolder) convertView.getTag();
			
			// laiyuanbool picks the answer store for the whole row. When true, answers are read
			// from tijiaoList and recorded through setCheckBoxNew and addAnswerToListNew. When
			// false, resultList is used with setCheckBox and addAnswerToList. Apart from that,
			// both branches lay out the row the same way, so a layout change has to be made in
			// both.
			if(laiyuanbool){
				// Builds the heading from the one-based question number and the score. For
				// example, position 0 with score 5 gives "第1题（5分）". score defaults to -1 in
				// TestInfo, so an entry that was never filled shows "（-1分）".
				holder.questionNumber.setText("第" + (position + 1) + "题" + "（" + mTestList.get(position).score + "分）");
				holder.question.setText(mTestList.get(position).tigan);
				// The lettered and numbered box groups are both restored from the same stored
				// entry, because only one group is visible at a time. tijiaoList needs an entry
				// for every position in mTestList, or get(position) throws
				// IndexOutOfBoundsException.
				setCheckBoxNew(holder.checkBoxA, holder.checkBoxB, holder.checkBoxC, holder.checkBoxD, holder.checkBoxE, holder.checkBoxF, tijiaoList.get(position));
				setCheckBoxNew(holder.checkBox1, holder.checkBox2, holder.checkBox3, holder.checkBox4, holder.checkBox5, holder.checkBox6, tijiaoList.get(position));
				// holder.view is hidden on the last row and shown on every other. Setting both
				// cases keeps a recycled last row from leaving it hidden elsewhere.
				if (position == mTestList.size() - 1) {
					holder.view.setVisibility(View.GONE);
				} else {
					holder.view.setVisibility(View.VISIBLE);
				}
				// backcolor chooses between the two background selectors. The click handlers in
				// getView only ever set it to true.
				if(mTestList.get(position).backcolor==true){
					holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
				}else{
					holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back2);
				}
				
				// All twelve boxes get their background on every bind, because a recycled row may
				// come from a question of the other type. Only type 1 gets the multi-choice
				// selector. Every other value, including the default -1, gets
				// test_answer_selector.
				if(mTestList.get(position).type==1){
					holder.checkBox1.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox2.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox3.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox4.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox5.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox6.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxA.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxB.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxC.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxD.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxE.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxF.setBackgroundResource(R.drawable.test_answerduo_selector);
				}else{
					holder.checkBox1.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox2.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox3.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox4.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox5.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox6.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxA.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxB.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxC.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxD.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxE.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxF.setBackgroundResource(R.drawable.test_answer_selector);
				}

				// haveText switches between the lettered layout with option texts (layout1) and
				// the numbered layout without text (layout2). After this block exactly one of the
				// two is visible.
				if (mTestList.get(position).haveText) {
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.GONE);
					
					// Rows A and B are never hidden here, whatever their text. Rows C to F are
					// hidden when TextUtils.isEmpty is true, which covers both null and an empty
					// string.
					holder.textA.setText(mTestList.get(position).optionA);
					holder.textB.setText(mTestList.get(position).optionB);
					holder.textC.setText(mTestList.get(position).optionC);
					holder.textD.setText(mTestList.get(position).optionD);
					holder.textE.setText(mTestList.get(position).optionE);
					holder.textF.setText(mTestList.get(position).optionF);
					if(TextUtils.isEmpty(mTestList.get(position).optionC)){
						holder.LayoutC.setVisibility(View.GONE);
					}else{
						holder.LayoutC.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionD)){
						holder.LayoutD.setVisibility(View.GONE);
					}else{
						holder.LayoutD.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionE)){
						holder.LayoutE.setVisibility(View.GONE);
					}else{
						holder.LayoutE.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionF)){
						holder.LayoutF.setVisibility(View.GONE);
					}else{
						holder.LayoutF.setVisibility(View.VISIBLE);
					}
					// Single choice (type 0). A CheckBox flips its own checked state before its
					// OnClickListener runs, so each handler only clears the other five. Clicking
					// the box that is already checked therefore leaves no box checked. The record
					// call comes after the clearing so that it sees the final state of all six
					// boxes.
					if(mTestList.get(position).type == 0){
						// The row is marked through backcolor as well as by setting the background
						// directly. A later rebind reads backcolor, not the current background, to
						// choose the selector.
						holder.checkBoxA.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mTestList.get(position).backcolor=true;
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});

						holder.checkBoxB.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								mTestList.get(position).backcolor=true;
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								holder.checkBoxA.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxC.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxE.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						// Tapping an option's text acts like tapping its box. A TextView click
						// does not change the CheckBox, so this handler sets the box state itself.
						holder.textA.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								// Unchecking through the text clears all six boxes and leaves
								// backcolor and the background untouched. Only the checking branch
								// marks the row.
								if(holder.checkBoxA.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(true);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textB.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxB.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(true);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textC.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxC.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(true);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textD.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxD.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(true);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textE.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(holder.checkBoxE.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(true);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(holder.checkBoxF.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(true);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
					}else if(mTestList.get(position).type == 1){
						// Multiple choice (type 1). The boxes are independent, so these handlers
						// only mark the row and record the current state of all six.
						holder.checkBoxA.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							
							}
						});
						holder.checkBoxC.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxE.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});

						// In multiple choice, a text tap toggles only its own box and leaves the
						// other five as they are.
						holder.textA.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxA.isChecked()){
									holder.checkBoxA.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxA.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textB.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxB.isChecked()){
									holder.checkBoxB.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxB.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textC.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxC.isChecked()){
									holder.checkBoxC.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxC.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
									}
								}
						});
						holder.textD.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxD.isChecked()){
									holder.checkBoxD.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxD.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textE.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxE.isChecked()){
									holder.checkBoxE.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxE.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(holder.checkBoxF.isChecked()){
									holder.checkBoxF.setChecked(false);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxF.setChecked(true);
									addAnswerToListNew(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
					}
				} else {
					// Without option text, optionNum sets how many numbered boxes show. Boxes 1
					// and 2 are never hidden here, and Layout3 to Layout6 are shown up to the
					// count; for example, 4 shows boxes 1 to 4.
					switch (mTestList.get(position).optionNum) {
					case 2:
						holder.Layout3.setVisibility(View.GONE);
						holder.Layout4.setVisibility(View.GONE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 3:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.GONE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 4:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 5:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.VISIBLE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 6:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.VISIBLE);
						holder.Layout6.setVisibility(View.VISIBLE);
						break;
						
					// Values outside 2 to 6, including the default -1, change none of Layout3 to
					// Layout6 here.
					default:
						break;
					}
					// The numbered layout has boxes only, so no text listeners are set on this
					// path.
					holder.layout1.setVisibility(View.GONE);
					holder.layout2.setVisibility(View.VISIBLE);
					// Same single-choice rule as the lettered boxes. The clicked box has already
					// flipped itself, the handler clears the other five, then it records all six.
					if(mTestList.get(position).type == 0){
						holder.checkBox1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox6.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
					}else if(mTestList.get(position).type == 1){
						// Multiple choice on the numbered boxes: each handler marks the row and
						// records the group as it stands.
						holder.checkBox1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox6.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToListNew(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
					}
				}
				// For both known types, the label's text, colour and background are set together,
				// so a recycled row does not mix the label of one type with the look of the other.
				if (mTestList.get(position).type == 0) {
					holder.questionType.setText("单选题");
					holder.questionType.setTextColor(Color.parseColor("#1e9966"));
					holder.questionType.setBackgroundResource(R.drawable.main_item_tag6);
				}else if(mTestList.get(position).type == 1){
					holder.questionType.setText("多选题");
					holder.questionType.setTextColor(Color.parseColor("#F74C32"));
					holder.questionType.setBackgroundResource(R.drawable.main_item_tag5);
				}
				// With no pic_url, the image view is hidden and no load is started. A null URL and
				// an empty URL both count as none.
				if(TextUtils.isEmpty(mTestList.get(position).pic_url)){
					holder.questionImg.setVisibility(View.GONE);
				}else{
					holder.questionImg.setVisibility(View.VISIBLE);
					// mOptions is passed as the display options for every question image and is
					// read again on each bind.
					ImageLoader.getInstance().displayImage(mTestList.get(position).pic_url,
							holder.questionImg, mOptions,
				
							new ImageLoadingListener(){
				
								@Override
								public void onLoadingCancelled(String url,View view) {

								}
				
								@Override
								public void onLoadingComplete(String url,View view,Bitmap bitmap) {
									// The image view's own tag, not the row's, remembers the URL
									// of the last image that finished loading into it.
									view.setTag(url);
								}
				
								// A failed load also shows loader720. The tag keeps the last URL
								// that loaded successfully.
								@Override
								public void onLoadingFailed(String url,View view,FailReason arg2) {
									((ImageView) view).setImageResource(R.drawable.loader720);
								}
				
								// When a load starts, the placeholder replaces the current picture
								// unless the tag holds this same URL from an earlier finished
								// load. That keeps a row rebound to the same question from
								// flashing the placeholder. For example, a tag of "a.png" and a
								// new load of "b.png" shows loader720 until b.png arrives.
								@Override
								public void onLoadingStarted(String imageUri,View view) {
									// The cast assumes this tag holds only URL strings. In the
									// shown code, onLoadingComplete is the only place that sets
									// it.
									String tag = (String) view.getTag();
									if(TextUtils.isEmpty(tag)){
										((ImageView) view).setImageResource(R.drawable.loader720);
									}else if(!tag.equals(imageUri))
										((ImageView) view).setImageResource(R.drawable.loader720);
				
								}
				
							});
				}
			}else{
				// Mirrors the branch above, with resultList in place of tijiaoList and setCheckBox
				// and addAnswerToList in place of the New variants. resultList needs an entry for
				// every position in mTestList.
				holder.questionNumber.setText("第" + (position + 1) + "题" + "（" + mTestList.get(position).score + "分）");
				holder.question.setText(mTestList.get(position).tigan);
				setCheckBox(holder.checkBoxA, holder.checkBoxB, holder.checkBoxC, holder.checkBoxD, holder.checkBoxE, holder.checkBoxF, resultList.get(position));
				setCheckBox(holder.checkBox1, holder.checkBox2, holder.checkBox3, holder.checkBox4, holder.checkBox5, holder.checkBox6, resultList.get(position));
				if (position == mTestList.size() - 1) {
					holder.view.setVisibility(View.GONE);
				} else {
					holder.view.setVisibility(View.VISIBLE);
				}
				if(mTestList.get(position).backcolor==true){
					holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
				}else{
					holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back2);
				}
				
				if(mTestList.get(position).type==1){
					holder.checkBox1.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox2.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox3.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox4.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox5.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBox6.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxA.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxB.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxC.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxD.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxE.setBackgroundResource(R.drawable.test_answerduo_selector);
					holder.checkBoxF.setBackgroundResource(R.drawable.test_answerduo_selector);
				}else{
					holder.checkBox1.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox2.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox3.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox4.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox5.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBox6.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxA.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxB.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxC.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxD.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxE.setBackgroundResource(R.drawable.test_answer_selector);
					holder.checkBoxF.setBackgroundResource(R.drawable.test_answer_selector);
				}

				if (mTestList.get(position).haveText) {
					holder.layout1.setVisibility(View.VISIBLE);
					holder.layout2.setVisibility(View.GONE);
					
					holder.textA.setText(mTestList.get(position).optionA);
					holder.textB.setText(mTestList.get(position).optionB);
					holder.textC.setText(mTestList.get(position).optionC);
					holder.textD.setText(mTestList.get(position).optionD);
					holder.textE.setText(mTestList.get(position).optionE);
					holder.textF.setText(mTestList.get(position).optionF);
					if(TextUtils.isEmpty(mTestList.get(position).optionC)){
						holder.LayoutC.setVisibility(View.GONE);
					}else{
						holder.LayoutC.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionD)){
						holder.LayoutD.setVisibility(View.GONE);
					}else{
						holder.LayoutD.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionE)){
						holder.LayoutE.setVisibility(View.GONE);
					}else{
						holder.LayoutE.setVisibility(View.VISIBLE);
					}
					if(TextUtils.isEmpty(mTestList.get(position).optionF)){
						holder.LayoutF.setVisibility(View.GONE);
					}else{
						holder.LayoutF.setVisibility(View.VISIBLE);
					}
					// Same single-choice and multiple-choice handling as the other branch,
					// recording through addAnswerToList.
					if(mTestList.get(position).type == 0){
						holder.checkBoxA.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mTestList.get(position).backcolor=true;
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});

						holder.checkBoxB.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								mTestList.get(position).backcolor=true;
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								holder.checkBoxA.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxC.setOnClickListener(new View.OnClickListener() {
			
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxE.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxE.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxF.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBoxA.setChecked(false);
								holder.checkBoxB.setChecked(false);
								holder.checkBoxC.setChecked(false);
								holder.checkBoxD.setChecked(false);
								holder.checkBoxE.setChecked(false);
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.textA.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxA.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(true);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textB.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxB.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(true);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textC.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxC.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(true);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textD.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxD.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(true);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textE.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(holder.checkBoxE.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(true);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(holder.checkBoxF.isChecked()){
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxA.setChecked(false);
									holder.checkBoxB.setChecked(false);
									holder.checkBoxC.setChecked(false);
									holder.checkBoxD.setChecked(false);
									holder.checkBoxE.setChecked(false);
									holder.checkBoxF.setChecked(true);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
					}else if(mTestList.get(position).type == 1){
						holder.checkBoxA.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxB.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							
							}
						});
						holder.checkBoxC.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxD.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxE.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});
						holder.checkBoxF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
										holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
							}
						});

						holder.textA.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxA.isChecked()){
									holder.checkBoxA.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxA.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textB.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxB.isChecked()){
									holder.checkBoxB.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxB.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textC.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxC.isChecked()){
									holder.checkBoxC.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxC.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
									}
								}
						});
						holder.textD.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxD.isChecked()){
									holder.checkBoxD.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxD.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textE.setOnClickListener(new View.OnClickListener() {
	
							@Override
							public void onClick(View v) {
								if(holder.checkBoxE.isChecked()){
									holder.checkBoxE.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.checkBoxE.setChecked(true);
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
						holder.textF.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(holder.checkBoxF.isChecked()){
									holder.checkBoxF.setChecked(false);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}else{
									holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
									mTestList.get(position).backcolor=true;
									holder.checkBoxF.setChecked(true);
									addAnswerToList(holder.checkBoxA,holder.checkBoxB, holder.checkBoxC,
											holder.checkBoxD,holder.checkBoxE, holder.checkBoxF, position) ;
								}
							}
						});
					}
				} else {
					// Same optionNum mapping as the other branch. Values outside 2 to 6 change
					// none of the four layouts.
					switch (mTestList.get(position).optionNum) {
					case 2:
						holder.Layout3.setVisibility(View.GONE);
						holder.Layout4.setVisibility(View.GONE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 3:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.GONE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 4:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.GONE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 5:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.VISIBLE);
						holder.Layout6.setVisibility(View.GONE);
						break;
					case 6:
						holder.Layout3.setVisibility(View.VISIBLE);
						holder.Layout4.setVisibility(View.VISIBLE);
						holder.Layout5.setVisibility(View.VISIBLE);
						holder.Layout6.setVisibility(View.VISIBLE);
						break;
						
					default:
						break;
					}
					holder.layout1.setVisibility(View.GONE);
					holder.layout2.setVisibility(View.VISIBLE);
					// Same single-choice handling for the numbered boxes as the other branch,
					// recording through addAnswerToList.
					if(mTestList.get(position).type == 0){
						holder.checkBox1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox5.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox6.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox6.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								holder.checkBox1.setChecked(false);
								holder.checkBox2.setChecked(false);
								holder.checkBox3.setChecked(false);
								holder.checkBox4.setChecked(false);
								holder.checkBox5.setChecked(false);
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
					}else if(mTestList.get(position).type == 1){
						holder.checkBox1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox4.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox5.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
						holder.checkBox6.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								holder.backlayout.setBackgroundResource(R.drawable.selector_testlayout_back1);
								mTestList.get(position).backcolor=true;
								addAnswerToList(holder.checkBox1,holder.checkBox2, holder.checkBox3,
										holder.checkBox4,holder.checkBox5, holder.checkBox6, position) ;
							}
						});
					}
				}
				if (mTestList.get(position).type == 0) {
					holder.questionType.setText("单选题");
					holder.questionType.setTextColor(Color.parseColor("#1e9966"));
					holder.questionType.setBackgroundResource(R.drawable.main_item_tag6);
				}else if(mTestList.get(position).type == 1){
					holder.questionType.setText("多选题");
					holder.questionType.setTextColor(Color.parseColor("#F74C32"));
					holder.questionType.setBackgroundResource(R.drawable.main_item_tag5);
				}
				if(TextUtils.isEmpty(mTestList.get(position).pic_url)){
					holder.questionImg.setVisibility(View.GONE);
				}else{
					holder.questionImg.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(mTestList.get(position).pic_url,
							holder.questionImg, mOptions,
				
							new ImageLoadingListener(){
				
								@Override
								public void onLoadingCancelled(String url,View view) {

								}
				
								@Override
								public void onLoadingComplete(String url,View view,Bitmap bitmap) {
									view.setTag(url);
								}
				
								@Override
								public void onLoadingFailed(String url,View view,FailReason arg2) {
									((ImageView) view).setImageResource(R.drawable.loader720);
								}
				
								@Override
								public void onLoadingStarted(String imageUri,View view) {
									String tag = (String) view.getTag();
									if(TextUtils.isEmpty(tag)){
										((ImageView) view).setImageResource(R.drawable.loader720);
									}else if(!tag.equals(imageUri))
										((ImageView) view).setImageResource(R.drawable.loader720);
				
								}
				
							});
				}
			}
			// The same row object is returned whether it was just inflated or recycled, with the
			// holder still attached as its tag.
			return convertView;
		}
		
	}

	/**
	 * Display options shared by every ImageLoader call in getView.
	 */
	private DisplayImageOptions mOptions;
	/**
	 * One TestInfo per row. A question's index here is its row position and its index into
	 * resultList and tijiaoList.
	 */
	private ArrayList<TestInfo> mTestList = new ArrayList<TestInfo>();
	/**
	 * One question as shown by MyAdapter. Fields left at their defaults read as unset: -1 for
	 * numbers and an empty string for text.
	 */
	private class TestInfo {
		/**
		 * A score of -1 is printed as is in the row heading.
		 */
		int score = -1;
		int id = -1;
		/**
		 * getView reads 0 as single choice and 1 as multiple choice. The default -1 gets the
		 * single-choice box backgrounds, but no click handlers and no type label.
		 */
		int type = -1;
		String t_id = "";
		String tigan = "";
		String pic_url = "";
		String optionA = "";
		String optionB = "";
		String optionC = "";
		String optionD = "";
		String optionE = "";
		String optionF = "";
		/**
		 * Read only when haveText is false. Values 2 to 6 show that many numbered boxes.
		 */
		int optionNum = -1;
		String daan = "";
		List<Daan> dananList = new ArrayList<Daan>();
		List<Xuanxiang> xuanxiangList = new ArrayList<Xuanxiang>();
		/**
		 * backcolor starts true and getView only ever sets it to true. A row therefore uses
		 * selector_testlayout_back1 unless some other code sets it to false.
		 */
		boolean backcolor = true;
		/**
		 * Defaults to true, so a question shows the lettered layout with option texts unless this
		 * is cleared.
		 */
		boolean haveText = true;
	}
	/**
	 * One stored answer per question, indexed by row position. setCheckBox reads it when
	 * laiyuanbool is false.
	 */
	private List<String> resultList = new ArrayList<String>();
	/**
	 * Same role as resultList, used when laiyuanbool is true through setCheckBoxNew.
	 */
	private List<String> tijiaoList = new ArrayList<String>();
	/**
	 * Read by getView on every bind to pick which answer list and helper pair a row uses. A change
	 * takes effect on each row as it is rebound.
	 */
	private boolean laiyuanbool;
	private String type;
}
