/*
 * Provides a signature pad and a grid of saved signatures that can be added to the editor as image
 * marks. loadSignatures fills the grid from the "Signature2" folder under the app's files
 * directory and puts a null entry at position 0. Tapping that entry opens a cleared pad, and
 * tapping any other entry adds its file as a mark. Save writes the pad's transparent bitmap
 * through BitmapSaveTask into that same folder, appends it to the grid and closes the pad. While
 * the pad is visible, back closes the pad instead of leaving the screen.
 */
package com.lordavia.watermark.component.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.lordavia.watermark.R;
import com.lordavia.watermark.adapter.FontItemEvents;
import com.lordavia.watermark.adapter.ItemAdapter;
import com.lordavia.watermark.adapter.PhotoGestureAdapter;
import com.lordavia.watermark.component.ActionButtonFragment;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.utils.AppInitializer;
import com.lordavia.watermark.utils.AsyncTaskUtils;
import com.lordavia.watermark.provider.Thumbnail;
import com.lordavia.watermark.provider.UriMark;
import com.lordavia.watermark.support.ViewAnimator;
import com.lordavia.watermark.widget.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SignatureFragment extends ActionButtonFragment implements View.OnClickListener {
    private SignaturePad signaturePad;
    private RecyclerView signatureList;
    private PhotoGestureAdapter signatureAdapter;
    private View textColorButton;

    /**
     * It must stay above 1 because initViews divides by spanCount - 1.
     */
    private int spanCount = 3;
    // signature-pad has no getter for the pen colour, so the one last set is kept here.
    private int penColor = Color.BLACK;

    private void deleteFile(String path) {
        Uri uri = Uri.parse(path);
        File file = new File(uri.getPath());
        file.delete();
    }

    public static Fragment newInstance() {
        return new SignatureFragment();
    }

    private void loadSignatures() {
        AsyncTaskUtils.executeAsync(new AsyncTask<Object, Void, List<Thumbnail>>() {
            @Override
            protected List<Thumbnail> doInBackground(Object... params) {
                List<Thumbnail> list = new ArrayList<>();
                // Same folder name that the save handler passes to BitmapSaveTask.
                File directory = new File(getContext().getFilesDir(), "Signature2");

                if (directory.exists()) {
                    File[] files = directory.listFiles();

                    for (File file: files) {
                        Thumbnail thumbnail = new Thumbnail();
                        thumbnail.setUrl("file://" + file.getPath());
                        thumbnail.setTimestamp(file.length());
                        list.add(thumbnail);
                    }

                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Thumbnail> thumbnails) {
                signatureAdapter.setItems(thumbnails);
                // A null in front of the files acts as the "new signature" entry that opens the
                // pad.
                signatureAdapter.addItem(0, null);
                signatureAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears old strokes, then animates the pad's container with true; closePad uses false.
     * allowBackPress reads the container's visibility.
     */
    private void clearPad() {
        signaturePad.clear();
        new ViewAnimator((View) signaturePad.getParent(), true, 2).animate();
    }

    private void closePad() {
        new ViewAnimator((View) signaturePad.getParent(), false, 2).animate();
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        TextView textView = (TextView) findView(R.id.action_title);
        textView.setText(R.string.signature);
        findView(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        signaturePad = (SignaturePad) findView(R.id.signature_pad);

        // The cells split the full screen width, for example 1080 / 3 = 360px. The vertical
        // spacing is 6 / 2 = 3.
        int width = AppInitializer.getScreenWidth() / spanCount;
        signatureAdapter = new PhotoGestureAdapter(getContext(), width);
        signatureList = (RecyclerView) findView(R.id.list);
        signatureList.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        signatureList.addItemDecoration(GridSpacingDecoration.builder()
                .setHorizontalSpacing(6)
                .setVerticalSpacing(6 / (spanCount - 1))
                .build());
        signatureList.setAdapter(signatureAdapter);
        signatureAdapter.setOnItemChildClickListener(new ItemAdapter.ItemChildClickListener() {
            @Override
            public void onItemChildClick(View view) {
                if (signatureList != null) {
                    View parent = (View) view.getParent();
                    // The parent of the clicked child is the item view. After removal its file is
                    // deleted; the null entry at 0 stays first.
                    int position = signatureList.getChildAdapterPosition(parent);
                    Thumbnail thumbnail = (Thumbnail) signatureAdapter.getItem(position);
                    signatureAdapter.removeItem(position);
                    signatureAdapter.notifyItemRemoved(position);
                    deleteFile(thumbnail.getUrl());
                }
            }
        });

        signatureAdapter.setOnItemClickListener(new FontItemEvents.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the null "new signature" entry. For any other entry the position
                // is recomputed from the view, and the file becomes a UriMark with no coordinates
                // set, which is dropped when no editor is attached.
                if (position == 0) {
                    clearPad();
                } else {
                    if (getEditor() != null) {
                        position = signatureList.getChildAdapterPosition(view);
                        Thumbnail thumbnail = (Thumbnail) signatureAdapter.getItem(position);
                        UriMark uriMark = new UriMark();
                        uriMark.setUri(thumbnail.getUrl());
                        getEditor().addMark(uriMark);
                    }

                }
            }
        });



        findView(R.id.btn_clean).setOnClickListener(this);
        findView(R.id.btn_save).setOnClickListener(this);
        textColorButton = findView(R.id.img_text_color);
        textColorButton.setOnClickListener(this);
        loadSignatures();
    }

    /**
     * Keeps the stored color, the pad's pen and the color button's background in step; the stored
     * value is sent to the picker next time.
     */
    public void setPenColor(int color) {
        penColor = color;
        signaturePad.setPenColor(color);
        textColorButton.setBackgroundColor(color);
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_photo_background;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_signature_pad;
    }

    @Override
    public boolean allowBackPress() {
        if (((View)signaturePad.getParent()).getVisibility() == View.VISIBLE) {
            closePad();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_text_color) {
            Intent intent = new Intent(getContext(), ColorPickerActivity.class);
            intent.putExtra("_caller", "SignaturePadFragment");
            intent.putExtra("_color", penColor);
            // Started from the activity, so the picked color comes back to the activity's
            // onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, 6);
        } else if (v.getId() == R.id.btn_clean) {
            signaturePad.clear();
        }  else if (v.getId() == R.id.btn_save) {
            // The transparent bitmap keeps the stroke pixels without a filled background.
            Bitmap bitmap = signaturePad.getTransparentSignatureBitmap();
            BitmapSaveTask task = new BitmapSaveTask(getContext(), bitmap, "Signature2") {
                @Override
                protected void onPostExecute(File imageFile) {
                    // 保存成功，添加到缩略图。
                    if (isAdded()) {
                        Thumbnail thumbnail = new Thumbnail();
                        thumbnail.setUrl("file://" + imageFile.getPath());
                        thumbnail.setTimestamp(imageFile.length());

                        // The new item goes at the end. With the null entry plus two files, the
                        // count becomes 4 and index 3 is notified. Nothing is added if the
                        // fragment has been detached.
                        signatureAdapter.addItem(thumbnail);
                        signatureAdapter.notifyItemInserted(signatureAdapter.getItemCount() - 1);
                        closePad();
                    }

                }
            };

            AsyncTaskUtils.executeAsync(task);
        }
    }
}
