package com.lordavia.watermark.component.editor;

import android.content.Context;
import android.os.AsyncTask;

import com.lordavia.watermark.provider.Watermark;

/**
 * 在后台准备水印，完成后在主线程交给 applyLayer。
 */

public abstract class LayerTask extends AsyncTask {
    private Watermark provider;
    private Settings settings = null;
    private Context context;

    public abstract void applyLayer(Watermark layer);

    public LayerTask(Context context, Watermark provider) {
        this.provider = provider;
        this.context = context;
    }

    public LayerTask(Context context, Watermark provider, Settings settings) {
        this(context, provider);
        this.settings = settings;
    }

    /**
     * Runs off the main thread. recycle comes before draw so the watermark is redrawn from a
     * cleared state. Always returns true.
     */
    protected Boolean runInBackground(Object... params) {
        provider.recycle();
        provider.draw(context);
        return true;
    }

    /**
     * Runs on the main thread once the background work ends, and hands the same provider instance
     * to applyLayer.
     */
    protected void onTaskFinished(Boolean result) {
        super.onPostExecute(result);
        applyLayer(provider);
    }

    /**
     * Throws NullPointerException when the two-argument constructor was used, since settings then
     * stays null.
     */
    public boolean isCancelable() {
        return settings.cancelable;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Object aBoolean) {
        onTaskFinished((Boolean) aBoolean);
    }

    public Settings getSettings() {
        return settings;
    }


    /**
     * stroke and scale default to -1 until set, and enabled defaults to true.
     */
    public static final class Settings {
        boolean cancelable = false;
        float stroke = -1;
        float scale = -1;
        boolean enabled = true;
        String title;

        public Settings(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public float getStroke() {
            return stroke;
        }

        public void setStroke(float stroke) {
            this.stroke = stroke;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public float getScale() {
            return scale;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public String getTitle() {
            return title;
        }
    }
}
