/*
 * Loads an image named by a uri string into a watermark bitmap (type 1) sized to its width and
 * height. draw either has Picasso fetch and scale the image down, or uses
 * ImageUtils.decodeSampledBitmap for local files that are large or cannot be opened. Only uuid,
 * position, size and uri are parcelled, so the bitmap must be drawn again after unparcelling.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.ImageUtils;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;

/**
 * description: URL水印
 */
public class UriMark extends Watermark implements Parcelable {
    private String uri;

    public UriMark() {
        super();
        type = 1;
    }

    /**
     * The field order must match writeToParcel: uuid, x, y, width, height, uri.
     */
    protected UriMark(Parcel in) {
        this();
        uuid = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        width = in.readInt();
        height = in.readInt();
        uri = in.readString();
    }

    public UriMark(UriMark source) {
        super(source);
        type = 1;
        setUri(source.getUri());
    }

    public static final Creator<UriMark> CREATOR = new Creator<UriMark>() {
        @Override
        public UriMark createFromParcel(Parcel in) {
            return new UriMark(in);
        }

        @Override
        public UriMark[] newArray(int size) {
            return new UriMark[size];
        }
    };

    @Override
    public String getCacheKey() {
        // Depends only on the uri, so marks loading the same uri at different sizes share a key.
        return "bitmap#" + uri.hashCode();
    }

    @Override
    public void draw(Context context) {
        Bitmap resultBitmap = null;
        // Starts true; only the file branch below can switch to sampled decoding.
        boolean usedPicasso = true;
        int screenWidth = AppInitializer.getScreenWidth();
        int screenHeight = AppInitializer.getScreenHeight();
        try {
            Uri parsedUri = Uri.parse(uri);
            // Only file uris outside android_asset are probed; all other uris, including asset
            // files, go straight to Picasso.
            if (parsedUri.getScheme().equals("file") && !uri.contains("android_asset")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the image size into options, without allocating
                // pixels.
                options.inJustDecodeBounds = true;
                try {
                    InputStream in = context.getContentResolver().openInputStream(parsedUri);
                    BitmapFactory.decodeStream(in, null, options);
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    // An unreadable file switches to sampled decoding.
                    usedPicasso = false;
                }
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                // 大于屏幕尺寸的图片改用采样解码
                if (imageWidth >= screenWidth || imageHeight >= screenHeight) {
                    // Reaching the screen size in either dimension is enough: a 1080 by 600 image
                    // on a 1080-pixel-wide screen is decoded by sampling.
                    usedPicasso = false;
                }
            }
            if (usedPicasso) {
                // get() loads synchronously, so draw must run off the main thread; NO_CACHE skips
                // Picasso's memory cache, and centerInside with onlyScaleDown fits the image
                // within width by height without enlarging it.
                resultBitmap = Picasso.with(context).load(getUri()).memoryPolicy(MemoryPolicy.NO_CACHE)
                        .resize(getWidth(), getHeight()).centerInside().onlyScaleDown().get();
            } else {
                resultBitmap = ImageUtils.decodeSampledBitmap(context, getUri(), getWidth(), getHeight());
            }
        } catch (IOException e) {
            // A failed load leaves the bitmap null instead of throwing.
            e.printStackTrace();
        }
        this.bitmap = resultBitmap;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(uri);
    }

}
