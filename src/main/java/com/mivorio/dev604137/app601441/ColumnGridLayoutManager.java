/*
 * A grid layout manager that, on large screens, raises the column count so each column's width in
 * dp stays close to the width a column would have if the screen were split into the base count.
 * Attaching records the RecyclerView weakly and recomputes the count. If the view has no width
 * yet, a one-shot global layout listener recomputes it after layout. setSpanCount keeps the
 * spanCount field in step, and that field is the base for each recomputation.
 */
package com.mivorio.dev604137.app601441;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	protected int spanCount;
	protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

	public ColumnGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		this.recyclerViewRef = new WeakReference<>(view);
		this.setSpanCount(this.computeSpanCount(this.spanCount));
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		this.recyclerViewRef = new WeakReference<>(null);
	}

	protected final int computeSpanCount(int spanCount) {
		RecyclerView rv = this.recyclerViewRef.get();
		if (rv == null) {
			return spanCount;
		}
		// A width of 0 means the view is not laid out yet, so the base count is kept for now and
		// SpanCountUpdater fixes it after the next layout pass.
		if (rv.getWidth() == 0) {
			rv.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountUpdater(rv));
			return spanCount;
		}
		Context context = rv.getContext();
		if (ScreenUtils.isLargeScreen(context)) {
			int tabletSpanCount = spanCount;
			int bound = Integer.MAX_VALUE;
			int last = Integer.MAX_VALUE;
			// In dp, like the screen width it is compared with.
			int listWidth = (int) (rv.getWidth() / context.getResources().getDisplayMetrics().density);
			int screenWidth = ScreenUtils.getScreenWidthDp(context);
			int refWidth = screenWidth / spanCount;
			// Tries spanCount up to spanCount+8, keeping the span whose column width is nearest
			// refWidth, and stops once the distance grows. Example: listWidth 800, screenWidth 600
			// and base 2 give refWidth 300; spans 2, 3 and 4 give widths 400, 266 and 200 and
			// distances 100, 34 and 100, so the result is 3.
			for (int i = 0; i < 9; i++) {
				int span = spanCount + i;
				int width = listWidth / span;
				int distance = Math.abs(width - refWidth);
				if (distance < bound) {
					tabletSpanCount = span;
					bound = distance;
				}
				else if (distance > last) {
					break;
				}
				last = distance;
			}
			return tabletSpanCount;
		}
		else {
			return spanCount;
		}
	}

	@Override
	public void setSpanCount(int spanCount) {
		super.setSpanCount(spanCount);
		this.spanCount = spanCount;
	}

	protected final class SpanCountUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

		private RecyclerView recyclerView;

		public SpanCountUpdater(RecyclerView recyclerView) {
			this.recyclerView = recyclerView;
		}

		@Override
		public final void onGlobalLayout() {
			// The listener removes itself before recomputing, so it runs once per registration;
			// removeGlobalOnLayoutListener is the name used before Jelly Bean.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				this.recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			else {
				this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}

			((GridLayoutManager)this.recyclerView.getLayoutManager())
					.setSpanCount(ColumnGridLayoutManager.this.computeSpanCount(ColumnGridLayoutManager.this.spanCount));
		}

	}

}
