/*
 * Drives EditActivity through the shared editor helpers to check three panels end to end. The
 * sticker panel lists asset folders as tabs and adds a Recent tab once a sticker is used.
 * Signatures are drawn, saved as PNGs under the files directory's "Signature2" folder, listed,
 * placed as marks and deleted. Drawings are saved under "Signature", placed where they were drawn,
 * undone and redone, confirmed on back and reloaded from a history popup. Panel contents fill in
 * asynchronously, so each step waits for the state it needs before asserting.
 */
package com.lordavia.watermark;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.component.editor.StickerListFragment;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.widget.DotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerJobsTest extends EditorTestBase {

    /**
     * Reads the text of the tab's custom view. Callers wait until that custom view exists, since a
     * missing one would throw here.
     */
    private String tabTitle(TabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.name)).getText().toString();
    }

    /**
     * Waits until the requested sticker page has been created with a view, then returns its list.
     */
    private RecyclerView stickerPage(int index) throws Exception {
        Fragment panel = fragment("StickerMarkFragment");
        waitFor(() -> stickerList(panel, index) != null);
        return stickerList(panel, index);
    }

    /**
     * Counts only StickerListFragments that already have a view, so index 0 means the first such
     * page. A null fragment list is treated as empty.
     */
    private static RecyclerView stickerList(Fragment panel, int index) {
        List<Fragment> pages = panel.getChildFragmentManager().getFragments();
        int found = 0;
        for (Fragment page : pages == null ? java.util.Collections.<Fragment>emptyList() : pages) {
            // found++ compares before it increments, so index 0 matches the first qualifying page.
            if (page instanceof StickerListFragment && page.getView() != null && found++ == index) {
                return (RecyclerView) page.getView().findViewById(R.id.list1);
            }
        }
        return null;
    }

    @Test
    public void stickersComeByFolderAndRecentFirst() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        view(R.id.tool_sticker).performClick();
        TabLayout tabs = (TabLayout) panel("StickerMarkFragment").findViewById(R.id.sliding_tabs);
        // Tabs and their custom views are filled in later, so the test waits for both before
        // reading titles.
        waitFor(() -> tabs.getTabCount() == 2 && tabs.getTabAt(1).getCustomView() != null);
        assertEquals("Shapes", tabTitle(tabs, 0));
        assertEquals("Badges", tabTitle(tabs, 1));
        RecyclerView shapes = stickerPage(0);
        // The Shapes page has three cells. Cell 1 is square.png, and it is placed as a mark whose
        // bitmap is 128 px wide.
        assertEquals(3, shapes.getAdapter().getItemCount());
        row(shapes, 1).performClick();
        waitFor(() -> editor.getMarks().size() == 1);
        UriMark mark = (UriMark) editor.getMarks().get(0);
        assertEquals("file:///android_asset/shapes/square.png", mark.getUri());
        assertEquals(128, mark.getBitmap().getWidth());

        // Back closes the panel. Reopening it shows three tabs, with Recent first and holding the
        // one sticker just used.
        activity.onBackPressed();
        waitFor(() -> fragment("StickerMarkFragment") == null);
        view(R.id.tool_sticker).performClick();
        TabLayout again = (TabLayout) panel("StickerMarkFragment").findViewById(R.id.sliding_tabs);
        waitFor(() -> again.getTabCount() == 3 && again.getTabAt(0).getCustomView() != null);
        assertEquals("Recent", tabTitle(again, 0));
        RecyclerView recent = stickerPage(0);
        assertEquals(1, recent.getAdapter().getItemCount());
        row(recent, 0).performClick();
        waitFor(() -> editor.getMarks().size() == 2);
        // Both marks use the same file. As in the drawing test, index 0 holds the newest mark.
        assertEquals("file:///android_asset/shapes/square.png", ((UriMark) editor.getMarks().get(0)).getUri());
    }

    @Test
    public void signaturesAreDrawnSavedListedUsedAndDeleted() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        view(R.id.tool_signature).performClick();
        View panel = panel("SignaturePadFragment");
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.list);
        View pad = panel.findViewById(R.id.signature_pad);
        View padBox = (View) pad.getParent();
        // At first the list has a single row and the pad is hidden. Row 0 is the entry that opens
        // the pad, and saved signatures follow it.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, padBox.getVisibility());

        row(list, 0).performClick();
        // The pad must have a width before a stroke can land on it.
        waitFor(() -> padBox.getVisibility() == View.VISIBLE && pad.getWidth() > 0);
        panel.findViewById(R.id.img_text_color).performClick();
        pickColor(6, 4, false);
        // The color picked above is expected to show as this color on the color button's
        // background.
        int red = 0xFFE53935;
        assertEquals(red, ((android.graphics.drawable.ColorDrawable) panel.findViewById(R.id.img_text_color).getBackground()).getColor());
        stroke(pad, 50, 50, 300, 200);
        // Clearing empties the pad, so a second stroke is drawn before saving to make sure the
        // saved file is not blank.
        panel.findViewById(R.id.btn_clean).performClick();
        assertTrue(((com.github.gcacace.signaturepad.views.SignaturePad) pad).isEmpty());
        stroke(pad, 50, 50, 300, 200);
        panel.findViewById(R.id.btn_save).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        File folder = new File(activity.getFilesDir(), "Signature2");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        android.graphics.Bitmap signature = android.graphics.BitmapFactory.decodeFile(files[0].getPath());
        // Counting exact pen-color pixels proves the chosen color reached the saved file.
        int penPixels = 0;
        for (int x = 0; x < signature.getWidth(); x++)
            for (int y = 0; y < signature.getHeight(); y++)
                if (signature.getPixel(x, y) == red) penPixels++;
        assertTrue(penPixels > 0);
        // the pen alone: the paper is see-through, so the mark does not hide the photo
        assertEquals(Color.TRANSPARENT, signature.getPixel(0, 0));
        // After a save the pad hides again.
        waitFor(() -> padBox.getVisibility() == View.GONE);

        // Row 1 is the saved signature. Using it adds a mark that points at the saved file.
        row(list, 1).performClick();
        waitFor(() -> editor.getMarks().size() == 1);
        assertEquals("file://" + files[0].getPath(), ((UriMark) editor.getMarks().get(0)).getUri());

        // The row's delete button removes both the list entry and the file.
        row(list, 1).findViewById(R.id.img_delete).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(files[0].exists());
    }

    @Test
    public void drawingsAreSavedWhereTheyWereDrawnAndKeptAsHistory() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        view(R.id.tool_drawing).performClick();
        View panel = panel("GestureDrawingFragment");
        View canvas = panel.findViewById(R.id.drawingView1);
        // The drawing canvas is as wide as the sticker layer, so stroke coordinates match mark
        // coordinates.
        assertEquals(view(R.id.sticker_layer).getLayoutParams().width, canvas.getLayoutParams().width);
        View save = panel.findViewById(R.id.action_save), undo = panel.findViewById(R.id.btn_undo), redo = panel.findViewById(R.id.btn_redo);
        // Save, undo and redo all start disabled. History stays hidden when no drawing has been
        // saved.
        assertFalse(save.isEnabled() || undo.isEnabled() || redo.isEnabled());
        assertEquals(View.GONE, panel.findViewById(R.id.action_history).getVisibility());

        RecyclerView colors = (RecyclerView) panel.findViewById(R.id.list1);
        // Cell 7 sets a 32 px pen. Cell 0 opens the color picker that pickColor then answers.
        waitFor(() -> colors.findViewHolderForAdapterPosition(7) != null);
        colors.findViewHolderForAdapterPosition(7).itemView.performClick();
        assertEquals(32, ((DotView) colors.findViewHolderForAdapterPosition(7).itemView).getStrokeWidth());
        colors.findViewHolderForAdapterPosition(0).itemView.performClick();
        pickColor(6, 4, false);

        // A stroke from (100,100) to (200,150). With the 32 px pen its box widens by 16 on each
        // side, to right 216 and bottom 166.
        stroke(canvas, 100, 100, 200, 150);
        // A stroke enables save and undo. Undo empties the canvas and disables save. Redo brings
        // the stroke back and disables redo.
        assertTrue(save.isEnabled() && undo.isEnabled() && !redo.isEnabled());
        undo.performClick();
        assertTrue(!save.isEnabled() && redo.isEnabled());
        redo.performClick();
        assertTrue(save.isEnabled() && !redo.isEnabled());

        save.performClick();
        waitFor(() -> editor.getMarks().size() == 1);
        // Drawings go to the "Signature" folder, while signatures go to "Signature2".
        File[] files = new File(activity.getFilesDir(), "Signature").listFiles();
        assertEquals(1, files.length);
        UriMark mark = (UriMark) editor.getMarks().get(0);
        assertEquals("file://" + files[0].getPath(), mark.getUri());
        // the drawing's box, widened by half the 32 px pen: left 84, top 84
        assertEquals(84f, mark.getX(), 0.5f);
        assertEquals(84f, mark.getY(), 0.5f);

        // more strokes, saved again: the box takes them in
        stroke(canvas, 40, 30, 60, 50);
        save.performClick();
        waitFor(() -> editor.getMarks().size() == 2);
        // The newest mark is at index 0.
        UriMark more = (UriMark) editor.getMarks().get(0);
        // The union box covers both strokes: left 40−16=24, top 30−16=14, right 200+16=216. The
        // saved file is expected to be 10 px wider than that 192 px span.
        assertEquals(24f, more.getX(), 0.5f);
        assertEquals(14f, more.getY(), 0.5f);
        assertEquals(216 - 24 + 10, android.graphics.BitmapFactory.decodeFile(android.net.Uri.parse(more.getUri()).getPath()).getWidth());
        // The number of files after both saves. The history checks below count against it.
        int saved = files[0].getParentFile().listFiles().length;

        // back with strokes asks first; confirming leaves without adding anything
        activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment("GestureDrawingFragment") == null);
        assertEquals(2, editor.getMarks().size());

        // history: a saved drawing loads into the pad, another is deleted
        File second = new File(files[0].getParentFile(), "WaterMark_second.png");
        java.nio.file.Files.copy(files[0].toPath(), second.toPath());
        view(R.id.tool_drawing).performClick();
        View again = panel("GestureDrawingFragment");
        View history = again.findViewById(R.id.action_history);
        waitFor(() -> history.getVisibility() == View.VISIBLE);
        history.performClick();
        // The history list lives in a popup, fetched from the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView drawings = (RecyclerView) popup.getContentView().findViewById(R.id.list1);
        View first = row(drawings, 0);
        assertEquals(saved + 1, drawings.getAdapter().getItemCount());
        first.findViewById(R.id.img_delete).performClick();
        waitFor(() -> drawings.getAdapter().getItemCount() == saved);
        assertEquals(saved, files[0].getParentFile().listFiles().length);
        // Picking a saved drawing closes the popup and loads it into the pad, which enables save.
        row(drawings, 0).performClick();
        assertFalse(popup.isShowing());
        assertTrue(again.findViewById(R.id.action_save).isEnabled());
        again.findViewById(R.id.action_save).performClick();
        waitFor(() -> editor.getMarks().size() == 3);
        // Saving the reloaded drawing adds a third mark but leaves the folder's file count
        // unchanged.
        assertEquals(saved, files[0].getParentFile().listFiles().length);
    }
}
