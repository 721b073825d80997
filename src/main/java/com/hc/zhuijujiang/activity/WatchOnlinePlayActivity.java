/*
 * Plays a list of episodes in sequence, one at a time. The activity receives a serialized episode
 * list, the drama's name and id and a 1-based start index, and plays in a VideoView created in
 * code. playEpisode shows the loading overlay and either starts a local file at once or asks
 * AsyncVideoParser for the playable address of an online episode. onPrepared hides the overlay,
 * onCompletion records history and moves to the next episode, and every failure path ends in
 * showFailed. currentIndex is the shared cursor: playEpisode sets it and savePlayHistory reads it,
 * so the history row always describes the episode last started.
 */
package com.hc.zhuijujiang.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.bean.SoapPlayInfo;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.parse.AsyncVideoParser;
import com.hc.zhuijujiang.parse.VideoParserListener;
import com.hc.zhuijujiang.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 视频播放：播放列表中的一集，本地文件直接播放，在线剧集先经解析脚本 sniff 得到真实地址；播完接着播下一集。
 * 离开或播完时写入 play_history（每部剧一行）。
 */
public class WatchOnlinePlayActivity extends Activity {
	private static final String TAG = "WatchOnlinePlayActivity";
	private Context mContext;
	private VideoView videoView;
	private View loadingLayout;
	private View loadingProgress;
	private TextView loadingText;
	private List<SoapPlayInfo> soapPlayList;
	private String soapName;
	private int soapId;
	/** 0-based position in soapPlayList of the episode being played */
	private int currentIndex;
	private AsyncVideoParser asyncVideoParser;
	private DBUtil dbUtil;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.watch_online_play_activity_layout);
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		mContext = WatchOnlinePlayActivity.this;
		dbUtil = DBUtil.getInstance(mContext);
		asyncVideoParser = new AsyncVideoParser(getApplicationContext());

		// Missing extras fall back to an empty list and name, which leads to showFailed below
		// instead of a crash.
		soapPlayList = (List<SoapPlayInfo>) getIntent().getSerializableExtra("soap_play_list");
		if (soapPlayList == null) {
			soapPlayList = new ArrayList<SoapPlayInfo>();
		}
		soapName = getIntent().getStringExtra("soap_name");
		if (soapName == null) {
			soapName = "";
		}
		soapId = getIntent().getIntExtra("soap_id", 0);
		// current_index is 1-based; some callers send 0 when nothing matched, so it is clamped.
		currentIndex = getIntent().getIntExtra("current_index", 1) - 1;
		// Example: current_index 0 gives -1, which is raised to 0, and 20 with 12 episodes gives
		// 19, which is lowered to 11. With an empty list, min gives -1 and max brings it to 0, but
		// the empty case never calls playEpisode.
		currentIndex = Math.max(0, Math.min(currentIndex, soapPlayList.size() - 1));

		loadingLayout = findViewById(R.id.video_loading_relativelayout);
		loadingProgress = findViewById(R.id.video_loading_progress);
		loadingText = (TextView) findViewById(R.id.video_loading_text);
		RelativeLayout playerLayout = (RelativeLayout) findViewById(R.id.player_outer_relativelayout);
		// Created in code and inserted as child 0, so the loading overlay from the layout stays
		// drawn above the video.
		videoView = new VideoView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		playerLayout.addView(videoView, 0, params);
		videoView.setMediaController(new MediaController(mContext));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The overlay stays up from playEpisode until the stream is ready; only then is
				// the video uncovered.
				loadingLayout.setVisibility(View.GONE);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Passing true records playTime equal to totalTime, marking the episode fully
				// watched before the cursor moves on.
				savePlayHistory(true);
				// After the last episode playback simply stops; there is no wrap-around.
				if (currentIndex + 1 < soapPlayList.size()) {
					playEpisode(currentIndex + 1);
				}
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(TAG, "play error what = " + what + " extra = " + extra);
				showFailed();
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and no completion callback follows.
				return true;
			}
		});

		if (soapPlayList.size() == 0) {
			showFailed();
		} else {
			playEpisode(currentIndex);
		}
	}

	private void playEpisode(int index) {
		// Set before any asynchronous work, so a savePlayHistory from onPause refers to this
		// episode even while it is still loading.
		currentIndex = index;
		SoapPlayInfo info = soapPlayList.get(index);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.VISIBLE);
		// Example: episodeIndex 3 gives 第3集 between the drama name and the loading string.
		loadingText.setText(soapName + " 第" + info.getEpisodeIndex() + "集  " + getString(R.string.video_layout_loading));
		if (info.isLocal()) {
			startVideo(info.getLocalUrl());
			return;
		}
		// type 0 runs the script's sniff; the answer comes on the main thread, once.
		asyncVideoParser.parserVideoUrl(info.getOrgUrl(), "", 0, "and", null, new VideoParserListener() {
			@Override
			public void parserCompleted(String realUrl) {
				// Null, an empty string and an empty JSON object {} all count as no address.
				if (realUrl == null || realUrl.length() < 1 || realUrl.equals("{}")) {
					showFailed();
				} else {
					startVideo(realUrl);
				}
			}

			@Override
			public void parserError(String webUrl, String errorMessage) {
				Log.e(TAG, "parserError " + errorMessage);
				showFailed();
			}
		});
	}

	private void startVideo(String url) {
		Log.d(TAG, "play " + url);
		// start may be called before preparation finishes; playback begins once the stream is
		// prepared, and onPrepared then hides the overlay.
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	private void showFailed() {
		// The overlay stays visible but its spinner is hidden, leaving only the error text.
		loadingLayout.setVisibility(View.VISIBLE);
		loadingProgress.setVisibility(View.GONE);
		loadingText.setText(R.string.vitamio_videoview_error_text_unknown);
	}

	/**
	 * One row per drama: the episode last played, its length and the position reached (ms), under
	 * the day it was watched (watchTime, the history's group label) and the time (updateTime, its
	 * sort key).
	 */
	private void savePlayHistory(boolean completed) {
		// Guards soapPlayList.get below, which would throw on an empty list because currentIndex
		// is 0 there.
		if (soapPlayList.size() == 0) {
			return;
		}
		SoapPlayInfo info = soapPlayList.get(currentIndex);
		// Duration and position can be negative before the player is prepared, so both are floored
		// at 0.
		long totalTime = Math.max(videoView.getDuration(), 0);
		long playTime = completed ? totalTime : Math.max(videoView.getCurrentPosition(), 0);
		ContentValues values = new ContentValues();
		values.put("soapName", soapName);
		values.put("soapId", soapId);
		values.put("episodeIndex", info.getEpisodeIndex());
		values.put("episodeId", info.getEpisodeId());
		values.put("episodeImageUrl", info.getEpisodeImageUrl());
		values.put("totalTime", totalTime);
		values.put("playTime", playTime);
		values.put("isComment", 0);
		values.put("watchTime", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
		values.put("updateTime", System.currentTimeMillis());
		try {
			// Deleting the drama's existing row before inserting keeps one row per soapId.
			dbUtil.ClearTable("play_history", "soapId = ?", new String[] { "" + soapId });
			dbUtil.InsertTable("play_history", values);
		} catch (Exception e) {
			Log.e(TAG, "savePlayHistory: " + e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause records the position reached even when the viewer leaves
		// mid-episode.
		savePlayHistory(false);
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the player before the activity is torn down.
		videoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
