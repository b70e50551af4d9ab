package com.lordavia.watermark.component;

import com.lordavia.watermark.provider.ImageResource;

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
	 * 请求评分
	 */
	void onRateRequested();
}
