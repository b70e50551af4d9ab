/*
 * Gives every subclass fragment a shared view lifecycle. onAttach keeps the host activity when it
 * implements FragmentCallback, and onCreateView inflates the subclass's getLayoutRes.
 * onViewCreated then paints the page background, installs any R.id.toolbar as the support action
 * bar, calls the subclass's initViews and finally sizes an optional fake status bar view. findView
 * and the app-bar helpers depend on the view made in onCreateView, so they work only from
 * onViewCreated on. A WatermarkDao is built lazily on the first getRepository call, and
 * allowBackPress lets a subclass veto the host's back press.
 */
package com.lordavia.watermark.component;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.watermark.R;
import com.lordavia.watermark.db.WatermarkDao;
import com.lordavia.watermark.db.WatermarkDatabaseHelper;
import com.lordavia.watermark.utils.AppInitializer;

/**
 * Fragment基础类，所有的Fragment都必须继承此类
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Stays null when the host activity does not implement FragmentCallback, so callers of
	 * getActivityCallback must expect null.
	 */
	protected FragmentCallback activityCallback;//宿主Activity回调接口

	private WatermarkDao repository;

	/**
	 * 获取当前状态栏的高度
	 *
	 * @return 获取的状态栏高度，如果为0，表示没有获取到状态栏的高度
	 */
	private int getStatusBarHeight() {
		// 获得状态栏高度
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, so a result of 0 gives
		// the fake status bar zero height.
		return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
	}

	protected void setAppBarColor(int colorResId) {
		//获取当前的titlebar, 并设置背景颜色
		AppBarLayout appBarLayout = findView(R.id.app_bar_layout);
		// Elevation exists only from Lollipop on; zeroing it keeps the app bar from casting a
		// shadow over the new background color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			appBarLayout.setElevation(0);
		}
		appBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
	}

	/**
	 * 获取界面布局函数，子类需要继承此方法返回Fragment的界面布局Id
	 *
	 * @return 子类Fragement界面布局Id
	 */

	@LayoutRes
	protected abstract int getLayoutRes();

	/**
	 * 初始化界面，在onViewCreated中调用
	 *
	 * @param savedInstanceState Bundle参数列表
	 */

	@Nullable
	protected abstract void initViews(Bundle savedInstanceState);

	/**
	 * 根据控件ID获取View，v4的Fragment在onCreateView之后才有view，
	 * 所以需要在onViewCreated之后才能调用findViewById
	 *
	 * @param id 控件ID
	 * @return 控件管理类
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	protected <V extends View> V findView(@IdRes int id) {
		// getView() is null before onCreateView returns and after the view is destroyed, so a call
		// outside that window throws; the cast is unchecked, so a wrong V fails at the caller's
		// assignment.
		return (V) getView().findViewById(id);
	}

	/**
	 * 获取宿主Activity回调接口
	 *
	 * @return 宿主Activity回调接口
	 */
	protected FragmentCallback getActivityCallback() {
		return activityCallback;
	}

	protected ActionBar getSupportBar() {
		// Assumes the host is an AppCompatActivity; any other host throws ClassCastException here.
		return ((AppCompatActivity) getActivity()).getSupportActionBar();
	}

	/**
	 * Fragment背景颜色
	 *
	 * @return 颜色Resource ID
	 */
	protected int getBackgroundColorRes() {
		return R.color.page_background;
	}

	/**
	 * 是否将占位状态栏的高度设置为状态栏高度
	 *
	 * @return true 设置,false 不设置
	 */
	protected boolean usesFakeStatusBar() {
		// Subclasses return false to leave the R.id.fake_status_bar view at its layout height.
		return true;
	}

	/**
	 * 设置透明页面背景
	 */
	protected void setTransparentBackground() {
		setAppBarColor(android.R.color.transparent);
	}

	protected WatermarkDao getRepository() {
		if (repository == null) {
			// Created once per fragment on first use and reused afterwards.
			// The application's context, as this may run in the background after the fragment left.
			repository = new WatermarkDao(WatermarkDatabaseHelper.getInstance(AppInitializer.getAppContext()));
		}
		return repository;
	}

	/**
	 * 是否允许返回
	 *
	 * @return 是返回true，否则返回false
	 */
	public boolean allowBackPress() {
		// BaseFragmentActivity.isBackPressAllowed and PhotoBaseActivity.replaceFragment both ask
		// the top fragment this; returning false blocks the back key and also blocks replacing the
		// sub panel.
		return true;
	}

	protected boolean isExternalStorageMounted() {
		// Only the fully mounted state counts; storage that is mounted read-only reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof FragmentCallback) {
			activityCallback = (FragmentCallback) context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onOptionsItemSelected below would not receive the Home/Up
		// click.
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutRes(), container, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean result = false;
		switch (id) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// Routes Up through the activity's back handling, so when the host is a
				// BaseFragmentActivity the top fragment's allowBackPress check applies to Up as
				// well.
				getActivity().onBackPressed();
				result = true;
				break;
		}
		return result;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getView() != null) {
			getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), getBackgroundColorRes(), null));
			// A clickable root consumes touches, so taps do not fall through to a fragment stacked
			// underneath in the same container.
			getView().setClickable(true);
		}
		View toolbar = findView(R.id.toolbar);
		if (toolbar != null) {
			((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) toolbar);
			// Runs before initViews, so a subclass can still change the action bar's display
			// options there.
			getSupportBar().setDisplayShowHomeEnabled(false);
		}
		initViews(savedInstanceState);
		View statusBar = findView(R.id.fake_status_bar);
		// From KitKat on, content can draw under a translucent status bar, so the placeholder gets
		// the bar's height to push the layout below it.
		if (statusBar != null && usesFakeStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ViewGroup.LayoutParams layoutParams = statusBar.getLayoutParams();
			layoutParams.height = getStatusBarHeight();
			statusBar.setLayoutParams(layoutParams);
		}
	}
}
