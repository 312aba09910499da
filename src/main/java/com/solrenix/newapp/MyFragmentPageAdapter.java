/*
 * Supplies three pager pages: position 0 is MyFragment, 1 is MyFragment2 with FRAGMENT2KEYID set
 * to "1", and 2 is MyFragment3 with no arguments.
 */
package com.solrenix.newapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPageAdapter extends FragmentPagerAdapter {
	
	private MyFragment2 mMyFragment2;
	
    public MyFragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new MyFragment();
                break;
            case 1:
                MyFragment2 myFragment2=new MyFragment2();
                Bundle data = new Bundle();
                data.putString("FRAGMENT2KEYID", "1");
                myFragment2.setArguments(data);
                fragment =myFragment2;
                break;
            case 2:
            	MyFragment3 myFragment3=new MyFragment3();
            	fragment =myFragment3;
                break;
        }
        return fragment;
    }
}
