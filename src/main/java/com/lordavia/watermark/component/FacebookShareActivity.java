/*
 * Opens the inherited share page on a Facebook sharer address. The address is built from the share
 * link and a quote and passed in the intent extra SHARE_URL.
 */
package com.lordavia.watermark.component;

import android.os.Bundle;

import com.lordavia.watermark.R;
import com.lordavia.watermark.utils.ShareUtils;
import com.lordavia.watermark.utils.StringUtils;

/**
 * Facebook分享页面：与推特分享相同的网页，打开Facebook的分享地址
 */
public class FacebookShareActivity extends TwitterShareActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A link already set in ShareUtils.shareLink takes priority over a freshly built one.
        String link = ShareUtils.shareLink != null ? ShareUtils.shareLink : StringUtils.getShareUrl(this, true);
        String text = ShareUtils.buildShareText(this, false) + getString(R.string.share_content);
        // Both values are URL-encoded because they become query parameters of the sharer address.
        getIntent().putExtra("SHARE_URL", "https://www.facebook.com/sharer/sharer.php?u=" + ShareUtils.urlEncode(link)
                + "&quote=" + ShareUtils.urlEncode(text));
        // This runs only after the extra is set, so the inherited setup already finds SHARE_URL on
        // the intent.
        super.onCreate(savedInstanceState);
    }
}
