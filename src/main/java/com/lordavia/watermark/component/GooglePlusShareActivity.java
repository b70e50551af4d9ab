/*
 * Opens the inherited share page on a Google+ share address for the link, passed in the intent
 * extra SHARE_URL; no text is sent with it.
 */
package com.lordavia.watermark.component;

import android.os.Bundle;

import com.lordavia.watermark.utils.ShareUtils;
import com.lordavia.watermark.utils.StringUtils;

/**
 * Google+分享页面：与推特分享相同的网页，打开Google+的分享地址
 */
public class GooglePlusShareActivity extends TwitterShareActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String link = ShareUtils.shareLink != null ? ShareUtils.shareLink : StringUtils.getShareUrl(this, true);
        // The link is URL-encoded because it becomes the url query parameter.
        getIntent().putExtra("SHARE_URL", "https://plus.google.com/share?url=" + ShareUtils.urlEncode(link));
        super.onCreate(savedInstanceState);
    }
}
