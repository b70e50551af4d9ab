/*
 * Reads and writes watermark data through a shared SQLiteOpenHelper: text marks in t_text_mark,
 * recently used marks in t_recent, and font files in t_fonts. Writers such as saveTextMark and
 * saveRecentMark first run a count(1) query on _code and then update or insert, so each cache key
 * is meant to map to a single row. insertFont does the same, keyed on the font path. Readers open
 * a cursor, map each row into a model object, and close the cursor in a finally block. Text marks
 * are written by buildTextMarkValues and read back by getVisibleTextMarks, so the two must agree
 * on column names.
 */
package com.lordavia.watermark.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

import com.lordavia.watermark.utils.LogUtils;
import com.lordavia.watermark.provider.StickerResource;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.provider.Watermark;
import com.lordavia.watermark.support.FontRepository;

import java.util.ArrayList;
import java.util.List;

public class WatermarkDao{

    /**
     * Supplied once by the constructor; every query asks it for a readable or writable database on
     * demand instead of holding one open.
     */
    private SQLiteOpenHelper dbHelper;

    public WatermarkDao(SQLiteOpenHelper helper){
        dbHelper = helper;
    }
    private SQLiteOpenHelper getHelper(){
        return dbHelper;
    }


    /**
     * Returns marks with visible = 1, highest row id first. An empty table or a failed query
     * yields an empty list, since SQLException is only printed.
     */
    public List<TextMark> getVisibleTextMarks(){
        Cursor cursor = null;
        List<TextMark> list = new ArrayList<TextMark>();
        try{
            String sql = "select * from t_text_mark " +
                    "where visible =1 " +
                    " order by _id desc";
            cursor = getHelper().getReadableDatabase().rawQuery(sql,null);
            while(cursor != null && cursor.moveToNext()){
                String code = cursor.getString(cursor.getColumnIndex("_code"));
                String text = cursor.getString(cursor.getColumnIndex("_text"));
                int alignment = cursor.getInt(cursor.getColumnIndex("alignment"));
                int color = cursor.getInt(cursor.getColumnIndex("text_color"));
                // text_size is declared as number and written from getTextSize, so it is read as a
                // float and truncated, e.g. 14.7 becomes 14.
                int size = (int)cursor.getFloat(cursor.getColumnIndex("text_size"));
                int style = cursor.getInt(cursor.getColumnIndex("text_style"));
                String path = cursor.getString(cursor.getColumnIndex("text_face_path"));
                boolean deletable = cursor.getInt(cursor.getColumnIndex("deletable")) != 0;
                // The remaining columns may be absent from an older schema; getColumnIndex then
                // returns -1 and a default is used: no background, padding 0, background color -1,
                // width mode 0, no shadow, shadow color 0 and radius 0.
                boolean useBackground = cursor.getColumnIndex("use_background") >= 0 ? cursor.getInt(cursor.getColumnIndex("use_background")) != 0 : false;
                int padding = cursor.getColumnIndex("padding") >= 0 ? cursor.getInt(cursor.getColumnIndex("padding")) :0;
                int backgroundColor = cursor.getColumnIndex("text_background_color") >= 0 ? cursor.getInt(cursor.getColumnIndex("text_background_color")) : -1;
                int widthStyle = cursor.getColumnIndex("width_style") >= 0 ? cursor.getInt(cursor.getColumnIndex("width_style")) : 0;
                boolean shadowState = cursor.getColumnIndex("use_shadow") >= 0 ? cursor.getInt(cursor.getColumnIndex("use_shadow")) != 0 : false;
                int shadowColor = cursor.getColumnIndex("shadow_color") >= 0 ? cursor.getInt(cursor.getColumnIndex("shadow_color")) : 0;
                int shadowRadius = cursor.getColumnIndex("shadow_blur") >= 0 ? cursor.getInt(cursor.getColumnIndex("shadow_blur")) : 0;

                TextMark mark = new TextMark();
                mark.setText(text);
                mark.setAlignment(alignment);
                mark.setTextColor(color);
                mark.setTextSize(size);
                mark.setFontStyle(style);
                mark.setFontPath(path);
                mark.setDeletable(deletable);
                // Every loaded mark is made interactive, whatever is stored for it.
                mark.setInteractive(true);
                mark.setBackgroundColor(backgroundColor);
                mark.setBackgroundPadding(padding);
                mark.setHasBackground(useBackground);
                // The width_style column holds the width mode, matching buildTextMarkValues.
                mark.setWidthMode(widthStyle);
                mark.setShadowEnabled(shadowState);
                mark.setShadowColor(shadowColor);
                mark.setShadowRadius(shadowRadius);
                list.add(mark);
            }
        }catch(SQLException exception){
            exception.printStackTrace();
        }finally{
            if(cursor != null )
                cursor.close();
        }
        return list;
    }

