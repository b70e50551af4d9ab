package com.lordavia.ad.adapter;

import android.view.ViewGroup;

/**
 * 用于列表中的原生广告，增加一个加载数量，并提供渲染原生广告的方法
 */
public interface INativeAdListAdapter extends INativeAd {
    /**
     * loadNum is how many ads to request; the single-container overload passes 1.
     */
    void loadNativeAd(ViewGroup nativeAdContainer, final int loadNum);

    /**
     * 渲染原生广告到视图容器
     * @param nativeAdContainer 容器
     * @param showAdNum         展示的数量
     */
    void renderAd(ViewGroup nativeAdContainer, int showAdNum);
}
