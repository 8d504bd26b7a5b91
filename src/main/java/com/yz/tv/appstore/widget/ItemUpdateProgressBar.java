/*
 * A TextView with two mutually exclusive modes: a progress fill drawn under its text, or an
 * animated installing caption. startAnimation hides the fill, and showProgress stops the
 * animation. The animation saves the current text, then posts itself every 500 ms on a Handler,
 * each time setting the installing text plus the next of four suffixes. stopAnimation cancels the
 * posts and puts the saved text back.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yz.tv.appstore.R;

public class ItemUpdateProgressBar extends TextView {

	private final static String TAG = "ItemUpdateProgressBar";
	private final static int maxProgress = 100;

	private NinePatchDrawable progressDrawable;

	/**
	 * Starts hidden, so setProgress does nothing until showProgress runs.
	 */
	private boolean progressHidden = true;
	private int progressValue;
	private int paddingTop;
	private int paddingLeft;
	private int paddingRight;
	private int paddingBottom;

	/**
	 * 不断刷新显示文本状态的Handler
	 */
	private Handler handler;

	/**
	 * 动画间隔时间
	 */
	private final static int animationDelay = 500;

	/**
	 * 动画是否停止
	 */
	boolean animationStopped = true;

	/**
	 * Suffixes shown in turn; animationIndex wraps back to 0 after the last one.
	 */
	final int[] animationTextIds = new int[] { R.string.detail_installing_anim,
			R.string.detail_installing_anim1,
			R.string.detail_installing_anim2,
			R.string.detail_installing_anim3 };

	String installingText;

	private String originalText;

	// 动画当前显示的文本资源的index
	int animationIndex;

	public ItemUpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		progressDrawable = (NinePatchDrawable) context.getResources()
				.getDrawable(R.drawable.item_drawable_progress);

		paddingTop = context.getResources().getDimensionPixelSize(
				R.dimen.app_list_item_progress_top_padding);
		paddingLeft = context.getResources().getDimensionPixelSize(
				R.dimen.app_list_item_progress_left_padding);
		paddingRight = context.getResources().getDimensionPixelSize(
				R.dimen.app_list_item_progress_right_padding);
		paddingBottom = context.getResources().getDimensionPixelSize(
				R.dimen.app_list_item_progress_bottom_padding);

		// A Handler built with no Looper argument posts to the looper of the thread running this
		// constructor.
		handler = new Handler();
		installingText = context.getString(R.string.app_installing);

	}

	/**
	 * 隐藏刷新进度条
	 */
	private void hideProgress() {
		if (!progressHidden) {
			progressHidden = true;
			invalidate();
		}
	}

	/**
	 * 停止动画
	 */
	private void stopAnimation() {
		if (!animationStopped) {
			animationStopped = true;
			// Removing every callback drops the pending post, so the chain ends even if the
			// runnable would not check the flag.
			handler.removeCallbacksAndMessages(null);
			// Puts back the text saved by startAnimation.
			setText(originalText);
		}
	}

	/**
	 * Reposts itself every 500 ms until animationStopped is set; stopAnimation drops the pending
	 * post, so a later start runs one chain only.
	 */
	final void scheduleAnimation() {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (animationStopped) {
					return;
				}
				// Wraps after the fourth suffix, giving the order 0, 1, 2, 3, 0, ...
				if (animationIndex >= animationTextIds.length) {
					animationIndex = 0;
				}
				String animText = getContext().getString(
						animationTextIds[animationIndex]);
				setText(installingText + animText);
				animationIndex++;
				scheduleAnimation();

			}
		}, animationDelay);
	}

	/**
	 * 重置为初始状态
	 * 
	 * <p>
	 * 隐藏进度条，停止动画显示，text显示原始的文本
	 */
	public final void reset() {
		hideProgress();
		stopAnimation();
	}

	/**
	 * 设置下载进度
	 * 
	 * <p>
	 * 如果设置progress的值为0的话，会随即隐藏进度条
	 * 
	 * @param progress
	 *            下载进度
	 */
	public final void setProgress(int progress) {
		if (progressHidden) {
			return;
		}

		// Only 1..100 is drawn. Zero, negative and values above 100 hide the bar, and later calls
		// are then ignored until showProgress.
		if (progress > 0 && progress <= maxProgress) {
			progressValue = progress;
			invalidate();
		} else {
			hideProgress();
		}

	}

	/**
	 * 开始动画
	 */
	public final void startAnimation() {
		hideProgress();

		// An animation that is already running is not restarted, so originalText is never
		// overwritten with the animated caption.
		if (animationStopped) {
			animationIndex = 0;
			animationStopped = false;
			originalText = getText().toString();
			scheduleAnimation();
		}
	}

	/**
	 * 显示刷新进度条
	 */
	public final void showProgress() {
		stopAnimation();

		if (progressHidden) {
			progressHidden = false;
			// A fresh show begins at 0. A repeated showProgress while already visible keeps the
			// current value.
			progressValue = 0;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (!progressHidden) {
			// Scales the value to the view width, for example 40 of a 300 px width gives 120. The
			// fill's right edge is then pulled in by paddingRight.
			int progressWidth = (progressValue * getWidth()) / maxProgress;

			progressDrawable.setBounds(paddingLeft, paddingTop, progressWidth
					- paddingRight, getHeight() - paddingBottom);
			progressDrawable.draw(canvas);
		}

		// The fill is drawn before the superclass draws the text, so the text stays on top.
		super.onDraw(canvas);
	}

}
