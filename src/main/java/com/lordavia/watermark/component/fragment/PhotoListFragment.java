/*
 * Shows the photos of one media folder in a four-column grid and lets the user pick one, preview
 * one, or delete a selection. initViews reads the album label, folder path and request type that
 * newInstance stored in the arguments. It then builds the grid and starts loadPhotos, which
 * queries MediaStore on a background thread and hands the list to the adapter on the main thread.
 * When the selection mode is off, a tap goes to the activity callback. When it is on, a tap
 * toggles the selection, and the OK button confirms deleting the selection through deletePhotos.
 */
package com.lordavia.watermark.component.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FontItemEvents;
import com.lordavia.watermark.adapter.SelectablePhotoAdapter;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.provider.ImageResource;
import com.lordavia.watermark.provider.Resource;
import com.lordavia.watermark.provider.Thumbnail;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.widget.GridSpacingDecoration;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PhotoListFragment extends ActionButtonFragment implements View.OnClickListener {

    private RecyclerView photoGrid;
     private SelectablePhotoAdapter adapter;
     private View manageButton, okButton, cancelButton;
     /**
      * Request type 1 returns the tapped photo's URL and adds a full-width trailing cell. Type 2
      * opens a preview. With any other value, taps do nothing outside selection mode.
      */
     private int requestType;
    /**
     * Album label from the arguments. It is set in initViews and decides whether the manage button
     * is shown.
     */
    private String title = null;

    /**
     * The keys written here are the ones initViews and loadPhotos read back. The album description
     * is used as the folder path prefix for the MediaStore query.
     */
    public static final Fragment newInstance(ImageResource album, int requestType) {
        Fragment fragment = new PhotoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_name", album.getLabel());
        bundle.putString("album_path", album.getDescription());
        bundle.putInt("request_type", requestType);
        fragment.setArguments(bundle);
        return fragment;
    }



    /**
     * Runs on the background thread started by loadPhotos. The selection is a LIKE match on the
     * path prefix, so albumPath "/sdcard/DCIM/" matches "/sdcard/DCIM/%", which includes files in
     * subfolders, newest DATE_TAKEN first. Each row becomes a Thumbnail holding the id, a file
     * URL, the orientation in index and the byte size in timestamp. A null cursor or no rows
     * yields an empty list.
     */
    private List<Thumbnail> queryPhotos(String albumPath) {
        List<Thumbnail> photos = new ArrayList<>();

        Cursor cursor = null;

        try {
            String [] projection = new String[] {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION,
                    MediaStore.Images.Media.SIZE
            };
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + " like ?", new String [] {albumPath + "%"}, MediaStore.Images.Media.DATE_TAKEN + " desc");

            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long photoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                Thumbnail photoItem = new Thumbnail();
                photoItem.setId(photoId);
                photoItem.setUrl("file://" + path);
                photoItem.setIndex(orientation);
                photoItem.setTimestamp(size);
                photos.add(photoItem);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    private boolean isWatermarkAlbum() {

        // Exact, case-sensitive match. A null title gives false.
        return "WaterMark".equals(title);
    }

    /**
     * For each selected item, this deletes the MediaStore image row and the thumbnail row with the
     * same id, and marks the file for deletion at exit. Once all are processed, the UI is updated
     * on the main thread.
     */
    private void deletePhotos() {
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                for (Resource resource : adapter.<Resource>getSelectedItems()) {
                    getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(resource.getId())});
                    getContext().getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails._ID + "=?", new String[]{Long.toString(resource.getId())});
                    new File(URI.create(resource.getUrl())).deleteOnExit();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Drops the deleted items from the adapter. It then reuses the cancel-button path
                // to leave selection mode and restore the buttons before sending the app's
                // broadcast action.
                adapter.removeSelected();
                onClick(cancelButton);

                getContext().sendBroadcast(new Intent("com.lordavia.photo.watermark.action.photomarked"));
            }
        });
    }

    private void loadPhotos() {
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Void, List<Thumbnail>>() {

            @Override
            protected List<Thumbnail> doInBackground(Object... params) {
                // Only the query runs off the main thread. The adapter is touched only in
                // onPostExecute, which runs on the main thread.
                String albumPath = getArguments().getString("album_path");
                return queryPhotos(albumPath);
            }

            @Override
            protected void onPostExecute(List<Thumbnail> result) {
                adapter.setItems(result);

                // Request type 1 appends an empty placeholder item at the end
                if (requestType == 1) {
                    // This null item is the cell that the span lookup in initViews stretches
                    // across all four columns.
                    adapter.addItem(null);
                }
                // A full refresh, because the whole item list was replaced.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    @Nullable protected void initViews(Bundle savedInstanceState) {

        // Must be set before isWatermarkAlbum is consulted further down.
        title = getArguments().getString("_name");
        ((TextView) findView(R.id.action_title)).setText(title);
        ((TextView) findView(R.id.action_sub_title)).setText(R.string.choose_photo);

        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        manageButton = findView(R.id.btn_manage);
        okButton = findView(R.id.btn_ok);
        cancelButton = findView(R.id.btn_cancel);

        manageButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Read here because the span lookup and the item click listener below both depend on it.
        requestType = getArguments().getInt("request_type");

        photoGrid = (RecyclerView) findView(R.id.list);
        int gapSize = AppInitializer.dpToPx(getContext(), 3.0f);
        // A quarter of the screen width, matching the four grid columns.
        int itemSize = AppInitializer.getScreenWidth() / 4;

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);

        if (requestType == 1) {

            // The last item takes the whole row
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The adapter is assigned after this lookup is created, but the lookup only
                    // runs at layout time, once the adapter is set. Example: 20 photos plus the
                    // null item give 21 items, so position 20 spans 4 columns and the others span
                    // 1.
                    if (position == adapter.getItemCount() - 1) {

                        return 4;
                    }
                    return 1;
                }
            });
        }

        photoGrid.setLayoutManager(layoutManager);
        adapter = new SelectablePhotoAdapter(getContext(), itemSize);
        photoGrid.setAdapter(adapter);
        // The vertical gap is an integer third of the horizontal gap. For example, a 9px gap gives
        // 3px vertically.
        photoGrid.addItemDecoration(GridSpacingDecoration.builder().setHorizontalSpacing(gapSize).setVerticalSpacing(gapSize / 3).build());
        adapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // Selection mode takes precedence over the callback, and only the toggled cell is
                // redrawn.
                if (adapter.isSelectionMode()) {
                    adapter.toggleSelection(position);
                    adapter.notifyItemChanged(position);
                } else if (getActivityCallback() != null) {
                    Thumbnail item = (Thumbnail) adapter.getItem(position);
                    if (requestType == 2) {
                        getActivityCallback().showPreview(item.getUrl());
                    } else if (requestType == 1) {
                        getActivityCallback().returnPhoto(item.getUrl());
                    }
                }
            }
        });

        manageButton.setVisibility(isWatermarkAlbum() ? View.VISIBLE : View.GONE);

        // Started after the adapter exists, because onPostExecute writes into it.
        loadPhotos();

        FirebaseTracker.getInstance().trackScreen(getActivity(),"照片选择");
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_photo_background;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_photos;
    }

    @Override
    public void onClick(View v) {
        // Manage enters selection mode and swaps the buttons. OK shows the delete confirmation
        // only when at least one item is selected, so with zero selected it does nothing. Cancel
        // leaves selection mode and redraws every cell to clear the marks.
        if (v.getId() == R.id.btn_manage) {
            adapter.setSelectionMode(true);
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_ok) {
            if (adapter.getSelectedCount() > 0) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.confirm_to_delete_edit_photo).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePhotos();
                    }
                }).show();
            }
        } else if (v.getId() == R.id.btn_cancel) {
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
            cancelButton.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            manageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears Picasso's cache when the fragment is destroyed, releasing the thumbnails this
        // grid loaded.
        PicassoTools.clearCache(Picasso.with(getContext()));
        super.onDestroy();
    }
}
