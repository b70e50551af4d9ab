/*
 * Home screen that hosts the main, album and preview fragments in one container. It sends a chosen
 * or newly captured photo to EditActivity as a URL string. The album and preview fragments are
 * added over the main one when the fragments call pickPhoto or showPreview. The editor callbacks
 * it has to implement do nothing here.
 */
package com.lordavia.watermark.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.lordavia.watermark.R;
import com.lordavia.watermark.component.fragment.AlbumFragment;
import com.lordavia.watermark.component.fragment.MainFragment;
import com.lordavia.watermark.component.fragment.PreviewFragment;
import com.lordavia.watermark.provider.Watermark;

import java.io.File;

/**
 * 主界面：从相册或相机选择照片，交给编辑界面
 */
public class MainActivity extends PhotoBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already there, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            addFragmentWithOptions(R.id.container, MainFragment.newInstance(), "MainFragment", false, false);
        }
    }

    /**
     * Both routes to the editor in this class pass through here, so EditActivity gets its photo as
     * a string in the data extra.
     */
    private void openEditor(String url) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("data", url);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && photoPath != null) {
            openEditor(Uri.fromFile(new File(photoPath)).toString());
        }
    }

    @Override
    public void pickPhoto(int requestType) {
        addFragmentWithOptions(R.id.container, AlbumFragment.newInstance(requestType), "AlbumFragment", true, true);
    }

    @Override
    public void returnPhoto(String url) {
        openEditor(url);
    }

    @Override
    public void showPreview(String url) {
        // The preview fragment takes a plain file path, so the URL string is parsed and only its
        // path part is passed.
        addFragmentWithOptions(R.id.container, PreviewFragment.newInstance(Uri.parse(url).getPath()), "PreviewFragment", true, true);
    }

    // The home screens add no marks, so the editor callbacks have nothing to do here.

    @Override
    public void onImageSaved(String path) {
    }

    @Override
    public void onMarkCountChanged(int count) {
    }

    @Override
    public void editMark(Watermark mark, int type) {
    }

    @Override
    public void tileMark(Watermark mark) {
    }

    @Override
    public void stampMark(String tag, Rect bounds) {
    }

    @Override
    public void onMarkAdded(Watermark mark) {
    }

    @Override
    public void onMarkUpdated(Watermark mark) {
    }

    @Override
    public void onCreateMark(int type) {
    }

    @Override
    public void closeEditor() {
    }

    @Override
    public void discardChanges() {
    }
}
