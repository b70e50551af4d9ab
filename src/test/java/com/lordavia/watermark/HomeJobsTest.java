/*
 * Robolectric tests of the home screen's jobs: albums and photos from the gallery, the camera,
 * deleting saved photos, sharing the app, the "more" page, the tutorial, the rate dialog and
 * interstitial on return, the exit dialog and the preview of a saved picture. start() mounts
 * storage and sets up a MainActivity for each test. The tests drive it by clicks, permission
 * results and activity results, then read the started intents from the shadow activity's queue.
 * idle(), nextStarted() and fragmentView() shorten these steps, and row() and waitFor() are
 * inherited.
 */
package com.lordavia.watermark;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.ad.LordaViaAds;
import com.lordavia.core.AdApplication;
import com.lordavia.core.market.MarketNavigator;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.watermark.component.EditActivity;
import com.lordavia.watermark.component.FacebookShareActivity;
import com.lordavia.watermark.component.MainActivity;
import com.lordavia.watermark.component.TwitterShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends AppTestBase {
    /**
     * Set up in start(); the return test swaps in an activity from its own controller.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        mountStorage();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * An always-true condition only lets posted main-looper work run.
     */
    private static void idle() throws Exception {
        waitFor(() -> true);
    }

    private View fragmentView(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing fragment is named.
        assertNotNull(tag, fragment);
        return fragment.getView();
    }

    /**
     * Each call takes one intent off the queue of started activities and gives null once it is
     * empty.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Takes the latest dialog to be an AlertDialog and presses its positive button.
     */
    private static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void galleryListsAlbumsAndOpensAPhotoInTheEditor() throws Exception {
        // The second number orders photos as newest. Trips' only photo has 300 and Camera's newest
        // has 200, so Trips is listed first.
        TestMediaProvider media = TestMediaProvider.register();
        media.add("/sdcard/DCIM/Camera/a.jpg", 100);
        media.add("/sdcard/Pictures/Trips/b.jpg", 300);
        media.add("/sdcard/DCIM/Camera/c.jpg", 200);

        activity.findViewById(R.id.btn_gallery).performClick();
        idle();
        // Without the permission, the album list stays empty and the read permission is asked for.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        RecyclerView albums = (RecyclerView) fragmentView("AlbumFragment").findViewById(R.id.list);
        assertEquals(0, albums.getAdapter().getItemCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is recorded and then delivered as the answer to the request.
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // two albums, the one with the newest photo first, and the footer of a gallery pick
        waitFor(() -> albums.getAdapter().getItemCount() == 3);
        View trips = row(albums, 0);
        assertEquals("Trips", ((TextView) trips.findViewById(R.id.name)).getText().toString());
        assertEquals("1", ((TextView) trips.findViewById(R.id.tv_counter)).getText().toString());
        // Camera holds a.jpg and c.jpg, so its counter reads 2.
        assertEquals("2", ((TextView) row(albums, 1).findViewById(R.id.tv_counter)).getText().toString());
        // the footer is a spacer: a tap on it does nothing
        row(albums, 2).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PhotoFragment"));

        row(albums, 1).performClick();
        idle();
        RecyclerView photos = (RecyclerView) fragmentView("PhotoFragment").findViewById(R.id.list);
        assertEquals(4, ((GridLayoutManager) photos.getLayoutManager()).getSpanCount());
        waitFor(() -> photos.getAdapter().getItemCount() == 3);
        // Clearing the queue leaves later checks to see only the intents started by the clicks
        // below.
        shadowOf(activity).clearNextStartedActivities();
        // Camera's two photos plus the footer make three rows; row 2 is that footer and starts
        // nothing.
        row(photos, 2).performClick();
        assertNull(nextStarted());
        row(photos, 0).performClick();
        Intent edit = nextStarted();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // Row 0 is c.jpg, the newest of the album with value 200.
        assertEquals("file:///sdcard/DCIM/Camera/c.jpg", edit.getStringExtra("data"));
    }

    @Test
    public void leavingTheAlbumsBeforeTheyAreReadIsSafe() throws Exception {
        TestMediaProvider.register().add("/sdcard/DCIM/Camera/a.jpg", 100);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        List<Runnable> queries = new ArrayList<>();
        // Album queries are queued instead of run, so they can finish after the fragment is gone.
        ShadowPausedAsyncTask.overrideExecutor(queries::add);
        try {
            activity.pickPhoto(1);
            idle();
            fragmentView("AlbumFragment");
            activity.onBackPressed();
            idle();
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("AlbumFragment"));
            // The queued queries run only after the album fragment has been removed; the test
            // passes if nothing throws.
            for (Runnable query : queries) {
                query.run();
            }
            idle();
        } finally {
            // The normal executor is restored even when the test fails, so later tests are
            // unaffected.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void cameraAsksPermissionThenTakesAPhotoForTheEditor() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A camera activity answering ACTION_IMAGE_CAPTURE in the default category is registered
        // so the capture intent resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera.app", "camera.app.Capture"));
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera.app", "camera.app.Capture"), filter);

        activity.findViewById(R.id.btn_capture).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(34, request.requestCode);
        // only the permission prompt went out, no camera yet
        assertEquals(34, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Drops the prompt from the plain queue of started intents.
        nextStarted();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(34, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, camera.requestCode);
        assertEquals(capture.getAction(), camera.intent.getAction());
        // The camera is told to write into a content URI of the app's provider under
        // /photos/WaterMark_.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.lordavia.photo.watermark.pro.provider", output.getAuthority());
        assertTrue(output.getPath().startsWith("/photos/WaterMark_"));

        // Drops the camera intent so the next entry is the editor.
        nextStarted();
        // RESULT_OK without data: the app goes by the output URI it chose.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent edit = nextStarted();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        String photo = edit.getStringExtra("data");
        // The editor gets a file URI whose name ends with the content URI's last segment.
        assertTrue(photo, photo.startsWith("file:///") && photo.endsWith(output.getLastPathSegment()));
    }

    @Test
    public void watermarkAlbumDeletesTheSelectedPhotos() throws Exception {
        TestMediaProvider media = TestMediaProvider.register();
        // Values 0, 1 and 2 order the photos newest first as p2, p1, p0.
        for (int i = 0; i < 3; i++) {
            media.add("/sdcard/Pictures/WaterMark/p" + i + ".jpg", i);
        }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.pickPhoto(2);
        idle();
        RecyclerView albums = (RecyclerView) fragmentView("AlbumFragment").findViewById(R.id.list);
        waitFor(() -> albums.getAdapter().getItemCount() == 1);
        row(albums, 0).performClick();
        idle();
        View page = fragmentView("PhotoFragment");
        RecyclerView photos = (RecyclerView) page.findViewById(R.id.list);
        waitFor(() -> photos.getAdapter().getItemCount() == 3);

        page.findViewById(R.id.btn_manage).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_ok).getVisibility());
        // In manage mode, rows 0 and 2 select p2 and p0, so only p1 should survive the deletion.
        row(photos, 0).performClick();
        row(photos, 2).performClick();
        idle();
        assertEquals(View.VISIBLE, row(photos, 2).findViewById(R.id.img_checked).getVisibility());
        page.findViewById(R.id.btn_ok).performClick();
        // Confirms the deletion in the dialog.
        clickPositive();
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        // A null selection counts every row left in the provider.
        assertEquals(1, media.count(null));
        assertEquals(1, media.count("_data=?", "/sdcard/Pictures/WaterMark/p1.jpg"));
        // deleting ends selection mode
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_manage).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_ok).getVisibility());

        page.findViewById(R.id.btn_manage).performClick();
        row(photos, 0).performClick();
        // Cancel clears the selection and leaves selection mode.
        page.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals(View.GONE, row(photos, 0).findViewById(R.id.img_checked).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_cancel).getVisibility());
    }

    /**
     * The share button opens a dialog whose grid lists the share targets.
     */
    private GridView openShareGrid() throws Exception {
        activity.findViewById(R.id.btn_share).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (GridView) dialog.findViewById(R.id.grid_view);
    }

    @Test
    public void shareOpensTwitterAndFacebookPages() throws Exception {
        GridView grid = openShareGrid();
        // no Google+: Play services do not answer SUCCESS here
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(R.drawable.share_twitter_icon, grid.getAdapter().getItem(0));
        // Entry 0 opens the first share page with the store link in its URL.
        grid.performItemClick(null, 0, 0);
        Intent twitter = nextStarted();
        assertEquals(TwitterShareActivity.class.getName(), twitter.getComponent().getClassName());
        String url = twitter.getStringExtra("SHARE_URL");
        assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?url=https://play.google.com/store/apps/details?id=com.lordavia.watermark&text="));
        // The share activity loads the received URL into its web view unchanged.
        Activity page = Robolectric.buildActivity(TwitterShareActivity.class, twitter).setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        openShareGrid().performItemClick(null, 1, 0);
        Intent facebook = nextStarted();
        assertEquals(FacebookShareActivity.class.getName(), facebook.getComponent().getClassName());
        page = Robolectric.buildActivity(FacebookShareActivity.class, facebook).setup().get();
        String loaded = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The second page carries the store link percent-encoded, unlike the first, which carries
        // it as is.
        assertTrue(loaded, loaded.startsWith("https://www.facebook.com/sharer/sharer.php?u=https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.lordavia.watermark"));
    }

    @Test
    public void moreRatesTheAppAndOpensTheStorePages() throws Exception {
        activity.findViewById(R.id.btn_more).performClick();
        idle();
        View page = fragmentView("GetMoreFragment");
        // On the default channel, the coupon and direct-download buttons are hidden and the app is
        // not yet rated.
        assertEquals(View.GONE, page.findViewById(R.id.btn_request_coupon).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.btn_download_directly).getVisibility());
        assertFalse(RateHelper.hasRated(activity));

        // Rating records that the user rated and opens the app's store page.
        page.findViewById(R.id.btn_rate).performClick();
        assertTrue(RateHelper.hasRated(activity));
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.watermark", nextStarted().getDataString());
        page.findViewById(R.id.btn_get_more_app).performClick();
        assertEquals("http://play.google.com/store/search?q=pub:M.T Player", nextStarted().getDataString());
    }

    @Test
    public void moreOffersCouponAndDownloadOnlyOnAFreeGoogleBuild() throws Exception {
        // Setting the channel to "google_free" makes the coupon and direct-download buttons show.
        MarketNavigator.getInstance().setChannel("google_free");
        activity.onShowMoreRequested();
        idle();
        View page = fragmentView("GetMoreFragment");
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_request_coupon).getVisibility());
        page.findViewById(R.id.btn_download_directly).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.photo.watermark.pro", nextStarted().getDataString());
    }

    /**
     * Registers an activity that handles ACTION_VIEW for the scheme, so intents of that scheme
     * resolve.
     */
    private void addViewer(String scheme, String packageName) {
        ComponentName viewer = new ComponentName(packageName, packageName + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void tutorialOpensTheVideoOrElseTheWebPage() throws Exception {
        // With activity checks on, starting an intent nothing resolves throws, so a started intent
        // shows which viewer was chosen.
        shadowOf(activity.getApplication()).checkActivities(true);
        addViewer("http", "web.browser");
        activity.findViewById(R.id.btn_tutorial).performClick();
        // With only a web viewer, the tutorial opens the web page.
        assertEquals("http://www.youtube.com/watch?v=BpUZpvw6nMU", nextStarted().getDataString());

        addViewer("vnd.youtube", "video.app");
        activity.findViewById(R.id.btn_tutorial).performClick();
        // Once a viewer for the video scheme exists, the tutorial uses that instead.
        assertEquals("vnd.youtube:BpUZpvw6nMU", nextStarted().getDataString());
    }

    /**
     * Leaves for another app and comes back; returns the rate dialog if one showed.
     */
    private Dialog comeBack(ActivityController<MainActivity> controller) throws Exception {
        // While pausing and stopping, another app's activity is reported as the top task, so the
        // app counts this as leaving it.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("other.app", "other.app.Main");
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(other));
        controller.pause().stop();
        // The task list is cleared before the return.
        shadowOf(manager).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        // Remembers the previous dialog so one shown on an earlier return is not counted again.
        Dialog before = ShadowDialog.getLatestDialog();
        controller.restart().resume();
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a new dialog that is showing counts.
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    @Test
    public void comingBackShowsTheRateDialogOrTheInterstitial() throws Exception {
        LordaViaAds.getInstance().setShowAd(true);
        AdApplication app = (AdApplication) activity.getApplication();
        // A controller of its own lets the test drive pause, stop, restart and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        boolean dialogSeen = false, adSeen = false;
        Dialog rate = null;
        // Up to 40 returns, stopping once both the dialog and the ad have been seen.
        for (int i = 0; i < 40 && !(dialogSeen && adSeen); i++) {
            app.setInterstitialRequested(false);
            Dialog dialog = comeBack(controller);
            // each return gives exactly one of the two
            assertTrue(dialog != null ^ app.getInterstitialRequested());
            if (dialog != null) {
                dialogSeen = true;
                rate = dialog;
                // The dialog is dismissed while the ad is still unseen, so later returns can show
                // it again; once both are seen, the last one stays open for the rating below.
                if (!adSeen) {
                    dialog.dismiss();
                    // the dialog lets a new one show once its dismissal has run
                    idle();
                }
            }
            adSeen |= app.getInterstitialRequested();
        }
        assertTrue(dialogSeen && adSeen);
        // If the kept dialog has closed, the test keeps returning until a new one shows.
        if (!rate.isShowing()) {
            rate = null;
            while (rate == null) {
                rate = comeBack(controller);
            }
        }
        ((AlertDialog) rate).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(RateHelper.hasRated(activity));
        assertEquals("https://play.google.com/store/apps/details?id=com.lordavia.watermark", nextStarted().getDataString());

        // a rated user only gets the interstitial
        for (int i = 0; i < 10; i++) {
            app.setInterstitialRequested(false);
            assertNull(comeBack(controller));
            assertTrue(app.getInterstitialRequested());
        }
    }

    @Test
    public void exitDialogLeavesOrStays() throws Exception {
        // The message is shown as passed; the negative button keeps the activity and the positive
        // one finishes it.
        RateHelper.showExitDialog(activity, "Leave now?");
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave now?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        RateHelper.showExitDialog(activity, "Leave now?");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void previewShowsTheSavedPictureAndSharesIt() throws Exception {
        // A real 40x30 JPEG is written into the public pictures folder's WaterMark directory.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "WaterMark");
        folder.mkdirs();
        File picture = new File(folder, "WaterMark_1.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        activity.showPreview("file://" + picture.getPath());
        idle();
        View page = fragmentView("PreviewFragment");
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        waitFor(() -> photo.getDrawable() != null);
        // The progress view hides once the picture is loaded.
        assertEquals(View.GONE, page.findViewById(R.id.progress1).getVisibility());

        page.findViewById(R.id.action_share).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The picture is shared as a content URI of the app's provider under /pictures, and the
        // receiver is granted read access.
        assertEquals("content://com.lordavia.photo.watermark.pro.provider/pictures/WaterMark_1.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
