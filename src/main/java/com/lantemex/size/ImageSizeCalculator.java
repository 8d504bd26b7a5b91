/*
 * Works out how large a bitmap should be decoded for an ImageView. getTargetSize picks a width and
 * a height, each through its own chain of fallbacks that starts at the view's measured size and
 * ends at the screen size. computeSampleSize turns a source size and such a target into an integer
 * subsampling factor that is never below 1.
 */
package com.lantemex.size;

import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.reflect.Field;

public final class ImageSizeCalculator {
    /**
     * Reads an int field declared on ImageView by reflection, for whatever ImageView is passed as
     * fieldOwner. A value of 0 or less, or Integer.MAX_VALUE, counts as unset and gives 0. Any
     * reflection or cast failure is passed to ErrorReporter.report and also gives 0, so a caller
     * just sees 0 and moves on to its next fallback.
     */
    private static int readIntField(Object fieldOwner, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = ((Integer) field.get(fieldOwner)).intValue();
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        return value;
    }

    public static int computeSampleSize(ImageSize imageSize, ImageSize targetSize, ViewScaleType aScaleType, boolean isPowerOf2) {
        int srcWidth = imageSize.getWidth();
        int srcHeight = imageSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        int widthRatio = srcWidth / targetWidth;
        int heightRatio = srcHeight / targetHeight;
        int scale = 1;
        switch (aScaleType) {
            case CROP:
                if (isPowerOf2) {
                    // CROP halves only while both sides stay at least as large as the target, so
                    // the result still covers it. A 1000x400 source and a 300x300 target stop at
                    // once with scale 1, and the non-power branch gives min(1000/300, 400/300) =
                    // min(3, 1) = 1.
                    while (srcWidth / 2 >= targetWidth && srcHeight / 2 >= targetHeight) {
                        srcWidth /= 2;
                        srcHeight /= 2;
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(widthRatio, heightRatio);
                }
                break;

            case FIT_INSIDE:
                if (isPowerOf2) {
                    // FIT_INSIDE keeps halving while either side is still at least twice the
                    // target. The same 1000x400 source and 300x300 target halve once to 500x200
                    // and give 2, while the non-power branch gives max(3, 1) = 3.
                    while (srcWidth / 2 >= targetWidth || srcHeight / 2 >= targetHeight) {
                        srcWidth /= 2;
                        srcHeight /= 2;
                        scale *= 2;
                    }
                } else {
                    scale = Math.max(widthRatio, heightRatio);
                }
                break;
        }

        // A source smaller than the target gives a ratio of 0 (for example 100/300), so 0 is
        // lifted to 1. A scale type matched by no case leaves scale at 1.
        return scale > 0 ? scale : 1;
    }

    public static ImageSize getTargetSize(ImageView imageView, int maxWidth, int maxHeight) {
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        int width = 0;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The measured width is skipped for WRAP_CONTENT. params.width is negative for
        // WRAP_CONTENT and MATCH_PARENT, so those cases fall past the <= 0 checks to mMaxWidth,
        // then maxWidth, then the screen width.
        if (params == null || params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = imageView.getWidth(); // Get actual view width
        }
        if (width <= 0 && params != null) {
            width = params.width; // Get layout width parameter
        }
        if (width <= 0) {
            width = readIntField(imageView, "mMaxWidth");
        }
        if (width <= 0) {
            width = maxWidth;
        }
        if (width <= 0) {
            width = displayMetrics.widthPixels;
        }

        int height = 0;
        // Height goes through the same chain and ends at the screen height.
        if (params == null || params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = imageView.getHeight(); // Get actual view height
        }
        if (height <= 0 && params != null) {
            height = params.height; // Get layout height parameter
        }
        if (height <= 0) {
            height = readIntField(imageView, "mMaxHeight");
        }
        if (height <= 0) {
            height = maxHeight;
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }
        return new ImageSize(width, height);
    }
}
