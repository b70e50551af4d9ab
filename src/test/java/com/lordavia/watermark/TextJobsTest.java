/*
 * Drives the editor's text, date and colour-picker screens under Robolectric by clicking real
 * views and asserting what ends up on the photo and in the database. Most tests open a photo,
 * press a tool button to open a panel, use waitFor to get past loads that run in the background,
 * then act. Results are checked through editor.getMarks(), where index 0 is the mark added or
 * edited last, through sticker bitmaps, and through dao(), which reads the same
 * WatermarkDatabaseHelper singleton the app writes. Because of that shared database, quotes
 * imported when the text panel first opens stay for the rest of a test.
 */
package com.lordavia.watermark;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.flask.colorpicker.slider.AlphaSlider;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.component.editor.MarkListFragment;
import com.lordavia.watermark.db.WatermarkDao;
import com.lordavia.watermark.db.WatermarkDatabaseHelper;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.widget.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextJobsTest extends EditorTestBase {

    /**
     * A new DAO over the singleton helper, so it sees whatever the app has written.
     */
    private WatermarkDao dao() {
        return new WatermarkDao(WatermarkDatabaseHelper.getInstance(activity));
    }

    /**
     * Pages are child fragments created as the pager loads, so this waits until the page whose
     * "data" argument matches exists and has a view.
     */
    private RecyclerView page(String data) throws Exception {
        Fragment select = fragment("TextMarkSelectFragment");
        waitFor(() -> findPage(select, data) != null);
        RecyclerView list = (RecyclerView) findPage(select, data).getView().findViewById(R.id.list1);
        return list;
    }

    private static Fragment findPage(Fragment select, String data) {
        List<Fragment> pages = select.getChildFragmentManager().getFragments();
        for (Fragment page : pages == null ? java.util.Collections.<Fragment>emptyList() : pages) {
            // A page counts only once its view exists, because callers read the list from that
            // view.
            if (page instanceof MarkListFragment && data.equals(page.getArguments().getString("data")) && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * Index 0 is the newest mark: after a second mark is added, it is the one found here.
     */
    private TextMark topMark() {
        return (TextMark) editor.getMarks().get(0);
    }

    @Test
    public void textPanelListsSavedMarksQuotesAndEmojiGroups() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        view(R.id.tool_text).performClick();
        View panel = panel("TextMarkSelectFragment");
        ViewPager pager = (ViewPager) panel.findViewById(R.id.pager);
        // Three tabs: the saved texts plus the two emoji groups.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("Text", pager.getAdapter().getPageTitle(0));
        assertEquals("Faces", pager.getAdapter().getPageTitle(1));
        assertEquals("Symbols", pager.getAdapter().getPageTitle(2));

        RecyclerView quotes = page("quote");
        // The five rows are the quotes from quotes.xml, imported into the database on first open.
        waitFor(() -> quotes.getAdapter().getItemCount() == 5);
        assertEquals("All rights reserved", text(row(quotes, 0)));
        assertEquals(5, dao().getVisibleTextMarks().size());
        row(quotes, 1).performClick();
        waitFor(() -> editor.getMarks().size() == 1);
        assertEquals("Do not copy", topMark().getText());
        // Picking a row closes the panel as well as adding the mark.
        waitFor(() -> fragment("TextMarkSelectFragment") == null);

        // an emoji used once shows under a recent tab, first; the quotes are imported once
        view(R.id.tool_text).performClick();
        ViewPager again = (ViewPager) panel("TextMarkSelectFragment").findViewById(R.id.pager);
        waitFor(() -> again.getAdapter().getCount() == 3);
        again.setCurrentItem(2);
        RecyclerView symbols = page("emoji_symbols");
        row(symbols, 1).performClick();
        waitFor(() -> editor.getMarks().size() == 2);
        assertEquals("\u2665", topMark().getText());

        view(R.id.tool_text).performClick();
        ViewPager third = (ViewPager) panel("TextMarkSelectFragment").findViewById(R.id.pager);
        // A fourth tab appears once an emoji has been used, and it sits at index 1, before the
        // emoji groups.
        waitFor(() -> third.getAdapter().getCount() == 4);
        assertEquals("Recent", third.getAdapter().getPageTitle(1));
        third.setCurrentItem(1);
        assertEquals("\u2665", text(row(page("recent"), 0)));
        assertEquals(5, dao().getVisibleTextMarks().size());
    }

    /**
     * The bitmap the edit panel shows; tests compare it by identity to see that a new preview was
     * drawn.
     */
    private Bitmap preview(View panel) {
        return ((BitmapDrawable) ((ImageView) panel.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void leavingTheTextPanelsBeforeTheirWorkEndsIsSafe() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        List<Runnable> loads = new ArrayList<>();
        // Every AsyncTask runnable is queued in loads instead of running, so the test decides
        // whether it runs before or after the panel closes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        try {
            // the user leaves before the tabs load, then before the pages' marks come
            view(R.id.tool_text).performClick();
            panel("TextMarkSelectFragment");
            activity.onBackPressed();
            waitFor(() -> fragment("TextMarkSelectFragment") == null);
            // The tab load runs only after its fragment has gone.
            loads.remove(0).run();
            waitFor(() -> true);
            view(R.id.tool_text).performClick();
            panel("TextMarkSelectFragment");
            loads.remove(0).run();
            // Running the tab load queues more tasks for the pages; the panel is left while those
            // are still pending.
            waitFor(() -> !loads.isEmpty());
            activity.onBackPressed();
            waitFor(() -> fragment("TextMarkSelectFragment") == null);
            while (!loads.isEmpty()) {
                loads.remove(0).run();
            }
            waitFor(() -> true);
        } finally {
            // Resetting in finally restores the normal executor even if an assertion fails.
            ShadowPausedAsyncTask.reset();
        }
        // a cleared text waits a second for its preview; the user leaves before that
        view(R.id.tool_text).performClick();
        panel("TextMarkSelectFragment").findViewById(R.id.btn_create).performClick();
        ((EditText) panel("TextMarkEditFragment").findViewById(R.id.tv_mark)).setText("");
        activity.onBackPressed();
        waitFor(() -> fragment("TextMarkEditFragment") == null);
        // Two seconds of main-looper time is more than the one-second preview delay, so the
        // delayed work fires after the panel is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void createsATextMarkWithItsSettings() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        view(R.id.tool_text).performClick();
        panel("TextMarkSelectFragment").findViewById(R.id.btn_create).performClick();
        View edit = panel("TextMarkEditFragment");
        waitFor(() -> ((ImageView) edit.findViewById(R.id.image_preview)).getDrawable() != null);

        ((EditText) edit.findViewById(R.id.tv_mark)).setText("Hello");
        Bitmap before = preview(edit);
        // Changing the text must produce a new preview bitmap object, not just redraw the old one.
        waitFor(() -> preview(edit) != before);
        edit.findViewById(R.id.radio_size_bigger).performClick();
        edit.findViewById(R.id.radio_align_right).performClick();
        edit.findViewById(R.id.radio_text_style_bold).performClick();
        waitFor(() -> true);

        // a local font: the picker's file comes back first in the list and is used
        RecyclerView fonts = (RecyclerView) edit.findViewById(R.id.text_style_fonts);
        // Three rows: row 0 opens the file picker, then the two built-in fonts, DejaVuSansMono and
        // DejaVuSerif. Clicking row 2 chooses DejaVuSerif.
        waitFor(() -> fonts.getAdapter().getItemCount() == 3);
        row(fonts, 2).performClick();
        row(fonts, 0).performClick();
        ShadowActivity.IntentForResult fontRequest = shadowOf(activity).getNextStartedActivityForResult();
        // 10 is the request code the picker launch uses; receiveResult below needs the same
        // intent.
        assertEquals(10, fontRequest.requestCode);
        File ttf = folder.newFile("Mine.ttf");
        // A real TTF is copied in so the picked file loads as a font.
        Files.copy(Paths.get("src/main/assets/fonts/DejaVuSerif.ttf"), ttf.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(fontRequest.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(ttf)));
        waitFor(() -> fonts.getAdapter().getItemCount() == 4);
        assertEquals("Mine", ((TextView) fonts.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        // the font chosen before stays chosen, one row down
        assertEquals("DejaVuSansMono", ((TextView) row(fonts, 2)).getText().toString());
        assertEquals("assets:/fonts/DejaVuSerif.ttf", ((com.lordavia.watermark.adapter.FontAdapter) fonts.getAdapter()).getSelectedFont());
        // The picked font is stored once in the fonts table.
        assertEquals(1, dao().getFonts().size());
        // Choosing the new row is what makes the mark's font path the file URI checked later.
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();

        edit.findViewById(R.id.img_text_color).performClick();
        // The three picks give the text, background and shadow colours asserted after save.
        pickColor(6, 4, false);
        edit.findViewById(R.id.img_text_background).performClick();
        pickColor(7, 3, true);
        edit.findViewById(R.id.img_shadow_color).performClick();
        pickColor(8, 8, false);

        ((Switch) edit.findViewById(R.id.switch_background)).setChecked(true);
        edit.findViewById(R.id.radio_width_full).performClick();
        // Padding slid to 50 and blur slid to 100 are saved as 20 and 20, as the asserts below
        // show.
        slide(edit.findViewById(R.id.seek_text_padding), 50);
        ((Switch) edit.findViewById(R.id.switch_shadow)).setChecked(true);
        Bitmap beforeBlur = preview(edit);
        slide(edit.findViewById(R.id.seek_shadow_blur), 100);
        waitFor(() -> preview(edit) != beforeBlur);
        View strip = edit.findViewById(R.id.view_text_background);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // the full-width strip shows beside the preview image
        View frame = (View) strip.getParent();
        Bitmap shownPreview = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new android.graphics.Canvas(shownPreview));
        // Column 1 is at the frame's left edge, so the strip's colour there shows it spans the
        // full width outside the preview image.
        assertEquals(0x80000000, shownPreview.getPixel(1, (int) strip.getY() + strip.getHeight() / 2));

        edit.findViewById(R.id.action_save).performClick();
        waitFor(() -> editor.getMarks().size() == 1);
        TextMark mark = topMark();
        assertEquals("Hello", mark.getText());
        // Size "bigger" is stored as 100, right alignment as 1, bold as Typeface.BOLD (1), and
        // full width as width mode 2.
        assertEquals(100, mark.getTextSize());
        assertEquals(1, mark.getAlignment());
        assertEquals(1, mark.getFontStyle());
        assertEquals(Uri.fromFile(ttf).toString(), mark.getFontPath());
        assertEquals(0xFFE53935, mark.getTextColor());
        assertEquals(0x80000000, mark.getBackgroundColor());
        assertEquals(0xFF1E88E5, mark.getShadowColor());
        assertTrue(mark.hasBackground() && mark.isShadowEnabled());
        assertEquals(2, mark.getWidthMode());
        assertEquals(20, mark.getBackgroundPadding());
        assertEquals(20, mark.getShadowRadius());
        waitFor(() -> fragment("TextMarkEditFragment") == null && fragment("TextMarkSelectFragment") == null);
        // on the photo, a band of the background colour across its whole width
        draw();
        StickerView onPhoto = sticker(mark.getUuid());
        // Pixel x 0 on the drawn sticker is the band's left end, so the background reaches the
        // sticker's edge.
        assertEquals(0x80000000, onPhoto.getBitmap().getPixel(0, (int) onPhoto.getMatrixRect().centerY()));

        List<TextMark> saved = dao().getVisibleTextMarks();
        // The new mark is also saved to the text list, first.
        assertEquals("Hello", saved.get(0).getText());
        assertEquals(1, saved.get(0).getFontStyle());
        assertEquals(2, saved.get(0).getWidthMode());
    }

    @Test
    public void editsAMarkOnThePhotoAndInTheSavedList() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        TextMark date = new TextMark();
        date.setText("2020-01-01");
        StickerView sticker = add(date);
        // Kept for an identity check: a finished edit replaces the sticker's bitmap.
        Bitmap shown = sticker.getWaterMark();
        view(R.id.action_edit).performClick();
        View edit = panel("TextMarkEditFragment");
        // the mark is bound once the fonts are loaded
        waitFor(() -> ((RecyclerView) edit.findViewById(R.id.text_style_fonts)).getAdapter().getItemCount() > 1);
        assertEquals("2020-01-01", ((EditText) edit.findViewById(R.id.tv_mark)).getText().toString());
        // turned on, the background takes the colour the mark keeps
        ((Switch) edit.findViewById(R.id.switch_background)).setChecked(true);
        // The swatch takes the mark's stored background colour, white here, as soon as the switch
        // is turned on.
        assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) edit.findViewById(R.id.img_text_background).getBackground()).getColor());
        waitFor(() -> ((ImageView) edit.findViewById(R.id.image_preview)).getDrawable() != null && preview(edit).getPixel(0, 0) == Color.WHITE);
        edit.findViewById(R.id.radio_size_bigger).performClick();
        edit.findViewById(R.id.radio_width_full).performClick();
        edit.findViewById(R.id.action_save).performClick();
        waitFor(() -> sticker.getWaterMark() != shown);
        // made full width in the edit, the mark gets its band across the photo
        draw();
        assertEquals(Color.WHITE, sticker.getBitmap().getPixel(2, (int) sticker.getMatrixRect().centerY()));
        assertEquals(1, editor.getMarks().size());
        assertEquals(100, topMark().getTextSize());
        // The same uuid means the edit changed the mark in place rather than adding a new one.
        assertEquals(date.getUuid(), topMark().getUuid());
        // Bigger text makes the drawn watermark taller.
        assertTrue(sticker.getWaterMark().getHeight() > shown.getHeight());
        waitFor(() -> fragment("TextMarkEditFragment") == null);

        // a saved mark: the edit icon opens it and save returns to the list, which reloads
        TextMark mine = new TextMark();
        mine.setText("Mine");
        mine.setDeletable(true);
        new WatermarkDao(WatermarkDatabaseHelper.getInstance(activity)).saveTextMark(mine);
        view(R.id.tool_text).performClick();
        panel("TextMarkSelectFragment");
        RecyclerView quotes = page("quote");
        // Six rows: the five quotes plus Mine, which comes first.
        waitFor(() -> quotes.getAdapter().getItemCount() == 6);
        View row = row(quotes, 0);
        assertEquals("Mine", text(row));
        // Only the deletable mark shows a remove icon; the imported quotes do not.
        assertEquals(View.VISIBLE, row.findViewById(R.id.img_remove).getVisibility());
        assertEquals(View.GONE, row(quotes, 1).findViewById(R.id.img_remove).getVisibility());
        row.findViewById(R.id.img_edit).performClick();
        View savedEdit = panel("TextMarkEditFragment");
        waitFor(() -> ((RecyclerView) savedEdit.findViewById(R.id.text_style_fonts)).getAdapter().getItemCount() > 1);
        ((Switch) savedEdit.findViewById(R.id.switch_background)).setChecked(true);
        assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) savedEdit.findViewById(R.id.img_text_background).getBackground()).getColor());
        savedEdit.findViewById(R.id.radio_text_style_italic).performClick();
        // The adapter's first item is kept so the reload can be detected by a change of object.
        Object firstItem = ((com.lordavia.watermark.adapter.TextMarkAdapter) quotes.getAdapter()).getItem(0);
        savedEdit.findViewById(R.id.action_save).performClick();
        waitFor(() -> fragment("TextMarkEditFragment") == null);
        assertNotNull(fragment("TextMarkSelectFragment"));
        waitFor(() -> ((com.lordavia.watermark.adapter.TextMarkAdapter) quotes.getAdapter()).getItem(0) != firstItem);
        // the list now comes from the database, newest first: the quotes, then the edited mark
        TextMark reloaded = ((com.lordavia.watermark.adapter.TextMarkAdapter) quotes.getAdapter()).getItem(5);
        assertEquals("Mine", reloaded.getText());
        // Italic is stored as Typeface.ITALIC (2), both in the reloaded row and in the database.
        assertEquals(2, reloaded.getFontStyle());
        assertEquals(2, dao().getVisibleTextMarks().get(5).getFontStyle());
        // Editing a saved text leaves the photo's single mark alone.
        assertEquals(1, editor.getMarks().size());

        // delete asks, then the mark leaves the list and the database
        row(quotes, 5).findViewById(R.id.img_remove).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> quotes.getAdapter().getItemCount() == 5);
        assertEquals(5, dao().getVisibleTextMarks().size());
        // After the delete the original quote "All rights reserved" is last, at index 4.
        assertEquals("All rights reserved", dao().getVisibleTextMarks().get(4).getText());
    }

    @Test
    public void datePanelOffersSixFormatsOfThePickedMoment() throws Exception {
        open(photo("p.png", 400, 300, Color.BLUE));
        view(R.id.tool_date).performClick();
        View panel = panel("DateTimeMarkFragment");
        RecyclerView list = (RecyclerView) panel.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getItemCount());

        panel.findViewById(R.id.btn_choose_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March, which shows as 03 below.
        datePicker.updateDate(2021, 2, 4);
        datePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        panel.findViewById(R.id.btn_choose_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(17, 45);
        timePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("17:45", ((TextView) panel.findViewById(R.id.btn_choose_time)).getText().toString());

        // Rows 2 to 5 are checked; 17:45 is shown as "PM 05:45" in the 12-hour format.
        String[] expected = {"2021/03/04 Thu", "2021-03-04 17:45", "2021-03-04 PM 05:45", "2021/03/04"};
        for (int i = 0; i < expected.length; i++) {
            // The wait is inside the loop so every read happens once row 5, the last row, is
            // bound.
            waitFor(() -> list.findViewHolderForAdapterPosition(5) != null);
            assertEquals(expected[i], ((TextView) list.findViewHolderForAdapterPosition(i + 2).itemView).getText().toString());
        }
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        waitFor(() -> editor.getMarks().size() == 1);
        assertEquals("2021/03/04", topMark().getText());
        waitFor(() -> fragment("DateTimeMarkFragment") == null);
    }

    @Test
    public void colorPickerReturnsTheColourToItsCallerOrNothing() throws Exception {
        Intent intent = new Intent().putExtra("_caller", "SignaturePadFragment").putExtra("_color", Color.RED);
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        picker.onBackPressed();
        // Back gives RESULT_CANCELED and no result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());

        picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
        ((GridView) picker.findViewById(R.id.grid_view)).performItemClick(null, 9, 9);
        picker.findViewById(R.id.action_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(0xFF00ACC1, shadowOf(picker).getResultIntent().getIntExtra("_color", 0));
        assertEquals("SignaturePadFragment", shadowOf(picker).getResultIntent().getStringExtra("_caller"));
    }
}