    public void updateRecentTime(long preTime, int markType){
    }
    /**
     * Maps each persisted TextMark property to its column. Boolean values are stored as 1 or 0,
     * which is why the readers compare with != 0. The _code value comes from getCacheKey, the same
     * key that saveTextMark and deleteMark match on.
     */
    private ContentValues buildTextMarkValues(TextMark tm){
        ContentValues value = new ContentValues();
        value.put("_code", tm.getCacheKey());
        value.put("_text", tm.getText());
        value.put("alignment", tm.getAlignment());
        value.put("text_color", tm.getTextColor());
        value.put("text_size", tm.getTextSize());
        value.put("text_style", tm.getFontStyle());
        value.put("text_face_path", tm.getFontPath());
        value.put("deletable", tm.isDeletable());
        value.put("visible", tm.isVisible());
        value.put("use_background",tm.hasBackground());
        value.put("width_style",tm.getWidthMode());
        value.put("text_background_color",tm.getStoredBackgroundColor());
        value.put("use_shadow", tm.isShadowEnabled());
        value.put("shadow_color", tm.getShadowColor());
        value.put("shadow_blur", tm.getShadowRadius());
        value.put("padding",tm.getBackgroundPadding());
        return value;
    }
    /**
     * Inserts each mark as a new row without checking _code, unlike saveTextMark. An exception
     * stops the loop and is only logged, and marks inserted before it stay in the table.
     */
    public void insertTextMarks(List<TextMark> list){
        try{
            for(TextMark mark : list){
                ContentValues values = buildTextMarkValues(mark);
                getHelper().getWritableDatabase().insert("t_text_mark",null,values);
            }
        }catch(Exception e){
            LogUtils.logWarning("WaterMarkDao", e.getMessage());
        }
    }

