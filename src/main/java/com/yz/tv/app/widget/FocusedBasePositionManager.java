/*
 * A grid or layout keeps one manager built from FocusParams, calls scale when an item gains or
 * loses the selection, and calls drawFocus from its draw pass. scale resizes the view itself,
 * while drawFocus paints the shadow and focus drawables over a rectangle taken from the item's
 * ItemInterface or, for plain views, from its layout bounds. Padding from FocusParams widens or
 * narrows that rectangle edge by edge.
 */
package com.yz.tv.app.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws the focus frame of a focused layout or grid around its selected item and scales that
 * item, as its FocusParams say. The frame jumps to the new item in one step.
 */
public class FocusedBasePositionManager {

	/** How the focus frame looks. */
	public static class FocusParams {
		/**
		 * Scale factors for the selected item; 1 means no growth.
		 */
		float scaleX = 1f;
		float scaleY = 1f;
		boolean background = false;
		/**
		 * Offsets added to each edge of the frame, so negative left and top with positive right
		 * and bottom enlarge it.
		 */
		final Rect padding = new Rect();
		Drawable focusDrawable;
		Drawable shadowDrawable;

		/** One scale mode is implemented: the selected item grows about its centre. */
		public void setScaleMode(int mode) {
		}

		/** One focus mode is implemented: the frame stands around the selected item. */
		public void setFocusMode(int mode) {
		}

		public void setItemScaleValue(float scaleX, float scaleY) {
			this.scaleX = scaleX;
			this.scaleY = scaleY;
		}

		/** True draws the frame beneath the items, false over them. */
		public void setBackground(boolean background) {
			this.background = background;
		}

		/** Added to the frame's left, top, right and bottom edges. */
		public void setManualPadding(int left, int top, int right, int bottom) {
			padding.set(left, top, right, bottom);
		}

		/** The frame moves in one step, so the rates of its animation are not used. */
		public void setFrameRate(int fast, int slow) {
		}

		public void setFocusDrawable(Drawable drawable) {
			focusDrawable = drawable;
		}

		public void setFocusShadowDrawable(Drawable drawable) {
			shadowDrawable = drawable;
		}
	}

	/** An item that tells the manager where its frame goes. */
	public interface ItemInterface {
		/**
		 * This manager calls only getIfScale, getItemScaledRect and getOriginalRect.
		 */
		Rect getFocusPadding(Rect paddings, Rect originPaddings, int frameDuration, int frame);

		boolean getIfScale();

		Rect getItemScaledRect(float scaleX, float scaleY);

		Rect getOriginalRect();

		int getItemWidth();

		int getItemHeight();

		FrameInterpolator getFrameFocusInterpolator();

		FrameInterpolator getFrameScaleInterpolator();
	}

	/** Maps the elapsed share of a frame animation to the share of its way. */
	public interface FrameInterpolator {
		float getInterpolation(float input);
	}

	/** Starts slowly and speeds up, like android.view.animation.AccelerateInterpolator. */
	public static class AccelerateFrameInterpolator implements FrameInterpolator {
		private final float factor;

		public AccelerateFrameInterpolator() {
			this(1f);
		}

		public AccelerateFrameInterpolator(float factor) {
			this.factor = factor;
		}

		@Override
		public float getInterpolation(float input) {
			// Output is input raised to twice the factor: with factor 1, input 0.5 gives 0.25;
			// with factor 0.5 the curve is linear.
			return (float) Math.pow(input, 2 * factor);
		}
	}

	/** Told when an item is selected (true) or left (false); the last view is the other one. */
	public interface FocusItemSelectedListener {
		void onItemSelected(View view, int position, boolean selected, View other);
	}

	private final FocusParams params;

	/**
	 * params is kept by reference, so later setter calls on it change scaling and drawing.
	 */
	public FocusedBasePositionManager(FocusParams params) {
		this.params = params;
	}

	/**
	 * Exposes the background flag to classes in this package.
	 */
	final boolean isBackground() {
		return params.background;
	}

	/** Grows a scalable item to the scale value; a left item gets its own size back. */
	final void scale(View item, boolean selected) {
		// Views that do not implement ItemInterface, or whose getIfScale is false, keep their
		// current scale.
		if (item instanceof ItemInterface && ((ItemInterface) item).getIfScale()) {
			item.setScaleX(selected ? params.scaleX : 1f);
			item.setScaleY(selected ? params.scaleY : 1f);
		}
	}

	/** Draws the shadow and the frame around the item, in its parent's coordinates. */
	final void drawFocus(Canvas canvas, View item) {
		Rect rect;
		if (item instanceof ItemInterface) {
			ItemInterface i = (ItemInterface) item;
			// A scalable item supplies its scaled rectangle so the frame surrounds the grown view;
			// others give their original bounds.
			rect = i.getIfScale() ? i.getItemScaledRect(params.scaleX, params.scaleY) : i.getOriginalRect();
		} else {
			// Plain views use their layout bounds, which do not include any scale applied to them.
			rect = new Rect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
		}
		// Example: rect 10,20,110,120 with padding -5,-5,5,5 becomes 5,15,115,125.
		rect.left += params.padding.left;
		rect.top += params.padding.top;
		rect.right += params.padding.right;
		rect.bottom += params.padding.bottom;
		// The shadow is drawn first so the focus drawable lies on top; a null drawable is skipped.
		for (Drawable d : new Drawable[] { params.shadowDrawable, params.focusDrawable }) {
			if (d != null) {
				d.setBounds(rect);
				d.draw(canvas);
			}
		}
	}
}
