/*
 * Renders a text watermark (type 0) into the bitmap held by Watermark. draw loads a typeface from
 * fontPath, measures each line, picks a layout width, then lays out the text with a DynamicLayout
 * and paints an optional background, an optional blurred shadow and the text onto a new ARGB_8888
 * bitmap. Setters only store values; nothing changes on screen until draw runs again. The Parcel
 * constructor and writeToParcel carry every style field plus uuid, position and size, in one fixed
 * order.
 */
package com.lordavia.watermark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.lordavia.watermark.utils.AppInitializer;

/**
 * A watermark rendered from text into a bitmap. Its width is the maximum layout width.
 */
public class TextMark extends Watermark implements Parcelable {
    /**
     * Null until setText or the copy constructor runs; draw and getCacheKey call methods on it, so
     * it must be set first.
     */
    private String text;
    /**
     * In draw, 0 maps to ALIGN_NORMAL, 1 to ALIGN_OPPOSITE and any other value to ALIGN_CENTER.
     */
    private int alignment = 0;
    /**
     * Used by draw as the paint's text size in pixels.
     */
    private int textSize = 50;
    private int fontStyle = 0;
    private int textColor = Color.WHITE;
    private String fontPath;
    private boolean deletable = true;
    /**
     * Backs isVisible and setVisible, which this class overrides, so Watermark's own visible field
     * is bypassed for text marks.
     */
    private boolean displayed = true;
    private boolean hasBackground = false; // 是否有背景颜色,默认没有背景颜色
    private int backgroundColor = Color.WHITE;
    private int widthMode = 1;
    private int backgroundPadding = 0; // 背景边距,默认为0
    private boolean shadowEnabled = false;
    private int shadowColor = Color.DKGRAY;
    private int shadowRadius = 10;

    public TextMark() {
        super();
        type = 0;
        setInteractive(false);
    }

    /**
     * Reads in exactly the order writeToParcel writes; this() first gives a random uuid and type
     * 0, which the parcelled values then replace. Interactive stays false and no bitmap is
     * restored, so draw must run again.
     */
    protected TextMark(Parcel in) {
        this();
        uuid = in.readString();
        text = in.readString();
        alignment = in.readInt();
        textSize = in.readInt();
        fontStyle = in.readInt();
        textColor = in.readInt();
        fontPath = in.readString();
        deletable = in.readByte() != 0;
        displayed = in.readByte() != 0;
        type = in.readInt();
        width = in.readInt();
        height = in.readInt();
        x = in.readFloat();
        y = in.readFloat();
        backgroundPadding = in.readInt();
        backgroundColor = in.readInt();
        widthMode = in.readInt();
        hasBackground = in.readByte() != 0;
        shadowEnabled = in.readByte() != 0;
        shadowColor = in.readInt();
        shadowRadius = in.readInt();
    }

    public static final Creator<TextMark> CREATOR = new Creator<TextMark>() {
        @Override
        public TextMark createFromParcel(Parcel in) {
            return new TextMark(in);
        }

        @Override
        public TextMark[] newArray(int size) {
            return new TextMark[size];
        }
    };

    public void setText(String text) {
        // Null or empty text becomes "WaterMark", so text set through here is never empty.
        if (TextUtils.isEmpty(text)) {
            this.text = "WaterMark";
        } else {
            this.text = text;
        }
    }

