/*
 * A full-screen welcome guide that pages through six drawable images in a ViewPager. The
 * isHelpCome extra sets the mode: false hides the back button and shows the next layout, with its
 * checkbox, on the last page. Next saves whether the guide should open again and moves on to
 * MultiViewActivity; back just closes the page.
 */
package com.tutk.P2PCam264.vtech;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tutk.Cams.Vtech.R;

public class GuideActivity extends Activity implements View.OnClickListener {
    
    private ViewPager viewPager;
    private ImageButton nextButton;
    private ImageButton backButton;
    private RelativeLayout nextLayout;
    private CheckBox guideCheckBox;
    private int[] pageResIds = new int[] {
            R.drawable.screen_welcome_page1,
            R.drawable.screen_welcome_page2,
            R.drawable.screen_welcome_page3,
            R.drawable.screen_welcome_page4,
            R.drawable.screen_welcome_page5,
            R.drawable.screen_welcome_page6
    };
    /**
     * One ImageView per drawable, built once in onCreate and reused by the pager each time its
     * page is shown again.
     */
    private ImageView[] pageViews = new ImageView[pageResIds.length];
    /**
     * Defaults to true, so with no extras the back button stays and the next layout never appears;
     * once extras exist, Bundle.getBoolean gives false if isHelpCome is missing.
     */
    private boolean fromHelp = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        for (int i=0; i < pageViews.length; i++) {
            pageViews[i] = new ImageView(this);
            pageViews[i].setBackgroundResource(pageResIds[i]);
        }
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        nextButton = (ImageButton) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        guideCheckBox = (CheckBox) findViewById(R.id.checkBox);
        nextLayout = (RelativeLayout) findViewById(R.id.layout_next);
        // Stays hidden until onPageSelected reaches the last page while fromHelp is false.
        nextLayout.setVisibility(View.INVISIBLE);
        Bundle extras = getIntent().getExtras();
        if(extras!= null){
        	fromHelp=extras.getBoolean("isHelpCome");
        	if(!fromHelp){
        		backButton.setVisibility(View.INVISIBLE);
        	}
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PageAdapter());
        viewPager.addOnPageChangeListener(pageChangeListener);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                boolean noShowThisAgain = guideCheckBox.isChecked();
                SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
                // isOpenGuide is the inverse of the checkbox, so a checked box stores false;
                // commit writes before the next screen starts.
                settings.edit().putBoolean("isOpenGuide", noShowThisAgain?false:true).commit();
                startActivity(new Intent(GuideActivity.this, MultiViewActivity.class));
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                break;
            case R.id.btn_back:
            	finish();
                break;
        }
    }
    
    class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews[position];
            container. addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }

        @Override
        public void onPageSelected(int position) {
            // With six pages, the next layout shows only at position 5 and only when fromHelp is
            // false; paging back from it hides it again.
            if (position == pageViews.length-1&&!fromHelp) {
                nextLayout.setVisibility(View.VISIBLE);
            } else {
                nextLayout.setVisibility(View.INVISIBLE);
            }   
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            
        }
    };
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("GuideTrace", " guide onDestroy ------------");
    }
    

}
