/*
 * Hosts the screens that hold a background photo and watermarks, answering the FragmentCallback
 * calls that fragments make. It stacks fragments in R.id.container or in the R.id.container_sub
 * panel and launches the camera with an output file whose path it keeps in photoPath.
 * onCameraRequested either starts the camera or asks for CAMERA with a derived request code, and
 * onRequestPermissionsResult maps that code back before calling startCamera. onCreate decides from
 * the store and the screen type whether to load a banner, and onResume and onDestroy forward to
 * that banner.
 */
package com.lordavia.watermark.component;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.ad.LordaViaAds;
import com.lordavia.ad.adapter.BaseBannerView;
import com.lordavia.core.market.MarketNavigator;
import com.lordavia.watermark.R;
import com.lordavia.watermark.component.fragment.AlbumFragment;
import com.lordavia.watermark.component.fragment.GetMoreFragment;
import com.lordavia.watermark.component.fragment.PhotoListFragment;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.utils.FileUtils;
import com.lordavia.watermark.utils.PermissionUtils;
import com.lordavia.watermark.utils.StringUtils;
import com.lordavia.watermark.provider.ImageResource;
import com.lordavia.watermark.support.ShareDialogHelper;

import java.io.File;

/**
 * 公共处理Activity类。所有包含背景和水印页面的Activity均需要继承此类
 */
public abstract class PhotoBaseActivity extends BaseFragmentActivity implements FragmentCallback {
	/**
	 * Set just before the camera intent starts and not cleared here, so after a capture it names
	 * the file the camera app was told to write; each new request overwrites it.
	 */
	protected String   photoPath   = null;//照相Activity返回的照片路径
	/**
	 * Null when the layout has no banner container or onCreate hid the banner; the lifecycle
	 * callbacks check for that.
	 */
	private   BaseBannerView bannerView;


	/**
	 * 清空回退栈后在子容器中显示指定的Fragment
	 *
	 * @param fragment   要显示的Fragment
	 * @param flagToLoad 要显示的Fragment标识
	 */
	protected void replaceFragment(Fragment fragment, String flagToLoad) {
		// Only the top back-stack entry is consulted; if its fragment vetoes through
		// allowBackPress, nothing changes at all.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		String currTag = null;
		boolean isOnTop = true;
		if (count > 0) {
			currTag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
			Fragment frg = findFragment(currTag);
			if (frg != null && frg instanceof BaseFragment) {
				isOnTop = ((BaseFragment) frg).allowBackPress();
			}
		}
		if (isOnTop) {
			// 清空回退栈
			clearBackStack();
			// A tap on the panel that is already on top clears the stack without re-adding it, so
			// the panel closes. With an empty stack currTag is null, so any flag is added.
			if (!flagToLoad.equals(currTag)) {
				// These two panels open with the modal bottom animation; every other panel appears
				// without animation, and both kinds are pushed on the back stack.
				if ("DateTimeMarkFragment".equals(flagToLoad) || "StampFragment".equals(flagToLoad)) {
					addFragment(R.id.container_sub, fragment, flagToLoad);
				} else {
					addFragmentWithOptions(R.id.container_sub, fragment, flagToLoad, true, false);
				}
			}
		}
	}

	/**
	 * 选择单张图片后回调
	 *
	 * @param uri      选择的单张图片
	 * @param position 显示的位置
	 */
	@Override
	public void onPhotoPicked(ImageResource uri, int position) {
		// The tag is always "PhotoFragment", so if one is already in the manager, commitFragment
		// shows that instance and drops the new uri and position.
		addFragmentWithOptions(R.id.container, PhotoListFragment.newInstance(uri, position), "PhotoFragment", true, true);
	}

