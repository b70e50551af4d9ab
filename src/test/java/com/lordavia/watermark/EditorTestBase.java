/*
 * Base for Robolectric tests of the photo editor. Before each test it mounts storage and registers
 * a test media provider. A test then writes images with photo(), opens EditActivity on one with
 * open(), and drives the screen through helpers that click, touch, slide, stroke, pick menu
 * entries and answer the colour picker. open() sets the activity and editor fields that every
 * later helper reads, so it has to run first. Waiting goes through the inherited waitFor, and
 * draw() runs pending main-looper work before rendering the work area.
 */
package com.lordavia.watermark;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.flask.colorpicker.slider.AlphaSlider;
import com.lordavia.watermark.component.ColorPickerActivity;

import com.lordavia.watermark.component.EditActivity;
import com.lordavia.watermark.component.editor.EditFragment;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.StickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens EditActivity on a photo made in the test, and works its screens as a user does.
 */
public abstract class EditorTestBase extends AppTestBase {
    /**
     * JUnit creates this folder before each test and deletes it afterwards; photo() and
     * imageMark() write their images into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected EditActivity activity;
    protected EditFragment editor;
    /**
     * Handle to the provider registered in mount(), kept for subclasses that add or count media
     * rows.
     */
    protected TestMediaProvider media;

    @Before
    public void mount() throws Exception {
        mountStorage();
        media = TestMediaProvider.register();
    }

    /**
     * Writes an image of one colour and the given size into the temporary folder.
     * TemporaryFolder.newFile throws if the name already exists, so names must differ within a
     * test.
     */
    protected File photo(String name, int width, int height, int color) throws Exception {
        return TestImages.write(folder.newFile(name), width, height, color);
    }

    /**
     * Opens the editor on the file and waits until the photo is shown and the marks' layer laid
     * out over it.
     */
    protected EditActivity open(File file) throws Exception {
        // The editor takes the photo as a file URI string in the "data" extra.
        Intent intent = new Intent().putExtra("data", "file://" + file.getPath());
        // as on a device, the screen is laid out before the photo is decoded
        List<Runnable> decoding = new ArrayList<>();
        // Async tasks started during setup are queued here instead of run, so the screen is laid
        // out before any decoding happens.
        ShadowPausedAsyncTask.overrideExecutor(decoding::add);
        activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The normal executor is restored before the queued tasks are released, so tasks started
        // later run as usual.
        ShadowPausedAsyncTask.reset();
        for (Runnable task : decoding) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }
        editor = (EditFragment) activity.getSupportFragmentManager().findFragmentByTag("EditFragment");
        // The wait ends once the sticker layer has a width, or once the activity is finishing, so
        // a photo the editor rejects also ends it.
        waitFor(() -> activity.isFinishing() || view(R.id.sticker_layer).getLayoutParams().width > 0);
        return activity;
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected View panel(String tag) throws Exception {
        // Fragment transactions are posted, so both the fragment and its view may not exist yet.
        waitFor(() -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag).getView();
    }

    protected Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Adds a mark as the panels hand it to the activity, and waits until it is on the photo.
     */
    protected StickerView add(Watermark mark) throws Exception {
        // Counting first lets the wait detect exactly one more mark.
        int count = editor.getMarks().size();
        activity.onMarkAdded(mark);
        waitFor(() -> editor.getMarks().size() == count + 1);
        // Stickers carry their mark's uuid as tag; this returns the sticker of the list's first
        // mark.
        return sticker(editor.getMarks().get(0).getUuid());
    }

    protected UriMark imageMark(int width, int height, int color) throws Exception {
        UriMark mark = new UriMark();
        // Uptime plus a random number keeps the file name distinct, so newFile does not fail when
        // a test makes several marks.
        mark.setUri("file://" + photo("mark" + SystemClock.uptimeMillis() + Math.random() + ".png", width, height, color).getPath());
        return mark;
    }

    protected StickerView sticker(String uuid) {
        // findViewWithTag searches the layer and its children and gives null when no sticker has
        // that uuid.
        return (StickerView) view(R.id.sticker_layer).findViewWithTag(uuid);
    }

    /**
     * Draws the work area, as the device does after each change; marks know their place from the
     * last drawing.
     */
    protected Bitmap draw() {
        // Half a second of main-looper time lets posted layout work run before the drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = view(R.id.workplace);
        // The bitmap matches the work area's size and is erased to black, so anything left undrawn
        // reads as black rather than transparent.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Drags a CombineSeekBar's bar to the step and lets go.
     */
    protected static void slide(View combineSeekBar, int progress) {
        // A CombineSeekBar holds its SeekBar under the id seek1.
        SeekBar bar = (SeekBar) combineSeekBar.findViewById(R.id.seek1);
        bar.setProgress(progress);
        // setProgress reports the change as not coming from the user, so onStopTrackingTouch is
        // called as a release would call it, for listeners that act on release.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * A finger's stroke from one point to another.
     */
    protected static void stroke(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // Ten equal moves, e.g. from (0,0) to (100,50) the third lands at (30,15) and the tenth
        // exactly on the end point.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /**
     * Answers the colour picker that a panel started: chooses a swatch, at half transparency
     * where the picker offers it, and hands the result back to the editor.
     */
    protected void pickColor(int requestCode, int swatch, boolean halfAlpha) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The panel must have started the picker for a result with this request code.
        assertEquals(requestCode, request.requestCode);
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, request.intent).setup().get();
        AlphaSlider slider = (AlphaSlider) picker.findViewById(R.id.v_alpha_slider);
        // The alpha slider shows only when the picker offers transparency, so this checks the
        // caller's expectation.
        assertEquals(halfAlpha ? View.VISIBLE : View.GONE, slider.getVisibility());
        ((GridView) picker.findViewById(R.id.grid_view)).performItemClick(null, swatch, swatch);
        if (halfAlpha) {
            // A press and release at the slider's horizontal middle sets the alpha to about half.
            touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 5);
            touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 5);
        }
        picker.findViewById(R.id.action_save).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the editor as the answer to the original
        // request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // An always-true condition is used only to let pending work run.
        waitFor(() -> true);
    }

    /**
     * Picks an entry of the popup menu on screen.
     */
    protected static void chooseMenuItem(int position) throws Exception {
        PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = findList(popup.getContentView());
        // The row view is built from the adapter and passed with its position and id, as a tap on
        // it would be.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        waitFor(() -> true);
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
