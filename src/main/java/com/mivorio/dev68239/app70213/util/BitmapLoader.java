/*
 * Loads image resources as bitmaps sized for the current display, capped at 2048 pixels per side
 * and 2048 x 2048 pixels in total. The composable wrapper and both public loaders all reach
 * loadBitmapInternal. That method decodes the bounds first and picks a power-of-two sample size
 * through calculateInSampleSize. It then decodes with density scaling and shrinks further with
 * calculateScaleFactor if a limit is still exceeded. On a decode failure the fallback resource is
 * tried, and if that fails too a 1 x 1 placeholder is returned, so decode errors never reach the
 * caller; the object holds no mutable state.
 */
package com.mivorio.dev68239.app70213.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.AndroidImageBitmap_androidKt;
import androidx.compose.ui.graphics.painter.BitmapPainter;
import androidx.compose.ui.graphics.painter.Painter;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapLoader {
    public static final BitmapLoader INSTANCE = new BitmapLoader();
    private static final int DEFAULT_TARGET_HEIGHT = 768;
    private static final int DEFAULT_TARGET_WIDTH = 1024;
    private static final int MAX_BITMAP_SIZE = 2048;
    /**
     * Equals 2048 x 2048, so the total-pixel cap matches a square of the maximum side.
     */
    private static final int MAX_BITMAP_PIXELS = 4194304;
    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    /**
     * Composable wrapper around loadScaledBitmap; the replaceable group start and end must stay
     * paired, and the decode runs synchronously on every call since nothing here remembers the
     * painter.
     */
    @Composable
    public final BitmapPainter loadScaledBitmapPainter(Context context, int resId, int fallbackResId, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(context, "context");
        composer.startReplaceableGroup(-172082163);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-172082163, changed, -1, "com.mivorio.dev68239.app70213.util.BitmapLoader.loadScaledBitmapPainter (BitmapLoader.kt:25)");
        }
        Bitmap bitmap = loadScaledBitmap(context, resId, fallbackResId);
        BitmapPainter bitmapPainter = BitmapPainterKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(bitmap));
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return bitmapPainter;
    }

    /**
     * Returns the decoded resId, else the decoded fallbackResId, else a 1 x 1 RGB_565 placeholder;
     * each failure is logged and swallowed, so only a null context escapes as an exception.
     */
    public final Bitmap loadScaledBitmap(Context context, int resId, int fallbackResId) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            return loadBitmapInternal(context, resId);
        } catch (Exception e) {
            Log.e(TAG, "Error loading bitmap: " + e.getMessage());
            try {
                return loadBitmapInternal(context, fallbackResId);
            } catch (Exception e2) {
                Log.e(TAG, "Error loading fallback bitmap: " + e2.getMessage());
                return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
        }
    }

    /**
     * Two-pass decode: the first pass reads only the header into options, and the second decodes
     * pixels with the sample size and density scaling chosen from it. Throws on unreadable or
     * empty images, recycling any bitmap made before a later failure.
     */
    private final Bitmap loadBitmapInternal(Context context, int resId) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixel memory and just fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        try (InputStream input = context.getResources().openRawResource(resId)) {
            BitmapFactory.decodeStream(input, null, options);
        }
        // A header BitmapFactory cannot parse leaves the sizes at -1 or 0, so this rejects
        // non-image or corrupt resources before the second decode.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Invalid bitmap dimensions: " + options.outWidth + "x" + options.outHeight);
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        // The request is the display size with each side capped at 2048; min is also the target
        // width used for density scaling below.
        int min = Math.min(widthPixels, MAX_BITMAP_SIZE);
        // Example on a 1080 x 2340 display with an 8000 x 6000 image: the request is 1080 x 2048,
        // calculateInSampleSize returns 4 (2000 x 1500), and 3,000,000 pixels pass the check
        // below.
        int inSampleSize = calculateInSampleSize(options, min, Math.min(heightPixels, MAX_BITMAP_SIZE));
        // Keep halving until the decoded pixel count fits the limit
        while (true) {
            int sampledWidth = options.outWidth / inSampleSize;
            if (sampledWidth * (options.outHeight / inSampleSize) <= MAX_BITMAP_PIXELS) {
                break;
            }
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // RGB_565 uses two bytes per pixel and has no alpha, halving memory against ARGB_8888;
        // transparent areas lose their transparency.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inMutable = true;
        options.inScaled = true;
        // Setting inDensity to the source width and inTargetDensity to min times the sample size
        // scales the sampled width to about min. In the example 2000 x 4320 / 8000 = 1080, giving
        // 1080 x 810; narrower sources are enlarged the same way.
        options.inDensity = options.outWidth;
        options.inTargetDensity = min * inSampleSize;
        Bitmap bitmap = null;
        try {
            try (InputStream input = context.getResources().openRawResource(resId)) {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            }
            // decodeStream reports an undecodable stream with null rather than an exception.
            if (bitmap == null) {
                throw new IllegalStateException("Failed to decode bitmap");
            }
            // Density scaling can enlarge past the limits, so the result is checked again; the
            // long cast keeps the area product from overflowing int.
            if (bitmap.getWidth() > MAX_BITMAP_SIZE || bitmap.getHeight() > MAX_BITMAP_SIZE || (long) bitmap.getWidth() * bitmap.getHeight() > MAX_BITMAP_PIXELS) {
                float scaleFactor = calculateScaleFactor(bitmap.getWidth(), bitmap.getHeight());
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scaleFactor), (int) (bitmap.getHeight() * scaleFactor), true);
                // createScaledBitmap may return the same instance when the size is unchanged, and
                // recycling it then would free the bitmap being returned.
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = scaledBitmap;
                }
            }
            return bitmap;
        } catch (Exception e) {
            // Frees the pixel memory of a partly processed bitmap before the exception propagates.
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw e;
        }
    }

    /**
     * Same fallback chain as loadScaledBitmap but callable outside composition, wrapping whichever
     * bitmap succeeds in a BitmapPainter.
     */
    public final Painter loadScaledBitmapAsPainter(Context context, int resId, int fallbackResId) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Bitmap bitmap = loadBitmapInternal(context, resId);
            return BitmapPainterKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(bitmap));
        } catch (Exception e) {
            Log.e(TAG, "Error loading bitmap: " + e.getMessage());
            try {
                Bitmap bitmap = loadBitmapInternal(context, fallbackResId);
                return BitmapPainterKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(bitmap));
            } catch (Exception e2) {
                Log.e(TAG, "Error loading fallback bitmap: " + e2.getMessage());
                return BitmapPainterKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565)));
            }
        }
    }

    /**
     * Doubles the sample size while both halved sides, divided by it, still reach the request,
     * then doubles further until each side divided by it is at most 2048; returns 1 when the image
     * already fits. Example: 8000 x 6000 against 1080 x 2048 gives 2 from the first loop, and the
     * second raises it to 4 because 8000 / 2 exceeds 2048.
     */
    private final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
            while (width / inSampleSize > MAX_BITMAP_SIZE || height / inSampleSize > MAX_BITMAP_SIZE) {
                inSampleSize *= 2;
            }
            return inSampleSize;
        }
        return 1;
    }

    /**
     * Picks the smallest of the width ratio, the height ratio and the square root of the area
     * ratio, capped at 1 so it only shrinks. Example: 3000 x 1000 gives 0.683, 2.048 and 1.18, so
     * 0.683 yields about 2048 x 683.
     */
    private final float calculateScaleFactor(int width, int height) {
        float widthFactor = (float) MAX_BITMAP_SIZE / width;
        return Math.min(1.0f, Math.min(Math.min(widthFactor, (float) MAX_BITMAP_SIZE / height), sqrt((float) MAX_BITMAP_PIXELS / (width * height))));
    }

    private final float sqrt(float f) {
        return (float) Math.sqrt(f);
    }
}
