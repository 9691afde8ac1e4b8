package com.mivorio.dev68239.app70213.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.AndroidImageBitmap_androidKt;
import androidx.compose.ui.graphics.painter.BitmapPainter;
import androidx.compose.ui.graphics.painter.Painter;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

/**
 * Decodes raw resources downsampled to the screen, capped at 2048 px per side and 4194304 pixels
 * in total.
 */
@StabilityInferred(parameters = 0)
public final class BitmapLoader {
    public static final int $stable = 0;
    public static final BitmapLoader INSTANCE = new BitmapLoader();
    private static final int DEFAULT_TARGET_HEIGHT = 768;
    private static final int DEFAULT_TARGET_WIDTH = 1024;
    private static final int MAX_BITMAP_SIZE = 2048;
    private static final int MAX_BITMAP_PIXELS = 4194304;
    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    @Composable
    public final BitmapPainter loadScaledBitmapPainter(Context context, int resId, int fallbackResId, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(context, "context");
        composer.startReplaceableGroup(-172082163);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-172082163, changed, -1, "com.mivorio.dev68239.app70213.util.BitmapLoader.loadScaledBitmapPainter (BitmapLoader.kt:25)");
        }
        Bitmap loadScaledBitmap = loadScaledBitmap(context, resId, fallbackResId);
        BitmapPainter bitmapPainter = BitmapPainterKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(loadScaledBitmap));
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return bitmapPainter;
    }

    /**
     * Never throws for load errors. It tries the requested resource, then the fallback, and
     * finally returns a 1x1 RGB_565 bitmap.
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
                Bitmap createBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                Intrinsics.checkNotNull(createBitmap);
                return createBitmap;
            }
        }
    }

    /**
     * Two passes are needed. The first reads only the bounds, and the second reopens the resource
     * because the first stream is already consumed.
     */
    private final Bitmap loadBitmapInternal(Context context, int resId) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream openRawResource = context.getResources().openRawResource(resId);
        try {
            BitmapFactory.decodeStream(openRawResource, null, options);
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                kotlin.io.CloseableKt.closeFinally(openRawResource, th);
            }
        }
        kotlin.io.CloseableKt.closeFinally(openRawResource, null);
        // A stream that is not a decodable image leaves the bounds at -1 or 0, so fail before any
        // sizing maths.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Invalid bitmap dimensions: " + options.outWidth + "x" + options.outHeight);
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        int min = Math.min(widthPixels, MAX_BITMAP_SIZE);
        // Example: a 4000x3000 image on a 1080x2340 screen gives a target of 1080x2048 and a
        // sample size of 2.
        int calculateInSampleSize = calculateInSampleSize(options, min, Math.min(heightPixels, MAX_BITMAP_SIZE));
        // Keep halving until the decoded pixel count fits the limit
        while (true) {
            int sampledWidth = options.outWidth / calculateInSampleSize;
            if (sampledWidth * (options.outHeight / calculateInSampleSize) <= MAX_BITMAP_PIXELS) {
                break;
            }
            calculateInSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inMutable = true;
        options.inScaled = true;
        // These density values make the decoder rescale the sampled width to about the screen
        // width. Example: 4000 px sampled by 2 gives 2000 px, times 2160/4000 gives 1080 px.
        options.inDensity = options.outWidth;
        options.inTargetDensity = min * calculateInSampleSize;
        Bitmap bitmap = null;
        try {
            InputStream openRawResource2 = context.getResources().openRawResource(resId);
            try {
                bitmap = BitmapFactory.decodeStream(openRawResource2, null, options);
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(openRawResource2, th);
                }
            }
            kotlin.io.CloseableKt.closeFinally(openRawResource2, null);
            if (bitmap == null) {
                throw new IllegalStateException("Failed to decode bitmap");
            }
            // This is a second guard because density scaling can still produce a bitmap over the
            // limits.
            if (bitmap.getWidth() > MAX_BITMAP_SIZE || bitmap.getHeight() > MAX_BITMAP_SIZE || (long) bitmap.getWidth() * bitmap.getHeight() > MAX_BITMAP_PIXELS) {
                float calculateScaleFactor = calculateScaleFactor(bitmap.getWidth(), bitmap.getHeight());
                Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * calculateScaleFactor), (int) (bitmap.getHeight() * calculateScaleFactor), true);
                Intrinsics.checkNotNullExpressionValue(createScaledBitmap, "createScaledBitmap(...)");
                // createScaledBitmap may return the same object when the size is unchanged.
                // Recycling it in that case would destroy the result.
                if (!Intrinsics.areEqual(createScaledBitmap, bitmap)) {
                    bitmap.recycle();
                    bitmap = createScaledBitmap;
                }
            }
            return bitmap;
        } catch (Exception e) {
            // Release native memory from a partly processed bitmap before rethrowing, so the
            // caller's fallback starts clean.
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw e;
        }
    }

    /**
     * Same fallback chain as loadScaledBitmap, but wraps the result in a Painter outside
     * composition.
     */
    public final Painter loadScaledBitmapAsPainter(Context context, int resId, int fallbackResId) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            Bitmap loadBitmapInternal = loadBitmapInternal(context, resId);
            return BitmapPainterKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(loadBitmapInternal));
        } catch (Exception e) {
            Log.e(TAG, "Error loading bitmap: " + e.getMessage());
            try {
                Bitmap loadBitmapInternal2 = loadBitmapInternal(context, fallbackResId);
                return BitmapPainterKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(loadBitmapInternal2));
            } catch (Exception e2) {
                Log.e(TAG, "Error loading fallback bitmap: " + e2.getMessage());
                Bitmap createBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
                return BitmapPainterKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(createBitmap));
            }
        }
    }

    private final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // The pair holds the height first and the width second. The order of a() and b() below
        // depends on this.
        Pair pair = new Pair(Integer.valueOf(options.outHeight), Integer.valueOf(options.outWidth));
        int height = ((Number) pair.getFirst()).intValue();
        int width = ((Number) pair.getSecond()).intValue();
        int inSampleSize = 1;
        // Images that already fit return 1, which means no subsampling.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Doubles while both halved sides would still be at least the requested size, so the
            // result never drops below the target.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
            // Then keeps doubling until neither side exceeds 2048.
            while (width / inSampleSize > MAX_BITMAP_SIZE || height / inSampleSize > MAX_BITMAP_SIZE) {
                inSampleSize *= 2;
            }
            return inSampleSize;
        }
        return 1;
    }

    /**
     * Takes the smallest of three factors: width cap, height cap, and the square root of the area
     * cap, which scales both sides equally. It never enlarges the image. Example: 3000x3000 gives
     * min(0.683, 0.683, 0.683), so the result is about 2048x2048.
     */
    private final float calculateScaleFactor(int width, int height) {
        float f = (float) MAX_BITMAP_SIZE / width;
        return Math.min(1.0f, Math.min(Math.min(f, (float) MAX_BITMAP_SIZE / height), sqrt((float) MAX_BITMAP_PIXELS / (width * height))));
    }

    private final float sqrt(float f) {
        return (float) Math.sqrt(f);
    }
}
