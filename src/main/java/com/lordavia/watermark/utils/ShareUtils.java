/*
 * Shares the app to Facebook, Twitter or Google+. share stores the header and link in static
 * fields, then routes by type to a per-network activity; buildShareText reads the stored header to
 * assemble the message, and each route logs an analytics event through the shared FirebaseTracker.
 */
package com.lordavia.watermark.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.lordavia.watermark.R;
import com.lordavia.watermark.analytics.firebase.FirebaseTracker;
import com.lordavia.watermark.component.FacebookShareActivity;
import com.lordavia.watermark.component.GooglePlusShareActivity;
import com.lordavia.watermark.component.TwitterShareActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 分享工具类.
 */

public class ShareUtils {
    /**
     * Set on each share call and kept between calls; buildShareText prepends it when non-null.
     */
    public static String shareHeader;
    public static String shareLink;

    /**
     * Builds an optional header line (share_start text plus shareHeader) followed, when isMessage
     * is true, by share_content and the Play Store web URL on separate lines; with no header and
     * isMessage false the result is empty.
     */
    public static String buildShareText(Context context, boolean isMessage) {
        StringBuffer sb = new StringBuffer();
        if (shareHeader != null) {
            sb.append(context.getString(R.string.share_start)).append(shareHeader).append("\n");
        }
        if (isMessage) {
            sb.append(context.getString(R.string.share_content)).append("\n"
                    + StringUtils.getShareUrl(context, true)).append("\n");
        }

        return sb.toString();
    }

    /**
     * Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c". Java guarantees UTF-8 support, so the
     * RuntimeException is not expected in practice.
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    private static void shareToFacebook(Context context) {
        Intent intent = new Intent(context, FacebookShareActivity.class);
        // NEW_TASK lets the activity start from a non-activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        trackShare("facebook");
    }

    public static void share(Context context, int shareType, String header, String link) {
        shareHeader = header;
        shareLink = link;

        // Only types 3, 4 and 5 are handled; any other value stores the header and link and does
        // nothing else.
        switch (shareType) {
            case 3://facebook分享
                shareToFacebook(context);
                break;

            case 4://twitter分享
                shareToTwitter(context);
                break;

            case 5://google+分享
                shareToGooglePlus(context);
                break;
        }
    }

    private static void shareToGooglePlus(Context context) {
        // 启动 Google+ 分享界面
        Intent intent = new Intent(context, GooglePlusShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        trackShare("google+");
    }

    private static void trackShare(String mediaType) {
        // Requires FirebaseTracker.initialize to have run, since getInstance is null before that;
        // the same event name is logged for every network, with no parameters.
        FirebaseTracker.getInstance().trackEvent("分享App", null);
    }

    private static void shareToTwitter(Context context) {
        String shareContent = buildShareText(context, true);
        try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setType("text/plain");

            PackageManager packManager = context.getPackageManager();
            List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(tweetIntent, PackageManager
                    .MATCH_DEFAULT_ONLY);

            boolean resolved = false;
            // Searches ACTION_SEND text/plain handlers for the Twitter app package; the first
            // match pins the intent to that activity.
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().equals("com.twitter.android")) {
                    tweetIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    resolved = true;
                    break;
                }
            }
            if (resolved) {
                tweetIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                context.startActivity(tweetIntent);
            } else {
                // Without the Twitter app, the text is rebuilt without the URL and share_content
                // is appended, then placed with the web store link in a tweet web-intent URL that
                // TwitterShareActivity opens.
                shareContent = buildShareText(context, false);
                shareContent = shareContent + context.getString(R.string.share_content);

                String message = String.format("https://twitter.com/intent/tweet?url=%s&text=%s",
                        StringUtils.getShareUrl(context, true), shareContent);

                Intent intent = new Intent(context, TwitterShareActivity.class);
                intent.putExtra("SHARE_URL", message);

                if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).startActivity(intent);
                } else {
                    context.startActivity(intent);
                }
            }
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();

            // If starting an activity fails, a tweet URL with the encoded text opens in an
            // ACTION_VIEW handler; shareContent holds whichever text was built before the failure.
            String url = String.format("https://twitter.com/intent/tweet?text=%s", urlEncode(shareContent));
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        // Logged once the chosen route has been started.
        trackShare("twitter");
    }
}
