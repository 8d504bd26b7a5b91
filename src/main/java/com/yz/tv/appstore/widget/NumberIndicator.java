/*
 * Draws a number badge sized exactly to its background drawable. setValue turns an int into text:
 * a negative value becomes "-", a value above 99 becomes "99+" in the small font, and any other
 * value is its decimal form. show and hide run scale animations pivoted at the left bottom corner.
 * They toggle the shown flag that draw checks. A text change while the badge is shown plays a
 * brief grow-then-shrink pulse.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.yz.tv.appstore.AttrIds;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;

public class NumberIndicator extends View {

	private int maxValue = 99;
	private boolean largeFont = true;
	private Paint paintFont;

	private final float fontSizeLarge, fontSizeSmall;

	private String text;
	private int value;
	private boolean shown = false;

	public NumberIndicator(Context context) {
		this(context, null);
	}

	public NumberIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberIndicatorStyle);
	}

	public NumberIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.numberIndicator, defStyle, 0);
		// Reads the first attribute of the styled set; it defaults to the large font when absent.
		largeFont = typedArray.getBoolean(0, true);
		typedArray.recycle();
		Resources res = context.getResources();

		paintFont = new Paint();
		paintFont.setAntiAlias(true);
		paintFont.setColor(0xFFFFFFFF);

		fontSizeLarge = res.getDimension(R.dimen.numberindicator_text_font_size);
		fontSizeSmall = res.getDimension(R.dimen.numberindicator_text_font_size_small);
		setFontSize(largeFont);
	}

	private void setText(String text) {
		// Compares references, so only the same instance is skipped, such as the interned "-"
		// literal passed twice.
		if (text == this.text) {
			return;
		}
		this.text = text;
		if (shown) {
			// Grows 10% over 100 ms about the left bottom corner; when it ends, a matching shrink
			// back to normal size is set.
			ScaleAnimation grow = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			grow.setDuration(100);
			grow.setFillAfter(true);
			grow.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ScaleAnimation shrink = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0,
							Animation.RELATIVE_TO_SELF, 1);
					shrink.setDuration(100);
					shrink.setFillAfter(true);
					setAnimation(shrink);
				}
			});
			super.setAnimation(grow);
		}
	}

	private void setFontSize(boolean largeFont) {
		float fontSize = largeFont ? fontSizeLarge : fontSizeSmall;
		paintFont.setTextSize(fontSize);
		// A new text size needs a new layout pass.
		super.requestLayout();
	}

	private boolean isOverflow() {
		return value > maxValue;
	}

	/**
	 * Pops the badge in from zero to full size over 500 ms. The shown check stops a second call
	 * from restarting it.
	 */
	public final synchronized void show() {
		if (shown) {
			return;
		}

		ScaleAnimation popIn = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		popIn.setDuration(500);
		popIn.setFillAfter(true);
		super.startAnimation(popIn);
		shown = true;
	}

	/**
	 * Because value is assigned last, isOverflow tests the previous value, so the font changes
	 * only when crossing 99. For example, 150 after 50 switches to the small font, 200 after 150
	 * changes nothing, and 20 after that restores the styled size.
	 */
	public final void setValue(int val) {
		// The wide overflow text takes the small font; other values go back to the styled size.
		if (val < 0) {
			setText("-");
			if (isOverflow()) {
				setFontSize(largeFont);
			}
		} else if (val > maxValue) {
			setText(String.valueOf(maxValue) + "+");
			if (!isOverflow()) {
				setFontSize(false);
			}
		} else {
			setText(String.valueOf(val));
			if (isOverflow()) {
				setFontSize(largeFont);
			}
		}
		invalidate();
		value = val;
	}

	public final synchronized void hide() {
		if (!shown) {
			return;
		}

		// Shrinks to nothing over 200 ms. shown is cleared at once, and draw still paints while
		// the animation is attached.
		ScaleAnimation popOut = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		popOut.setDuration(200);
		popOut.setFillAfter(true);
		super.startAnimation(popOut);
		shown = false;
	}

	@Override
	public synchronized void draw(Canvas canvas) {
		if (super.getVisibility() != View.VISIBLE) {
			return;
		}
		// A hidden badge is painted only while an animation is set on it, which lets the pop-out
		// play to the end.
		if (shown || super.getAnimation() != null) {
			super.draw(canvas);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Nothing is drawn before the first setValue.
		if (text == null)
			return;
		int width = super.getWidth();
		int height = super.getHeight();
		Rect bounds = new Rect();
		paintFont.getTextBounds(text, 0, text.length(), bounds);
		// Centres the measured text bounds: width 40 with bounds left 2 and right 22 gives x = 8;
		// baselineOffset then lifts the text.
		int offsetX = (width - bounds.left - bounds.right) / 2;
		int offsetY = (height - bounds.top - bounds.bottom) / 2;
		offsetY -= baselineOffset;
		canvas.drawText(text, offsetX, offsetY, paintFont);
	}

	/**
	 * Moves the text up by this dimension after vertical centring.
	 */
	int baselineOffset = (int)AppResources.getDimension(R.dimen.ui_2);
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size is taken from the background drawable
		Drawable backDrawable = super.getBackground();
		// Requires a background: with none, getBackground returns null and this throws. The
		// parent's measure specs are ignored.
		int intrinsicWidth = backDrawable.getIntrinsicWidth();
		int intrinsicHeight = backDrawable.getIntrinsicHeight();
		super.onMeasure(MeasureSpec.makeMeasureSpec(intrinsicWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(intrinsicHeight,
				MeasureSpec.EXACTLY));
	}

}
