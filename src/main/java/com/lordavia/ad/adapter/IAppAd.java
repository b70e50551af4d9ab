package com.lordavia.ad.adapter;

/**
 * An ad that belongs to an application id of its network.
 */
public interface IAppAd {
    /**
     * Returns what setAdAppId last stored, null before that.
     */
    String getAdAppId();

    void setAdAppId(String adAppId);
}
