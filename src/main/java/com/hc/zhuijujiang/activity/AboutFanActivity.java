/*
 * Shows a static about screen with no title bar and registers itself with the application object.
 * Both the return button and the Back key close the screen with the transition from
 * PositionAdaptive. Each resume and pause is reported to Umeng analytics under a fixed page name.
 */
package com.hc.zhuijujiang.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.umeng.analytics.MobclickAgent;

public class AboutFanActivity extends Activity{
	
	private ImageButton my_return_btn;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_fan_activity_layout);

		HuLaKoreaApplication hulaKoreaApplication = (HuLaKoreaApplication) getApplication();
		hulaKoreaApplication.init();
		hulaKoreaApplication.addActivity(AboutFanActivity.this);
		mContext = AboutFanActivity.this;
		
		my_return_btn = (ImageButton)findViewById(R.id.my_return_btn);
		my_return_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
                // This runs after finish so that the custom exit transition replaces the default
                // one.
                PositionAdaptive.overridePendingTransition(mContext, false);    
			}
			
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.AboutFanActivity"); //统计页面
	    MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The name must match the one in onPageStart so the two calls pair up as one page view.
		MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.AboutFanActivity");
	    MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The screen closes as soon as the key goes down, and the event still goes on to the
	    // superclass.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	        finish();
	        PositionAdaptive.overridePendingTransition(mContext, false);    
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
