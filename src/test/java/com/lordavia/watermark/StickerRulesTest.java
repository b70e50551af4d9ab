/*
 * Unit checks for the sticker-side rules. They cover XML parsing of sticker folders, the cell size
 * of sticker thumbnails, the recent-sticker list kept to the newest thirty, the color cells'
 * stroke widths and selection notices, and how GestureDrawingView tracks strokes, undo, redo, its
 * drawn box and the bitmap cut from it. Each test builds its object directly on the application
 * context, with no activity.
 */
package com.lordavia.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.watermark.adapter.ColorAdapter;
import com.lordavia.watermark.adapter.ItemHolder;
import com.lordavia.watermark.adapter.StickerAdapter;
import com.lordavia.watermark.db.WatermarkDao;
import com.lordavia.watermark.db.WatermarkDatabaseHelper;
import com.lordavia.watermark.provider.StickerGroup;
import com.lordavia.watermark.provider.StickerResource;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.support.StickerParser;
import com.lordavia.watermark.widget.GestureDrawingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class StickerRulesTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Feeds the string to the parser as UTF-8 bytes.
     */
    private static List<StickerGroup> parse(String xml) throws Exception {
        return new StickerParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void stickerFoldersAreReadWithTheirSettings() throws Exception {
        // Only sticker elements become folders, so "other" is dropped. Inside a folder, only item
        // children become entries, so "skip" is dropped. Paths are built as asset URIs under the
        // folder's name. The version attribute comes back from getRowCount and padding from
        // getPosition.
        List<StickerGroup> groups = parse("<list><other><sticker/></other>"
                + "<sticker name=\"a\" thumbnail=\"t.png\" version=\"2\" locked=\"true\" padding=\"6\"><item>x.png</item><skip/><item>y.png</item></sticker>"
                + "<sticker name=\"b\" thumbnail=\"u.png\" version=\"1\"><item/></sticker></list>");
        assertEquals(2, groups.size());
        StickerGroup a = groups.get(0);
        assertEquals("a", a.getDescription());
        assertEquals("file:///android_asset/a/t.png", a.getName());
        assertEquals(2, a.getRowCount());
        assertEquals(2, a.getStickers().size());
        StickerResource y = a.getStickers().get(1);
        assertEquals("file:///android_asset/a/y.png", y.getPath());
        assertTrue(y.isVisible());
        assertEquals(6, y.getPosition());
        // An empty item still yields an entry, with the bare folder path and isVisible false.
        StickerResource empty = groups.get(1).getStickers().get(0);
        assertEquals("file:///android_asset/b/", empty.getPath());
        assertFalse(empty.isVisible());
        assertEquals(0, parse("<nothing/>").size());
        try {
            // Without a version attribute, parsing fails with NumberFormatException, as
            // Integer.parseInt does on null.
            parse("<list><sticker name=\"c\" thumbnail=\"t.png\"></sticker></list>");
            fail("a folder needs its version");
        } catch (NumberFormatException expected) {
        }
        // The bundled assets hold two folders, matching the two tabs the sticker panel first
        // shows.
        assertEquals(2, StickerGroup.loadGroups(context).size());
    }

    @Test
    public void stickerCellsLoadAtTheirSize() {
        StickerAdapter adapter = new StickerAdapter(context, 90);
        adapter.setItems(Arrays.asList(new StickerResource("file:///android_asset/s/0.png")));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new android.support.v7.widget.GridLayoutManager(context, 4));
        ItemHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // The 90 passed to the constructor comes back as the thumbnail width.
        assertEquals(90, holder.itemView.findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    public void recentStickersAreTheNewestThirty() throws Exception {
        WatermarkDao dao = new WatermarkDao(WatermarkDatabaseHelper.getInstance(context));
        for (int i = 0; i < 32; i++) {
            UriMark mark = new UriMark();
            mark.setUri("file:///android_asset/s/" + i + ".png");
            // Each new URI returns false. The 2 ms pause gives every save a distinct time, so the
            // order is fixed.
            assertFalse(dao.saveRecentMark(mark));
            Thread.sleep(2);
        }
        UriMark again = new UriMark();
        again.setUri("file:///android_asset/s/0.png");
        // Saving a URI already stored returns true and moves it to the front.
        assertTrue(dao.saveRecentMark(again));
        List<StickerResource> recent = dao.getRecentStickers();
        // The times run 0 (re-saved), 31, 30, … 1. Keeping the newest thirty gives 0 then 31 down
        // to 3, so index 29 is 3.
        assertEquals(30, recent.size());
        assertEquals("file:///android_asset/s/0.png", recent.get(0).getPath());
        assertEquals("file:///android_asset/s/31.png", recent.get(1).getPath());
        assertEquals("file:///android_asset/s/3.png", recent.get(29).getPath());
        assertFalse(recent.get(0).isVisible());
    }

    @Test
    public void colorCellsGrowTheirStrokeAndTrackTheSelection() {
        ColorAdapter adapter = new ColorAdapter();
        // Eight cells: cell 0 has view type 0 and the rest have type 1. Stroke widths grow with
        // the index: 1 gives 2, 2 gives 7 and 7 gives 32.
        assertEquals(8, adapter.getItemCount());
        assertEquals(0, adapter.getViewType(0));
        assertEquals(1, adapter.getViewType(5));
        assertEquals(Arrays.asList(2, 7, 32), Arrays.asList(adapter.getStrokeWidth(1), adapter.getStrokeWidth(2), adapter.getStrokeWidth(7)));
        assertEquals(0, adapter.getSelectedIndex());
        final List<Integer> changed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });
        adapter.setSelectedIndex(3);
        // Selecting the same index again sends no further change notices.
        adapter.setSelectedIndex(3);
        assertEquals(3, adapter.getSelectedIndex());
        // cell 0, shown as selected before, is redrawn as no longer selected
        assertEquals(Arrays.asList(0, 3), changed);
    }

    private static void stroke(View view, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        // Down at the start, a move to the midpoint, a move to the end, then up at the end, all
        // stamped with the same time.
        float[][] points = {{x1, y1}, {(x1 + x2) / 2, (y1 + y2) / 2}, {x2, y2}, {x2, y2}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            // Returns the event to the framework pool once it has been dispatched.
            event.recycle();
        }
    }

    @Test
    public void drawingUndoesAndRedoesStrokes() {
        GestureDrawingView view = new GestureDrawingView(context, null);
        final List<String> changes = new ArrayList<>();
        view.setDrawingListener((strokes, redo) -> changes.add(strokes + "/" + redo));
        // The view needs a size before strokes and boxes make sense.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        view.setStrokeWidth(10);
        stroke(view, 20, 30, 120, 80);
        stroke(view, 200, 100, 300, 250);
        assertTrue(view.hasContent());
        view.undo();
        view.undo();
        view.undo();
        assertFalse(view.hasContent());
        view.redo();
        // a tap without movement is no stroke, and ends what could be redone
        stroke(view, 50, 50, 50, 50);
        view.redo();
        // Trace: two strokes give 1/0 and 2/0, and two undos give 1/1 and 0/2. The third undo has
        // nothing left and reports nothing. Redo gives 1/1, and the tap leaves one stroke but
        // clears redo, giving 1/0. The last redo then has nothing to replay and reports nothing.
        assertEquals(Arrays.asList("1/0", "2/0", "1/1", "0/2", "1/1", "1/0"), changes);
        // the box of what is drawn, widened by half the pen
        assertEquals(new RectF(15, 25, 125, 85), view.getGestureRect());
        Bitmap bitmap = view.getBitmap();
        // The bitmap is 120 by 70, which is 10 px larger each way than that 110 by 60 box.
        assertEquals(120, bitmap.getWidth());
        assertEquals(70, bitmap.getHeight());

        GestureDrawingView loaded = new GestureDrawingView(context, null);
        loaded.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // A bitmap set before the view has a size is not loaded.
        assertNull(loaded.getBitmap());
        loaded.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        loaded.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // A loaded bitmap does not count as drawn content. Its box is 12 px wide and centred at
        // (50,50), one pixel wider on each side than the 10 px bitmap placed at 45..55.
        assertFalse(loaded.hasContent());
        assertEquals(new RectF(44, 44, 56, 56), loaded.getGestureRect());
    }
}
