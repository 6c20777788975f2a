/*
 * Keeps a RecyclerView from holding its adapter after it leaves the window. Because the adapter is
 * dropped, callers must set it again after the view is reattached.
 */
package com.mivorio.dev604137.app601441;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView
{
	public DetachingRecyclerView(Context context)
	{
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}


	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Swapping to null unregisters this view from the old adapter, and passing true recycles
		// the current item views.
		swapAdapter(null, true);
	}
}
