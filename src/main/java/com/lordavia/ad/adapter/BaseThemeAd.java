/*
 * Keeps the layout resource id and the light or dark theme shared by the ad base classes.
 */
package com.lordavia.ad.adapter;

public abstract class BaseThemeAd {
    public static final int THEME_LIGHT = 1;// 白色布局风格
    public static final int THEME_DARK = 2; // 黑色布局风格
    // 需要登记广告资源布局ID，这样当广告加载完成时，可以自动装载广告资源到NativeContainer，达到原生广告包裹在布局文件中的效果
    protected int adLayoutResId;
    /**
     * Dark unless setAdTheme is called; nothing limits the value to THEME_LIGHT or THEME_DARK.
     */
    protected int adTheme = THEME_DARK;

    public int getAdLayoutResId() {
        return adLayoutResId;
    }

    protected int getAdTheme() {
        return this.adTheme;
    }

    /**
     * 加载广告布局文件, 子类加载原生广告时可能会用到
     */
    public void setAdLayoutResId(int layoutResId) {
        adLayoutResId = layoutResId;
    }

    /**
     * 广告布局的风格
     */
    public void setAdTheme(int adTheme) {
        this.adTheme = adTheme;
    }
}
