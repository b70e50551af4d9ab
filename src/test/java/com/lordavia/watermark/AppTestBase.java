package com.lordavia.watermark;

import android.os.Looper;

import com.lordavia.core.rate.RateHelper;
import com.lordavia.watermark.db.WatermarkDatabaseHelper;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts a new application in the same JVM: the singletons that a real process makes
 * once are cleared between tests.
 */
public abstract class AppTestBase {

    @Before
    @After
    public void resetSingletons() throws Exception {
        setStatic(Picasso.class, "singleton", null);
        setStatic(WatermarkDatabaseHelper.class, "instance", null);
        setStatic(RateHelper.class, "dialogShowing", false);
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
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("condition not reached");
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
