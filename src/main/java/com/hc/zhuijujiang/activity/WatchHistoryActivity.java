/*
 * Lists the viewing history kept in the local play_history table, grouped into sections keyed by
 * its watchTime column, and lets the user mark and delete entries or reopen a show's episode list
 * for playback, with one ad banner above the list. onResume rebuilds categoryListData from the
 * database, and the nested adapter flattens its Category objects into header rows and episode rows
 * for the ListView. Delete mode is toggled from the editor button and shows check boxes whose
 * state lives in each HistoryInfo's delete flag; that flag drives the select-all and delete
 * buttons. Tapping an entry outside delete mode fetches the show's online episode list, then plays
 * it at once on Wi-Fi or after a confirmation dialog on mobile data. The banner first asks the
 * native ad SDK for one ad and falls back to an ad-data endpoint when none arrives or loading
 * fails.
 */
package com.hc.zhuijujiang.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hc.emptyviewlayout.EmptyViewLayout;
import com.hc.zhuijujiang.R;
import com.hc.zhuijujiang.assistant.InterfaceConnectionRequest;
import com.hc.zhuijujiang.assistant.PositionAdaptive;
import com.hc.zhuijujiang.assistant.SystemController;
import com.hc.zhuijujiang.base.HcActivity;
import com.hc.zhuijujiang.bean.AdsBean;
import com.hc.zhuijujiang.bean.AdsDataForAndroidBean;
import com.hc.zhuijujiang.bean.EpisodeInfoBean;
import com.hc.zhuijujiang.bean.HistoryInfo;
import com.hc.zhuijujiang.bean.PubContentBean;
import com.hc.zhuijujiang.bean.SoapInfoBean;
import com.hc.zhuijujiang.bean.SoapInfoResultBean;
import com.hc.zhuijujiang.bean.SoapPlayInfo;
import com.hc.zhuijujiang.database.DBUtil;
import com.hc.zhuijujiang.gifview.GifView;
import com.hc.zhuijujiang.image.AsyncBitmapLoader;
import com.hc.zhuijujiang.image.BitmapLoadListener;
import com.hc.zhuijujiang.image.LoadProgressCallback;
import com.hc.zhuijujiang.service.ReLoginReturnListene;
import com.hc.zhuijujiang.service.Reland;
import com.hc.zhuijujiang.util.Log;
import com.hc.zhuijujiang.util.NetworkUtil;
import com.hc.zhuijujiang.util.StrErrListener;
import com.hc.zhuijujiang.view.CustomDialog;
import com.hc.zhuijujiang.view.LoadingLayout;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchHistoryActivity extends HcActivity {
	private static final String TAG = "WatchHistoryActivity";
	private EmptyViewLayout mEmptyViewLayout;
    private View.OnClickListener mEmptyClickListener = new View.OnClickListener() {
        @Override
		public void onClick(View v) {

		}
	};
	
	private ListView mListView;
	private WatchHistoryListAdapter mWatchHistoryListAdapter;

	/**
	 * Same object as this activity, kept so the anonymous listeners and network callbacks below
	 * can use it as a Context and for findViewById.
	 */
	private Activity mContext;
	private DBUtil mDBUtil;
	/**
	 * Last dialog built by warningMobileNetDialog; each call replaces it with a new one.
	 */
	private CustomDialog dialog;
	private ImageButton return_btn;
	private ImageButton mHistoryEditorView;

	/**
	 * Episode list built from the latest GetOnlineBySoapId response and passed whole to the
	 * player; it is cleared before each rebuild, so episodes of an earlier show are not mixed in.
	 */
	private List<SoapPlayInfo> soapPlayInfoList = new ArrayList<SoapPlayInfo>();;
	/**
	 * Holds the tapped entry's episode index until the episode list arrives, then is rewritten to
	 * the 1-based position of that episode in soapPlayInfoList and sent to the player as
	 * current_index.
	 */
	private int mSoapCurrentNumber = 0;
	/**
	 * Show name and id from the latest episode-list response; both travel to the player with the
	 * list.
	 */
	private String mSoapName = "";
	private int mSoapId = 0;
	
	/**
	 * True while check boxes are shown; read by the adapter's getView to show or hide them and by
	 * the list's item click handler to choose between toggling and playing.
	 */
	private boolean isDeleteModel = false;

	private Button mDeleteAllBtn;
	private Button mDeleteExecute;

	/**
	 * Bar holding the select-all and delete buttons; its visibility is what changeDeleteModel
	 * tests to decide which way to switch modes.
	 */
	private LinearLayout mDeleteLayout;

	private RelativeLayout list_layout;
	
	/**
	 * Flattens categoryListData into one row sequence in which each Category contributes a header
	 * row followed by its HistoryInfo rows, so a category of n entries takes n + 1 positions.
	 */
	class WatchHistoryListAdapter extends BaseAdapter {

		/**
		 * Same list object as the activity's categoryListData, so refills done by
		 * setWatchHistoryDataFromDB show up after notifyDataSetChanged without building a new
		 * adapter.
		 */
		private ArrayList<Category> mListData;
		private LayoutInflater mInflater = null;
		private Context mContext;
		/**
		 * Holder of the most recently bound episode row; each getView call for an episode row sets
		 * it before use.
		 */
		private ViewHolder holder = null;
		private static final int TYPE_CATEGORY_ITEM = 0;
		private static final int TYPE_ITEM = 1;
		/**
		 * True when every entry is marked for deletion; set directly by setRemoveAll and
		 * recomputed from the flags by changeRemoveStatus.
		 */
		private boolean isRemoveAll = false;
		private AsyncBitmapLoader bitmapLoader = null;

		public WatchHistoryListAdapter(Context context, ArrayList<Category> data, AsyncBitmapLoader asyncLoader) {
			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
			this.mListData = data;
			this.bitmapLoader = asyncLoader;
		}

		/**
		 * Sums getItemCount over all categories, which includes one header per category; for
		 * categories of 2 and 1 entries this gives 3 + 2 = 5 rows. A null list gives 0.
		 */
		@Override
		public int getCount() {
			int count = 0;
			if (this.mListData != null) {
				for (Category category : this.mListData) {
					count += category.getItemCount();
				}
			}
			return count;
		}

		/**
		 * Walks the categories, moving an offset past each one's rows until the position falls
		 * inside one. With categories of 2 and 1 entries, position 4 is past rows 0 to 2, so the
		 * offset becomes 3 and local index 1 maps to the second category's first entry. Local
		 * index 0 returns the category name string instead of a HistoryInfo.
		 */
		@Override
		public Object getItem(int position) {
			if (this.mListData != null && position >= 0 && position <= getCount()) {
				int categoryFirstIndex = 0;
				for (Category category : this.mListData) {
					int size = category.getItemCount();
					int categoryIndex = position - categoryFirstIndex;
					if (categoryIndex < size) {
						return category.getItem(categoryIndex);
					}
					categoryFirstIndex += size;
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * A position is a header exactly when it equals some category's first row index; with
		 * categories of 3 and 2 rows, positions 0 and 3 are headers and 1, 2 and 4 are episode
		 * rows.
		 */
		@Override
		public int getItemViewType(int position) {
			if (this.mListData != null && position >= 0 && position <= getCount()) {
				int categoryFirstIndex = 0;
				for (Category category : this.mListData) {
					int size = category.getItemCount();
					int categoryIndex = position - categoryFirstIndex;
					if (categoryIndex == 0) {
						return TYPE_CATEGORY_ITEM;
					}
					categoryFirstIndex += size;
				}
			}
			return TYPE_ITEM;
		}

        /**
         * Returning false makes the list ask isEnabled for each row, so headers can be kept
         * unclickable.
         */
        @Override
		public boolean areAllItemsEnabled() {
			return false;
		}

        /**
         * Disabling headers keeps item clicks away from them, which matters because the click
         * handler casts the row's tag to ViewHolder and header views are never given a tag.
         */
        @Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != TYPE_CATEGORY_ITEM;
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Headers and episode rows use different layouts; with getViewTypeCount returning 2
			// the list recycles each kind only into rows of the same kind, so a supplied
			// convertView already has the matching layout.
			int itemViewType = getItemViewType(position);
			switch (itemViewType) {
			case TYPE_CATEGORY_ITEM:
				if (convertView == null) {
					convertView = this.mInflater.inflate(R.layout.watch_history_listview_item_tag, null);
				}

                TextView dateTextView = (TextView) convertView.findViewById(R.id.watch_history_date);
                View watch_history_date_line = convertView.findViewById(R.id.watch_history_date_line);
                // The divider above a header is hidden for the first row of the list, so the list
                // does not open with a line.
                if(position == 0){
                	watch_history_date_line.setVisibility(View.GONE);	
				}else{
					watch_history_date_line.setVisibility(View.VISIBLE);
				}
                // For a header position getItem returns the Category name, which is the watchTime
                // string the section was built from.
                String date = (String) getItem(position);
                dateTextView.setText(date);
				break;
			case TYPE_ITEM:
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = this.mInflater.inflate(R.layout.watch_history_listview_item, null);
					holder.title = (TextView) convertView.findViewById(R.id.watch_history_title);
					holder.time = (TextView) convertView.findViewById(R.id.watch_history_time);
					holder.check = (CheckBox) convertView.findViewById(R.id.watch_history_check);
				    holder.watchHistoryImage = (ImageView) convertView.findViewById(R.id.watch_history_image);
					holder.loadingImg = (LoadingLayout) convertView.findViewById(R.id.loadingImg);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
                
                holder.setItemData((HistoryInfo)this.getItem(position));
				// The image is hidden until the loader reports a bitmap, so a recycled row does
				// not keep showing the previous entry's picture while the new one loads.
				holder.watchHistoryImage.setVisibility(View.GONE);
				LoadProgressCallback progressCallback = null;
				holder.loadingImg.setStyle(LoadingLayout.STYLE_LOADING);
				progressCallback = new LoadProgressCallback(this, true, holder.loadingImg);
                // Loads the episode image asynchronously with the loading layout for progress; the
                // listener applies a result only while its URL still equals the view's tag, so a
                // late bitmap for a row that has since been rebound to another entry is dropped.
                bitmapLoader.loadBitmap(holder.watchHistoryImage, null, holder.loadingImg, ((HistoryInfo)this.getItem(position)).getEpisodeImageUrl(), new BitmapLoadListener() {

                    @Override
                    public void imageLoaded(View imageView, GifView gifView, View imageViewFlag, Bitmap bitmap, Object[] arguments) {
                        if(imageView != null) {
                            String episodeImageUrl = (String) arguments[0];
                            boolean isEpisodeImage = (Boolean) arguments[1];
                            if(episodeImageUrl != null && episodeImageUrl.equals((String) imageView.getTag())) {
                                // A failed load, a null bitmap, leaves the image hidden rather
                                // than showing any placeholder picture.
                                if (bitmap != null) {
                                    ((ImageView) imageView).setImageBitmap(bitmap);
                                    ((ImageView) imageView).setVisibility(View.VISIBLE);
                                } else {
                                    ((ImageView) imageView).setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                }, progressCallback);

				// Check boxes appear only in delete mode and are set from each entry's delete flag
				// on every bind, since a recycled row would otherwise keep another entry's check
				// state.
				if(isDeleteModel){
					holder.check.setVisibility(View.VISIBLE);
					if(((HistoryInfo)this.getItem(position)).isDelete()){
						holder.check.setChecked(true);
					}else{
						holder.check.setChecked(false);
					}
				}else{
					holder.check.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			return convertView;
		}

		/****
		 * 删除全部
		 */
		public final void removeAllItem() {
			// Removing the list's contents from itself empties it in place, so the activity's
			// categoryListData, being the same object, is emptied too.
			if(this.mListData != null)
				this.mListData.removeAll(mListData);
		}

		/**
		 * Matches entries by reference rather than equals, and drops a category as soon as its
		 * last entry is removed so no header is left without rows beneath it.
		 */
		public final void removeItem(HistoryInfo itemInfo) {	
			for (Iterator<Category> categoryListIterator = this.mListData.iterator(); categoryListIterator.hasNext();) {
				Category category = categoryListIterator.next();
				for (Iterator<HistoryInfo> historyInfoListIterator = category.getmCategoryItem().iterator(); historyInfoListIterator.hasNext();) {
					HistoryInfo historyInfo = historyInfoListIterator.next();
					if(itemInfo == historyInfo)historyInfoListIterator.remove();
					if (category.getmCategoryItem().size() == 0) {
						categoryListIterator.remove();
					}
				}
			}
		}
		
		/**
		 * 是否全选
		 * @return
		 */
		public final boolean isRemoveAll() {
			return isRemoveAll;
		}
        /****
         * 设置是否全部删除
         * @param removeAll
         */
		public final void setRemoveAll(boolean removeAll) {
			// Sets every entry's delete flag to the given value, so select-all and clear-all are
			// reflected in the check boxes once the adapter is notified.
			isRemoveAll = removeAll;
				for (Category category : this.mListData) {
					for (HistoryInfo historyInfo : category.getmCategoryItem()) {
						historyInfo.setDelete(removeAll);
					}
				}
		}

		/**
		 * Counts entries whose delete flag is set; the count drives the delete button's label and
		 * whether it is enabled.
		 */
		public final int getRemoveSize() {
			ArrayList<HistoryInfo> removeItemList = new ArrayList<HistoryInfo>();
			for (Category category : this.mListData) {
				for (HistoryInfo historyInfo : category.getmCategoryItem()) {
					if (historyInfo.isDelete()) {
						removeItemList.add(historyInfo);
					}
				}
			}
			return removeItemList.size();
		}

		/**
		 * 获取要删除的条目
		 * @return
		 */
		public final HistoryInfo[] getRemoveItem() {
			// Collects the marked entries in list order into a new array, so the caller can remove
			// them from the categories while looping over the array.
			ArrayList<HistoryInfo> removeItemList = new ArrayList<HistoryInfo>();
			for (Category category : this.mListData) {
				for (HistoryInfo historyInfo : category.getmCategoryItem()) {
					if (historyInfo.isDelete()) {
						removeItemList.add(historyInfo);
					}
				}
			}
			return removeItemList.toArray(new HistoryInfo[removeItemList.size()]);
		}

		/**
		 * Recomputes isRemoveAll as true only when the marked count equals the total entry count:
		 * with 4 entries and 3 marked it is false. An empty list compares 0 with 0 and so gives
		 * true.
		 */
		public final void changeRemoveStatus() {
			int historyInfoSize = 0;
			isRemoveAll = true;
			for (Category category : this.mListData) {
				historyInfoSize += category.getmCategoryItem().size();
			}
			if (getRemoveItem().length < historyInfoSize) {
				isRemoveAll = false;
			}
		}
	}



	/**
	 * Backing data for the adapter, shared by reference; cleared and refilled by
	 * setWatchHistoryDataFromDB and emptied by the adapter's removeAllItem.
	 */
	private ArrayList<Category> categoryListData = new ArrayList<Category>();

	/**
	 * One section of the history: a name shown as its header row and the entries listed under it.
	 */
	public class Category {

		private String mCategoryName;
		private List<HistoryInfo> mCategoryItem = new ArrayList<HistoryInfo>();

		public Category(String categoryName) {
			this.mCategoryName = categoryName;
		}

		public String getmCategoryName() {
			return mCategoryName;
		}

		public List<HistoryInfo> getmCategoryItem() {
			return mCategoryItem;
		}

		public void setmCategoryItem(List<HistoryInfo> mCategoryItem) {
			this.mCategoryItem = mCategoryItem;
		}

		public void addItem(HistoryInfo itemInfo) {
			mCategoryItem.add(itemInfo);
		}

		/**
		 * Position 0 is the header and returns the name; position k returns entry k - 1, so valid
		 * positions run from 0 to getItemCount() - 1.
		 */
		public Object getItem(int position) {
			return position == 0 ? this.mCategoryName : this.mCategoryItem.get(position - 1);
		}

		/**
		 * One more than the entry count, making room for the header row.
		 */
		public int getItemCount() {
			return this.mCategoryItem.size() + 1;
		}
	}

	/**
	 * Row holder for episode rows that also listens to its own check box, writing the check state
	 * back into the bound HistoryInfo.
	 */
	public class ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
		private HistoryInfo historyInfo;
		public TextView title;
		public TextView time;
		public CheckBox check;
		public ImageView watchHistoryImage;
		public LoadingLayout loadingImg;

		/**
		 * historyInfo is reassigned before setChecked, so if a recycled row's listener fires
		 * during setChecked it writes the new entry's own flag back to that entry. A null info
		 * leaves the previous binding in place.
		 */
		public final void setItemData(HistoryInfo info) {
			if (info != null) {
				this.historyInfo = info;
				title.setText(info.getTitle());
				time.setText(info.getTime());
				if (check != null) {
					check.setChecked(info.isDelete());
					check.setOnCheckedChangeListener(this);
				}
			}
		}

        @Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Every check change, whether from a tap on the box, from the row click handler or
			// from setChecked while binding, updates the flag and then refreshes the select-all
			// and delete buttons.
			this.historyInfo.setDelete(isChecked);
			onClickChange();
		}

        @Override
		public void onClick(View v) {
		}
	}

    private ViewGroup bannerContainer;
    private BannerView bv;
    /**
     * Views of the single banner area; the native SDK path in loadAD and the endpoint path in
     * setInmobiAdsInfo both fill these same title, description and image views.
     */
    private RelativeLayout inmobi_banner_layout;
    private ImageView inmobi_imageview;
    private TextView inmobi_title;
    private TextView inmobi_content;
    /**
     * Receives a background drawable that marks which of the two sources supplied the ad currently
     * shown.
     */
    private TextView advertisement_content;


	/**
	 * Configured in onCreate to ignore unknown JSON properties, so extra fields in server
	 * responses do not make Jackson parsing fail.
	 */
	private ObjectMapper objectMapper;
	/**
	 * Ad content parsed from the latest endpoint response; read later by the banner's click
	 * listener for the landing URL.
	 */
	private PubContentBean mPubContentBean;
	/**
	 * Bitmap loader shared by the history rows and the endpoint ad image; created in onCreate with
	 * the argument 5.
	 */
	private AsyncBitmapLoader asyncLoader = null;

    /**
     * 点击事件是否跳转到观剧页面
     */
    private boolean isGoToWatchFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.watch_history_activity_layout);
        HuLaKoreaApplication app = ((HuLaKoreaApplication) getApplication());
        app.init();
        app.addActivity(this);
        this.mContext = this; // Get Context

        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mDBUtil = DBUtil.getInstance(mContext);

        return_btn = (ImageButton) findViewById(R.id.back_btn);
        return_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WatchHistoryActivity.this.finish();
                PositionAdaptive.overridePendingTransition(WatchHistoryActivity.this, false);
            }
        });

        // One button with two roles: with an empty history it opens the show-browsing screen with
        // forumId 0, otherwise it switches delete mode on or off.
        mHistoryEditorView = (ImageButton) findViewById(R.id.history_editor);
        mHistoryEditorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isGoToWatchFlag){
                    Intent intent = new Intent(mContext, HotDramaChooseNewActivity.class);
                    intent.putExtra("forumId", 0);
                    startActivity(intent);
                    PositionAdaptive.overridePendingTransition(mContext, true);
                }else{
                    changeDeleteModel();
                }
            }
        });

        bannerContainer = (ViewGroup)this.findViewById(R.id.bannerContainer);

        inmobi_banner_layout = (RelativeLayout) findViewById(R.id.inmobi_banner_layout);
        inmobi_imageview = (ImageView) findViewById(R.id.inmobi_imageview);
        inmobi_title = (TextView) findViewById(R.id.inmobi_title);
        inmobi_content = (TextView) findViewById(R.id.inmobi_content);
        advertisement_content = (TextView) mContext.findViewById(R.id.advertisement_content);

        mDeleteAllBtn = (Button) findViewById(R.id.delete_select_all);
        mDeleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips between marking and clearing every entry, refreshes the button labels,
                // then redraws the rows so their check boxes follow the flags.
                if (mWatchHistoryListAdapter.isRemoveAll()) {
                    mWatchHistoryListAdapter.setRemoveAll(false);
                }else{
                    mWatchHistoryListAdapter.setRemoveAll(true);
                }
                changeButtonStatus();
                mWatchHistoryListAdapter.notifyDataSetChanged();
            }
        });

        mDeleteExecute = (Button) findViewById(R.id.delete_execute);
        mDeleteExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With everything selected the whole list and the table are cleared at once;
                // otherwise each marked entry is removed from the adapter and its table row
                // deleted by episode id.
                if (mWatchHistoryListAdapter.isRemoveAll()) {
                    mWatchHistoryListAdapter.removeAllItem();
                    clearFromDB();
                    // After clearing everything the count is 0, so delete mode is left and its bar
                    // hidden.
                    if (mWatchHistoryListAdapter.getCount() == 0) {
                        changeDeleteModel();
                    }
                } else {
                    // The array is taken up front, so removing entries from the categories does
                    // not disturb the loop over the marked ones.
                    HistoryInfo[] removeItem = mWatchHistoryListAdapter.getRemoveItem();
                    for (HistoryInfo itemInfo : removeItem) {
                        mWatchHistoryListAdapter.removeItem(itemInfo);
                        deleteFromDB(itemInfo.getEpisodeId());
                    }
                    changeButtonStatus();
                }
                mWatchHistoryListAdapter.notifyDataSetChanged();
                // If rows remain, the editor icon follows the current mode and the button keeps
                // toggling; with nothing left it shows the delete icon and switches to opening the
                // browsing screen.
                if(mWatchHistoryListAdapter.getCount()>0){
                    showLoadSuccess();
                    mHistoryEditorView.setImageResource(isDeleteModel ? R.drawable.cancel_icon : R.drawable.delete_icon);
                    isGoToWatchFlag = false;
                }else{
                    showLoadEmpty();
                    mHistoryEditorView.setImageResource(R.drawable.delete_icon);
                    isGoToWatchFlag = true;
                }
            }
        });
        mDeleteLayout = (LinearLayout) findViewById(R.id.deleteLayout);

        mListView = (ListView) mContext.findViewById(R.id.watch_history_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In delete mode a tap toggles the row's check box; the box's own listener updates
                // the flag, and onClickChange then refreshes the buttons once more.
                if (isDeleteModel) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    CheckBox checkBox = viewHolder.check;
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                    onClickChange();
                } else {
                    // Outside delete mode the entry's show id and episode index are stored before
                    // the request, because the response handler reads mSoapCurrentNumber to find
                    // the starting episode.
                    HistoryInfo historyInfo = (HistoryInfo) mWatchHistoryListAdapter.getItem(position);
                    mSoapId = historyInfo.getSopaId();
                    mSoapCurrentNumber = historyInfo.getEpisodeIndex();

                    ZaGetOnlineBySoapId(mSoapId);
                }
            }
        });

        // The adapter is built over the shared categoryListData and this loader, and the empty
        // view wraps list_layout, which has to be found before it.
        asyncLoader = new AsyncBitmapLoader(getApplicationContext(), 5);
        mWatchHistoryListAdapter = new WatchHistoryListAdapter(mContext, categoryListData, asyncLoader);
        mListView.setAdapter(mWatchHistoryListAdapter);

        list_layout = (RelativeLayout) findViewById(R.id.list_layout);

        mEmptyViewLayout = new EmptyViewLayout(mContext, list_layout);
        // The banner is requested once per creation, while the history itself is loaded in
        // onResume.
        loadAD();
    }

	/**
	 * 抓取广告数据
	 */
	public void zaGetAdsDataForAndroid(){
		
		// Posts the identity and placement inputs to the ad-data endpoint through Volley; the
		// request is queued in the application's queue under TAG.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
		params.put("inputs",InterfaceConnectionRequest.GetInmobiIdentity(mContext,"YOUR_INMOBI_PLACEMENT_ID"));
		JSONObject jsonObject = new JSONObject(params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext, "getAdsDataForAndroid"), jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
					public void onResponse(JSONObject response) {

                        try {
                            // The ad payload arrives as a JSON string inside the result field and
                            // is parsed a second time below with Jackson.
                            String responseStr = response.getString("result");

							// numeric event keys are renamed so they map onto the bean's event fields
							if(responseStr.indexOf("\"1\":") > 0) {
								// Each key is searched together with its quotes and colon, so "1":
								// does not match inside "18":, and replace renames every
								// occurrence of the key in the payload.
								responseStr = responseStr.replace("\"1\":", "\"event1\":");
							}
							if(responseStr.indexOf("\"8\":") > 0) {
								responseStr = responseStr.replace("\"8\":", "\"event8\":");
							}
							if(responseStr.indexOf("\"18\":") > 0) {
								responseStr = responseStr.replace("\"18\":", "\"event18\":");
							}
							if(responseStr.indexOf("\"120\":") > 0) {
								responseStr = responseStr.replace("\"120\":", "\"event120\":");
							}

							AdsDataForAndroidBean result = objectMapper.readValue(responseStr, AdsDataForAndroidBean.class);
				        
							if(result != null && result.getAds() != null){
				        		// Only the first ad is processed, since the loop bound is the
				        		// smaller of the list size and 1. Its pubContent is Base64-decoded
				        		// as UTF-8 text and stored back for setInmobiAdsInfo to parse as
				        		// JSON.
				        		for (int i = 0; i < (result.getAds().size()>1?1:result.getAds().size()); i++) {
				        		   String pubContent = new String(Base64.decode(result.getAds().get(i).getPubContent(), Base64.DEFAULT), "utf-8");
				        			result.getAds().get(i).setPubContent(pubContent);
				        			// Each event120 tracking URL has its $TS placeholder replaced
				        			// with the current time value and is requested as soon as the
				        			// ad data arrives.
				        			if(result.getAds().get(i).getEventTracking() != null && result.getAds().get(i).getEventTracking().getEvent120() != null && result.getAds().get(i).getEventTracking().getEvent120().getUrls() != null){
				        				for(int j = 0; j < result.getAds().get(i).getEventTracking().getEvent120().getUrls().size(); j++) {
				        					String url = result.getAds().get(i).getEventTracking().getEvent120().getUrls().get(j);
				        					url = url.replace("$TS",InterfaceConnectionRequest.getTime());
				        					InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);
				        				}
				        			}
								}
				        		// Called whenever ads is non-null; an empty ads list still reaches
				        		// setInmobiAdsInfo, which then hides the banner.
				        		setInmobiAdsInfo(result);
				        	}
                        } catch (JsonParseException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
						}
                    }
                },
                new StrErrListener(mContext,new StrErrListener.GetErrorDetailInfo() {

                    @Override
                    public void onErrorResponse(int errorNo, String errorInfo) {
                    	// Error code 402 triggers a re-login, and the ad request is sent again
                    	// only when the re-login reports success.
                    	if(errorNo == 402){
		                	Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {

		                		@Override
		                		public void LoginReturn(boolean reLoginFlag) {
		                			if(reLoginFlag){
		                				zaGetAdsDataForAndroid();
		                			}
		                		}
		                	}, "getAdsDataForAndroid");
		                } 
                    }
                }));

		HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
    }
	
	 /**
	 * 设置inmobi广告数据
	 * @param result
	 */
	 private void setInmobiAdsInfo(final AdsDataForAndroidBean result){
	    // Shows the first ad from the endpoint response in the banner, or hides the banner when
	    // the response has no ads.
	    if(result != null && result.getAds() != null && result.getAds().size() > 0){
	      try {
	    	
			String pubContent = result.getAds().get(0).getPubContent();
			// pubContent must already be decoded JSON text here; zaGetAdsDataForAndroid decodes it
			// before calling this method.
			mPubContentBean = objectMapper.readValue(pubContent, PubContentBean.class);
			
			
			
			if(mPubContentBean != null){
				 // A missing title or description falls back to one fixed label string.
				 inmobi_title.setText(mPubContentBean.getTitle() == null? "广告" : mPubContentBean.getTitle());
				 inmobi_content.setText(mPubContentBean.getDescription() == null? "广告" : mPubContentBean.getDescription());
		    	 // A missing screenshot or screenshot URL is passed as an empty string, and the
		    	 // loading drawable is shown while the image loads.
		    	 asyncLoader.loadBitmap(inmobi_imageview, (mPubContentBean.getScreenshots()==null?"":mPubContentBean.getScreenshots().getUrl()==null?"":mPubContentBean.getScreenshots().getUrl()), new BitmapLoadListener() {

			                @Override
			                public void imageLoaded(View imageView, GifView gifView, View imageViewFlag, Bitmap bitmap, Object[] arguments) {
			                    if(imageView != null) {
			                        String imageUrl = (String) arguments[0];
			                        if(bitmap != null && imageUrl != null && imageUrl.equals((String) imageView.getTag())) {
										// Scales the image to a fixed height of 60dp while keeping
										// its aspect ratio: if 60dp is 180 px, a 300 by 150 bitmap
										// gets zoom 1.2 and width 360.
										float imageZoom = SystemController.dip2px(mContext, 60) / (float) bitmap.getHeight();
										ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
										layoutParams.height = SystemController.dip2px(mContext, 60);
										layoutParams.width = (int)(bitmap.getWidth() * imageZoom);
										imageView.setLayoutParams(layoutParams);
			                            ((ImageView) imageView).setImageBitmap(bitmap);
			                            ((ImageView) imageView).setVisibility(View.VISIBLE);
										//曝光上报：广告图加载成功后调用
											if(result != null && result.getAds() != null && result.getAds().size() > 0 && result.getAds().get(0).getEventTracking() != null && result.getAds().get(0).getEventTracking().getEvent18() != null && result.getAds().get(0).getEventTracking().getEvent18().getUrls() != null){
													for(int j = 0; j < result.getAds().get(0).getEventTracking().getEvent18().getUrls().size(); j++) {
														// Each impression URL is sent inside its own try, so
														// a failure on one URL does not stop the rest from
														// being sent.
														try {
															String url = result.getAds().get(0).getEventTracking().getEvent18().getUrls().get(j);
															url = url.replace("$TS",InterfaceConnectionRequest.getTime());
															InterfaceConnectionRequest.zaGetAdsDataForAndroid(url, mContext);
														}catch (Exception e){}
													}
											}
			                        }else{
			                        	((ImageView) imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
			                        }
			                    }
			                }

			            }, R.drawable.post_detail_image_loading);
		    	 
		    	 // The analytics impression event is logged as soon as the ad is set, whether or
		    	 // not its image later loads.
		    	 Map<String,String> map = new HashMap<String, String>();
			   	 map.put("Inmobi广告统计", "我的播放页面——广告曝光统计");
			   	 MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
		    	 
			   	 inmobi_banner_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A click opens the landing URL in a browser, logs a click event and fires
						// every event8 tracking URL; all of this is skipped when there is no
						// landing URL.
						if(mPubContentBean != null){
								 if(mPubContentBean.getLandingURL() != null) {
									 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPubContentBean.getLandingURL()));
									 startActivity(browserIntent);
								 Map<String,String> map = new HashMap<String, String>();
								 map.put("Inmobi广告统计", "我的播放页面——广告点击统计");
						    	 MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
								
								//onClicked  广告点击时调用
								if(result != null && result.getAds() != null && result.getAds().size() > 0 && result.getAds().get(0).getEventTracking() != null && result.getAds().get(0).getEventTracking().getEvent8() != null && result.getAds().get(0).getEventTracking().getEvent8().getUrls() != null){
									for(int j = 0; j < result.getAds().get(0).getEventTracking().getEvent8().getUrls().size(); j++) {
										String url = result.getAds().get(0).getEventTracking().getEvent8().getUrls().get(j);
										url = url.replace("$TS",InterfaceConnectionRequest.getTime());
										InterfaceConnectionRequest.zaGetAdsDataForAndroid(url,mContext);
									}
								}
							}
						}
						// After any banner click a fresh ad is requested from the endpoint, which
						// replaces the banner content.
						zaGetAdsDataForAndroid();
					}
				});
			   	 advertisement_content.setBackgroundResource(R.drawable.other_flag);
			   	 inmobi_banner_layout.setVisibility(View.VISIBLE);
			} else {
				inmobi_banner_layout.setVisibility(View.GONE);
			}

			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {}
          } else {
			  Log.i("AD_DEMO", "NOADReturn");
			  inmobi_banner_layout.setVisibility(View.GONE);
		  }
	    }

		/**
		 * Created on the first loadAD call and reused afterwards; each call asks it for one more
		 * ad.
		 */
		private NativeAD nativeAD;
		/**
		 * Ad currently shown in the banner; its exposure and click reports go through this object.
		 */
		private NativeADDataRef mNativeADDataRef;

		public void loadAD() {
			if (nativeAD == null) {
				nativeAD = new NativeAD(mContext, "YOUR_GDT_APP_ID", "YOUR_GDT_PLACEMENT_ID",
						new NativeAD.NativeAdListener() {
							@Override
							public void onADLoaded(List<NativeADDataRef> list) {
								// Only the first returned ad is shown, and an empty list hides the
								// banner.
								int adSize = list.size();
								if (adSize > 0) {
									mNativeADDataRef = list.get(0);
									if (mNativeADDataRef != null) {
										inmobi_title.setText(mNativeADDataRef.getTitle()==null?"":mNativeADDataRef.getTitle());
										inmobi_content.setText(mNativeADDataRef.getDesc()==null?"":mNativeADDataRef.getDesc());
										AsyncBitmapLoader asyncLoader = null;
										// A new loader is built for each loaded ad rather than
										// reusing the shared asyncLoader field.
										asyncLoader = new AsyncBitmapLoader(mContext);
										asyncLoader.loadBitmap(inmobi_imageview, (mNativeADDataRef.getImgUrl() == null ? "" : mNativeADDataRef.getImgUrl()), new BitmapLoadListener() {

											@Override
											public void imageLoaded(View imageView, GifView gifView, View imageViewFlag, Bitmap bitmap, Object[] arguments) {
												if (imageView != null) {
													String imageUrl = (String) arguments[0];
													if (bitmap != null && imageUrl != null && imageUrl.equals((String) imageView.getTag())) {
														float imageZoom = SystemController.dip2px(mContext, 60) / (float) bitmap.getHeight();
														ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
														layoutParams.height = SystemController.dip2px(mContext, 60);
														layoutParams.width = (int) (bitmap.getWidth() * imageZoom);
														imageView.setLayoutParams(layoutParams);
														((ImageView) imageView).setImageBitmap(bitmap);
														((ImageView) imageView).setVisibility(View.VISIBLE);
													} else {
														((ImageView) imageView).setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_error_icon));
													}
												}
											}

										}, R.drawable.post_detail_image_loading);

										/***
										 * 广告曝光
										 */
										mNativeADDataRef.onExposured(inmobi_banner_layout);
										Map<String, String> map = new HashMap<String, String>();
										map.put("广点通广告统计", "正在下载页面——广告曝光统计");
										MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);

										// A click reports to the SDK, logs analytics and then
										// calls loadAD again to swap in a new ad.
										inmobi_banner_layout.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												mNativeADDataRef.onClicked(view);
												Map<String, String> map = new HashMap<String, String>();
												map.put("广点通广告统计", "资正在下载页面——广告点击统计");
												MobclickAgent.onEventValue(mContext, "GDT_banner", map, 1);
												loadAD();
											}
										});
										advertisement_content.setBackgroundResource(R.drawable.gdt_flag);
										inmobi_banner_layout.setVisibility(View.VISIBLE);
									}
								} else {
									inmobi_banner_layout.setVisibility(View.GONE);
								}
							}
							// When the SDK has no ad, the endpoint request is used instead so the
							// banner can still be filled.
							@Override public void onNoAD(int i) {
								android.util.Log.e(TAG, "原生广告没有数据回调");
								zaGetAdsDataForAndroid();
							}
							@Override public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
								android.util.Log.e(TAG, "原生广告数据更新状态时的回调");
							}
							// A load error also falls back to the endpoint request.
							@Override public void onADError(NativeADDataRef nativeADDataRef,int i) {
								android.util.Log.e(TAG, "原生广告拉取失败回调");
								zaGetAdsDataForAndroid();
							}
						});
			}
			// Runs on every call, including the reload that follows a banner click.
			nativeAD.loadAD(1);
		}

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The history is reread from the table on every resume, so rows written while this screen
        // was hidden appear on return.
        setWatchHistoryDataFromDB();
        // The editor icon and its role are reset on each resume: with data the button toggles
        // delete mode, with none it opens the browsing screen.
        if (categoryListData.size() > 0) {
            showLoadSuccess();
            mHistoryEditorView.setImageResource(R.drawable.delete_icon);
            isGoToWatchFlag = false;
        } else {
            showLoadEmpty();
            mHistoryEditorView.setImageResource(R.drawable.delete_icon);
            isGoToWatchFlag = true;
        }

        MobclickAgent.onPageStart("com.hc.zhuijujiang.activity.WatchHistoryActivity");
        MobclickAgent.onResume(this);

    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("com.hc.zhuijujiang.activity.WatchHistoryActivity");
        MobclickAgent.onPause(this);

    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*****
     * 改变是否删除的状态
     */
    private void onClickChange() {
        // The select-all state has to be recomputed before changeButtonStatus reads it.
        mWatchHistoryListAdapter.changeRemoveStatus();
        changeButtonStatus();
    }

    /**
     * 改变删除按钮
     */
    public final void changeButtonStatus() {
        // The select-all label and color follow isRemoveAll; the delete button is enabled, shown
        // pressed and drawn dark only while at least one entry is marked.
        if (mWatchHistoryListAdapter.isRemoveAll()) {
            mDeleteAllBtn.setText("取消全选");
            mDeleteAllBtn.setTextColor(getResources().getColor(R.color.font_color_50));
        } else {
            mDeleteAllBtn.setText("全选");
            mDeleteAllBtn.setTextColor(getResources().getColor(R.color.font_color_balck));
        }
        int removeSize = mWatchHistoryListAdapter.getRemoveSize();
        if (removeSize > 0) {
            mDeleteExecute.setEnabled(true);
            mDeleteExecute.setClickable(true);
            mDeleteExecute.setPressed(true);
            mDeleteExecute.setTextColor(getResources().getColor(R.color.font_color_balck));
        } else {
            mDeleteExecute.setClickable(false);
            mDeleteExecute.setPressed(false);
            mDeleteExecute.setEnabled(false);
            mDeleteExecute.setTextColor(getResources().getColor(R.color.font_color_50));
        }
        setDeleteText(removeSize);

    }

    /*****
     * 设置删除的text
     * @param removeNum
     */
    private void setDeleteText(int removeNum) {
        // With 3 marked entries the label becomes the delete word followed by (3); with none the
        // count is left off.
        if (removeNum <= 0) {
            mDeleteExecute.setText("删除");
        } else {
            mDeleteExecute.setText("删除(" + removeNum + ")");
        }
    }

    /**
     * 改变删除模式
     */
    private void changeDeleteModel(){
        // Selection is cleared before switching either way, so entering or leaving delete mode
        // starts with nothing marked.
        mWatchHistoryListAdapter.setRemoveAll(false);
        changeButtonStatus();
        // The bar's visibility decides the mode; isDeleteModel and the editor icon are set to
        // match it.
        if (mDeleteLayout.getVisibility() == View.GONE) {
            mDeleteLayout.setVisibility(View.VISIBLE);
            isDeleteModel = true;
            mHistoryEditorView.setImageResource(R.drawable.cancel_icon);
        } else {
            mDeleteLayout.setVisibility(View.GONE);
            isDeleteModel = false;
            mHistoryEditorView.setImageResource(R.drawable.delete_icon);
        }
        mWatchHistoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Asks for confirmation before playing over a metered connection; only the positive button
     * starts playback, and the negative one just cancels the dialog.
     */
    private void warningMobileNetDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext);
        customBuilder.setTitle("提示").setMessage(
                "您正在使用计费的网络流量哦，是否要继续观看~").setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("继续观看", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                startVideoPlay();
            }
        });
        dialog = customBuilder.create();
        dialog.show();
    }

    /**
     * Requests the show's online episode list; the inputs are nested as a JSON object next to the
     * identity in the request body.
     */
    private void ZaGetOnlineBySoapId(final int soapId){

        Map<String, Object> inputs = new HashMap<String, Object>();
        // soapId is sent as a string, while type is sent as the number 0.
        inputs.put("soapId", "" + soapId);
        inputs.put("type", 0);

        JSONObject inputsjsonObject = new JSONObject(inputs);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("identity", InterfaceConnectionRequest.GetIdentity(mContext));
        params.put("inputs",inputsjsonObject);

        JSONObject paramsjsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceConnectionRequest.getInterfacePath(mContext, "GetOnlineBySoapId"), paramsjsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Jackson failures land in the catch blocks below; a mapping failure
                            // also shows a toast saying the video may have been deleted.
                            SoapInfoResultBean result = objectMapper.readValue(response.getString("result"), SoapInfoResultBean.class);

                            if(result != null){

                                SoapInfoBean soapInfo = result.getSoapInfo();
                                if(soapInfo != null){
                                    // Name and id are overwritten only when soapInfo is present;
                                    // otherwise the id from the tapped entry is kept.
                                    mSoapName = soapInfo.getSoapName();
                                    mSoapId = soapInfo.getSoapId();
                                }

                                List<EpisodeInfoBean> episodeInfo = result.getEpisodeInfo();
                                if(episodeInfo != null && episodeInfo.size()>0){
                                    soapPlayInfoList.clear();
                                    // Converts the stored episode index into a 1-based list
                                    // position: for episodes with indices 3, 4 and 5 and a saved
                                    // index of 4, the match is at i = 1, so mSoapCurrentNumber
                                    // becomes 2. With no match it keeps the saved index.
                                    int savedIndex = mSoapCurrentNumber;
                                    for(int i = 0 ; i<episodeInfo.size(); i++){
                                        int onlineId = episodeInfo.get(i).getOnlineId();
                                        String webPath = "http://www.video-site.example/wap/online?id="+onlineId;

                                        SoapPlayInfo soapPlayInfo = new SoapPlayInfo();
                                        soapPlayInfo.setEpisodeId(onlineId);
                                        soapPlayInfo.setLocalUrl("");
                                        soapPlayInfo.setEpisodeType(episodeInfo.get(i).getOnlineType());
                                        soapPlayInfo.setLocal(false);
                                        soapPlayInfo.setOrgUrl(episodeInfo.get(i).getOnlinePath());
                                        soapPlayInfo.setEpisodeIndex(episodeInfo.get(i).getOnlineIndex());
                                        soapPlayInfo.setEpisodeImageUrl(episodeInfo.get(i).getEpisodeImg());
                                        soapPlayInfo.setWebUrl(webPath);
                                        soapPlayInfoList.add(soapPlayInfo);

                                        if(savedIndex == episodeInfo.get(i).getOnlineIndex()){
                                            mSoapCurrentNumber = i+1;
                                        }
                                    }

                                    // The network class picks the route: 2G, 3G or 4G asks for
                                    // confirmation first, Wi-Fi plays at once, disconnected or
                                    // unknown shows a toast, and any other class does nothing.
                                    String currentNet = NetworkUtil.getNetworkClass(mContext);
                                    if(currentNet.equals(NetworkUtil.NETWORK_TYPE_2G) || currentNet.equals(NetworkUtil.NETWORK_TYPE_3G) || currentNet.equals(NetworkUtil.NETWORK_TYPE_4G)) {
                                        warningMobileNetDialog();
                                    } else if(currentNet.equals(NetworkUtil.NETWORK_TYPE_DISCONNECT) || currentNet.equals(NetworkUtil.NETWORK_TYPE_UNKNOWN)){
                                        Toast.makeText(mContext, getResources().getString(R.string.video_popup_disconnect_message), Toast.LENGTH_SHORT).show();
                                    }else if(currentNet.equals(NetworkUtil.NETWORK_TYPE_WIFI)){
                                        startVideoPlay();
                                    }

                                }
                            }


                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "该视频可能已被删除", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new StrErrListener(mContext,new StrErrListener.GetErrorDetailInfo() {

                    @Override
                    public void onErrorResponse(int errorNo, String errorInfo) {
                        // A 402 re-logs in and repeats the request for the same soapId when the
                        // re-login succeeds.
                        if(errorNo == 402){
                            Reland.getInstance(mContext).reLogin(new ReLoginReturnListene() {

                                @Override
                                public void LoginReturn(boolean reLoginFlag) {
                                    if(reLoginFlag){
                                        ZaGetOnlineBySoapId(soapId);
                                    }
                                }
                            }, "GetOnlineBySoapId");
                        }
                    }
                }));

        HuLaKoreaApplication.getInstance().addToRequestQueue(jsonObjectRequest, TAG);

    }

    /**
     * Hands the player the whole episode list, the show name and id, and the 1-based start
     * position; the list is an ArrayList, which is Serializable as the cast requires.
     */
    private void startVideoPlay(){
        Intent intent = new Intent(mContext, WatchOnlinePlayActivity.class);
        intent.putExtra("soap_play_list", (Serializable)soapPlayInfoList);
        intent.putExtra("soap_name", mSoapName);
        intent.putExtra("soap_id", mSoapId);
        intent.putExtra("current_index", mSoapCurrentNumber);
        startActivity(intent);
        PositionAdaptive.overridePendingTransition(mContext, true);
    }

    @Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back finishes the screen with the reverse transition, and the super call still runs for
        // every key.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            finish();
            PositionAdaptive.overridePendingTransition(this, false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks an episode as commented by setting isComment to 1; it reads the first matching row and
     * updates only when the stored value is not already 1.
     */
    private void updateWatchHistoryComment(int episodeId) {
        if (mDBUtil.TableIsExist("play_history")) {

            Cursor cursor = null;
            try {
                String sql = "select " + "isComment" + " from " + "play_history" + " where " + "episodeId" + " = ?";
                cursor = mDBUtil.SelectTable(sql, new String[] { episodeId + "" });
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToNext();
                    if(cursor.getInt(0) != 1){
                        ContentValues values = new ContentValues();
                        values.put("isComment", 1);
                        String whereClause = "episodeId" + " = ?";

                        mDBUtil.UpdateTable("play_history", values, whereClause, new String[] { "" + episodeId });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when the query or update throws.
                if (cursor != null)
                    cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Runs ClearTable on play_history with no where clause and no arguments; used when every entry
     * was selected for deletion.
     */
    private void clearFromDB(){
        if (mDBUtil.TableIsExist("play_history")) {
            String whereClause = null;
            String[] selectionArgs = null;
            mDBUtil.ClearTable("play_history", whereClause, selectionArgs);
        }
    }

    /**
     * Deletes the rows whose episodeId equals the given id, passed as a bound argument rather than
     * joined into the clause.
     */
    private void deleteFromDB(int episodeId) {
        if (mDBUtil.TableIsExist("play_history")) {
            String whereClause = "episodeId" + "=?";
            String[] selectionArgs = { episodeId + "" };
            mDBUtil.ClearTable("play_history", whereClause, selectionArgs);
        }
    }

    /**
     * Builds one Category for a single watchTime value, its entries ordered newest updateTime
     * first, and appends it to categoryListData.
     */
    void setWatchHistoryDataFromDB(String watchTime) {

        if (mDBUtil.TableIsExist("play_history")) {

            Cursor cursor = null;
            try {
                String selection = "watchTime" + "=?";
                String[] selectionArgs = new String[] {watchTime};
                // columns is null, so the indexes below follow the table's own column order: 0
                // feeds the title, 1 the show id, 2 the episode index, 3 the episode id, 4 the
                // image URL, 5 minus 6 the remaining time, 7 the comment flag.
                cursor = mDBUtil.SelectTable("play_history", null, selection, selectionArgs, null, null, "updateTime DESC");
                if (cursor != null) {
                    // An empty result for this watchTime shows the empty view and adds no
                    // category.
                    if(cursor.getCount() == 0){
                        showLoadEmpty();
                    }else {
                        Category category = new Category(watchTime);
                        while (cursor.moveToNext()) {
                            HistoryInfo historyInfo = new HistoryInfo();

                            // The title joins column 0 with the episode number from column 2.
                            String title = cursor.getString(0)+"第"+cursor.getInt(2)+"集";
                            String time = "";

                            historyInfo.setTitle(title);
                            historyInfo.setSopaId(cursor.getInt(1));
                            historyInfo.setEpisodeIndex(cursor.getInt(2));
                            historyInfo.setEpisodeId(cursor.getInt(3));
                            historyInfo.setEpisodeImageUrl(cursor.getString(4));

                            // less than three minutes left counts as watched
                            if((cursor.getLong(5)-cursor.getLong(6))<180000){
                                // Finished entries whose column 7 is 0 get showComment set;
                                // entries with more time left always have it cleared.
                                if(cursor.getInt(7) == 0){
                                    historyInfo.setShowComment(true);
                                }else{
                                    historyInfo.setShowComment(false);
                                }
                                time = "已看完";
                            }else{
                                // Otherwise the remainder is shown in the format of length2time;
                                // for example 95000 ms gives 01:35.
                                time = "剩余"+length2time(cursor.getLong(5)-cursor.getLong(6));
                                historyInfo.setShowComment(false);
                            }
                            historyInfo.setTime(time);
                            // Every entry starts unmarked, so a reload clears any earlier
                            // selection.
                            historyInfo.setDelete(false);
                            category.addItem(historyInfo);
                        }
                        categoryListData.add(category);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Each distinct watchTime, newest updateTime first, becomes one Category filled by a separate
     * query. The list is cleared first, so rows removed elsewhere no longer show.
     */
    private void setWatchHistoryDataFromDB() {
        if (mDBUtil.TableIsExist("play_history")) {

            Cursor cursor = null;
            try {
                String[] columns = new String[] { "watchTime"};
                // groupBy is watchTime, so each value comes back once, and the descending
                // updateTime ordering sets the order of the sections; each returned row then runs
                // the per-section query.
                cursor = mDBUtil.SelectTable("play_history", columns, null, null, "watchTime", null, "updateTime DESC");
                if (cursor != null) {
                    // The list is cleared only once the query has returned a cursor, right before
                    // it is refilled.
                    categoryListData.clear();
                    if(cursor.getCount() == 0){
                        showLoadEmpty();
                    }else {
                        while (cursor.moveToNext()) {
                            setWatchHistoryDataFromDB(cursor.getString(0));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                cursor = null;
            }
        }
        // The adapter is notified even when the table is missing or the query fails, so the list
        // redraws with whatever categoryListData currently holds.
        mWatchHistoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss when there is at least one whole hour: 3725000 ms
     * gives 01:02:05. Hours are not wrapped, so 100 hours prints as 100:00:00.
     */
    private String length2time(long ms) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        long second = ms / ss % 60;
        long minute = ms / mi % 60;
        long hour = ms / hh;
        String strHour = hour > 0 ?String.format("%02d:", hour) : "";
        String strMinute = String.format("%02d:", minute);
        String strSecond = String.format("%02d", second);
        return strHour+strMinute+strSecond;
    }


	/**
	 * showLoadSuccess
	 */
	private void showLoadSuccess() {
		if (mEmptyViewLayout != null) {
			mEmptyViewLayout.showContentView();
		}
	}

	/**
	 * Sets the empty view's click listener and the history-specific image each time, before
	 * showing the empty state.
	 */
	private void showLoadEmpty() {
		mEmptyViewLayout.setEmptyImageButtonClickListener(mEmptyClickListener);
		mEmptyViewLayout.setImageEmptyButton(getResources().getDrawable(R.drawable.load_empty_watch_history));
		mEmptyViewLayout.showEmpty();
	}

	/**
	 * True while the empty view is in its loading state.
	 */
	private boolean isShowing() {
		return mEmptyViewLayout.getEmptyType() == EmptyViewLayout.TYPE_LOADING;
	}

}
