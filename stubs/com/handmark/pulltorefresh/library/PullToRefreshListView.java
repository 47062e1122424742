// Stand-in for the handmark PullToRefresh library (not served by any registry): a ListView that is
// pulled down to refresh. Its start loading row is the list's first header (position 0), its end
// row the list's last footer, with only the members that the app uses.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

	/** Told how far the start row is pulled or open. */
	public interface OnHeaderScrollListener {
		/**
		 * @param isRefreashing whether a refresh is running
		 * @param istop whether the row is the start one
		 * @param value its height in pixels
		 */
		void onHeaderScroll(boolean isRefreashing, boolean istop, int value);
	}

	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private OnHeaderScrollListener mOnHeaderScrollListener;
	private boolean mLastItemVisible;
	private boolean mAddedFooter;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context, attrs);
		// The layout's id stays on this view; the list takes the id ListActivity uses.
		listView.setId(android.R.id.list);
		mHeaderLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mFooterLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		listView.addHeaderView(mHeaderLayout, null, false);
		listView.setOnScrollListener(this);
		return listView;
	}

	@Override
	protected void setPullHeight(LoadingLayout layout, int height) {
		super.setPullHeight(layout, height);
		if (layout == mFooterLayout) {
			mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
		} else if (mOnHeaderScrollListener != null) {
			mOnHeaderScrollListener.onHeaderScroll(isRefreshing(), true, height);
		}
	}

	/** Sets the list's adapter; the end loading row goes in as the last footer the first time. */
	public void setAdapter(ListAdapter adapter) {
		if (!mAddedFooter) {
			mRefreshableView.addFooterView(mFooterLayout, null, false);
			mAddedFooter = true;
		}
		mRefreshableView.setAdapter(adapter);
	}

	/** Positions count the start row: the adapter's first row is position 1. */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	/** The list's scroll events go to this listener too. */
	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public final void setOnHeaderScrollListener(OnHeaderScrollListener listener) {
		mOnHeaderScrollListener = listener;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** When the list comes to rest with its last row in view, the last-item listener is called. */
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
