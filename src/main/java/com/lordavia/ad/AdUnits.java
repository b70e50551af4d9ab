package com.lordavia.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * The unit ids of one ad network: its application id, the banner, interstitial and native units,
 * and further units by name.
 */
public class AdUnits {
    private final String applicationId;
    private final String bannerId;
    private final String interstitialId;
    private final String nativeId;
    /**
     * Keyed by name; adding the same name again replaces its earlier id.
     */
    private final Map<String, String> additionalIds = new HashMap<>();

    /**
     * Ids are stored as given, null included, and the getters hand them back unchanged.
     */
    public AdUnits(String applicationId, String bannerId, String interstitialId, String nativeId) {
        this.applicationId = applicationId;
        this.bannerId = bannerId;
        this.interstitialId = interstitialId;
        this.nativeId = nativeId;
    }

    /**
     * Returns this so that several units can be added in one chained expression.
     */
    public AdUnits addAdditionalId(String name, String id) {
        additionalIds.put(name, id);
        return this;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public String getNativeId() {
        return nativeId;
    }

    /**
     * @return the unit registered under this name, or null
     */
    public String getAdditionalId(String name) {
        return additionalIds.get(name);
    }
}
