package com.lemon.sz.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A LinearLayoutManager for the circle feed. The feed tells the RecyclerView that its footer row
 * was removed without removing anything from its data (see CircleChildFragment2), and the
 * RecyclerView can then throw an IndexOutOfBoundsException ("Inconsistency detected") while it
 * lays out; that layout pass is dropped here instead of ending the app, and the next one shows the
 * data as it is.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

	public SyLinearLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			// Only IndexOutOfBoundsException is caught; other failures still propagate.
			super.onLayoutChildren(recycler, state);
		} catch (IndexOutOfBoundsException e) {
			// The children are left as they were until the next layout pass.
			e.printStackTrace();
		}
	}
}
