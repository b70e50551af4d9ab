/*
 * Boots the two main activities end to end. The home screen must show its five buttons and hide
 * both ad views. The edit screen must load a photo file passed in the "data" extra and show it at
 * full size, and must give the sticker layer a positive width.
 */
package com.lordavia.watermark;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.watermark.component.EditActivity;
import com.lordavia.watermark.component.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {
    /**
     * A fresh directory for each test, removed afterwards, so the photo file never leaks between
     * runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mainActivityShowsHomeButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup finish before visibility is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        for (int id : new int[]{R.id.btn_gallery, R.id.btn_capture, R.id.btn_more, R.id.btn_tutorial, R.id.btn_share}) {
            View button = activity.findViewById(id);
            assertNotNull(button);
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        // A paid Google build shows no ad button.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_ad).getVisibility());
        // and no banner on the home screen
        assertEquals(View.GONE, activity.findViewById(R.id.banner_ad).getVisibility());
    }

    @Test
    public void editActivityOpensPhotoFile() throws Exception {
        File photo = folder.newFile("photo.png");
        // A solid blue PNG. PNG is lossless, so the exact pixel check below holds.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity reads the photo location as a file URI string from the "data" extra.
        Intent intent = new Intent().putExtra("data", "file://" + photo.getPath());
        final EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        final ImageView photoView = (ImageView) activity.findViewById(R.id.photo);
        // The drawable arrives some time after setup, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> photoView.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        // The shown bitmap keeps the file's 300 by 200 size, so it was not scaled on load.
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(10, 10));
        assertTrue(activity.findViewById(R.id.sticker_layer).getLayoutParams().width > 0);
    }
}
