/*
 * Shows a wide image in a supplied ImageView, loads a separate icon bitmap, and slides that icon
 * sideways over the item in a short frame-stepped animation while the item has focus, with a text
 * label drawn on top. setAnimationData starts both loads and sets the icon's target position.
 * startLeftAnimation and startRightAnimation reset the frame counter and pick the direction.
 * postFocusDraw, called during the parent's focus drawing, and dispatchDraw both advance
 * drawFrame, and the shared flags drawPending, focusDraw, frameRight and drawModeSet decide which
 * path draws what. Focus geometry is reported through ItemInterface, leaving out the bottom
 * padding and adding topOffset.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yz.tv.app.widget.FocusedBasePositionManager.AccelerateFrameInterpolator;
import com.yz.tv.app.widget.FocusedBasePositionManager.FrameInterpolator;
import com.yz.tv.app.widget.FocusedBasePositionManager.ItemInterface;
import com.yz.tv.app.widget.FocusedRelativeLayout;
import com.yz.tv.app.widget.FocusedRelativeLayout.FocusDrawListener;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.util.StringUtils;

public class AnimationFrameLayout extends BaseFocusedFrameLayout
		implements ItemInterface, FocusDrawListener {
	private static boolean debugLog = true;
	String logTag = "AnimationFrameLayout";
	boolean drawPending = true;
	boolean focusDraw = false;
	private boolean frameRight = false;
	private boolean drawModeSet = false;
	private float leftTranslate = 0;
	private float startX = 0;
	/**
	 * Animation length in draw passes: frames 1 to 6 are interpolated, and from 7 on the icon sits
	 * at its end position. Each redraw advances one frame, so the pace follows the invalidation
	 * rate, not a clock.
	 */
	private final int frameCount = 7;
	private int currentFrame = 1;
	private float targetX = 0;
	private float targetY = 0;
	private float translateDistance = 0;
	Bitmap frameBitmap = null;
	float animaIconWidth;
	float animaIconHeight;
	private int topOffset;
	private ImageView imageView;
	ImageView animaIconView;

	/**
	 * Any message handled here puts the view back to drawing the icon at rest and redraws the
	 * parent; each right-animation step in drawFrame removes pending what-0 messages.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			drawPending = true;
			focusDraw = false;
			// getParent() must be a FocusedRelativeLayout, here and in drawFrame, or the cast
			// throws.
			FocusedRelativeLayout layout = (FocusedRelativeLayout) getParent();
			layout.invalidate();
		}

	};

	public AnimationFrameLayout(Context context) {
		super(context);
	}

	public AnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFocusStyle(context, attrs);
	}

	public AnimationFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initFocusStyle(context, attrs);
	}

	/**
	 * Reads entries 2 and 0 of the AppStoreAttrs styleable into the fields from
	 * BaseFocusedFrameLayout, each -1 when absent; the one-argument constructor skips this,
	 * leaving both at 0.
	 */
	private void initFocusStyle(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.AppStoreAttrs);
		viewType = array.getInt(2, -1);
		viewPosition = array.getInt(0, -1);
		array.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// With drawModeSet (set by startRightAnimation and setAnimationData) the icon is drawn at
		// rest, clipped above the bottom padding; otherwise one drawFrame step runs and the view
		// invalidates itself so the next pass can continue.
		if (drawPending) {
			if (drawModeSet) {
				if (frameBitmap != null) {
					canvas.save();
					canvas.clipRect(0, 0, getRight(), getHeight()
							- getPaddingBottom());
					canvas.drawBitmap(frameBitmap, targetX, targetY, null);
					canvas.restore();
				}
			} else {
				drawPending = false;
				drawFrame(canvas);
				this.invalidate();
			}
		}
		// While the focus animation runs with an icon, postFocusDraw draws the text after the icon
		// instead, keeping the label on top.
		if (frameBitmap == null || !focusDraw) {
			drawText(canvas);
		}
	}

	private void drawFrame(Canvas canvas) {
		// Right animation slides the icon from startX, where the last left animation stopped, back
		// to targetX. Example: startX 160, targetX 100: frame 1 gives 160 - 60/7, about 151.4, and
		// frame 6 about 108.6.
		if (frameRight) {
			// With no icon loaded the frame counter still advances, so the animation runs out on
			// schedule even if the bitmap never arrives.
			if (frameBitmap == null) {
				currentFrame++;
				return;
			}
			if (!focusDraw) {
				canvas.drawBitmap(frameBitmap, targetX, targetY, null);
			} else {
				if (currentFrame < frameCount) {
					leftTranslate = startX
							+ (targetX - startX) * currentFrame / frameCount;
					canvas.save();
					canvas.clipRect(0, 0, getRight(), getHeight()
							- getPaddingBottom());
					canvas.drawBitmap(frameBitmap, leftTranslate, targetY, null);
					canvas.restore();
					currentFrame++;
					handler.removeMessages(0);
					if (currentFrame < frameCount) {
						FocusedRelativeLayout layout = (FocusedRelativeLayout) getParent();
						layout.invalidate();
						invalidate();
					} else {
						// Last frame reached: drop back to resting mode so dispatchDraw, with
						// drawModeSet still true, paints the icon at targetX.
						drawPending = true;
						focusDraw = false;
						FocusedRelativeLayout layout = (FocusedRelativeLayout) getParent();
						layout.invalidate();
						invalidate();
					}
				} else {
					canvas.save();
					canvas.clipRect(0, 0, getRight(), getHeight()
							- getPaddingBottom());
					canvas.drawBitmap(frameBitmap, targetX, targetY, null);
					canvas.restore();
					drawPending = true;
					focusDraw = false;
					invalidate();
				}
			}
		} else {
			if (frameBitmap == null) {
				currentFrame++;
				return;
			}
			if (!focusDraw) {
				// Outside focus the icon is drawn only when it rests at targetX; a small tolerance
				// replaces exact float equality.
				if (Math.abs(leftTranslate - targetX) < 0.0000001) {
					canvas.drawBitmap(frameBitmap, targetX, targetY, null);
				}
			} else {
				// Left animation moves the icon from targetX by translateDistance. Example:
				// targetX 100, translateDistance 70: frame 1 gives 110, frame 6 gives 160, and
				// startX keeps that last position for the right animation.
				if (currentFrame < frameCount) {
					leftTranslate = targetX + translateDistance * currentFrame
							/ frameCount;
					startX = leftTranslate;
					canvas.save();
					// Only frames 1 and 2 are clipped above the bottom padding; later frames may
					// draw past it.
					if (currentFrame < 3) {
						canvas.clipRect(0, 0, getRight(), getHeight()
								- getPaddingBottom());
					}
					canvas.drawBitmap(frameBitmap, leftTranslate, targetY, null);
					canvas.restore();
					currentFrame++;
				} else {
					// After the last frame the icon stays at its final shifted position, drawn
					// without clipping.
					canvas.drawBitmap(frameBitmap, leftTranslate, targetY, null);
				}
			}
		}
	}

	/**
	 * The animation icon is in, or failed: the view that was only its load target goes.
	 */
	static void onIconLoaded(AnimationFrameLayout layout) {
		layout.animaIconView = null;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Starts the left slide: with drawModeSet false, dispatchDraw also steps drawFrame instead of
	 * painting the icon at rest.
	 */
	public void startLeftAnimation() {
		frameRight = false;
		drawModeSet = false;
		focusDraw = true;
		currentFrame = 1;
	}

	/**
	 * Starts the slide back; drawModeSet true leaves the stepping to postFocusDraw while
	 * dispatchDraw paints the resting icon.
	 */
	public void startRightAnimation() {
		frameRight = true;
		drawModeSet = true;
		focusDraw = true;
		currentFrame = 1;
	}

	private TextPaint textPaint;
	private int textX;
	private int textY;
	private String text;
	Rect bounds = new Rect();
	/**
	 * Label size is read once from the dimension resource when the view is built.
	 */
	int textSize = (int) AppResources.getDimension(R.dimen.ui_sp_36);

	/**
	 * Note the argument order: y comes before x; textY is the baseline given to Canvas.drawText.
	 */
	public void setText(String text, int textY, int textX) {
		this.text = text;
		this.textX = textX;
		this.textY = textY;
	}

	private void drawText(Canvas canvas) {
		if (!StringUtils.isEmpty(text)) {
			// The paint is built lazily on the first draw with text and then reused, so the font
			// asset is loaded once per view.
			if (textPaint == null) {
				textPaint = new TextPaint();
				textPaint.setColor(Color.WHITE);
				AssetManager mgr = ASApplication.getInstance().getAssets();// 得到AssetManager
				Typeface tf = Typeface.createFromAsset(mgr, "fonts/FZLTCHJ.TTF");// 根据路径得到Typeface
				textPaint.setTypeface(tf);
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(textSize);
				textPaint.setShadowLayer(3, 0, 5, AppResources.getNameShadowColor());
			}
			canvas.drawText(text, textX, textY, textPaint);
		}
	}

	/**
	 * Stores the geometry used by the animation and the focus rects, then starts loading the wide
	 * image into the view given to setImageView, with a default wide picture for an empty or
	 * failed URL and disk caching only.
	 */
	public void setAnimationData(String wideImageUrl, String animaIconUrl,
			float animaIconWidth, float animaIconHeight, int topOffset,
			float targetX, float targetY, float translateDistance) {
		drawModeSet = true;
		this.targetX = targetX;
		this.targetY = targetY;
		this.translateDistance = translateDistance;
		this.animaIconWidth = animaIconWidth;
		this.animaIconHeight = animaIconHeight;
		this.topOffset = topOffset;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageForEmptyUri(R.drawable.ic_default_wide).showImageOnFail(R.drawable.ic_default_wide)
				.build();
		ImageLoaderHelper.displayImage(wideImageUrl, imageView, options);
		if (!StringUtils.isEmpty(animaIconUrl)) {
			DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
					.build();
			// The icon goes into a detached ImageView sized to the icon dimensions; it serves only
			// as load target, and the listener keeps the bitmap in frameBitmap.
			animaIconView = new ImageView(getContext());
			animaIconView.setLayoutParams(new FrameLayout.LayoutParams(
					(int) this.animaIconWidth, (int) this.animaIconHeight));
			ImageLoaderHelper.displayImageWithListener(animaIconUrl,
					animaIconView, iconOptions, new AnimationIconListener());
		}
	}

	private class AnimationIconListener implements ImageLoadingListener {

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null result keeps any earlier bitmap.
			if (loadedImage != null) {
				frameBitmap = loadedImage;
			}
			animaIconView = null;
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

	}

	@Override
	public Rect getItemScaledRect(float scaleX, float scaleY) {
		Rect ret = new Rect();
		int width = getWidth();
		int height = getHeight() - getPaddingBottom();
		// Grows the rect about its centre, using the height without the bottom padding. Example:
		// left 100, width 200, scaleX 1.1: 100 - 10 - 0.5 = 89.5 truncates to 89, and right is 89
		// + 220 = 309.
		ret.left = (int) (getLeft() - (scaleX - 1) * width / 2 - 0.5f);
		ret.right = (int) (ret.left + width * scaleX);
		ret.top = (int) (getTop() - (scaleY - 1) * height / 2);
		ret.bottom = (int) (ret.top + height * scaleY - 0.5f);
		// Shifts the top down by topOffset times scaleY: topOffset 20 at scaleY 1.1 adds 22,
		// matching the unscaled offset getOriginalRect adds.
		if (topOffset > 0) {
			ret.top += (topOffset + (scaleY - 1) * topOffset);
		}
		return ret;
	}

	@Override
	public int getItemWidth() {
		return getWidth();
	}

	@Override
	public int getItemHeight() {
		return getHeight() - getPaddingBottom();
	}

	@Override
	public Rect getFocusPadding(Rect paddings, Rect originPaddings, int frameDuration,
                                int frame) {
		return null;
	}

	@Override
	public boolean getIfScale() {
		return true;
	}

	@Override
	public FrameInterpolator getFrameFocusInterpolator() {
		return new AccelerateFrameInterpolator(0.5f);
	}

	@Override
	public Rect getOriginalRect() {
		Rect ret = new Rect();
		ret.left = getLeft();
		ret.right = getRight();
		ret.top = getTop();
		ret.bottom = getBottom() - getPaddingBottom();
		ret.top += topOffset;
		return ret;
	}

	@Override
	public FrameInterpolator getFrameScaleInterpolator() {
		return new AccelerateFrameInterpolator();
	}

	@Override
	public void leaveFocus() {
		drawPending = true;
		focusDraw =false;
		this.invalidate();
	}

	@Override
	public void postFocusDraw(Canvas canvas) {

		// Each call advances drawFrame by one frame; text is drawn here only when an icon exists,
		// since dispatchDraw covers the no-icon case.
		if (focusDraw) {
			drawFrame(canvas);
			if (frameBitmap != null) {
				drawText(canvas);
			}
		}
	}

}
