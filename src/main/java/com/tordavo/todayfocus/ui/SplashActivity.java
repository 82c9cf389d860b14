/*
 * Shows a full-screen splash, optionally with a cached opening ad, then opens the guide screen on
 * the first launch and the main screen on later ones. onCreate reads a launch flag and overwrites
 * it, starts AdService, and runs initAD before initHandler because the delay depends on whether an
 * ad with a URL was found. Tapping the ad cancels the timed navigation, and onRestart navigates
 * when the user comes back.
 */
package com.tordavo.todayfocus.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.app.SettingInfo;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.SplashAd;
import com.tordavo.todayfocus.ui.main.AdService;
import com.tordavo.todayfocus.ui.newsDetail.StationAdvertisingActivity;
import com.tordavo.todayfocus.util.JsonUtil;

import net.tsz.afinal.FinalBitmap;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SplashActivity extends BaseActivity{
	public static final String AD = "ad";
	
	/**
	 * 欢迎页面显示的时长
	 */
	private static final long SPLASH_DISPLAY_LENGHT = 1000;
	/**
	 * 开屏图片对象
	 */
	private ImageView adImage;
	
	private SplashAd ad;
	private Handler handler = new Handler();
	
	//版本更新
	private SharedPreferences sharePreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Key of the launch flag in private preferences; it is read before being set to true, so only
	 * the run that finds it absent sees false.
	 */
	private static final String SHOW_VERSION = "2";
	private boolean guideShown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		//版本更新
		sharePreferences = getSharedPreferences(SettingInfo.SETTING_TAG, MODE_PRIVATE);
		editor = sharePreferences.edit();
		guideShown = sharePreferences.getBoolean(SHOW_VERSION, false);
		// The old value is already captured in guideShown, so writing true here affects only later
		// launches.
		editor.putBoolean(SHOW_VERSION, true).commit();
		initView();
		Intent intent = new Intent(context, AdService.class);
		startService(intent);
		// initAD must run first because initHandler reads the ad it sets.
		initAD();
		initHandler();
		
	}
	
	/**
	 * 初始化View
	 */
	private void initView() {
		adImage = (ImageView) findViewById(R.id.adImage);
	}
	private void initHandler() {
		long duration = SPLASH_DISPLAY_LENGHT;
		// Without a usable ad the splash lasts 1000 ms; with an ad URL it lasts 3000 ms, leaving
		// time to tap it.
		if(ad == null || TextUtils.isEmpty(ad.getAdUrl())){
			duration = SPLASH_DISPLAY_LENGHT;
		}else{
			duration = 1000*3;
		}
		Log.i("mytag","duration:"+(duration));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent;
				if(guideShown){
					mainIntent = new Intent(SplashActivity.this, MainActivity.class);
				}else{
					mainIntent = new Intent(SplashActivity.this, GuideActivity.class);
				}
				
				startActivity(mainIntent);
				// Finishing keeps the splash out of the back stack, so Back from the next screen
				// does not return here.
				SplashActivity.this.finish();
			}
		}, duration);
	}
	
	private void initAD() {
		String adStr = MyApplication.getInstance().getPreferencesConfig().getString(AD);
		if(!TextUtils.isEmpty(adStr)){
			ad = JsonUtil.toBean(adStr, SplashAd.class);
			// An entry that fails to parse or has no URL leaves the default image with no click
			// handler, and the short delay applies.
			if(ad == null || TextUtils.isEmpty(ad.getAdUrl())){
				return;
			}
			//图片
			FinalBitmap.create(this);
			Log.i("mytag","ad.getBigThumb():"+ad.getBigThumb());
			// The splash icon shows while loading and on failure, so a bad thumbnail falls back to
			// the plain splash.
			ImageOptions imageOptions = new ImageOptions.Builder()
					.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.setLoadingDrawableId(R.drawable.splash_icon)
					.setFailureDrawableId(R.drawable.splash_icon)
					.build();
			
			x.image().bind(adImage,ad.getBigThumb(),imageOptions);
			//点击
			if(!TextUtils.isEmpty(ad.getAdUrl())){
				adImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ad flag 0 opens the URL in an external viewer, 1 opens it in
						// StationAdvertisingActivity, and any other value does nothing while the
						// timer keeps running.
						if(ad.getAdIo() == 0){
						    Uri uri = Uri.parse(ad.getAdUrl());
						    Intent  it = new Intent(Intent.ACTION_VIEW,uri);
						    startActivity(it);
						    handler.removeCallbacksAndMessages(null);
						}else if(ad.getAdIo() == 1){
							News news = new News();
							news.setAdtitle(ad.getTitle());
							news.setAdUrl(ad.getAdUrl());
							news.setAdImg(ad.getBigThumb());
							news.setAdIo(ad.getAdIo());
							 Intent intent = new Intent(context, StationAdvertisingActivity.class);
	                         intent.putExtra("news",news);
						     startActivity(intent);
						     handler.removeCallbacksAndMessages(null);
						 }
					}
				});
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reached after the user returns from the ad, since the timer was cancelled; routes to the
		// screen the timer would have chosen.
		Intent intent = new Intent(this, guideShown ? MainActivity.class : GuideActivity.class);
		startActivity(intent);
		finish();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending navigation so it cannot start a screen after this activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
}