    /**
     * Counts rows whose _code matches. Type 0 queries t_text_mark and any other value queries
     * t_uri_mark. Returns false when the cursor has no row or the count is 0.
     */
    private boolean hasMarkCode(String _code, int type) {
        boolean has = false;
        Cursor cursor = null;
        try {
            String sql = "select count(1) from " + (type == 0 ? "t_text_mark" : "t_uri_mark") + " where _code=?";
            cursor = getHelper().getReadableDatabase().rawQuery(sql, new String[]{_code});
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    has = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return has;
    }
    /**
     * Removes the mark's rows from both t_text_mark and t_recent by cache key, so the mark also
     * drops out of the recent lists.
     */
    public void deleteMark(Watermark watermark){
        getHelper().getWritableDatabase().delete("t_text_mark", "_code=?", new String[]{watermark.getCacheKey()});
        getHelper().getWritableDatabase().delete("t_recent", "_code=?", new String[]{watermark.getCacheKey()});
    }
    /**
     * Upserts by cache key: the row is updated in place when the count finds it and inserted
     * otherwise. The existence check runs outside the try, so a failure there reaches the caller,
     * while write failures are only logged.
     */
    public void saveTextMark(TextMark tm) {
        boolean hasMark = hasMarkCode(tm.getCacheKey(),tm.getType());
        ContentValues value = buildTextMarkValues(tm);
        try {
            if (hasMark) {
                getHelper().getWritableDatabase().update("t_text_mark", value, "_code=?", new String[]{tm.getCacheKey()});
            } else {
                getHelper().getWritableDatabase().insert("t_text_mark",null,value);
            }
        } catch(Exception e){
            LogUtils.logWarning("WaterMarkDao", e.getMessage());
        }

    }
    /**
     * Adds a font only when no t_fonts row has the same path. Returns true only when a new row is
     * inserted with a positive row id, so an existing path or a failed insert gives false.
     */
    public boolean insertFont(String name, String path){
        boolean inserted = false;
        boolean exists = false;
        Cursor cursor = null;
        try {
            String sql = "select count(1) from t_fonts where _data=?";
            cursor = getHelper().getReadableDatabase().rawQuery(sql, new String[]{path});
            if (cursor != null && cursor.moveToNext()) {
                exists = cursor.getInt(0) > 0;
            }
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        if(!exists) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("_data", path);
            long result = getHelper().getWritableDatabase().insert("t_fonts",null, values);
            inserted = result > 0;
        }
        return inserted;
    }

    /**
     * Returns up to 50 texts of text marks (mark_type 0) that appear in t_recent and are not
     * flagged visible = 1, most recently used first. A NULL visible also fails the <> test, so
     * such rows are excluded.
     */
    public List<String> getRecentTextNames(){
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        try{
            cursor = getHelper().getReadableDatabase().rawQuery(
                    "select a._text,b.use_at from t_text_mark a inner join t_recent b on a._code= b._code " +
                            "where mark_type=0 and visible<> 1 " +
                            "order by b.use_at desc limit 50 offset 0 " ,null);
            while(cursor.moveToNext()){
                String text = cursor.getString(cursor.getColumnIndex("_text"));
                list.add(text);
            }
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            if(cursor != null)cursor.close();
        }
        return list;
    }
    /**
     * Stamps the mark's recent entry with the current time, updating the row if its cache key is
     * already in t_recent and inserting it otherwise. Returns whether the entry was already
     * present. Only UriMark instances supply _data; other marks store NULL there.
     */
    public boolean saveRecentMark(Watermark watermark){
        boolean contains = isRecentExists(watermark.getCacheKey());
        ContentValues values  = new ContentValues();
        values.put("_code",watermark.getCacheKey());
        values.put("mark_type",watermark.getType());
        String data = (watermark instanceof UriMark) ? ((UriMark)watermark).getUri() : null;
        values.put("_data", data);
        values.put("use_at",System.currentTimeMillis());
        if(contains){
            getHelper().getWritableDatabase().update("t_recent", values, "_code=?", new String[]{watermark.getCacheKey()});
        }else{
            getHelper().getWritableDatabase().insert("t_recent", null, values);
        }
        return contains;
    }
    /**
     * Same count(1) check as hasMarkCode, run against t_recent.
     */
    private boolean isRecentExists(String _code){
        boolean contains = false;
        Cursor cursor = null;
        try {
            String sql = "select count(1) from t_recent where _code=?";
            cursor = getHelper().getReadableDatabase().rawQuery(sql, new String[]{_code});
            if (cursor.moveToNext()) {
                if (cursor.getInt(0) > 0) {
                    contains = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contains;
    }

    /**
     * Returns the 30 most recently used sticker entries (mark_type 1), each built from its _data
     * value.
     */
    public List<StickerResource> getRecentStickers() {
        Cursor cursor = null;
        List<StickerResource> list = new ArrayList<StickerResource>();
        long preTime = 0;
        try{
            cursor = getHelper().getReadableDatabase().rawQuery(
                    "select * from t_recent where mark_type=1 " +
                    "order by use_at desc limit 30 offset 0 " ,null);
            while(cursor.moveToNext()){
                long lastTime = cursor.getLong(cursor.getColumnIndex("use_at"));
                // Rows arrive newest first, so after the loop preTime holds the use_at of the
                // oldest returned row; e.g. times 300, 200, 100 leave 100.
                preTime = lastTime;
                String data = cursor.getString(cursor.getColumnIndex("_data"));
                StickerResource mr = new StickerResource(data,false);
                list.add(mr);
            }
        }catch(SQLException e){
            e.printStackTrace();
        }finally{
            if(cursor != null)cursor.close();
        }
        // Only called when at least one row was read and its use_at was positive.
        if(preTime > 0) {
            updateRecentTime(preTime, 1);
        }
        return list;
    }

    /**
     * Lists every stored font. Each item is set as attached, and the is_attached column is not
     * read.
     */
    public List<FontRepository.FontItem> getFonts() {
        Cursor cursor = null;
        List<FontRepository.FontItem> items = new ArrayList<>();
        try {
            String sql = "select * from t_fonts";
            cursor = getHelper().getReadableDatabase().rawQuery(sql,null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String path  = cursor.getString(cursor.getColumnIndex("_data"));
                    FontRepository.FontItem item = new FontRepository.FontItem(name,path);
                    item.attached = true;
                    items.add(item);

                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
