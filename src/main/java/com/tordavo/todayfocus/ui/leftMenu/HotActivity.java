/*
 * Hosts two pages of Hot_Item_Fragment in a ViewPager and keeps them in step with a two-button
 * RadioGroup. Checking a button moves the pager, and swiping the pager checks the matching button.
 * Each page learns its index from the fragment's POSITION argument.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.BaseActivity;

public class HotActivity extends BaseActivity {

    private ViewPager viewPager;  
    private RadioButton publishedBox, notPublishedBox;  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_hot);      
        initView();
    }
    
	public void initView(){
		publishedBox = (RadioButton) findViewById(R.id.publishedBox);
		notPublishedBox = (RadioButton) findViewById(R.id.notPublishedBox);
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);  
        // The listener reads viewPager only when a button is checked, and by then initView has
        // assigned it further down.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {   
            @Override  
            public void onCheckedChanged(RadioGroup group, int checkedId) {  
                switch (checkedId) {  
                    case R.id.publishedBox:
                        viewPager.setCurrentItem(0);
                        break;  
                    case R.id.notPublishedBox:
                        viewPager.setCurrentItem(1);
                        break;  
               }  
            }  
        });  
        viewPager = (ViewPager) findViewById(R.id.viewPager1);  
        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));  
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
            @Override  
            public void onPageSelected(int position) {  
                // Page 0 maps to publishedBox and page 1 to notPublishedBox, mirroring the mapping
                // in onCheckedChanged.
                radioGroup.check(position == 0 ? R.id.publishedBox :  R.id.notPublishedBox);
            }  
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {    
            }  
            @Override  
            public void onPageScrollStateChanged(int state) {  
            }  
        }); 
	}
	
	public class MyFragmentAdapter extends FragmentPagerAdapter {  
	    public MyFragmentAdapter(FragmentManager fm) {  
	            super(fm);  
	    }  
	    @Override  
	    public Fragment getItem(int index) {  
	    	Hot_Item_Fragment f= new Hot_Item_Fragment();
	        Bundle args = new Bundle();
	        args.putInt(Hot_Item_Fragment.POSITION, index);
	        f.setArguments(args);
	        return f;
	    }  
	    @Override  
	    public int getCount() {  
	        // Must stay at two, to match the two radio buttons and the position-to-button mapping
	        // above.
	        return 2;
	    }  
	}  
}
