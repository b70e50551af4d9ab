/*
 * Builds a list of photo albums from the device's image store, shows it with a native ad slot, and
 * hands the tapped album to the host activity together with the request type the fragment was
 * created with. initViews reads the request type, sets up the adapter, asks for storage read
 * permission when needed and otherwise starts loadAlbums, which runs queryImages on a background
 * thread and fills the adapter on the main thread. A broadcast receiver registered in initViews
 * and unregistered in onDestroy reloads the list when its action arrives while the fragment is
 * attached. The adapter and recycler view fields are set in initViews and used by loadAlbums, so
 * loadAlbums needs initViews to have run first.
 */
package com.lordavia.watermark.component.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.lordavia.ad.LordaViaAds;
import com.lordavia.ad.adapter.BaseNativeAdListAdapter;
import com.lordavia.ad.adapter.INativeAd;
import com.lordavia.core.market.MarketNavigator;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FontItemEvents;
import com.lordavia.watermark.adapter.ImageAdapter;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.BaseFragment;
import com.lordavia.watermark.provider.ImageResource;
import com.lordavia.watermark.provider.Thumbnail;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.utils.LogUtils;
import com.lordavia.watermark.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AlbumFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ImageAdapter albumAdapter;
    /**
     * Copied from the arguments in initViews and passed back unchanged with each picked album;
     * loadAlbums also checks it to decide whether to append a trailing entry.
     */
    private int requestType;

    /**
     * The request type travels in the arguments bundle under "request_type" so it survives
     * fragment re-creation; initViews reads it back with the same key.
     */
    public final static Fragment newInstance(int requestType) {
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", requestType);
        Fragment fragment = new AlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Groups images by the name of their parent folder, one entry per folder, whose thumbnail is
     * the first row seen and whose index counts the folder's images. Rows come sorted by date
     * taken, newest first, and LinkedHashMap keeps insertion order, so albums are ordered by their
     * newest photo and each thumbnail is that newest photo.
     */
    private List<ImageResource> queryImages() {
        Map<String, ImageResource> albumMap = new LinkedHashMap<>();
        String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.Images.Media.SIZE};
        Cursor imageCursor = null;
        try {
            imageCursor = AppInitializer.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
            while (imageCursor != null && imageCursor.moveToNext()) {
                String originPath = imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long _id = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                int orientation = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                long size = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // For a path like /storage/emulated/0/DCIM/Camera/a.jpg the second-to-last segment
                // is "Camera", which becomes the album key; folders with the same name in
                // different places therefore share one entry.
                String[] tmp = originPath.split("/");
                // A path with no separator, such as a.jpg, splits into one segment and is skipped
                // because it has no folder name.
                if (tmp.length < 2) continue;
                String albumName = tmp[tmp.length - 2];
                if (!albumMap.containsKey(albumName)) {
                    ImageResource ai = new ImageResource();
                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.setId(_id);
                    thumbnail.setUrl("file://" + originPath);
                    // Here the thumbnail's index holds the image orientation and its timestamp
                    // holds the file size, so anything reading this Thumbnail must take the values
                    // that way.
                    thumbnail.setIndex(orientation);
                    thumbnail.setTimestamp(size);
                    ai.setLabel(albumName);
                    // The description is the full folder path, everything before the last
                    // separator; for the example path that is /storage/emulated/0/DCIM/Camera.
                    ai.setDescription(originPath.substring(0, originPath.lastIndexOf("/")));
                    ai.setThumbnail(thumbnail);
                    // The count starts at 1 for the album's first image and goes up by one for
                    // each further image from the same folder.
                    ai.setIndex(1);
                    albumMap.put(albumName, ai);
                } else {
                    ImageResource ai = albumMap.get(albumName);
                    ai.setIndex(ai.getIndex() + 1);
                }
            }
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }
        List<ImageResource> images = new ArrayList<>();
        // Albums with a positive count are copied into the result list in map order.
        for (ImageResource albumInfo : albumMap.values()) {
            if (albumInfo.getIndex() > 0) {
                images.add(albumInfo);
            }
        }
        return images;
    }


    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        TextView titleApp = findView(R.id.action_title);
        titleApp.setText(R.string.system_album);
        TextView subTitle = findView(R.id.action_sub_title);
        subTitle.setText(R.string.choose_photo);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Relies on the arguments set by newInstance.
        requestType = getArguments().getInt("request_type");
        recyclerView = findView(R.id.list);
        albumAdapter = new ImageAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(albumAdapter);
        albumAdapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ImageResource item = albumAdapter.getItem(position);
                // Taps on items already marked selected are ignored, as are all taps while no host
                // callback is attached.
                if (getActivityCallback() != null && !item.isSelected()) {
                    getActivityCallback().onPhotoPicked(item, requestType);
                }
            }
        });
        boolean hasPermission = true;
        // Below Jelly Bean hasPermission stays true, so the query runs at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            hasPermission = PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!hasPermission) {
                // The request goes through the activity, so the result is delivered to the
                // activity's onRequestPermissionsResult.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        9);
            }
        }
        // When permission must be requested, no query runs here; the list stays empty until
        // something calls loadAlbums again.
        if (hasPermission) {
           loadAlbums();
        }
        // Registered on the context here and unregistered in onDestroy; the pair keeps the
        // receiver from outliving the fragment.
        getContext().registerReceiver(photoMarkReceiver, new IntentFilter("com.lordavia.photo.watermark.action.photomarked"));

        // track
        FirebaseTracker.getInstance().trackScreen(getActivity(),"相册选择");
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_album;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing after the super call removes every item added to the menu so far, so this
        // screen shows none of them.
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    /**
     * Queries albums off the main thread and then fills the list and attaches the native ad
     * adapter on the main thread.
     */
    public void loadAlbums() {
        // doInBackground touches only the content resolver, while all adapter and view work stays
        // in onPostExecute on the main thread.
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Void, List<ImageResource>>() {

            @Override
            protected List<ImageResource> doInBackground(Object... params) {
                return queryImages();
            }

            @Override
            protected void onPostExecute(List<ImageResource> imageResources) {
                super.onPostExecute(imageResources);
                LordaViaAds lordaViaAds = LordaViaAds.getInstance();
                // placeholder entry at the top of the list for the native ad
                if (lordaViaAds.isShowAd() && lordaViaAds.getListNativeFrequency() != 0) {
                    ImageResource adItem = new ImageResource();
                    adItem.setTag("_AD_1");
                    adItem.setAd(true);
                    imageResources.add(0, adItem);
                }
                // request type 1 gets an extra empty entry at the end
                if (requestType == 1) {
                    imageResources.add(null);
                }
                // The list is replaced as a whole and the full view refreshed, so each reload from
                // the receiver rebuilds every row.
                albumAdapter.setItems(imageResources);
                albumAdapter.notifyDataSetChanged();
                BaseNativeAdListAdapter nativeAdListAdapter;
                // The store channel picks the ad source: these two channels use a named network's
                // showcase placement, every other build uses the default native unit.
                if (MarketNavigator.getInstance().isGoogleStore() || MarketNavigator.getInstance().isHuaweiIntl()) {
                    String placeId = lordaViaAds.getAdUnits("com.lordavia.ad.facebook.FacebookAds").getAdditionalId("native_showcase");
                    nativeAdListAdapter = lordaViaAds.getNativeAdListShowcase("com.lordavia.ad.facebook.FacebookAds", getActivity(), placeId);
                } else {
                    String placeId = lordaViaAds.getAdUnits().getNativeId();
                    nativeAdListAdapter = lordaViaAds.getNativeAdListAdapter(getActivity(), placeId);
                }
                nativeAdListAdapter.setAdTheme(2);
                // The ad adapter is attached to the album adapter before any ad is requested.
                albumAdapter.setNativeAdListAdapter(nativeAdListAdapter);
                try {
                    // A throw from the ad library is only logged; the albums already shown stay in
                    // place.
                    nativeAdListAdapter.loadNativeAd(recyclerView, 1);
                    nativeAdListAdapter.setOnNativeAdViewLoaded(new INativeAd.OnNativeAdViewLoaded() {
                        @Override
                        public void onFailed(String message) {
                            LogUtils.logDebug("AlbumFragment", message);
                        }

                        @Override
                        public void onLoaded(int position) {
                            // A position of -1 refreshes the whole list, but only while the
                            // fragment is still attached, since the callback can arrive after it
                            // has gone.
                            if (position == -1 && isAdded()) {
                                albumAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.logWarning("AlbumFragment", e.getMessage());
                }
            }
        });
    }
    /**
     * Only refreshes while attached.
     */
    private BroadcastReceiver photoMarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                loadAlbums();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes the receiver registered in initViews before the fragment is destroyed.
        getContext().unregisterReceiver(photoMarkReceiver);
        super.onDestroy();
    }
}
