/*
 * Builds a tiled watermark (type 2) by repeating another watermark's bitmap across a fixed-size
 * bitmap. draw takes the source's bitmap, drawing the source first if it has none, pads it, scales
 * it by tileScale, and fills a width by height bitmap with a repeating shader rotated by
 * tileRotation. The source and the output size must be set before draw, for example through
 * setPreviewHeight. Only the uuid and the tile settings are parcelled.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordavia.watermark.utils.AppInitializer;

/**
 * description: 平铺水印
 */
public class TileMark extends Watermark implements Parcelable {
    /**
     * Multiplies the padded tile's size; 0.5 halves it.
     */
    private float tileScale = 0.5f;
    /**
     * In degrees; draw passes it to Matrix.setRotate.
     */
    private float tileRotation = 50f;
    /**
     * Pixels of empty space added on every side of the source bitmap before scaling, so
     * neighbouring tiles sit twice this far apart before scaling.
     */
    private int tilePadding = 16;
    private boolean mirrored = false;
    private boolean flipped = false;
    private Watermark source;

    public TileMark() {
        super();
        type = 2;
        setInteractive(false);
    }

    /**
     * This restores the tile kind, the tile settings and the uuid. The source, width and height
     * are not parcelled, so draw needs setSource and sizes to be set after unparcelling.
     */
    protected TileMark(Parcel in) {
        this();
        uuid = in.readString();
        tileScale = in.readFloat();
        tileRotation = in.readFloat();
        tilePadding = in.readInt();
        mirrored = in.readByte() != 0;
        flipped = in.readByte() != 0;
    }

    public TileMark(TileMark source) {
        // super copies size and position and gives a new uuid; the source watermark is shared by
        // reference, so both tiles draw from the same object.
        super(source);
        type = 2;
        setInteractive(false);
        setSource(source.getSource());
        setTileRotation(source.getTileRotation());
        setTilePadding(source.getTilePadding());
        setTileScale(source.getTileScale());
        setMirrored(source.isMirrored());
        setFlipped(source.isFlipped());
    }

    public static final Creator<TileMark> CREATOR = new Creator<TileMark>() {
        @Override
        public TileMark createFromParcel(Parcel in) {
            return new TileMark(in);
        }

        @Override
        public TileMark[] newArray(int size) {
            return new TileMark[size];
        }
    };

    @Override
    public void draw(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // getSource must be non-null; a source without a bitmap is drawn here, which also leaves
        // its bitmap stored for later calls.
        Bitmap origin = getSource().getBitmap();
        if (origin == null) {
            getSource().draw(context);
            origin = getSource().getBitmap();
        }
        int tempWidth = origin.getWidth() + getTilePadding() * 2;
        int tempHeight = origin.getHeight() + getTilePadding() * 2;
        // draw to temp bitmap;
        Bitmap temp = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(temp);
        // The source sits at the padding offset, leaving a transparent border of tilePadding on
        // all sides.
        tempCanvas.drawBitmap(origin, getTilePadding(), getTilePadding(), null);

        // make shapeBitmap
        int shapeWidth = (int) (temp.getWidth() * getTileScale());
        // Both sizes are truncated and must stay at least 1 for createScaledBitmap. A 200 by 100
        // source with padding 16 gives 232 by 132, and scale 0.5 gives 116 by 66.
        int shapeHeight = (int) (temp.getHeight() * getTileScale());
        Bitmap shape = Bitmap.createScaledBitmap(temp, shapeWidth, shapeHeight, true);

        // REPEAT on both axes fills the whole rectangle with copies of the tile, whatever the
        // output size.
        BitmapShader shader = new BitmapShader(shape, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix matrix = new Matrix();
        // setRotate turns about the origin, so the tile grid pivots around the output's top-left
        // corner.
        matrix.setRotate(getTileRotation());
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // The width and height are the output size, so both must be positive.
        Bitmap resultBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(resultBitmap);
        // Drawing a full-size rectangle with the shader paint is what lays the tiles; the shader
        // supplies every pixel's colour.
        resultCanvas.drawRect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), paint);
        this.bitmap = resultBitmap;
    }

    /**
     * Sets the size the preview draws at: the screen's width and the given height.
     * Both are the output size.
     */
    public void setPreviewHeight(int height) {
        setWidth(AppInitializer.getScreenWidth());
        setHeight(height);
    }

    public void setSource(Watermark source) {
        this.source = source;
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setTileScale(float tileScale) {
        this.tileScale = tileScale;
    }

    public void setTilePadding(int tilePadding) {
        this.tilePadding = tilePadding;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public void setTileRotation(float tileRotation) {
        this.tileRotation = tileRotation;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getTileScale() {
        return tileScale;
    }

    public float getTileRotation() {
        return tileRotation;
    }

    public int getTilePadding() {
        return tilePadding;
    }

    public Watermark getSource() {
        return source;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public boolean isFlipped() {
        return flipped;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeFloat(tileScale);
        dest.writeFloat(tileRotation);
        dest.writeInt(tilePadding);
        dest.writeByte((byte) (mirrored ? 1 : 0));
        dest.writeByte((byte) (flipped ? 1 : 0));
    }

}
