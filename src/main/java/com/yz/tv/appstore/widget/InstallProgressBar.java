/*
 * Draws an install progress bar behind this layout's children. startProgress clears the background
 * and turns drawing on. setProgress clamps its value to 0..100 and repaints, but only while a run
 * is active. stopProgress puts the selector background back. A focus listener swaps the track
 * drawable and the padding set, and dispatchDraw reads both. Each frame paints the track, then a
 * fill clipped to the progress fraction, then a head bitmap at the fill's right end, and only then
 * the children.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.yz.tv.appstore.R;

public class InstallProgressBar extends RelativeLayout {
	private static final String TAG = "InstallProgressBar";

	/** Whether a run is drawn. */
	public enum ProgressState {
		START, STOP
	}

	/**
	 * Scale for progress: values are clamped to 0..100, and the fill width is the inner width
	 * times progress divided by this.
	 */
	private static final int maxProgress = 100;
	private int progress;
	/**
	 * Starts in STOP, so setProgress is ignored until startProgress runs.
	 */
	private ProgressState progressState = ProgressState.STOP;

	NinePatchDrawable loadingDrawable;
	private NinePatchDrawable loadingBarDrawable;
	private Bitmap headBitmap;

	int focusedLeftPadding;
	int focusedRightPadding;
	int focusedTopPadding;
	int focusedBottomPadding;
	int focusedHeadPadding;

	int leftPadding;
	int rightPadding;
	int topPadding;
	int bottomPadding;
	int headPadding;

	/**
	 * Padding set that dispatchDraw uses: the normal values at construction, then whichever set
	 * the focus listener last chose.
	 */
	int curLeftPadding;
	int curRightPadding;
	int curTopPadding;
	int curBottomPadding;
	int curHeadPadding;
	
	Context context;

	public InstallProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		focusedLeftPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_focused_left_padding);
		focusedRightPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_focused_right_padding);
		focusedTopPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_focused_top_padding);
		focusedBottomPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_focused_bottom_padding);
		focusedHeadPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_focused_head_padding);

		leftPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_left_padding);
		rightPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_right_padding);
		topPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_top_padding);
		bottomPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_bottom_padding);
		headPadding = context.getResources().getDimensionPixelSize(
				R.dimen.detail_progress_head_padding);

		curLeftPadding = leftPadding;
		curRightPadding = rightPadding;
		curTopPadding = topPadding;
		curBottomPadding = bottomPadding;
		curHeadPadding = headPadding;

		// The casts require these resources to be a nine-patch and a bitmap drawable; any other
		// type throws ClassCastException here.
		loadingDrawable = (NinePatchDrawable) this.context.getResources()
				.getDrawable(R.drawable.install_progress_loading_normal);
		headBitmap = ((BitmapDrawable) this.context.getResources()
				.getDrawable(R.drawable.install_progress_head)).getBitmap();
		loadingBarDrawable = (NinePatchDrawable) this.context.getResources()
				.getDrawable(R.drawable.install_progress_loading_bar);

		setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int drawableId;

				// Gaining focus switches to the focused track drawable and padding set, and losing
				// it restores the normal ones. They are applied the next time dispatchDraw runs.
				if (hasFocus) {
					drawableId = R.drawable.install_progress_loading_normal_focused;
					curLeftPadding = focusedLeftPadding;
					curRightPadding = focusedRightPadding;
					curTopPadding = focusedTopPadding;
					curBottomPadding = focusedBottomPadding;
					curHeadPadding = focusedHeadPadding;
				} else {
					drawableId = R.drawable.install_progress_loading_normal;
					curLeftPadding = leftPadding;
					curRightPadding = rightPadding;
					curTopPadding = topPadding;
					curBottomPadding = bottomPadding;
					curHeadPadding = headPadding;
				}

				loadingDrawable = (NinePatchDrawable) context.getResources()
						.getDrawable(drawableId);
			}
		});
	}

	public final void startProgress() {
		if (progressState != ProgressState.START) {
			progressState = ProgressState.START;
			// A null background leaves only the track drawn by dispatchDraw behind the children.
			setBackgroundDrawable(null);
		}
	}

	public final void setProgress(int progress) {
		// Calls made while stopped are dropped and do not update the stored value either.
		if (progressState == ProgressState.STOP) {
			return;
		}

		if (progress < 0) {
			progress = 0;
		} else if (progress > maxProgress) {
			progress = maxProgress;
		}

		// Repaints only on a real change. The stored value is kept across stopProgress, so a later
		// startProgress draws at the last value until it is set again.
		if (this.progress != progress) {
			this.progress = progress;
			invalidate();
		}
	}

	public final void stopProgress() {
		if (progressState != ProgressState.STOP) {
			// progressState is set after the background, and dispatchDraw then skips the custom
			// bar entirely.
			setBackgroundResource(R.drawable.install_progress_bar_bg_selector);
			progressState = ProgressState.STOP;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (progressState == ProgressState.START) {
			loadingDrawable.setBounds(0, 0, getWidth(), getHeight());
			loadingDrawable.draw(canvas);

			canvas.save();

			// Multiplying before dividing keeps integer precision. For example, width 200, left
			// and right padding 10 and progress 50 give 180*50/100+10 = 100.
			int right = (getWidth() - curLeftPadding - curRightPadding)
					* progress / maxProgress + curLeftPadding;
			int left = curLeftPadding;
			int top = curTopPadding;
			// Simplifies to getHeight() - curBottomPadding, so the fill spans the height inside
			// the vertical paddings.
			int bottom = top + getHeight() - curTopPadding - curBottomPadding;

			canvas.clipRect(left, top, right, bottom);

			loadingBarDrawable.setBounds(left, top, right, bottom);
			loadingBarDrawable.draw(canvas);

			// Right-aligns the head with the fill's end. The clip keeps it inside the fill, so at
			// low progress the head is partly cut off on the left.
			int headX = right - headBitmap.getWidth();

			canvas.clipRect(left, top, right, bottom);
			canvas.drawBitmap(headBitmap, headX, curHeadPadding, null);

			// Restores the unclipped canvas so the children drawn by super.dispatchDraw are not
			// confined to the fill.
			canvas.restore();
		}
		super.dispatchDraw(canvas);
	}

}
