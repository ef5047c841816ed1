/*
 * Parses the native-ad JSON into one slot's show counts and the full list of ads. The slot, its
 * normal and popup counts, and each ad's package and image are required: getJSONObject, getInt and
 * getString throw JSONException when any is missing, and then no config is returned. The other ad
 * fields fall back to the opt methods' defaults: an empty string, 0 or false.
 */
package com.ixtafen.nativead;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one slot, parsed from the native_ads JSON:
 * {"slots": {"slotId": {"normal": {"count": n}, "popup": {"count": n}}},
 *  "ads": [{"ad_id", "ad_type", "material_type", "material_id", "group_id", "package", "image",
 *           "weight", "popup", "countries": [..]}]}
 */
class AdConfig {
    List<AdItem> items = new ArrayList<>();
    AdSlotConfig normalSlot;
    AdSlotConfig popupSlot;

    static AdConfig parse(NativeAdManager manager, String json, String slotId) throws JSONException {
        JSONObject root = new JSONObject(json);
        // Every ad in the array is parsed, whatever the slot; slotId only selects the counts.
        JSONObject slot = root.getJSONObject("slots").getJSONObject(slotId);
        AdConfig config = new AdConfig();
        config.normalSlot = new AdSlotConfig(slot.getJSONObject("normal").getInt("count"));
        config.popupSlot = new AdSlotConfig(slot.getJSONObject("popup").getInt("count"));
        JSONArray ads = root.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            AdItem item = new AdItem();
            item.adId = ad.optString("ad_id");
            item.adType = ad.optString("ad_type");
            item.materialType = ad.optString("material_type");
            item.materialId = ad.optString("material_id");
            item.groupId = ad.optString("group_id");
            item.packageName = ad.getString("package");
            item.imageUrl = ad.getString("image");
            item.weight = ad.optInt("weight");
            item.allowPopup = ad.optBoolean("popup");
            JSONArray countries = ad.optJSONArray("countries");
            for (int j = 0; countries != null && j < countries.length(); j++) {
                // Country codes are stored in lower case; with no countries array, the list stays
                // empty.
                item.countries.add(countries.getString(j).toLowerCase());
            }
            config.items.add(item);
        }
        return config;
    }

    static class AdSlotConfig {
        final int count;

        AdSlotConfig(int count) {
            this.count = count;
        }
    }

    /**
     * One ad; the heaviest sorts first.
     */
    static class AdItem extends AdInfo implements Comparable<AdItem> {
        String packageName;
        String imageUrl;
        int weight;
        boolean allowPopup;
        List<String> countries = new ArrayList<>();

        @Override
        public int compareTo(AdItem other) {
            // Compares the other item's weight to this one's, reversing the natural order, so
            // sorting puts weight 5 before weight 2.
            return Integer.compare(other.weight, weight);
        }
    }
}
