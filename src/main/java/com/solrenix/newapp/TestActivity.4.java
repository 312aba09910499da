package com.solrenix.newapp;

import android.view.KeyEvent;
import android.widget.CheckBox;
import com.pellenia.NetworkActivity;
import com.pellenia.tool.UtilsTool;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends NetworkActivity {
    private int mTotleScore=0;
    private int mRightNum=0;
    private int mWrongNum=0;
    private ArrayList<TestInfo> mTestList=new ArrayList<>();
    private String mExamId;//考试id
    private List<String> resultList=new ArrayList<>();
    private List<String> tijiaoList=new ArrayList<>();
    private List<tijiao> resultListnew=new ArrayList<>();

    private static long mTime=0;//单位为ms
    private static String formatLongToTimeStr(Long l) {
        int hour = 0;
        int minute = 0;
        int second = l.intValue() / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute > 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return(new StringBuilder(String.valueOf(Integer.valueOf(getTwoLength(hour))*60+Integer.valueOf(getTwoLength(minute)))).append(":")
                .append(getTwoLength(second))).toString();
    }
    private static String getTwoLength(final int data) {
        if (data < 10) {
            return "0" + data;
        } else {
            return "" + data;
        }
    }

    public class tijiao implements Serializable{
        String id="";//answer_id 题目id
        String xuanxiangid="";//选项拼成字符串(id,id,id,id)
        String isright="";//是否合格 1=正确，0=错误
    }

    private void addAnswerToList(final CheckBox xuanxiang1, CheckBox xuanxiang2,
                                 CheckBox xuanxiang3, CheckBox xuanxiang4,
                                 CheckBox xuanxiang5, CheckBox xuanxiang6,
                                 int position){
        StringBuffer sb = new StringBuffer();
        if(xuanxiang1.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang2.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang3.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang4.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang5.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang6.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        resultList.set(position,sb.toString());
    }

    private void addAnswerToListNew(final CheckBox xuanxiang1, CheckBox xuanxiang2,
                                 CheckBox xuanxiang3, CheckBox xuanxiang4,
                                 CheckBox xuanxiang5, CheckBox xuanxiang6,
                                 int position){

        tijiao aa=new tijiao();

        aa.id=mTestList.get(position).t_id+"";
        boolean isall=true;//全对变化标志
        String xuanxiangstr="";//组合选项

        if(xuanxiang1.isChecked()&&mTestList.get(position).dananList.size()>0){
            xuanxiangstr=mTestList.get(position).dananList.get(0).xuanxiangid;
            if(mTestList.get(position).dananList.get(0).isright.equals("1")){
                isall=true;
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>0){
                if(mTestList.get(position).dananList.get(0).isright.equals("1")){
                    isall=false;
                }
            }
        }

        if(xuanxiang2.isChecked()&&mTestList.get(position).dananList.size()>1){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(1).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(1).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(1).isright.equals("1")){
                isall=true;
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>1){
                if(mTestList.get(position).dananList.get(1).isright.equals("1")){
                    isall=false;
                }
            }
        }

        if(xuanxiang3.isChecked()&&mTestList.get(position).dananList.size()>2){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(2).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(2).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(2).isright.equals("1")){
                isall=true;
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(1).isright.equals("1")&&(!xuanxiang2.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>2){
                if(mTestList.get(position).dananList.get(2).isright.equals("1")){
                    isall=false;
                }
            }
        }

        if(xuanxiang4.isChecked()&&mTestList.get(position).dananList.size()>3){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(3).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(3).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(3).isright.equals("1")){
                isall=true;
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(1).isright.equals("1")&&(!xuanxiang2.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(2).isright.equals("1")&&(!xuanxiang3.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>3){
                if(mTestList.get(position).dananList.get(3).isright.equals("1")){
                    isall=false;
                }
            }
        }

        if(xuanxiang5.isChecked()&&mTestList.get(position).dananList.size()>4){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(4).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(4).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(4).isright.equals("1")){
                isall=true;
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(1).isright.equals("1")&&(!xuanxiang2.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(2).isright.equals("1")&&(!xuanxiang3.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(3).isright.equals("1")&&(!xuanxiang4.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>4){
                if(mTestList.get(position).dananList.get(4).isright.equals("1")){
                    isall=false;
                }
            }
        }

        if(xuanxiang6.isChecked()&&mTestList.get(position).dananList.size()>5){
            if(xuanxiangstr.equals("")){
                xuanxiangstr=mTestList.get(position).dananList.get(5).xuanxiangid;
            }else{
                xuanxiangstr=xuanxiangstr+","+mTestList.get(position).dananList.get(5).xuanxiangid;
            }


            if(mTestList.get(position).dananList.get(5).isright.equals("1")){
                isall=true;
                if(mTestList.get(position).dananList.get(0).isright.equals("1")&&(!xuanxiang1.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(1).isright.equals("1")&&(!xuanxiang2.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(2).isright.equals("1")&&(!xuanxiang3.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(3).isright.equals("1")&&(!xuanxiang4.isChecked())){
                    isall=false;
                }
                if(mTestList.get(position).dananList.get(4).isright.equals("1")&&(!xuanxiang5.isChecked())){
                    isall=false;
                }
            }else{
                isall=false;
            }
        }else {
            if(mTestList.get(position).dananList.size()>5){
                if(mTestList.get(position).dananList.get(5).isright.equals("1")){
                    isall=false;
                }
            }
        }



        StringBuffer sb = new StringBuffer();
        if(xuanxiang1.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang2.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang3.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang4.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang5.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        if(xuanxiang6.isChecked()){
            sb.append("1");
        }else{
            sb.append("0");
        }
        tijiaoList.set(position,sb.toString());

        aa.xuanxiangid=xuanxiangstr;
        if(isall){
            aa.isright="1";
        }else{
            aa.isright="0";
        }

        resultListnew.set(position,aa);
    }

    private JSONArray jsonArray;
    public String makeJson(){
        JSONObject jsonObject=null;
        try {
            jsonObject=new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1;

            for(int i=0;i<resultListnew.size();i++){
                jsonObject1=new JSONObject();
                jsonObject1.put("id",resultListnew.get(i).id);
                jsonObject1.put("choice_id",resultListnew.get(i).xuanxiangid);
                jsonObject1.put("isright",resultListnew.get(i).isright);
                jsonArray.put(jsonObject1);
            }
            jsonObject.put("answer",jsonArray);
        }catch (JSONException e){
            e.printStackTrace();
            return jsonObject+"";
        }

        return jsonObject+"";
    }

    private void getTotleScore(){
        for(int i=0;i<resultList.size();i++){
            String daanTem="";
            if(mTestList.get(i).daan.length()==2){
                daanTem=mTestList.get(i).daan+"0000";
            }else if(mTestList.get(i).daan.length()==3){
                daanTem=mTestList.get(i).daan+"000";
            }else if(mTestList.get(i).daan.length()==4){
                daanTem=mTestList.get(i).daan+"00";
            }else if(mTestList.get(i).daan.length()==5){
                daanTem=mTestList.get(i).daan+"0";
            }else {
                daanTem=mTestList.get(i).daan;
            }
            if(resultList.get(i).equals(daanTem)){
                mTotleScore=mTotleScore+mTestList.get(i).score;
                mRightNum=mRightNum+1;
            }
        }
        mWrongNum=mTestList.size()-mRightNum;
    }

    private void getTotleScoreNew(){
        for(int i=0;i<resultListnew.size();i++){
            if(resultListnew.get(i).isright.equals("1")){
                mTotleScore=mTotleScore+mTestList.get(i).score;
                mRightNum=mRightNum+1;
            }
        }
        mWrongNum=mTestList.size()-mRightNum;
    }

    private void setCheckBox(final CheckBox xuanxiang1, CheckBox xuanxiang2,
                             CheckBox xuanxiang3, CheckBox xuanxiang4,
                             CheckBox xuanxiang5, CheckBox xuanxiang6,
                             String daan){
        if(daan.charAt(0)=='1'){
            xuanxiang1.setChecked(true);
        }else if(daan.charAt(0)=='0'){
            xuanxiang1.setChecked(false);
        }

        if(daan.charAt(1)=='1'){
            xuanxiang2.setChecked(true);
        }else if(daan.charAt(1)=='0'){
            xuanxiang2.setChecked(false);
        }

        if(daan.charAt(2)=='1'){
            xuanxiang3.setChecked(true);
        }else if(daan.charAt(2)=='0'){
            xuanxiang3.setChecked(false);
        }

        if(daan.charAt(3)=='1'){
            xuanxiang4.setChecked(true);
        }else if(daan.charAt(3)=='0'){
            xuanxiang4.setChecked(false);
        }

        if(daan.charAt(4)=='1'){
            xuanxiang5.setChecked(true);
        }else if(daan.charAt(4)=='0'){
            xuanxiang5.setChecked(false);
        }

        if(daan.charAt(5)=='1'){
            xuanxiang6.setChecked(true);
        }else if(daan.charAt(5)=='0'){
            xuanxiang6.setChecked(false);
        }
    }

    private void setCheckBoxNew(final CheckBox xuanxiang1, CheckBox xuanxiang2,
                             CheckBox xuanxiang3, CheckBox xuanxiang4,
                             CheckBox xuanxiang5, CheckBox xuanxiang6,
                             String daan){
        if(daan.charAt(0)=='1'){
            xuanxiang1.setChecked(true);
        }else if(daan.charAt(0)=='0'){
            xuanxiang1.setChecked(false);
        }

        if(daan.charAt(1)=='1'){
            xuanxiang2.setChecked(true);
        }else if(daan.charAt(1)=='0'){
            xuanxiang2.setChecked(false);
        }

        if(daan.charAt(2)=='1'){
            xuanxiang3.setChecked(true);
        }else if(daan.charAt(2)=='0'){
            xuanxiang3.setChecked(false);
        }

        if(daan.charAt(3)=='1'){
            xuanxiang4.setChecked(true);
        }else if(daan.charAt(3)=='0'){
            xuanxiang4.setChecked(false);
        }

        if(daan.charAt(4)=='1'){
            xuanxiang5.setChecked(true);
        }else if(daan.charAt(4)=='0'){
            xuanxiang5.setChecked(false);
        }

        if(daan.charAt(5)=='1'){
            xuanxiang6.setChecked(true);
        }else if(daan.charAt(5)=='0'){
            xuanxiang6.setChecked(false);
        }
    }

    private void writeJSON(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("totle",resultList.size());
            jsonObject.put("sheng_time",mTime);
            for(int i=0;i<resultList.size();i++){
                jsonObject.put(i+"",resultList.get(i));
            }
            jsonObject.put("wancheng","0");
        }catch (JSONException e){

        }

        String outStr=jsonObject+"";

        UtilsTool.saveStringToCacheFile(outStr,"exam"+mExamId+".json",getApplicationContext());

    }

    private void writeJSON1(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("totle",resultList.size());
            jsonObject.put("sheng_time",0);
            for(int i=0;i<mTestList.size();i++){
                jsonObject.put(i+"","000000");
            }
            jsonObject.put("wancheng","1");
        }catch (JSONException e){

        }

        String outStr=jsonObject.toString();

        UtilsTool.saveStringToCacheFile(outStr,"exam"+mExamId+".json",getApplicationContext());

    }

    private boolean isBanBack;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(isBanBack){
            switch (keyCode){
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_CALL:
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_STAR:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_SYM:
                    return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }
}
