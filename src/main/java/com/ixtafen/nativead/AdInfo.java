package com.ixtafen.nativead;

/**
 * What the trackers report of one ad.
 */
class AdInfo {
    /**
     * AdConfig fills these with optString, so they are "" when the JSON omits them.
     */
    String adType;
    String materialType;
    String materialId;
    String groupId;
    String adId;
}
