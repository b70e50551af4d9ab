package com.lordavia.watermark.component;

import android.graphics.Rect;

import com.lordavia.watermark.provider.ImageResource;
import com.lordavia.watermark.provider.Watermark;

/**
 * 所有Fragment调用Activity的方法接口
 */
public interface FragmentCallback {
	/**
	 * 从背景选择界面选择背景之后的回调方法，
	 *
	 * @param uri      背景uri
	 * @param position 背景在背景选择界面的位置
	 */

	void onPhotoPicked(ImageResource uri, int position);

	/**
	 * 请求照相回调
	 *
	 * @param requestCode 拍照请求码
	 *                    当前照相获取的路径保存在photoPath变量中，如果要在拍照之后加水印或保存照片，可调取photoPath。
	 */
	void onCameraRequested(int requestCode);

	/**
	 * 从水印列表中选择一个水印样式
	 *
	 * @param path 水印样式所在的string url或绝对路径
	 */
	void onItemSelected(String path);

	/**
	 * 传递手指触摸点
	 *
	 * @param position 手指触摸点横坐标
	 */
	void onPositionChanged(int position);


	/**
	 * 按下返回按钮回调
	 */
	void onBackRequested();

	/**
	 * 加载更多应用
	 */
	void onShowMoreRequested();

	/**
	 * 请求分享应用
	 */
	void onShareRequested();

	/**
	 * 从相册选择照片
	 *
	 * @param requestType 1 编辑所选照片，2 预览
	 */
	void pickPhoto(int requestType);

	/**
	 * 返回所选照片
	 *
	 * @param url 照片的file uri
	 */
	void returnPhoto(String url);

	/**
	 * 预览照片
	 *
	 * @param url 照片的file uri
	 */
	void showPreview(String url);

	/**
	 * 编辑后的照片已保存
	 *
	 * @param path 保存的文件路径
	 */
	void onImageSaved(String path);

	void onMarkCountChanged(int count);

	/**
	 * 编辑水印
	 *
	 * @param type 0 编辑照片上的水印，3 编辑保存的文字水印
	 */
	void editMark(Watermark mark, int type);

	void tileMark(Watermark mark);

	/**
	 * 图章复制
	 *
	 * @param tag    要复制的贴纸
	 * @param bounds 贴纸层的位置
	 */
	void stampMark(String tag, Rect bounds);

	void onMarkAdded(Watermark mark);

	void onMarkUpdated(Watermark mark);

	/**
	 * 新建文字水印
	 */
	void onCreateMark(int type);

	/**
	 * 关闭当前编辑面板
	 */
	void closeEditor();

	/**
	 * 放弃修改并关闭当前面板
	 */
	void discardChanges();
}
