/*
 * Bitmap helpers for loading and showing images. decodeSampledBitmap reads a content URI twice,
 * first for its bounds and then for pixels with a power-of-two sample size chosen from a target
 * size or the screen size, and rotates the result using readExifRotation. drawableToBitmap turns a
 * Drawable into a bitmap, and getImageDisplayRect computes where an ImageView draws its image.
 */
package com.lordavia.watermark.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类.
 */
public class ImageUtils {
    /**
     * 读取图片的旋转的角度
     *
     * @param path 图片绝对路径
     * @return 图片的旋转角度
     */
    public static int readExifRotation(String path) {
        // If the file cannot be opened, the exception is printed and orientation 0 leads to angle
        // 0.
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int angle = 0;
        int orientation = exifInterface != null
                ? exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                : 0;

        // Only the three plain rotations give a nonzero angle; mirrored or transposed orientations
        // are not listed, so they return 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
                angle = 0;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                angle = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
        }

        return angle;
    }

    public static Bitmap decodeSampledBitmap(Context context, String imageFile, final int expectedWidth,
                                             final int expectedHeight) {
        // Parsed as a URI for the ContentResolver; the same URI's path is later passed to
        // readExifRotation as a file path.
        final Uri imageUri = Uri.parse(imageFile);

        // On the first try, decode the smallest possible image we can in order to know its bounds
        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inJustDecodeBounds = true;
        InputStream imageStream = null;
        Bitmap imageBitmap = null;
        boolean needToDecode = true;

        try {
            imageStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.decodeStream(imageStream, null, decodingOptions);

            if (imageStream != null) {
                imageStream.close();
            }
        } catch (Exception e) {
            // Any failure while opening or reading the bounds returns null.
            return imageBitmap;
        }

        int bitmapWidth = decodingOptions.outWidth;
        int bitmapHeight = decodingOptions.outHeight;

        // Bounds of 0 or less mean the stream held no decodable image, and the method returns
        // null.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            float targetWidth = expectedWidth;
            float targetHeight = expectedHeight;

            // 是否需要解码图片的标志
            if (expectedWidth <= 0 || expectedHeight <= 0) {
                // 获得设备屏幕大小以保持合理的分辨率
                // The limit is the screen's size in pixels.
                float screenWidth = AppInitializer.getScreenWidth();
                float screenHeight = AppInitializer.getScreenHeight();

                // An image smaller than the screen in both dimensions is decoded at full size with
                // no sample size; otherwise the screen size becomes the target.
                if (bitmapWidth >= screenWidth || bitmapHeight >= screenHeight) {
                    targetWidth = screenWidth;
                    targetHeight = screenHeight;
                } else {
                    decodingOptions.inJustDecodeBounds = false;

                    needToDecode = false;
                }
            }

            if (needToDecode) {
                // expectedBounds is the larger target dimension, each capped at the image's own
                // size. Example: a 4000x3000 image with a 1080x1920 target gives max(1920, 1080) =
                // 1920; halving goes 4000, 2000, 1000, so samplesCount is 4 and the decode is
                // about 1000x750.
                float expectedBounds = Math.max(targetHeight > bitmapHeight ? bitmapHeight : targetHeight,
                        targetWidth > bitmapWidth ? bitmapWidth : targetWidth);
                int bitmapBounds = Math.max(bitmapWidth, bitmapHeight);
                int samplesCount = 1;
                while (bitmapBounds > expectedBounds) {
                    bitmapWidth /= 2;
                    bitmapHeight /= 2;
                    samplesCount *= 2;
                    bitmapBounds = Math.max(bitmapWidth, bitmapHeight);
                }

                // 我们只需要第二个解码不重新缩放
                decodingOptions.inJustDecodeBounds = false;
                decodingOptions.inSampleSize = samplesCount;
                // inScaled false keeps density scaling from resizing the sampled bitmap again.
                decodingOptions.inScaled = false;
                decodingOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            }

            // 用新的参数再次解码
            try {
                imageStream = context.getContentResolver().openInputStream(imageUri);
                imageBitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
                // A nonzero EXIF angle replaces the decoded bitmap with a rotated, filtered copy,
                // so width and height swap for 90 and 270.
                int angle = readExifRotation(imageUri.getPath());
                if (angle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);
                    imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix,
                            true);
                }

                if (imageStream != null) {
                    imageStream.close();
                }
            } catch (Exception e) {
                // Any failure in the second pass returns null after closing the stream.
                imageBitmap = null;
                try {
                    if (imageStream != null) {
                        imageStream.close();
                    }
                } catch (IOException ignore) {
                }
            }
        }

        return imageBitmap;
    }


    /**
     * 增强的Drawable到位图转换.
     *
     * @param drawable Drawable
     * @return 位图
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 检查是否是一个真实的bitmap
        if ((drawable instanceof BitmapDrawable) && (((BitmapDrawable) drawable).getBitmap() != null)) {
            // Returned directly, without copying, so the caller shares it with the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // 尝试创建一个新的bitmap
        Bitmap bmp;
        if ((drawable.getIntrinsicWidth() > 0) && (drawable.getIntrinsicHeight() > 0)) {
            bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            // Drawables with no intrinsic size, which report -1, get a 1x1 bitmap.
            bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        // 将drawable的内容放到bitmap中
        Canvas canvas = new Canvas(bmp);
        // Drawing to fill the bitmap changes the drawable's own bounds as a side effect.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bmp;
    }


    /**
     * Returns {left, top, width, height} of the drawn image inside the view, assuming it is
     * centered and using only the matrix scale; all zeros when the view or drawable is null.
     * Example: a 500x400 drawable at scale 2.16 in a 1080x1920 view gives width 1080, height 864,
     * left 0, top (1920 - 864) / 2 = 528.
     */
    public static final int[] getImageDisplayRect(ImageView imageView) {
        int[] result = new int[4];
        if (imageView != null && imageView.getDrawable() != null) {
            float[] values = new float[9];
            imageView.getImageMatrix().getValues(values);

            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];

            Drawable drawable = imageView.getDrawable();
            int drawableW = drawable.getIntrinsicWidth();
            int drawableH = drawable.getIntrinsicHeight();

            // Rounded to the nearest pixel. For example, 100.2 gives 100.
            int actualW = Math.round(drawableW * scaleX);
            int actualH = Math.round(drawableH * scaleY);
            int imageW = imageView.getWidth();
            int imageH = imageView.getHeight();
            int totalW = imageW - actualW;
            int totalH = imageH - actualH;
            int sx = totalW / 2;
            int sy = totalH / 2;
            result[0] = sx;
            result[1] = sy;
            result[2] = actualW;
            result[3] = actualH;
        }
        return result;
    }

}