	/***
	 * 回退栈不为空时弹出栈顶的Fragment
	 *
	 * @param isAsync 是否异步
	 */
	public void popFragment(boolean isAsync) {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			if (isAsync) {
				// popBackStack queues the pop, while popBackStackImmediate runs it before
				// returning; an empty stack does nothing either way, so this never finishes the
				// activity.
				getSupportFragmentManager().popBackStack();
			} else {
				getSupportFragmentManager().popBackStackImmediate();
			}
		}
	}

	/**
	 * 调用摄像头启动照相
	 *
	 * @param requestCode 请求返回的requestCode
	 */
	protected void startCamera(int requestCode) {
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断是否有可处理拍照的应用，存储照片文件
		if (intent.resolveActivity(getPackageManager()) != null) {
			File photoDir = FileUtils.getStorageDir(this, "photos");
			File imgFile = new File(photoDir, StringUtils.generateFileName(true));
			// Android 7.0及以上使用FileProvider生成Uri
			Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
					FileProvider.getUriForFile(this, "com.lordavia.photo.watermark.pro.provider",
							imgFile) :
					Uri.fromFile(imgFile);
			photoPath = imgFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// When no app can handle the intent, nothing starts and photoPath keeps its previous
			// value.
			startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 照相机被调用后回调
	 *
	 * @param requestCode 拍照请求码，拍照完成后以此请求码返回
	 */
	@Override
	public void onCameraRequested(int requestCode) {
		// Starts true so that devices below Jelly Bean skip the runtime check and open the camera
		// directly.
		boolean isHasPermission = true;
		//判断版本是否是4.1以上
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			isHasPermission = PermissionUtils.hasPermission(this, Manifest.permission.CAMERA);//判断相机权限
			if (!isHasPermission) {
				// The camera code is folded into the permission code: 4 becomes 34 and any other
				// value 35. onRequestPermissionsResult maps them back to 4 and 3, so for example a
				// code of 5 returns as 3 after the grant.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
						requestCode == 4 ? 34 : 35);
			}
		}
		if (isHasPermission) {
			startCamera(requestCode);
		}
		String location = "编辑界面";
		if (this instanceof MainActivity) {
			location = "主界面";
		}
		// Logged on every request, whether or not the camera opened; the location only tells
		// MainActivity apart from any other subclass.
		FirebaseTracker.getInstance().trackEvent("拍照_" + location, null);
	}

	// No screen picks a watermark style or reports a touch position.
	@Override
	public void onItemSelected(String path) {
	}

	@Override
	public void onPositionChanged(int position) {
	}

	@Override
	public void onBackRequested() {
		// The pop is queued, so the fragment is still in the manager when this returns.
		popFragment(true);
	}

	@Override
	public void onShowMoreRequested() {
		// The tag is fixed, so a repeated request shows the existing fragment instead of stacking
		// another.
		addFragmentWithOptions(R.id.container, GetMoreFragment.newInstance(), "GetMoreFragment", true, true);
	}

	@Override
	public void onShareRequested() {
		ShareDialogHelper.getInstance().showShareDialog(this);
	}

	/**
	 * 清空回退栈
	 */
	public void clearBackStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued, so
		// transactions committed right after it, as in replaceFragment, run after it.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 显示横幅广告
		View bannerContainer = findViewById(R.id.banner_ad);
		if (bannerContainer != null) {
			boolean isGoogle = MarketNavigator.getInstance().isGoogleStore();
			boolean isEdit = this instanceof EditActivity;
			// Outcomes: a non-Google build hides the banner on EditActivity. Otherwise a banner
			// loads on any screen that is not MainActivity. MainActivity gets one only when the
			// build is neither Google nor Huawei international, and is hidden otherwise.
			if (!isGoogle && this instanceof EditActivity) {
				bannerContainer.setVisibility(View.GONE);
			} else if (!isGoogle && !MarketNavigator.getInstance().isHuaweiIntl() || !(this instanceof MainActivity)) {
				bannerView = LordaViaAds.getInstance().getBannerView(this);
				try {
					String bannerId = LordaViaAds.getInstance().getAdUnits().getBannerId();
					//编辑界面的Google商店免费版本使用单独的Banner广告位
					if (MarketNavigator.getInstance().isFree() && isGoogle && isEdit)
						bannerId = LordaViaAds.getInstance().getAdUnits().getAdditionalId("banner_edit");
					// Any exception from fetching the unit id or loading is printed and swallowed;
					// bannerView then exists but may not be attached to the container.
					bannerView.load(bannerId);
					((LinearLayout) bannerContainer).addView(bannerView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				bannerContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(bannerView != null) {
			bannerView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 处理请求权限的结果
	 * 相机权限获取后启动照相
	 * 读取sd卡的权限获取后刷新图片选择界面，被拒绝时提示用户到设置中开启
	 *
	 * @param requestCode  请求的code
	 * @param permissions  请求的权限List
	 * @param grantResults 授权结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 35:
			case 34:
				// An empty result array means the request was cancelled, so the camera is not
				// started.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCamera(requestCode == 34 ? 4 : 3);
				}
				break;
			case 9://获取sd卡内照片
				// On a grant, the albums are reloaded only if a fragment tagged AlbumFragment is
				// in the manager; otherwise the result has no effect.
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						Fragment frg = findFragment("AlbumFragment");
						if (frg != null && frg instanceof AlbumFragment) {
							((AlbumFragment) frg).loadAlbums();
						}
					} else {// 其他情况
						// After a denial, a false rationale means the system will not prompt
						// again, so the dialog offers the app's settings page. When it is true,
						// the denial is left silent.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.READ_EXTERNAL_STORAGE)) {// 用户拒绝了授权
							new AlertDialog.Builder(this)
									.setTitle(R.string.permission_read_storage)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Intent intent = new Intent();
											intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
											// A package-scheme Uri with this app's name opens its
											// own details page in system settings.
											Uri uri = Uri.fromParts("package", getPackageName(), null);
											intent.setData(uri);
											startActivity(intent);
										}
									}).show();
						}
					}
				}
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bannerView != null) {
			bannerView.resume();
		}
	}
}
