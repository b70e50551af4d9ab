/*
 * Serves as the base for screens built from fragments. onCreate inflates the subclass's
 * getLayoutId and then makes the status bar transparent, in that order, because the status bar
 * code reads the inflated root. addFragment and addFragmentWithOptions both go through
 * commitFragment: it shows an existing fragment with the same tag, or adds the new one with an
 * optional back-stack entry and slide or modal animations. onBackPressed consults the top
 * fragment's allowBackPress before letting the system pop, and onRated logs an analytics event.
 */
package com.lordavia.watermark.component;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lordavia.core.activity.AdBaseActivity;
import com.lordavia.core.rate.RateHelper.RatedListener;
import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;

/**
 * 基础Activity，处理以Fragment为界面元素的页面，所有子Activity继承此Activity
 */
public abstract class BaseFragmentActivity extends AdBaseActivity implements RatedListener {
	/**
	 * 显示Fragment统一方法
	 *
	 * @param container   fragment所属Activity的容器
	 * @param fragment    显示界面的页面
	 * @param tag         tag名
	 * @param addToBack   是否加入回退栈
	 * @param isAnim      界面显示是否需要动画
	 * @param isModelAnim 是否使用模态（弹出对话框）式动画
	 */
	private void commitFragment(@IdRes int container, Fragment fragment, @NonNull String tag, boolean addToBack, boolean isAnim, boolean isModelAnim) {
		// The lookup runs before the transaction, so a tag already in the manager wins and the
		// passed fragment is ignored, even if it is a different instance; if both are null,
		// nothing is committed.
		Fragment fragmentInManager = getSupportFragmentManager().findFragmentByTag(tag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isAnim) {// 设置动画
			int enter = R.anim.slide_in_from_right;//fragment进入动画
			int exit = R.anim.slide_out_to_left;//fragment退出动画
			int popEnter = R.anim.slide_in_from_left;//fragment回退进入动画
			int popExit = R.anim.slide_out_to_right;//fragment回退退出动画
			if (isModelAnim) {//如果使用模态动画，改变动画的效果
				enter = R.anim.slide_pop_in_from_bottom;
				exit = R.anim.fade_pop_out_to_center;
				popEnter = R.anim.fade_pop_in_from_center;
				popExit = R.anim.slide_pop_out_to_bottom;
			}
			// The first pair plays when the fragment is added and the second pair when the back
			// stack is popped.
			ft.setCustomAnimations(enter, exit, popEnter, popExit);
		}
		// 显示fragment
		if (fragmentInManager != null) {
			//fragment已经加入fragmentManager标识，直接显示界面
			ft.show(fragmentInManager).commit();
		} else if (fragment != null) {
			//fragment 未加入fragmentManager标识，加入并显示界面
			ft.add(container, fragment, tag);
			// The back-stack entry is named with the tag. isBackPressAllowed and replaceFragment
			// read that name back to find the top fragment, so the tag and the entry name must
			// stay equal.
			if (addToBack) {//是否加入回退栈
				ft.addToBackStack(tag);
			}
			ft.commit();
		}
	}

	/***
	 * 设置状态栏透明，目前Activity支持透明
	 *
	 * @param translucent 是否透明
	 */
	private void setTranslucentStatusBar(boolean translucent) {
		Window window = getWindow();
		ViewGroup contentView = (ViewGroup) window.findViewById(android.R.id.content);
		// getChildAt(0) returns null when no content has been set yet; the null checks below then
		// skip the fitsSystemWindows change.
		View mChildView = contentView.getChildAt(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//5.0以后设置状态栏
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (translucent) {
				// The platform ignores setStatusBarColor while FLAG_TRANSLUCENT_STATUS is set, so
				// the flag has to be cleared first.
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置状态栏透明
				window.setStatusBarColor(Color.TRANSPARENT);//设置状态栏背景颜色

				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);// 内容延伸到状态栏下方
			} else { //5.0以后设置状态栏，设置系统状态栏
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.getDecorView().setSystemUiVisibility(View.STATUS_BAR_VISIBLE);// 设置状态栏可见
			}
			//取消内容视图对系统窗口的适配
			if (mChildView != null) {
				// With fitsSystemWindows off, the root gets no top padding and fragments must
				// offset their content themselves, as BaseFragment's fake status bar does;
				// requestApplyInsets re-dispatches insets so the change applies at once.
				ViewCompat.setFitsSystemWindows(mChildView, false);
				ViewCompat.requestApplyInsets(mChildView);
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// KitKat has no setStatusBarColor, so the translucent flag is the only option there.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (mChildView != null) {
				ViewCompat.setFitsSystemWindows(mChildView, false);
			}
		}
	}


	/**
	 * 根据fragment的TAG值查找fragmentManager中的fragment
	 *
	 * @param tag fragment的tag
	 * @return 找到的fragment，没有时返回null
	 */
	@Nullable
	protected Fragment findFragment(@NonNull String tag) {
		return getSupportFragmentManager().findFragmentByTag(tag);
	}

	@SuppressWarnings("unchecked")
	@Nullable
	protected <V extends View> V findView(@IdRes int id) {
		// The cast is unchecked; it returns null when the id is not in the content view.
		return (V) findViewById(id);
	}

	@Override
	public void onRated() {
		// Logs an event with no parameters each time the rate prompt reports a rating.
		FirebaseTracker.getInstance().trackEvent("点击去评分", null);
	}

	/**
	 * 向Activity添加一个Fragment,以模态动画显示并加入回退栈
	 *
	 * @param container 所在Activity的容器
	 * @param fragment  要显示的页面
	 * @param tag       名称
	 */
	protected void addFragment(@IdRes int container, Fragment fragment, @NonNull String tag) {
		// Always animated with the modal bottom-slide set and always pushed on the back stack.
		commitFragment(container, fragment, tag, true, true, true);
	}

	/**
	 * 向Activity添加一个Fragment
	 *
	 * @param container   容器
	 * @param fragment    fragment
	 * @param tag         fragment标识
	 * @param isAddToBack 是否加入回退栈
	 * @param isAnim      显示是否需要动画
	 */
	protected void addFragmentWithOptions(@IdRes int container, Fragment fragment, @NonNull String tag, boolean isAddToBack, boolean isAnim) {
		// Never uses the modal set; isAnim chooses between the horizontal slides and no animation.
		commitFragment(container, fragment, tag, isAddToBack, isAnim, false);
	}


	/**
	 * 子类需要继承此方法返回界面布局文件
	 *
	 * @return 子类界面布局文件
	 */
	@LayoutRes
	protected abstract int getLayoutId();

	/**
	 * 判断顶层显示的Fragment是否允许返回
	 *
	 * @return true 允许返回，false 不允许返回
	 */
	protected boolean isBackPressAllowed() {
		int count = getSupportFragmentManager().getBackStackEntryCount();
		// With an empty back stack, the fragment tagged "EditFragment" is treated as the top
		// fragment.
		String flagName = "EditFragment";
		if (count > 0) {
			flagName = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
		}
		Fragment frg = findFragment(flagName);
		boolean isOnTop = true;
		// A missing fragment, or one not derived from BaseFragment, never blocks back.
		if (frg != null && frg instanceof BaseFragment) {
			isOnTop = ((BaseFragment) frg).allowBackPress();
		}
		return isOnTop;
	}


	/**
	 * 返回键处理
	 */
	@Override
	public void onBackPressed() {
		if (isBackPressAllowed()) {
			// When the top fragment vetoes, the press is swallowed entirely: nothing pops and the
			// activity stays.
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		setTranslucentStatusBar(true);
	}
}
