package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.os.AsyncTask;

import com.lordavia.watermark.provider.Watermark;

/**
 * 在后台准备水印，完成后在主线程交给 applyLayer。
 */

public abstract class LayerTask extends AsyncTask<Object, Void, Boolean> {
    private Watermark mark;
    private Settings settings = null;
    private Context context;

    public abstract void applyLayer(Watermark layer);

    public LayerTask(Context context, Watermark mark) {
        this.mark = mark;
        this.context = context;
    }

    public LayerTask(Context context, Watermark mark, Settings settings) {
        this(context, mark);
        this.settings = settings;
    }

    /**
     * Runs off the main thread. recycle comes before draw so the watermark is redrawn from a
     * cleared state. Always returns true.
     */
    @Override
    protected Boolean doInBackground(Object... params) {
        mark.recycle();
        mark.draw(context);
        return true;
    }

    /**
     * Runs on the main thread once the background work ends, and hands the same mark instance
     * to applyLayer.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        applyLayer(mark);
    }

    /**
     * Throws NullPointerException when the two-argument constructor was used, since settings then
     * stays null.
     */
    public boolean isCancelable() {
        return settings.cancelable;
    }

    public Settings getSettings() {
        return settings;
    }


    /**
     * x and y, where a copy's centre goes, default to -1 until set, and enabled defaults to true.
     */
    public static final class Settings {
        boolean cancelable = false;
        float x = -1;
        float y = -1;
        boolean enabled = true;
        String sourceUuid;

        public Settings(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setSourceUuid(String sourceUuid) {
            this.sourceUuid = sourceUuid;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getSourceUuid() {
            return sourceUuid;
        }
    }
}
