package com.lordavia.watermark.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

public class ThumbnailRequestHandler extends RequestHandler {
    private Context context;

    public ThumbnailRequestHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        return "thumb".equals(data.uri.getScheme());
    }

    @Override
    public RequestHandler.Result load(Request data, int networkPolicy) {
        String id = data.uri.getHost();

        String rotate_params = data.uri.getPathSegments().get(0);
        // A missing first path segment or non-numeric text makes this throw; the host must
        // likewise parse as a long.
        int rotate = Integer.parseInt(rotate_params);

        Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
                Long.parseLong(id), MediaStore.Images.Thumbnails.MINI_KIND, null);
        if (thumbnail == null) {
            // When MediaStore has no thumbnail for the id, null is returned instead of a Result.
            return null;
        }
        if (rotate != 0) {
            Matrix rotate_matrix = new Matrix();
            rotate_matrix.postRotate(rotate);
            // Rotation makes a new, filtered bitmap; a rotation of 0 skips this copy.
            thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                    thumbnail.getHeight(), rotate_matrix, true);
        }
        return new Result(thumbnail, Picasso.LoadedFrom.DISK);
    }

}
