/*
 * Checks the data layer and drawing of text marks without any UI. The database tests build old
 * schemas in the same "watermark.db" file, then let WatermarkDatabaseHelper open it, which runs
 * the upgrade, and compare the table list and the t_text_mark column count with a fresh install.
 * The DAO test follows one set of marks through saves, recent use, deletion and font inserts, so
 * its steps depend on their order. Further tests cover the XML parsers, Java-style unescaping,
 * Parcel round trips and TextMark.draw's bitmap sizes.
 */
package com.lordavia.watermark;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;

import com.lordavia.watermark.db.WatermarkDao;
import com.lordavia.watermark.db.WatermarkDatabaseHelper;
import com.lordavia.watermark.provider.EmojiGroup;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.TileMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.support.FontRepository;
import com.lordavia.watermark.support.QuoteParser;
import com.lordavia.watermark.support.StringArrayParser;
import com.lordavia.watermark.utils.StringUtils;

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
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class TextRulesTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> tables(SQLiteDatabase db) {
        List<String> names = new ArrayList<>();
        // In LIKE an underscore matches any single character, so this keeps names starting with
        // "t" and at least two characters long, in alphabetical order.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' and name like 't_%' order by name", null);
        while (cursor.moveToNext()) names.add(cursor.getString(0));
        cursor.close();
        return names;
    }

    private static int columns(SQLiteDatabase db, String table) {
        // The table name is concatenated into the SQL, so only literal table names may be passed.
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Listed alphabetically, matching the order tables() returns.
     */
    private static final List<String> ALL = Arrays.asList("t_fonts", "t_recent", "t_text_mark", "t_unlock_record", "t_uri_mark");

    /**
     * Leaves a database of the given version as the app wrote it then, and opens it again.
     */
    private SQLiteDatabase upgradeFrom(int version) {
        // Writes straight into the file the helper opens, so the helper's first open sees this
        // schema and user version and upgrades from version to the current one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("watermark.db"), null);
        old.execSQL("create table t_text_mark(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(50), _text text, alignment int,"
                + "text_size number,text_style int,text_color int,text_face_path varchar(50),deletable int,visible int)");
        old.execSQL("create table t_recent(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(50), _data varchar(50), mark_type int,use_at int)");
        if (version == 2) {
            old.execSQL("create table t_unlock_record(_id integer PRIMARY KEY AUTOINCREMENT, _data varchar(50) ,resource_type int)");
        }
        // A visible row written under the old schema, used to check that the upgrade keeps
        // existing data.
        old.execSQL("insert into t_text_mark(_code, _text, visible, deletable) values ('old', 'Kept', 1, 1)");
        old.setVersion(version);
        old.close();
        return WatermarkDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    @Test
    public void databaseIsCreatedWithEveryTable() {
        SQLiteDatabase db = WatermarkDatabaseHelper.getInstance(context).getWritableDatabase();
        assertEquals(ALL, tables(db));
        // 17 is the column count of a fresh t_text_mark; the upgrade tests expect the same.
        assertEquals(17, columns(db, "t_text_mark"));
    }

    @Test
    public void databaseUpgradesFromVersionOne() {
        SQLiteDatabase db = upgradeFrom(1);
        // The helper's current version is 3.
        assertEquals(3, db.getVersion());
        assertEquals(ALL, tables(db));
        assertEquals(17, columns(db, "t_text_mark"));
        assertEquals("Kept", new WatermarkDao(WatermarkDatabaseHelper.getInstance(context)).getVisibleTextMarks().get(0).getText());
    }

    @Test
    public void databaseUpgradesFromVersionTwo() {
        SQLiteDatabase db = upgradeFrom(2);
        assertEquals(ALL, tables(db));
        assertEquals(17, columns(db, "t_text_mark"));
    }

    @Test
    public void databaseStepsFromOneToTwo() {
        // An in-memory database with onUpgrade called directly tests the single step from 1 to 2:
        // it adds t_unlock_record and leaves t_text_mark at 3 columns.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table t_text_mark(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(50), _text text)");
        new WatermarkDatabaseHelper(context).onUpgrade(db, 1, 2);
        assertEquals(Arrays.asList("t_text_mark", "t_unlock_record"), tables(db));
        assertEquals(3, columns(db, "t_text_mark"));
    }

    private static TextMark text(String value) {
        TextMark mark = new TextMark();
        mark.setText(value);
        return mark;
    }

    @Test
    public void daoKeepsTextMarksFontsAndRecentTexts() throws Exception {
        WatermarkDao dao = new WatermarkDao(WatermarkDatabaseHelper.getInstance(context));
        TextMark styled = text("Styled");
        styled.setTextSize(75);
        styled.setAlignment(2);
        styled.setFontStyle(3);
        styled.setTextColor(Color.RED);
        styled.setFontPath("assets:/fonts/DejaVuSerif.ttf");
        styled.setHasBackground(true);
        styled.setBackgroundColor(Color.BLUE);
        styled.setBackgroundPadding(12);
        styled.setWidthMode(2);
        styled.setShadowEnabled(true);
        styled.setShadowColor(Color.GREEN);
        styled.setShadowRadius(7);
        dao.insertTextMarks(Arrays.asList(text("First"), styled));
        TextMark hidden = text("Hidden");
        hidden.setVisible(false);
        dao.saveTextMark(hidden);

        // The hidden mark is left out. Styled comes first because it was inserted after First.
        List<TextMark> marks = dao.getVisibleTextMarks();
        assertEquals(2, marks.size());
        TextMark read = marks.get(0);
        assertEquals("Styled", read.getText());
        assertEquals(Arrays.asList(75, 2, 3, Color.RED, Color.BLUE, 12, 2, Color.GREEN, 7),
                Arrays.asList(read.getTextSize(), read.getAlignment(), read.getFontStyle(), read.getTextColor(),
                        read.getBackgroundColor(), read.getBackgroundPadding(), read.getWidthMode(), read.getShadowColor(), read.getShadowRadius()));
        assertEquals("assets:/fonts/DejaVuSerif.ttf", read.getFontPath());
        assertTrue(read.hasBackground() && read.isShadowEnabled() && read.isInteractive());

        // saving again updates the row of the same text
        styled.setTextSize(50);
        // Saving a mark with the same text again updates the row instead of adding one.
        dao.saveTextMark(styled);
        assertEquals(2, dao.getVisibleTextMarks().size());
        assertEquals(50, dao.getVisibleTextMarks().get(0).getTextSize());

        // recent texts are the hidden marks used, newest first; deleting a mark drops its use
        TextMark other = text("Other");
        other.setVisible(false);
        dao.saveTextMark(other);
        // The first use of a mark returns false; the later use of the same mark returns true.
        assertFalse(dao.saveRecentMark(hidden));
        // The pauses give each use a later time, so the newest-first order is fixed.
        Thread.sleep(5);
        dao.saveRecentMark(other);
        // Styled is visible, so its use does not show among the recent texts.
        dao.saveRecentMark(styled);
        assertEquals(Arrays.asList("Other", "Hidden"), dao.getRecentTextNames());
        Thread.sleep(5);
        assertTrue(dao.saveRecentMark(hidden));
        assertEquals(Arrays.asList("Hidden", "Other"), dao.getRecentTextNames());
        dao.deleteMark(hidden);
        assertEquals(Arrays.asList("Other"), dao.getRecentTextNames());

        assertTrue(dao.insertFont("Mine", "file:///sdcard/Mine.ttf"));
        // A font path already stored is refused even under another name, and the first name stays.
        assertFalse(dao.insertFont("Mine again", "file:///sdcard/Mine.ttf"));
        List<FontRepository.FontItem> fonts = dao.getFonts();
        assertEquals(1, fonts.size());
        assertEquals("Mine", fonts.get(0).getName());
        assertTrue(fonts.get(0).attached);
    }

    @Test
    public void stringArraysAndQuotesAreRead() throws Exception {
        String xml = "<resources><string name=\"skip\">x</string>"
                + "<string-array name=\"one\"><item> \\\\u0041b </item><item/><other><item>no</item></other></string-array>"
                + "<string-array name=\"two\"><item>c\\nd</item></string-array></resources>";
        // Plain strings and items nested inside other elements are skipped. Items are trimmed, an
        // empty item gives an empty string, and escapes are resolved, so both backslash levels
        // collapse and the first item becomes "Ab".
        List<EmojiGroup> groups = new StringArrayParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        assertEquals(2, groups.size());
        assertEquals("one", groups.get(0).getName());
        assertEquals(Arrays.asList("Ab", ""), groups.get(0).getEmojis());
        assertEquals(Arrays.asList("c\nd"), groups.get(1).getEmojis());
        // QuoteParser joins the items of every array, in document order.
        assertEquals(Arrays.asList("Ab", "", "c\nd"), new QuoteParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        assertEquals(5, new QuoteParser().parse(context.getAssets().open("quotes.xml")).size());
        assertEquals(Arrays.asList("DejaVuSansMono", "DejaVuSerif"), names(FontRepository.getBuiltInFonts()));
    }

    private static List<String> names(List<FontRepository.FontItem> fonts) {
        List<String> names = new ArrayList<>();
        for (FontRepository.FontItem font : fonts) names.add(font.getName());
        return names;
    }

    @Test
    public void unescapingFollowsJavaEscapes() {
        assertEquals("A\tb\\q\n", StringUtils.unescapeJava("\\u0041\\tb\\\\\\q\\n"));
        // A backslash followed by a newline is dropped together with the newline.
        assertEquals("joined", StringUtils.unescapeJava("join\\\ned"));
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 30; i++) longText.append("\\u00e9");
        assertEquals(30, StringUtils.unescapeJava(longText.toString() + longText).length() / 2);
        assertEquals(null, StringUtils.unescapeJava(null));
        for (String bad : new String[]{"\\u00zz", "\\u00"}) {
            try {
                StringUtils.unescapeJava(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void textMarksSurviveAParcelAndACopy() {
        TextMark mark = text("Parcel");
        mark.setFontStyle(2);
        mark.setHasBackground(true);
        mark.setBackgroundPadding(9);
        mark.setShadowEnabled(true);
        mark.setWidth(321);
        mark.setVisible(false);
        Parcel parcel = Parcel.obtain();
        mark.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TextMark read = TextMark.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(mark.getUuid(), read.getUuid());
        assertEquals(Arrays.asList("Parcel", 2, 9, 321, false, true, true), Arrays.asList(read.getText(), read.getFontStyle(),
                read.getBackgroundPadding(), read.getWidth(), read.isVisible(), read.hasBackground(), read.isShadowEnabled()));
        TextMark copy = new TextMark(mark);
        // The copy constructor gives the copy a new uuid but keeps its style fields.
        assertNotEquals(mark.getUuid(), copy.getUuid());
        assertEquals(2, copy.getFontStyle());
        assertEquals(9, copy.getBackgroundPadding());
    }

    @Test
    public void tileAndImageMarksKeepTheirKindThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        // Both marks go into one parcel and are read back in the same order; the types read back
        // are 2 for the tile and 1 for the image.
        new TileMark().writeToParcel(parcel, 0);
        new UriMark().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TileMark tile = TileMark.CREATOR.createFromParcel(parcel);
        UriMark image = UriMark.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, tile.getType());
        assertFalse(tile.isInteractive());
        assertEquals(1, image.getType());
    }

    /**
     * Counts the pixels with any alpha at all, as a measure of how much ink was drawn.
     */
    private static int opaque(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) count++;
        return count;
    }

    @Test
    public void textMarksDrawWithPaddingBackgroundAndShadow() {
        TextMark mark = text("Wide text that wraps");
        mark.setTextSize(40);
        mark.draw(context);
        Bitmap plain = mark.getBitmap();
        // Without a background the corner stays transparent.
        assertEquals(Color.TRANSPARENT, plain.getPixel(0, 0));
        // bold with the default font
        mark.setFontStyle(Typeface.BOLD);
        mark.draw(context);
        assertTrue(opaque(mark.getBitmap()) > opaque(plain));
        mark.setFontStyle(Typeface.NORMAL);

        mark.setWidth(120);
        mark.draw(context);
        assertEquals(120, mark.getBitmap().getWidth());
        // A fixed width of 120 makes the text wrap, so the bitmap becomes narrower and taller.
        assertTrue(mark.getBitmap().getHeight() > plain.getHeight());

        mark.setWidth(0);
        mark.setBackgroundPadding(10);
        mark.draw(context);
        // Padding alone changes nothing while the background is off.
        assertEquals(plain.getWidth(), mark.getBitmap().getWidth());
        mark.setHasBackground(true);
        mark.setBackgroundColor(Color.YELLOW);
        mark.draw(context);
        Bitmap padded = mark.getBitmap();
        // With the background on, 10 of padding is added on each side: width and height both grow
        // by 20, and (2,2) lies inside the yellow padding.
        assertEquals(plain.getWidth() + 20, padded.getWidth());
        assertEquals(plain.getHeight() + 20, padded.getHeight());
        assertEquals(Color.YELLOW, padded.getPixel(2, 2));

        mark.setHasBackground(false);
        mark.setShadowEnabled(true);
        mark.setShadowColor(Color.BLACK);
        mark.draw(context);
        // The shadow adds visible pixels around the glyphs.
        assertTrue(opaque(mark.getBitmap()) > opaque(plain));
    }
}
