/*
 * Shows a drama's episode-list fragment on one screen and handles back navigation through its
 * fragment back stack. onCreate reads soapId and draftFlag from the launch extras, registers with
 * the application and places the first DramaPlayListFragment. addTogglableFragment is static, so
 * other classes can swap the page through the shared fragment manager. Page timing and sessions go
 * to the analytics agent in onResume and onPause.
 */
package com.hc.zhuijujiang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.hc.zhuijujiang.MainFragmentActivity;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.umeng.analytics.MobclickAgent;

public class MyHotDramaInsideFragmentActivity extends FragmentActivity{
    /**
     * These static fields hold the values of the most recently created instance.
     * addTogglableFragment reads them, so it works only after some instance's onCreate has run.
     */
    private static FragmentManager fragMgr;
    private static int soapId = 0;
    private static boolean draftFlag = false;
    private static int index = 0;
    /**
     * Never changed here, so the fragment created in onCreate always receives true for otherUserid
     * == 0.
     */
    private int otherUserid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 没有标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_hot_drama_activity_main);
		HuLaKoreaApplication application = (HuLaKoreaApplication)getApplication();
		application.init();
        application.addActivity(this);

        // Requires non-null extras, so the activity must be launched with an extras bundle; a
        // missing draftFlag reads as false.
        soapId = getIntent().getExtras().getInt("soapId", 0);
        draftFlag = getIntent().getExtras().getBoolean("draftFlag");

        fragMgr = getSupportFragmentManager();
        // Reset so the first page of every new instance is created with index 0.
        index = 0;
        addTogglableFragment(soapId, true, otherUserid);

    }

    public static void addTogglableFragment(int postID,
                                             final boolean isBack, int otherUserid) {
        // The drama's episode list; a page added with isBack goes on the back stack that back pops.
        FragmentTransaction ft = fragMgr.beginTransaction();
        ft.replace(R.id.my_hot_drama_content, DramaPlayListFragment.newInstance(index, postID, otherUserid == 0));
        if (isBack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Does not call super, so neither this activity nor its fragments add any state to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The last fragment is never popped; with one entry left the activity finishes
            // instead.
            // This screen's own manager and extras: the static ones belong to the latest instance.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // 回退栈中有多个fragment时，返回至上一个
                getSupportFragmentManager().popBackStack();
            } else {
                if (getIntent().getExtras().getBoolean("draftFlag")) {
                    // 从草稿进入时，重置主页当前索引
                    MainFragmentActivity.setCurIndex(0);
                }
                finish();
                PositionAdaptive.overridePendingTransition(
                        MyHotDramaInsideFragmentActivity.this,false);
            }
        }
        // Returns false even when back was handled, so the key event is not reported as consumed.
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.MyHotDramaInsideFragmentActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.MyHotDramaInsideFragmentActivity");
        MobclickAgent.onPause(this);
    }
}
