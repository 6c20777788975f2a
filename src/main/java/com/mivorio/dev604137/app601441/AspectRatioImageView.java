package com.mivorio.dev604137.app601441;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that adjusts its size to its {@link ImageView#getDrawable() content} while preserving the aspect ratio and fitting in its container.
 */
public class AspectRatioImageView extends ImageView {

	/**
	 * Set from bit 1 of the adjust attribute. A value of 3 sets both flags.
	 */
	private final boolean adjustWidth;
	private final boolean adjustHeight;
	/**
	 * -1 means no target view, and the ancestor search in onMeasure is skipped.
	 */
	private final int targetViewId;
	/**
	 * Both ratios default to 1. The target view is consulted only when at least one differs from
	 * 1.
	 */
	private final double widthRatio;
	private final double heightRatio;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
		this.adjustWidth = (a.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 1) == 1;
		this.adjustHeight = (a.getInt(R.styleable.AspectRatioImageView_adjust, 0) & 2) == 2;
		this.targetViewId = a.getResourceId(R.styleable.AspectRatioImageView_targetView, -1);
		this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
		this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		final int hp = getPaddingLeft() + getPaddingRight();//padding horizontal
		final int vp = getPaddingTop() + getPaddingBottom();//padding vertical

		// Bounds exclude padding, so they can be zero or negative when padding exceeds the spec
		// size.
		double bw = MeasureSpec.getSize(widthMeasureSpec) - hp;//bound width
		double bh = MeasureSpec.getSize(heightMeasureSpec) - vp;//bound height

		if (targetViewId != -1 && (widthRatio != 1 || heightRatio != 1)) {
			ViewParent tvp = getParent();
			// The root's parent is not a View, so the search ends there.
			while (tvp instanceof View) {
				View v = (View)tvp;
				if (v.getId() == targetViewId) {
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					if (lp != null) {
						// A fixed layout size wins. MATCH_PARENT, WRAP_CONTENT or 0 fall back to
						// the last measured size. Example: target width 600, ratio 0.5, padding 20
						// gives a bound of 280.
						double twb = (lp.width > 0 ? lp.width : v.getMeasuredWidth()) * widthRatio - hp;
						double thb = (lp.height > 0 ? lp.height : v.getMeasuredHeight()) * heightRatio - vp;
						// The target can only shrink a bound, never grow it. A non-positive
						// result, such as from an unmeasured target, is ignored.
						if (twb > 0 && bw > twb) {
							bw = twb;
						}
						if (thb > 0 && bh > thb) {
							bh = thb;
						}
					}
					// Only the nearest ancestor with the id is used.
					break;
				}
				tvp = v.getParent();
			}
		}

		Drawable d = getDrawable();

		if (d != null) {
			double rvw;
			double rvh;

			if (adjustWidth && adjustHeight) {
				double dw = d.getIntrinsicWidth();
				double dh = d.getIntrinsicHeight();

				// Drawables without an intrinsic size report -1 and fall back to normal measuring.
				if (dw > 0 && dh > 0) {
					// An unspecified axis, as in a scrolling list, does not bound the scale.
					rvw = widthMode == MeasureSpec.UNSPECIFIED ? Double.POSITIVE_INFINITY : bw / dw;//ratio of content/bound width
					rvh = heightMode == MeasureSpec.UNSPECIFIED ? Double.POSITIVE_INFINITY : bh / dh;//ratio of content/bound height

					//scale is smallest of the 2; with neither axis bounded the drawable keeps its size
					double scale = Math.min(Math.abs(rvw), Math.abs(rvh));
					if (Double.isInfinite(scale)) {
						scale = 1;
					}

					// Adding 0.5 rounds to the nearest pixel. Example: bounds 300x400 and drawable
					// 100x200 give scale min(3, 2) = 2, so the content is 200x400 plus padding.
					super.onMeasure(
							MeasureSpec.makeMeasureSpec((int)(0.5 + scale * dw) + hp, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec((int)(0.5 + scale * dh) + vp, MeasureSpec.EXACTLY));
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			else if (adjustWidth) {
				double dw = d.getIntrinsicWidth();

				if (dw > 0) {
					// Width follows the parent spec, and height is derived from the bound width.
					// Example: bw 300 and drawable 100x50 give 150 + vp.
					super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(0.5 + bw * d.getIntrinsicHeight() / dw) + vp, MeasureSpec.EXACTLY));
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			else if (adjustHeight) {
				double dh = d.getIntrinsicHeight();

				if (dh > 0) {
					// Height follows the parent spec, and width is derived from the bound height.
					super.onMeasure(MeasureSpec.makeMeasureSpec((int)(0.5 + bh * d.getIntrinsicWidth() / dh) + hp, MeasureSpec.EXACTLY), heightMeasureSpec);
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
