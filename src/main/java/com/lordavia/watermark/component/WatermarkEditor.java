/*
 * Declares the operations on a set of watermarks: adding at the end or at an index, positioning,
 * sizing, enabling and removing text marks by id, setting font, image, color, background and
 * alpha, and returning the current list.
 */
package com.lordavia.watermark.component;

import android.graphics.Rect;

import com.lordavia.watermark.provider.Watermark;

import java.util.List;

public interface WatermarkEditor {
	void addWatermark(Watermark watermark);

	void addWatermarkAt(Watermark watermark, int index);

	/**
	 * 设置对应id的文本水印，设置其偏移x,y值
	 *
	 * @param watermarkId 水印id
	 * @param offsetX     x偏移
	 * @param offsetY     y偏移
	 */
	void setTextOffset(String watermarkId, float offsetX, float offsetY);

	void setTextBounds(String id, Rect bounds);

	void setTextEnabled(String id, boolean enabled);

	void removeWatermark(Watermark watermark);

	void addTextWatermark(String text);

	void updateWatermark(Watermark watermark);

	void setFontName(String fontPath);

	void setImagePath(String imagePath);

	void setColor(int color);

	void setBackgroundPath(String path);

	void setAlpha(int alpha);

	List<Watermark> getWatermarks();
}