    /**
     * Writes the displayed field, which isVisible reads and which is parcelled.
     */
    @Override
    public void setVisible(boolean visible) {
        this.displayed = visible;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setFontPath(String path) {
        this.fontPath = path;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setTextSize(int sp) {
        this.textSize = sp;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    /**
     * 复制构造函数
     *
     * @param source 源TextMark
     */
    public TextMark(TextMark source) {
        // Copies through the setters, so an empty source text becomes "WaterMark" and a zero text
        // or shadow colour becomes white; the implicit super() gives the copy a new uuid. The
        // background colour is read from the field, not getBackgroundColor, which would return
        // transparent while the background is off and lose the stored colour.
        setText(source.getText());
        setAlignment(source.getAlignment());
        setTextSize(source.getTextSize());
        setFontStyle(source.getFontStyle());
        setTextColor(source.getTextColor());
        setFontPath(source.getFontPath());
        setWidth(source.getWidth());
        setInteractive(source.isInteractive());
        setHasBackground(source.hasBackground());
        setBackgroundPadding(source.getBackgroundPadding());
        setWidthMode(source.getWidthMode());
        setBackgroundColor(source.backgroundColor);
        setShadowEnabled(source.isShadowEnabled());
        setShadowColor(source.getShadowColor());
        setShadowRadius(source.getShadowRadius());
        setInteractive(source.isInteractive());
        setDeletable(source.isDeletable());
        type = source.getType();
    }

    /**
     * Create a Typeface from a given file path or asset uri.
     *
     * @param context The application's environment.
     * @param path    The filesystem path or asset uri to reference the font
     * @return The new instance of the typeface
     */
    public static Typeface createTypeface(Context context, String path) {
        // Uses Typeface.NORMAL, so no extra style is applied on top of the loaded font.
        return loadTypeface(context, path, Typeface.NORMAL);
    }

    private static Typeface loadTypeface(Context context, String path, int style) {
        // Stays Typeface.DEFAULT for an empty path, an unhandled scheme, an assets uri with no
        // context, or a RuntimeException while loading.
        Typeface typeface = Typeface.DEFAULT;
        if (!TextUtils.isEmpty(path)) {
            Uri uri = Uri.parse(path);
            String scheme = uri.getScheme();
            try {
                // A path with no scheme or the file scheme is read from the filesystem; of all
                // other schemes, only assets is handled.
                if (!TextUtils.isEmpty(scheme) && !scheme.equals("file")) {
                    if (scheme.equals("assets") && context != null) {
                        String assetPath = uri.getPath();
                        if (assetPath.indexOf("/") == 0) { // assets under root
                            assetPath = assetPath.substring(1);
                        }
                        typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    }
                } else {
                    typeface = Typeface.createFromFile(uri.getPath());
                }

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // A non-normal style such as Typeface.BOLD is applied to whichever typeface was loaded,
        // including the default.
        if (style != Typeface.NORMAL) {
            typeface = Typeface.create(typeface, style);
        }
        return typeface;
    }

    @Override
    public String getCacheKey() {
        // Depends only on the text, so two marks with the same text but a different colour, size
        // or font share a key.
        return "text#" + text.hashCode();
    }

    @Override
    public void draw(Context context) {
        // The split lines are only measured; the layout below wraps the full text itself.
        String[] array = getText().split("\n");
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);

        Layout.Alignment layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        if (getAlignment() == 1) {
            layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else if (getAlignment() == 0) {
            layoutAlignment = Layout.Alignment.ALIGN_NORMAL;
        } else if (getAlignment() == 2) {
            layoutAlignment = Layout.Alignment.ALIGN_CENTER;
        }
        textPaint.setTypeface(loadTypeface(context, getFontPath(), getFontStyle()));
        float maxTextWidth = 0;
        for (String str : array) {
            float lineWidth = textPaint.measureText(str);
            maxTextWidth = Math.max(maxTextWidth, lineWidth);
        }
        int maxWidth = AppInitializer.dpToPx(context, 300);
        // The layout width is the widest line, capped by the width. When the width is 0 the cap is
        // 300dp. For example, a 500px widest line with width 200 wraps at 200px.
        maxTextWidth = Math.min(maxTextWidth, getWidth() == 0 ? maxWidth : getWidth());
        DynamicLayout dynamicLayout = new DynamicLayout(getText(), textPaint, (int) maxTextWidth, layoutAlignment, 1f, 0f, false);
        // The bitmap is the layout size plus the padding on every side; padding is 0 unless the
        // background is on. A 200 by 60 layout with padding 10 gives 220 by 80.
        Bitmap resultBitmap = Bitmap.createBitmap(dynamicLayout.getWidth() + getBackgroundPadding() * 2,
                dynamicLayout.getHeight() + getBackgroundPadding() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // 填充背景颜色
        if (hasBackground) {
            Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            backPaint.setColor(backgroundColor);
            // The fill is drawn before the translate, so it covers the padding as well as the text
            // area.
            canvas.drawRect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), backPaint);
        }
        // Shifts the origin so both layouts draw inside the padding.
        canvas.translate(getBackgroundPadding(), getBackgroundPadding());
        // The shadow is drawn only when enabled, with a non-transparent colour and a positive
        // radius; it is painted before the text so the text sits on top, and OUTER blurs only
        // outside the glyph edges.
        if (isShadowEnabled() && shadowColor != Color.TRANSPARENT && shadowRadius > 0) {
            // Copying the text paint keeps the typeface and size, so the shadow wraps at the same
            // lines as the text.
            TextPaint shadowPaint = new TextPaint(textPaint);
            shadowPaint.setColor(shadowColor);
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));
            DynamicLayout dynamicLayoutShadow = new DynamicLayout(getText(), shadowPaint, (int) maxTextWidth, layoutAlignment, 1f, 0f, false);
            dynamicLayoutShadow.draw(canvas);
        }
        dynamicLayout.draw(canvas);
        // Replaces the earlier bitmap reference without recycling it.
        this.bitmap = resultBitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the Parcel constructor reads.
        dest.writeString(uuid);
        dest.writeString(text);
        dest.writeInt(alignment);
        dest.writeInt(textSize);
        dest.writeInt(fontStyle);
        dest.writeInt(textColor);
        dest.writeString(fontPath);
        dest.writeByte((byte) (deletable ? 1 : 0));
        dest.writeByte((byte) (displayed ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeInt(backgroundPadding);
        dest.writeInt(backgroundColor);
        dest.writeInt(widthMode);
        dest.writeByte((byte) (hasBackground ? 1 : 0));
        dest.writeByte((byte) (shadowEnabled ? 1 : 0));
        dest.writeInt(shadowColor);
        dest.writeInt(shadowRadius);
    }

    public String getText() {
        return text;
    }

    public int getAlignment() {
        return alignment;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    /**
     * 修改字体样式
     *
     * @param fontStyle 即typeface.style
     */
    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getFontPath() {
        return fontPath;
    }

    public boolean hasBackground() {
        return hasBackground;
    }

    public void setTextColor(int textColor) {
        // A colour of 0, which is Color.TRANSPARENT, is stored as white, so text cannot be made
        // fully transparent here.
        if (textColor == 0) {
            this.textColor = Color.WHITE;
        } else {
            this.textColor = textColor;
        }
    }

    /**
     * This returns transparent whenever the background is off; the stored colour stays.
     */
    public int getBackgroundColor() {
        return hasBackground ? backgroundColor : Color.TRANSPARENT;
    }

    /**
     * The colour kept for the background, whether it is on or off.
     */
    public int getStoredBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getWidthMode() {
        return widthMode;
    }

    public void setWidthMode(int widthMode) {
        this.widthMode = widthMode;
    }

    public int getBackgroundPadding() {
        // Padding counts only while the background is on, so draw and the bitmap size ignore a
        // stored padding otherwise.
        return hasBackground ? backgroundPadding : 0;
    }

    public void setBackgroundPadding(int backgroundPadding) {
        this.backgroundPadding = backgroundPadding;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /**
     * 设置水印文字的阴影颜色
     * @param shadowColor 为0时使用白色
     */
    public void setShadowColor(int shadowColor) {
        if (shadowColor == 0) {
            this.shadowColor = Color.WHITE;
        } else {
            this.shadowColor = shadowColor;
        }
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    @Override
    public boolean isVisible() {
        return displayed;
    }

    public boolean isDeletable() {
        return deletable;
    }
}
