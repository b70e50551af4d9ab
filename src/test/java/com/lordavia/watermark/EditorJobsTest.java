/*
 * Robolectric tests that drive the photo editor end to end through its views. They cover opening
 * images of several formats; selecting, fading, aligning, dragging and deleting marks; copying,
 * stamping and tiling; the layers panel; saving to the public pictures folder; and the prompt on
 * back. Each test opens a generated photo, adds marks, then acts by clicks and synthetic touches.
 * Results that arrive later are awaited by running the main looper until a condition holds.
 */
package com.lordavia.watermark;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flask.colorpicker.slider.AlphaSlider;
import com.lordavia.watermark.component.editor.EditFragment;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.TileMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.widget.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest extends EditorTestBase {

    /**
     * The bitmap the photo view shows, read back so the tests check the decoded pixels rather than
     * the file.
     */
    private Bitmap shownPhoto() {
        return ((BitmapDrawable) ((ImageView) view(R.id.photo)).getDrawable()).getBitmap();
    }

    @Test
    public void opensJpegPngAndTheFirstFrameOfAGif() throws Exception {
        // A 320 x 240 photo is decoded at full size, so the shown bitmap keeps its 320 width while
        // the view scales it for display.
        open(photo("a.jpg", 320, 240, Color.RED));
        assertEquals(320, shownPhoto().getWidth());
        // over the checkerboard, with the marks' layer on the shown photo: 720 wide here
        assertTrue(view(R.id.workplace).getBackground() instanceof BitmapDrawable);
        // The delta of one pixel allows for rounding when the 320 wide photo is scaled up to the
        // 720 wide screen.
        assertEquals(720, view(R.id.sticker_layer).getLayoutParams().width, 1);
        open(photo("b.png", 200, 300, Color.GREEN));
        assertEquals(Color.GREEN, shownPhoto().getPixel(100, 150));
        // Only the first frame of the GIF is shown: its pixel at x = 5 is blue and at x = 35
        // white, so the frame's content is checked as well as its 40 width.
        open(TestImages.writeGif(folder.newFile("c.gif"), 40, 20, Color.BLUE, false));
        assertEquals(40, shownPhoto().getWidth());
        assertEquals(Color.BLUE, shownPhoto().getPixel(5, 10));
        assertEquals(Color.WHITE, shownPhoto().getPixel(35, 10));
    }

    @Test
    public void anUndecodableFileClosesTheEditor() throws Exception {
        File broken = folder.newFile("broken.jpg");
        // Plain text under a .jpg name does not decode, and the editor then finishes its activity.
        java.nio.file.Files.write(broken.toPath(), "not an image".getBytes());
        open(broken);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectsMovesAlignsFadesAndDeletesAMark() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        View layer = view(R.id.sticker_layer);
        // Two marks added in order, so the red one lies above the green one and takes a tap where
        // both overlap.
        StickerView first = add(imageMark(240, 120, Color.GREEN));
        StickerView second = add(imageMark(200, 160, Color.RED));
        // a new mark comes selected; a tap beside the marks deselects it
        assertTrue(second.isSelected());
        view(R.id.workplace).performClick();
        assertFalse(second.isSelected());
        // With nothing selected the opacity slider is hidden but keeps its space, being INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, view(R.id.v_alpha_slider).getVisibility());
        draw();

        // both lie centred; the top one takes the tap
        tap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        assertTrue(second.isSelected() && !first.isSelected());
        assertEquals(View.VISIBLE, view(R.id.v_alpha_slider).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.radio_align_h).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.layout_right_menu).getVisibility());

        AlphaSlider slider = (AlphaSlider) view(R.id.v_alpha_slider);
        // A touch at the slider's horizontal middle picks half opacity, and the percentage label
        // appears once the finger is down.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 10);
        assertEquals(View.VISIBLE, view(R.id.tv_alpha).getVisibility());
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 10);
        // Half of 255 is 127.5, stored as 128 and shown as 50%. Only the selected mark changes;
        // the other keeps full opacity, 255.
        assertEquals(128, second.getStickerAlpha());
        assertEquals(255, first.getStickerAlpha());
        assertEquals("50%", ((TextView) view(R.id.tv_alpha)).getText().toString());

        // Each alignment is followed by a draw before the mark's rect is read; left puts its left
        // edge at 0, bottom puts its bottom on the layer's height.
        view(R.id.radio_align_left).performClick();
        draw();
        assertEquals(0f, second.getMatrixRect().left, 0.5f);
        view(R.id.radio_align_bottom).performClick();
        draw();
        assertEquals(layer.getHeight(), second.getMatrixRect().bottom, 0.5f);

        // dragging moves it and clears the alignment
        RectF before = second.getMatrixRect();
        // A drag from the mark's centre by (+30, -20) moves its rect by exactly that much. It also
        // leaves no alignment radio checked, -1 being RadioGroup's no-selection id.
        touch(layer, MotionEvent.ACTION_DOWN, before.centerX(), before.centerY());
        touch(layer, MotionEvent.ACTION_MOVE, before.centerX() + 30, before.centerY() - 20);
        touch(layer, MotionEvent.ACTION_UP, before.centerX() + 30, before.centerY() - 20);
        draw();
        assertEquals(before.left + 30, second.getMatrixRect().left, 0.5f);
        assertEquals(before.top - 20, second.getMatrixRect().top, 0.5f);
        assertEquals(-1, ((android.widget.RadioGroup) view(R.id.radio_align_h)).getCheckedRadioButtonId());

        // the delete handle sits on the top left corner
        RectF rect = second.getMatrixRect();
        // Tapping the corner handle removes the mark; removal finishes later, so the test waits
        // until one mark is left and then finds one view in the layer.
        tap(layer, rect.left, rect.top);
        waitFor(() -> editor.getMarks().size() == 1);
        assertNull(sticker(second.getTag().toString()));
        assertEquals(1, ((android.view.ViewGroup) layer).getChildCount());
    }

    @Test
    public void copiesTilesAndStampsAMark() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        View layer = view(R.id.sticker_layer);
        TextMark text = new TextMark();
        text.setText("Mine");
        text.setTextSize(100);
        StickerView original = add(text);
        draw();
        tap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        assertTrue(original.isSelected());
        // The original is set to half opacity first, so the copies can be checked for inheriting
        // it.
        AlphaSlider slider = (AlphaSlider) view(R.id.v_alpha_slider);
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, 10);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, 10);

        // single copy: a second layer in the same place, as transparent
        view(R.id.action_copy).performClick();
        // Menu item 0 makes a single copy, which comes first in getMarks since that list starts
        // with the newest mark.
        chooseMenuItem(0);
        waitFor(() -> editor.getMarks().size() == 2);
        StickerView copy = sticker(editor.getMarks().get(0).getUuid());
        assertNotSame(original, copy);
        draw();
        // The copy keeps the original's exact rect and its 128 opacity.
        assertEquals(original.getMatrixRect(), copy.getMatrixRect());
        assertEquals(128, copy.getStickerAlpha());

        // stamp: each tap adds a copy there and counts; cancel takes them back
        tap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        view(R.id.action_copy).performClick();
        // Menu item 2 opens the stamp panel, whose mask is as wide as the marks' layer so tap
        // positions match layer positions.
        chooseMenuItem(2);
        View stamp = panel("StampFragment");
        View mask = stamp.findViewById(R.id.mirror_mask);
        assertEquals(layer.getWidth(), mask.getLayoutParams().width);
        // Each tap followed by a click on the mask adds one stamp, one more mark; after two the
        // counter reads 2.
        tap(mask, 50, 60);
        mask.performClick();
        waitFor(() -> editor.getMarks().size() == 3);
        tap(mask, 150, 100);
        mask.performClick();
        waitFor(() -> editor.getMarks().size() == 4);
        assertEquals("2", ((TextView) stamp.findViewById(R.id.tv_stamp_size)).getText().toString());
        draw();
        // The newest stamp is centred on the last tapped point, (150, 100), and keeps the source's
        // 128 opacity.
        RectF stamped = sticker(editor.getMarks().get(0).getUuid()).getMatrixRect();
        assertEquals(150, stamped.centerX(), 1);
        assertEquals(100, stamped.centerY(), 1);
        assertEquals(128, sticker(editor.getMarks().get(0).getUuid()).getStickerAlpha());
        // Saving the panel keeps both stamps, four marks in all.
        stamp.findViewById(R.id.action_save).performClick();
        waitFor(() -> fragment("StampFragment") == null);
        assertEquals(4, editor.getMarks().size());
        // a later session's cancel takes back only its own stamps
        tap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        view(R.id.action_copy).performClick();
        chooseMenuItem(2);
        View again = panel("StampFragment");
        tap(again.findViewById(R.id.mirror_mask), 80, 90);
        again.findViewById(R.id.mirror_mask).performClick();
        waitFor(() -> editor.getMarks().size() == 5);
        // Back in this second session removes only its one stamp, dropping five marks to four.
        again.findViewById(R.id.action_back).performClick();
        waitFor(() -> fragment("StampFragment") == null);
        assertEquals(4, editor.getMarks().size());


        // tile: the bars redraw the preview, save adds a tiled mark over the photo
        tap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        view(R.id.action_copy).performClick();
        // Menu item 1 opens the tile panel. Its preview is drawn later, so the test waits for it,
        // then for a new bitmap after the size bar moves.
        chooseMenuItem(1);
        View tile = panel("TileEditFragment");
        ImageView preview = (ImageView) tile.findViewById(R.id.image_preview);
        waitFor(() -> preview.getDrawable() != null);
        Bitmap first = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        slide(tile.findViewById(R.id.seek_tile_size), 100);
        waitFor(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap() != first);
        ((android.view.ViewGroup) tile.findViewById(R.id.action_container)).getChildAt(0).performClick();
        waitFor(() -> editor.getMarks().size() == 5);
        Watermark tiled = editor.getMarks().get(0);
        assertEquals(2, tiled.getType());
        assertEquals(1.5f, ((TileMark) tiled).getTileScale(), 0.01f);
        assertEquals(layer.getWidth(), tiled.getBitmap().getWidth());

        // editing the tiled mark again updates it
        draw();
        // A click on the workplace deselects first, so the tap at the centre then picks the tiled
        // mark, which now lies on top.
        view(R.id.workplace).performClick();
        tap(layer, layer.getWidth() / 2f, layer.getHeight() / 2f);
        assertTrue(sticker(tiled.getUuid()).isSelected());
        view(R.id.action_edit).performClick();
        tile = panel("TileEditFragment");
        // Setting the rotation to 0 and saving again changes the same mark in place: the count
        // stays 5 and the uuid is unchanged.
        slide(tile.findViewById(R.id.seek_tile_rotate), 0);
        ((android.view.ViewGroup) tile.findViewById(R.id.action_container)).getChildAt(0).performClick();
        waitFor(() -> ((TileMark) editor.getMarks().get(0)).getTileRotation() == 0f);
        assertEquals(5, editor.getMarks().size());
        assertEquals(tiled.getUuid(), editor.getMarks().get(0).getUuid());
    }

    @Test
    public void layersHideShowAndRemoveMarks() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        // The layers tool stays disabled until there is a mark to list.
        assertFalse(view(R.id.tool_layers).isEnabled());
        StickerView green = add(imageMark(80, 40, Color.GREEN));
        add(imageMark(60, 60, Color.RED));
        view(R.id.tool_layers).performClick();
        View page = panel("LayersFragment");
        RecyclerView list = (RecyclerView) page.findViewById(R.id.list1);
        // Rows exist only after layout, so the test waits for the second row; rows run newest
        // first, so row 1 is the green mark added first.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, list.getAdapter().getItemCount());

        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The eye toggles the sticker between GONE and VISIBLE.
        row.findViewById(R.id.img_eye).performClick();
        assertEquals(View.GONE, green.getVisibility());
        row.findViewById(R.id.img_eye).performClick();
        assertEquals(View.VISIBLE, green.getVisibility());

        // Removing a row drops the mark from the list, from the editor and from the layer.
        row.findViewById(R.id.btn_remove).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, editor.getMarks().size());
        assertNull(sticker(green.getTag().toString()));
    }

    @Test
    public void savesThePhotoWithItsMarks() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        add(imageMark(100, 100, Color.GREEN));
        // Broadcasts are counted beforehand so that one sent by this save can be told apart.
        List<Intent> before = shadowOf(activity.getApplication()).getBroadcastIntents();
        int sent = before.size();
        view(R.id.action_save).performClick();
        waitFor(() -> fragment("PreviewFragment") != null);

        // Saves go to a WaterMark folder under the public pictures directory; the file name
        // carries the date and time to the second.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WaterMark");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("WaterMark_\\d{4}-\\d{2}-\\d{2}-\\d{2}-\\d{2}-\\d{2}\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The file keeps the photo's full 400 x 300 size, not the on-screen size. The 100 x 100
        // mark sits at the centre, so (200, 150) is green and the corner (20, 20) still blue.
        assertEquals(400, saved.getWidth());
        assertEquals(300, saved.getHeight());
        assertEquals(Color.GREEN, saved.getPixel(200, 150));
        assertEquals(Color.BLUE, saved.getPixel(20, 20));

        // The saved file is entered once in the media store, a photomarked broadcast is sent, a
        // Saved toast shows, and the preview opens on the same path.
        assertEquals(1, media.count("_data=?", files[0].getPath()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals("com.lordavia.photo.watermark.action.photomarked", broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(broadcasts.size() > sent);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(files[0].getPath(), fragment("PreviewFragment").getArguments().getString("_path"));

        // a file that cannot be written is not reported as saved, and the marks stay
        open(photo("q.jpg", 400, 300, Color.BLUE));
        add(imageMark(100, 100, Color.GREEN));
        // The private outputFileName is read by reflection and a directory is created under that
        // name, so the image file cannot be written there.
        java.lang.reflect.Field name = EditFragment.class.getDeclaredField("outputFileName");
        name.setAccessible(true);
        File blocked = new File(folder, (String) name.get(editor));
        assertTrue(blocked.mkdir());
        int toasts = ShadowToast.shownToastCount();
        view(R.id.action_save).performClick();
        // The progress dialog is captured as soon as saving starts so the test can wait for it to
        // close.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // A condition that holds at once still idles the main looper one step, letting work posted
        // after the dialog run.
        waitFor(() -> true);
        // A failed save keeps the mark, opens no preview, shows no toast and adds no media row.
        assertEquals(1, editor.getMarks().size());
        assertNull(fragment("PreviewFragment"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, media.count("_data=?", blocked.getPath()));
    }

    @Test
    public void aGifWithTransparencyIsSavedAsPng() throws Exception {
        // A GIF with transparent pixels is saved as PNG, which keeps the alpha.
        open(TestImages.writeGif(folder.newFile("t.gif"), 40, 20, Color.BLUE, true));
        add(imageMark(10, 10, Color.GREEN));
        view(R.id.action_save).performClick();
        waitFor(() -> fragment("PreviewFragment") != null);
        String path = fragment("PreviewFragment").getArguments().getString("_path");
        assertTrue(path, path.endsWith(".png"));
    }

    @Test
    public void backAsksFirstWhileMarksAreOnThePhoto() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        add(imageMark(80, 40, Color.GREEN));
        // With a mark on the photo, back shows a dialog; its negative button keeps the editor open
        // and its positive button finishes it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertTrue(activity.isFinishing());

        // With no marks, back finishes at once: the latest dialog is still the earlier one, so no
        // new one was shown.
        open(photo("q.png", 400, 300, Color.BLUE));
        Dialog last = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == last);
    }
}
