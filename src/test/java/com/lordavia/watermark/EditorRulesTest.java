/*
 * Robolectric tests of the editor's building blocks outside the activity. They cover the widget
 * manager's stacking order and size reports, sampled and EXIF-turned decoding, and the shown image
 * rectangle. They also cover grid spacing offsets, tile drawing, and sticker alignment and
 * rotation. Each works on small generated bitmaps and on views measured to fixed sizes, so the
 * expected numbers can be traced by hand.
 */
package com.lordavia.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.watermark.adapter.TextAdapter;
import com.lordavia.watermark.provider.BitmapMark;
import com.lordavia.watermark.provider.TileMark;
import com.lordavia.watermark.support.WidgetManager;
import com.lordavia.watermark.utils.ImageUtils;
import com.lordavia.watermark.widget.GridSpacingDecoration;
import com.lordavia.watermark.widget.StickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest extends AppTestBase {
    /**
     * A fresh folder for each test holds the generated image files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A 4 x 4 bitmap mark with a chosen uuid; the manager is reached by uuid, so the ids here
     * match the view tags.
     */
    private BitmapMark mark(String uuid) {
        BitmapMark mark = new BitmapMark(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        mark.setUuid(uuid);
        return mark;
    }

    private static List<Object> tags(List<StickerView> views) {
        List<Object> tags = new ArrayList<>();
        for (StickerView view : views) tags.add(view.getTag());
        return tags;
    }

    @Test
    public void widgetsStackInTheOrderTheyCameToTheFront() {
        WidgetManager manager = new WidgetManager();
        final List<Integer> sizes = new ArrayList<>();
        // Each size the manager reports is recorded, to check which calls report and with what
        // count.
        manager.setListener(sizes::add);
        for (String id : new String[]{"a", "b", "c"}) {
            StickerView view = new StickerView(context);
            view.setTag(id);
            manager.add(mark(id), view);
        }
        // The order is b, c, a after the bring to front, then c, a after removing b, then c, a, d
        // after adding d. Widgets run bottom to top while items start from the top, so the first
        // item is d.
        manager.bringToFront("a");
        manager.remove("b");
        StickerView d = new StickerView(context);
        d.setTag("d");
        manager.add(mark("d"), d);
        // a new mark goes on top of one brought to the front
        assertEquals(Arrays.<Object>asList("c", "a", "d"), tags(manager.getWidgetsInOrder()));
        assertEquals("d", manager.getItemsInOrder().get(0).getUuid());
        // Three adds report 1, 2, 3, the removal reports 2 and the fourth add 3; bringing a mark
        // to the front reports nothing.
        assertEquals(Arrays.asList(1, 2, 3, 2, 3), sizes);

        BitmapMark other = mark("x");
        // An unknown uuid is neither updated nor found, and removing it does not throw; clear
        // empties the manager and reports 0.
        assertFalse(manager.updateItem(other));
        assertNull(manager.getItem("x"));
        manager.remove("x");
        manager.clear();
        assertEquals(0, manager.size());
        assertEquals(Integer.valueOf(0), sizes.get(sizes.size() - 1));
    }

    /**
     * A file URI string for a red PNG named by its size, the form decodeSampledBitmap takes.
     */
    private String png(int width, int height) throws Exception {
        return "file://" + TestImages.write(folder.newFile(width + "x" + height + ".png"), width, height, Color.RED).getPath();
    }

    @Test
    public void decodingSamplesLargePhotosDownByHalves() throws Exception {
        // 2000 x 1000 halved twice gives 500 x 250, the first size within 500 x 500.
        Bitmap sampled = ImageUtils.decodeSampledBitmap(context, png(2000, 1000), 500, 500);
        assertEquals(500, sampled.getWidth());
        assertEquals(250, sampled.getHeight());
        // without a size the screen's size in pixels is the limit: 720 x 1280 here
        assertEquals(1000, ImageUtils.decodeSampledBitmap(context, png(2000, 1001), 0, 0).getWidth());
        assertEquals(300, ImageUtils.decodeSampledBitmap(context, png(300, 200), 0, 0).getWidth());
        // A missing file gives null rather than an exception.
        assertNull(ImageUtils.decodeSampledBitmap(context, "file:///no/such.png", 100, 100));
    }

    @Test
    public void decodingTurnsPhotosByTheirExifOrientation() throws Exception {
        File jpeg = TestImages.write(folder.newFile("turned.jpg"), 40, 20, Color.RED);
        // A freshly written JPEG has no orientation tag and reads as 0 degrees.
        assertEquals(0, ImageUtils.readExifRotation(jpeg.getPath()));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ImageUtils.readExifRotation(jpeg.getPath()));
        Bitmap turned = ImageUtils.decodeSampledBitmap(context, "file://" + jpeg.getPath(), 100, 100);
        // The 90 degree tag turns the 40 x 20 image while decoding, so it comes back 20 x 40.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    @Test
    public void displayRectIsTheCentredScaledImage() {
        ImageView view = new ImageView(context);
        // Without a drawable the rectangle is all zeros.
        assertArrayEquals(new int[4], ImageUtils.getImageDisplayRect(view));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // The array is left, top, width, height. 100 x 50 fit into 200 x 200 scales by 2 to 200 x
        // 100, centred with 50 above and 50 below.
        assertArrayEquals(new int[]{0, 50, 200, 100}, ImageUtils.getImageDisplayRect(view));
    }

    @Test
    public void gridSpacingSharesTheGapsBetweenColumns() {
        RecyclerView list = new RecyclerView(new android.view.ContextThemeWrapper(context, R.style.AppTheme));
        list.setLayoutManager(new GridLayoutManager(context, 3));
        TextAdapter adapter = new TextAdapter();
        adapter.setItems(Arrays.asList("a", "b", "c", "d", "e"));
        list.setAdapter(adapter);
        list.addItemDecoration(GridSpacingDecoration.builder().setHorizontalSpacing(12).setVerticalSpacing(6).build());
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        // With 3 columns and a spacing of 12, each item gets 12 * 2 / 3 = 8 of horizontal offset.
        // Left is column * 4, giving 0, 4, 8, and right is 8 minus that. The first row has no top
        // offset and the second row gets 6.
        int[][] expected = {{0, 8, 0}, {4, 4, 0}, {8, 0, 0}, {0, 8, 6}, {4, 4, 6}};
        for (int i = 0; i < 5; i++) {
            Rect offsets = new Rect();
            // Offsets are read from the layout manager after layout, one child per item.
            list.getLayoutManager().calculateItemDecorationsForChild(list.getChildAt(i), offsets);
            assertArrayEquals("item " + i, expected[i], new int[]{offsets.left, offsets.right, offsets.top});
        }
    }

    @Test
    public void tilesRepeatThePaddedScaledSource() {
        Bitmap source = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.GREEN);
        TileMark tile = new TileMark();
        tile.setSource(new BitmapMark(source));
        // The rotation is set to 0 so the first checks see an upright grid.
        tile.setTileRotation(0);
        tile.setWidth(300);
        tile.setHeight(200);
        tile.draw(context);
        Bitmap tiled = tile.getBitmap();
        assertEquals(300, tiled.getWidth());
        assertEquals(200, tiled.getHeight());
        // each cell is (100 + 2 * 16) x (40 + 2 * 16) at half size: 66 x 36, the source at 8..58 x 8..28
        assertEquals(Color.GREEN, tiled.getPixel(30, 18));
        assertEquals(Color.GREEN, tiled.getPixel(66 + 30, 36 + 18));
        // (2, 2) lies in the padding and (30, 33) below the source inside the cell, so both are
        // transparent.
        assertEquals(0, Color.alpha(tiled.getPixel(2, 2)));
        assertEquals(0, Color.alpha(tiled.getPixel(30, 33)));

        // a quarter turn turns the pattern: cell point (30, 18 - 36) lands on (18, 30)
        tile.setTileRotation(90);
        tile.draw(context);
        assertEquals(Color.GREEN, tile.getBitmap().getPixel(18, 30));
        // (3, 30) comes from cell point (30, 33), the padding below the source, so it stays
        // transparent.
        assertEquals(0, Color.alpha(tile.getBitmap().getPixel(3, 30)));
    }

    /**
     * A sticker of the size placed at the translation and scale, laid out in a 400 x 300 view and
     * drawn.
     */
    private StickerView placedSticker(int width, int height, float x, float y, float scale) {
        StickerView sticker = new StickerView(context);
        StickerView.StickerOptions options = new StickerView.StickerOptions();
        options.setScale(scale);
        options.setTranslateX(x);
        options.setTranslateY(y);
        sticker.setSticker(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), options);
        sticker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        sticker.layout(0, 0, 400, 300);
        draw(sticker);
        return sticker;
    }

    /**
     * Draws into a throwaway 400 x 300 canvas; the tests draw after each change before reading the
     * sticker's rect.
     */
    private static void draw(StickerView sticker) {
        sticker.draw(new android.graphics.Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void stickersAlignToTheEdgesAndCentre() {
        StickerView sticker = placedSticker(50, 20, 30, 40, 2);
        // placed at its translation, at twice its size
        assertEquals(new RectF(30, 40, 130, 80), sticker.getMatrixRect());
        // alignTo takes a horizontal then a vertical choice: 3 and 6 put the 100 x 40 rect against
        // the right and bottom edges of 400 x 300, at (300, 260).
        sticker.alignTo(3, 6);
        draw(sticker);
        assertEquals(new RectF(300, 260, 400, 300), sticker.getMatrixRect());
        // Horizontal 2 centres the rect, (400 - 100) / 2 = 150, and -1 leaves the vertical
        // position as it was.
        sticker.alignTo(2, -1);
        draw(sticker);
        assertEquals(new RectF(150, 260, 250, 300), sticker.getMatrixRect());
        // Horizontal 1 puts the rect at the left edge and vertical 2 centres it, (300 - 40) / 2 =
        // 130.
        sticker.alignTo(1, 2);
        draw(sticker);
        assertEquals(new RectF(0, 130, 100, 170), sticker.getMatrixRect());
    }

    @Test
    public void stickersTurnSlowlyAwayFromASnappedAngle() {
        // 100 x 20 at (150, 140) with scale 1 spans 150..250 by 140..160, centred on (200, 150),
        // so its bottom right corner lies at (+50, +10) from the centre.
        StickerView sticker = placedSticker(100, 20, 150, 140, 1);
        // the resize handle on the bottom right corner, turned round the centre half a degree a
        // step
        double radius = Math.hypot(50, 10);
        double start = Math.atan2(10, 50);
        for (int step = 0; step <= 20; step++) {
            double angle = start + Math.toRadians(step * 0.5);
            float x = (float) (200 + radius * Math.cos(angle));
            float y = (float) (150 + radius * Math.sin(angle));
            // Step 0 presses the handle and the next 20 steps move it, 10 degrees in all.
            MotionEvent event = MotionEvent.obtain(0, 0, step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0);
            sticker.dispatchTouchEvent(event);
            event.recycle();
        }
        float[] values = new float[9];
        sticker.getOptions().getMatrix().getValues(values);
        // For a rotate-and-scale matrix, atan2 of the y skew over the x scale is the rotation
        // angle; the sticker ends at the finger's 10 degrees within 0.1.
        assertEquals(10, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.1);
    }
}
