/*
 * Lets the user type a drama keyword and posts it to the SearchOnlineSoap interface through the
 * app's Volley queue. The returned rows are shown with title, status and cover. A successful reply
 * is parsed with Jackson into OnlineSortListBean rows that replace resultList and refresh the
 * adapter. An error code of 402 triggers a re-login and, only if that succeeds, the same search
 * again; other errors show their message. Tapping a row opens DramaInsideActivity with that
 * drama's id as soapId.
 */
package com.hc.zhuijujiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.bean.OnlineSortListBean;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.StrErrListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索：按剧名关键字搜索，点击结果进入热剧详情。
 */
public class SearchListActivity extends Activity {
	private static final String TAG = "SearchListActivity";
	private Context mContext;
	private EditText etSearch;
	/**
	 * One mapper serves every response. Unknown JSON fields are ignored, so extra fields in a
	 * reply do not fail the parse.
	 */
	private ObjectMapper objectMapper;
	private AsyncBitmapLoader asyncLoader;
	private List<OnlineSortListBean> resultList = new ArrayList<OnlineSortListBean>();
	private SearchResultAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_layout);
		HuLaKoreaApplication application = (HuLaKoreaApplication) getApplication();
		application.init();
		application.addActivity(this);
		mContext = SearchListActivity.this;
		objectMapper = new ObjectMapper();
		objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		asyncLoader = new AsyncBitmapLoader(mContext, 5);

		findViewById(R.id.search_result_return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				PositionAdaptive.overridePendingTransition(mContext, false);
			}
		});
		etSearch = (EditText) findViewById(R.id.etSearch);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so text of only spaces counts as empty and shows a toast
				// instead of sending a request.
				String keyword = etSearch.getText().toString().trim();
				if (keyword.length() == 0) {
					Toast.makeText(mContext, R.string.inputstring_empty, Toast.LENGTH_SHORT).show();
				} else {
					zaSearchOnlineSoap(keyword);
				}
			}
		});

		ListView listView = (ListView) findViewById(R.id.search_result_list);
		mAdapter = new SearchResultAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, DramaInsideActivity.class);
				// position indexes resultList directly, since the list adds no header rows.
				intent.putExtra("soapId", resultList.get(position).getId());
				startActivity(intent);
				PositionAdaptive.overridePendingTransition(mContext, true);
			}
		});
	}

	/**
	 * The result is a list of the same drama rows getSoapSortList returns; it replaces the shown
	 * list.
	 */
	private void zaSearchOnlineSoap(final String keyword) {
		Map<String, String> inputs = new HashMap<String, String>();
		inputs.put("keyword", keyword);
		// The request body has the shape {"identity": ..., "inputs": {"keyword": keyword}}.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs", new JSONObject(inputs));
		JSONObject paramsjsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext,
				"SearchOnlineSoap"), paramsjsonObject, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// result arrives as a JSON string rather than a nested array, so it is read as
					// text and then parsed. A missing field or bad JSON lands in the catch and
					// leaves the previous list on screen.
					OnlineSortListBean[] result = objectMapper.readValue(response.getString("result"), OnlineSortListBean[].class);
					// The list is replaced rather than appended to, so each search shows only its
					// own results.
					resultList.clear();
					resultList.addAll(Arrays.asList(result));
					mAdapter.notifyDataSetChanged();
					// An empty array still clears the previous results before the toast appears.
					if (resultList.size() == 0) {
						Toast.makeText(mContext, "没有找到相关的剧", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e(TAG, "SearchOnlineSoap: " + e);
				}
			}
		}, new StrErrListener(mContext, new StrErrListener.GetErrorDetailInfo() {
			@Override
			public void onErrorResponse(int errorCode, String errorMsg) {
				// A 402 is answered with a re-login. The same keyword is searched again only when
				// the re-login reports success; otherwise nothing more happens.
				if (errorCode == 402) {
					Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {
						@Override
						public void LoginReturn(boolean backFlag) {
							if (backFlag) {
								zaSearchOnlineSoap(keyword);
							}
						}
					}, "SearchOnlineSoap");
				} else {
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		}));
		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
	}

	class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public Object getItem(int position) {
			return resultList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled; title, status and image are all set again below for the
			// current drama.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_drama_item, null);
			}
			OnlineSortListBean info = resultList.get(position);
			((TextView) convertView.findViewById(R.id.drama_title_1)).setText(info.getName() == null ? "" : info.getName());
			// The same status text as the 选剧 list: progress while partial, else updateStatus.
			String status;
			// Example: 8 of 16 episodes online gives 更新至:8/16集, while 0 or 16 of 16 falls back to
			// updateStatus, or empty when it is null.
			if (info.getOnlineResNum() == 0 || info.getOnlineResNum() == info.getSeriesCount()) {
				status = info.getUpdateStatus() == null ? "" : info.getUpdateStatus();
			} else {
				status = "更新至:" + info.getOnlineResNum() + "/" + info.getSeriesCount() + "集";
			}
			((TextView) convertView.findViewById(R.id.drama_author_1)).setText(status);
			ImageView image = (ImageView) convertView.findViewById(R.id.drama_image_1);
			// The callback can arrive after this row has been reused for another drama, which is
			// why it compares the loaded url against the view's tag before showing the bitmap.
			asyncLoader.loadBitmap(image, info.getHomepageSrc(), new BitmapLoadListener() {
				@Override
				public void imageLoaded(View imageView, GifView gifImageView, View loadingImage, Bitmap bitmap, Object[] params) {
					if (imageView != null) {
						String url = (String) params[0];
						if (bitmap != null && url != null && url.equals((String) imageView.getTag())) {
							((ImageView) imageView).setImageBitmap(bitmap);
						} else {
							((ImageView) imageView).setImageResource(R.drawable.image_error_icon);
						}
					}
				}
			}, R.drawable.post_detail_image_loading);
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same exit transition as the return button; returning true stops
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			PositionAdaptive.overridePendingTransition(mContext, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
