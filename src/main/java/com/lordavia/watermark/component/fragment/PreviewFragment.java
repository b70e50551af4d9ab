/*
 * Shows one image file in a zoomable view, with a button to share it. initViews reads the path
 * from the arguments, keeps it in a field for the share click, and calls loadImage. loadImage
 * shows a progress view until Picasso reports either success or failure, and it bypasses cached
 * copies so the current file contents are shown. Sharing wraps the file in a FileProvider content
 * URI with a read grant and opens the system chooser.
 */
package com.lordavia.watermark.component.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.BaseFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;

public class PreviewFragment extends BaseFragment {

    private ImageViewTouch photoView;
    /**
     * Kept so that the share click sends the same file that initViews loaded.
     */
    private String path;
    private View progressView;

    public static final Fragment newInstance(String path) {
        Fragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_path", path);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        ((TextView)findView(R.id.action_title)).setText(R.string.share);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        findView(R.id.action_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send image to show share app list
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // A content URI from FileProvider, rather than a file URI, lets the receiving app
                // read the file through the read permission granted below. The authority has to
                // match a provider declared for the app, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(getContext(), "com.lordavia.photo.watermark.pro.provider", new File(path));
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                FirebaseTracker.getInstance().trackEvent("编辑后分享", null);
            }
        });

        photoView = (ImageViewTouch) findView(R.id.photo);
        progressView = findView(R.id.progress1);

        path = getArguments().getString("_path");
        loadImage(path);

        FirebaseTracker.getInstance().trackScreen(getActivity(),"编辑后预览");
    }

    public void loadImage(String path) {
        // The progress view is hidden in both callbacks, so it disappears whether loading succeeds
        // or fails.
        progressView.setVisibility(View.VISIBLE);
        String imageUri = "file://" + path;
        Picasso picasso = Picasso.with(getContext());
        // invalidate drops any cached bitmap for this URI, and NO_CACHE skips the memory cache.
        // Together they mean that a file rewritten at the same path is shown fresh, not as the old
        // bitmap.
        picasso.invalidate(imageUri);
        // fit waits until the view is measured, and centerInside scales the image so it is fully
        // visible within those bounds.
        picasso.load(imageUri).memoryPolicy(MemoryPolicy.NO_CACHE).fit().centerInside().into(photoView,
                new Callback() {
                    @Override
                    public void onError() { progressView.setVisibility(View.GONE); }

                    @Override
                    public void onSuccess() { progressView.setVisibility(View.GONE); }
                });
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_photo_background;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_preview;
    }
}
