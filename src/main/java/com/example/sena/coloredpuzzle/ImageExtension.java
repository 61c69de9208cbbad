package com.example.sena.coloredpuzzle;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Static bitmap helpers for the puzzle screen. It is never instantiated.
 */
public final class ImageExtension {

    private ImageExtension() {
    }

    /**
     * The square size of the picture and of the board. The board stands 50 px from the right edge
     * and the pieces column beside it takes the rest of the width, so the board gets at most half
     * of what is left; it also keeps 50 px above and below.
     */
    public static Point GetImageSize(WindowManager windowManager) {
        Point display = new Point();
        windowManager.getDefaultDisplay().getSize(display);
        int size = Math.min((display.x - 50) / 2, display.y - 100);
        return new Point(size, size);
    }

    public static Bitmap addWhiteBorder(Bitmap bitmap, int borderSize) {
        Bitmap bordered = Bitmap.createBitmap(bitmap.getWidth() + borderSize * 2,
                bitmap.getHeight() + borderSize * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bordered);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, borderSize, borderSize, null);
        return bordered;
    }

    /**
     * Draws the bitmap at dstWidth × dstHeight over a blurred shadow of its shape in the given
     * color, moved by dx and dy. The result is larger by the shadow's reach.
     */
    public static Bitmap addShadow(Bitmap bitmap, int dstHeight, int dstWidth, int color, int size, float dx, float dy) {
        Bitmap shadowed = Bitmap.createBitmap(dstWidth + size + (int) dx, dstHeight + size + (int) dy, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shadowed);
        Rect target = new Rect(0, 0, dstWidth, dstHeight);

        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(color);
        shadowPaint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
        canvas.save();
        canvas.translate(dx, dy);
        canvas.drawBitmap(bitmap.extractAlpha(), null, target, shadowPaint);
        canvas.restore();

        canvas.drawBitmap(bitmap, null, target, null);
        return shadowed;
    }

    /**
     * The view lets go of its bitmap before the bitmap is recycled, so a view that is still
     * attached never draws a recycled bitmap, and a second call finds nothing left to free.
     */
    public static void Destroy(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        }
    }
}
