package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.lordavia.watermark.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the bitmap off the main thread; the result is the saved File, or null. Subclasses read it
 * in onPostExecute.
 */
abstract class BitmapSaveTask extends AsyncTask<Object, Void, File> {
    private Bitmap bitmap;
    private String folderName;
    private Context context;

    BitmapSaveTask(Context context, Bitmap bitmap, String folderName) {
        this.context = context;
        this.bitmap = bitmap;
        // A null or empty folder name falls back to "Signature", the folder the gesture history
        // reads from.
        this.folderName = TextUtils.isEmpty(folderName) ? "Signature" : folderName;
    }

    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Returns null when external storage is not mounted or the folder cannot be created. The file
     * lives under getFilesDir, but it is still skipped when external storage is unmounted.
     */
    @Override
    protected File doInBackground(Object... params) {
        File imageFile = null;
        if (isStorageMounted()) {
            File directory = new File(context.getFilesDir(), folderName);

            if (directory.exists() || directory.mkdirs()) {
                String name = StringUtils.buildFileName(false, ".png");
                imageFile = new File(directory, name);

                try (FileOutputStream out = new FileOutputStream(imageFile)) {
                    // PNG is lossless, so the quality value 90 has no effect. If the open fails,
                    // the File is still returned even though nothing was written.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageFile;
    }
}
