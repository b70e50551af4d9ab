package com.lordavia.watermark;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.ad.LordaViaAds;
import com.lordavia.core.market.MarketNavigator;
import com.lordavia.core.rate.RateHelper;
import com.lordavia.watermark.db.WatermarkDatabaseHelper;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts a new application in the same JVM: the singletons that a real process makes
 * once are cleared between tests.
 */
public abstract class AppTestBase {

    @After
    public void resetSingletons() throws Exception {
        // Otherwise Picasso would hand the next test the instance built on this test's
        // application.
        setStatic(Picasso.class, "singleton", null);
        Field helper = WatermarkDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // The database is closed before its field is cleared, so the next test opens a new one on
        // its own context.
        if (helper.get(null) != null) {
            ((WatermarkDatabaseHelper) helper.get(null)).close();
        }
        helper.set(null, null);
        // Put back to its starting value so this test's state does not carry into the next.
        setStatic(RateHelper.class, "dialogShowing", false);
        setStatic(MarketNavigator.class, "instance", null);
        setStatic(LordaViaAds.class, "_instance", null);
        // FileProvider keeps the folders of the first test's storage
        setStatic(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Mounts external storage, with the public folders under its root as on a device.
     */
    protected static void mountStorage() throws Exception {
        Path root = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(root);
        // The public folders share the root, so DIRECTORY_PICTURES lands inside the temporary
        // folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds, giving background tasks time to finish.
     */
    protected static void waitFor(Condition condition) throws Exception {
        // At most 400 rounds: about 20 s of looper time and 10 s of real sleep before the test
        // fails.
        for (int i = 0; i < 400; i++) {
            // Picasso delivers its results in batches after a delay, so the clock moves on too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.holds()) {
                return;
            }
            // The real sleep lets work on other threads go on between checks.
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * The row of a list at the position, once the list has laid it out.
     */
    protected static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * holds may throw, so a condition can call code with checked exceptions.
     */
    protected interface Condition {
        boolean holds() throws Exception;
    }
}
