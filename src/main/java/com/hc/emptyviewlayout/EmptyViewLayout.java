/*
 * Wraps a content view with three inflated state views (loading, error and empty) held in one
 * FrameLayout. That layout is inserted into the content's parent directly after the content and
 * shares its layout params. Each show call records the state, makes sure the layout is attached,
 * shows only the matching child and swaps visibility with the content. showContentView reverses
 * that swap. The setters reach into the inflated layouts by id, so they work before or after any
 * show call.
 */
package com.hc.emptyviewlayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 加载中 / 加载失败 / 空数据状态视图。放在内容视图的父布局里、紧挨内容视图并占用它的位置；
 * 显示状态视图时隐藏内容视图，showContentView 恢复内容视图。
 */
public class EmptyViewLayout extends FrameLayout {

	/**
	 * Values returned by getEmptyType: show stores the type it is given, and showContentView
	 * resets it to TYPE_CONTENT.
	 */
	public static final int TYPE_CONTENT = 0;
	public static final int TYPE_EMPTY = 1;
	public static final int TYPE_LOADING = 3;
	public static final int TYPE_ERROR = 4;

	private final View mContent;
	private final View mLoadingView;
	private final View mErrorView;
	private final View mEmptyView;
	private int mEmptyType = TYPE_CONTENT;

	public EmptyViewLayout(Context context, View content) {
		this(context, content, false);
	}

	/** withEmptyButton 为 true 时空数据视图在图片下面再带一个按钮 */
	public EmptyViewLayout(Context context, View content, boolean withEmptyButton) {
		super(context);
		mContent = content;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated against this FrameLayout without attaching, so each root's layout params
		// resolve as FrameLayout params. The three views are then added in order and stay visible
		// until the first show hides two of them.
		mLoadingView = inflater.inflate(R.layout.loading_view_layout, this, false);
		mErrorView = inflater.inflate(R.layout.error_view_layout, this, false);
		mEmptyView = inflater.inflate(withEmptyButton ? R.layout.empty_view_with_button_layout
				: R.layout.empty_view_layout, this, false);
		addView(mLoadingView);
		addView(mErrorView);
		addView(mEmptyView);
		// Hidden until a show call, so merely creating the layout never covers the content.
		setVisibility(View.GONE);
		// If the content has no parent yet, attach does nothing now and is retried by every show
		// call.
		attach();
	}

	/** 放到内容视图后面；同一内容视图上以前建的状态视图去掉 */
	private void attach() {
		ViewGroup parent = (ViewGroup) mContent.getParent();
		// Without a parent there is nowhere to insert. A layout that is already attached is left
		// where it is, so repeated show calls skip the work.
		if (parent == null || getParent() != null) {
			return;
		}
		// Walks from the end so removing a child never shifts an index still to be visited. This
		// drops any earlier layout built for the same content, e.g. when a screen constructs a new
		// one on each reload.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			View child = parent.getChildAt(i);
			if (child instanceof EmptyViewLayout && ((EmptyViewLayout) child).mContent == mContent) {
				parent.removeViewAt(i);
			}
		}
		// indexOfChild is read after the removals, so the new layout lands right after the
		// content. Reusing the content's layout params puts it in the same slot of the parent.
		parent.addView(this, parent.indexOfChild(mContent) + 1, mContent.getLayoutParams());
	}

	private void show(int type, View view) {
		// The type is recorded even if attaching fails, so getEmptyType can report a state that is
		// not on screen.
		mEmptyType = type;
		attach();
		mLoadingView.setVisibility(view == mLoadingView ? View.VISIBLE : View.GONE);
		mErrorView.setVisibility(view == mErrorView ? View.VISIBLE : View.GONE);
		mEmptyView.setVisibility(view == mEmptyView ? View.VISIBLE : View.GONE);
		// The content is hidden only once the layout is attached; without a parent, hiding it
		// would leave nothing visible.
		if (getParent() != null) {
			mContent.setVisibility(View.GONE);
			setVisibility(View.VISIBLE);
		}
	}

	/** TYPE_CONTENT、TYPE_EMPTY、TYPE_LOADING 或 TYPE_ERROR */
	public int getEmptyType() {
		return mEmptyType;
	}

	public void showContentView() {
		mEmptyType = TYPE_CONTENT;
		// The layout stays attached, so the next show call only toggles visibility.
		setVisibility(View.GONE);
		mContent.setVisibility(View.VISIBLE);
	}

	public void setLoadingMessage(String message) {
		((TextView) mLoadingView.findViewById(R.id.lab_message)).setText(message);
	}

	public void showLoading() {
		show(TYPE_LOADING, mLoadingView);
	}

	public void setErrorImage(Drawable drawable) {
		((ImageView) mErrorView.findViewById(R.id.lab_image)).setImageDrawable(drawable);
	}

	public void setImageErrorButton(Drawable drawable) {
		((ImageView) mErrorView.findViewById(R.id.but_action)).setImageDrawable(drawable);
	}

	public void setErrorButtonClickListener(View.OnClickListener listener) {
		mErrorView.findViewById(R.id.but_action).setOnClickListener(listener);
	}

	/** 点击失败视图的空白处 */
	public void setBackgroundViewClickListener(View.OnClickListener listener) {
		mErrorView.setOnClickListener(listener);
	}

	public void showError() {
		show(TYPE_ERROR, mErrorView);
	}

	public void setImageEmptyButton(Drawable drawable) {
		((ImageView) mEmptyView.findViewById(R.id.lab_image)).setImageDrawable(drawable);
	}

	public void setEmptyImageButtonClickListener(View.OnClickListener listener) {
		mEmptyView.findViewById(R.id.lab_image).setOnClickListener(listener);
		// The empty image always gets the listener. The but_action lookup returns null when the
		// empty view has no such button, which is why it is checked.
		View button = mEmptyView.findViewById(R.id.but_action);
		if (button != null) {
			button.setOnClickListener(listener);
		}
	}

	public void showEmpty() {
		show(TYPE_EMPTY, mEmptyView);
	}
}
