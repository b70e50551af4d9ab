/*
 * Tracks, in the private "rate" preferences, whether the user rated the app and a capped start-up
 * count. It shows a rate dialog whose positive button records the rating, opens the store page and
 * notifies the context if it is a RatedListener. A static flag keeps a second dialog from opening
 * while one is shown.
 */
package com.lordavia.core.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.lordavia.core.R;
import com.lordavia.core.activity.dialog.ExitDialogFragment;
import com.lordavia.core.market.MarketNavigator;

import java.lang.ref.WeakReference;

public class RateHelper {

    /**
     * Set right after show() and cleared only by the dismiss listener; either button dismisses the
     * dialog.
     */
    private static boolean dialogShowing = false;

    public static void rateApp(Context context) {
        // Saved before the store opens, so the user counts as rated even if no store page could be
        // started.
        saveCommented(context, true);
        MarketNavigator.getInstance().openStore(context, context.getPackageName());
        if (context instanceof RatedListener)
            ((RatedListener) context).onRated();
    }

    /**
     * 显示跳出推出对话框
     */
    public static void showExitDialog(AppCompatActivity activity, String msg) {
        ExitDialogFragment dialog = ExitDialogFragment.newInstance(msg);
        dialog.show(activity.getSupportFragmentManager(), "BottomExitDialogFragment");
    }

    public static void tryShowRateDialog(WeakReference<Context> contextWeakReference) {
        //假如对话框正在显示，本条请求丢弃
        Context context = contextWeakReference.get();
        // A collected context, an open dialog or an already rated user each makes this a no-op.
        if (context == null || dialogShowing || !shouldShowRate(context)) {
            return;
        }
        showRateDialog(context);
    }

    public static boolean hasRated(Context context) {
        // True on any store type isGoogleStore rejects, whatever the preferences hold, so the
        // dialog is only offered on types 1 and 8.
        return !MarketNavigator.getInstance().isGoogleStore() || getPrefs(context).getBoolean("is_commented", false);
    }

    public static int getStartUpTimes(Context context) {
        return getPrefs(context).getInt("start_up_times", 0);
    }

    public static void incrementStartUpTimes(Context context) {
        int times = getStartUpTimes(context);
        // Capped at 3: the count goes 0, 1, 2, 3 and then stays at 3.
        if (times < 3) {
            times++;
            saveStartUpTimes(context, times);
        }
    }

    private static void saveStartUpTimes(Context context, int times) {
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        getPrefs(context).edit().putInt("start_up_times", times).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("rate", Context.MODE_PRIVATE);
    }

    private static void saveCommented(Context context, boolean commented) {
        getPrefs(context).edit().putBoolean("is_commented", commented).apply();
    }

    private static boolean shouldShowRate(Context context) {
        return !hasRated(context);
    }

    private static void showRateDialog(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_dialog, null);
        new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.goto_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                }).show();
        dialogShowing = true;
    }

    public interface RatedListener {
        void onRated();
    }
}
