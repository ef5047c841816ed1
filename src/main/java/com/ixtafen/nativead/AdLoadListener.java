package com.ixtafen.nativead;

import java.util.List;

/**
 * A place that shows the ads of one slot, normal or popup.
 */
abstract class AdLoadListener {
    final String slotId;
    final boolean popup;

    AdLoadListener(String slotId, boolean popup) {
        this.slotId = slotId;
        this.popup = popup;
    }

    /**
     * The ads to show, best first, at most the slot's count of them.
     */
    abstract void onAdsLoaded(List<AdConfig.AdItem> ads, AdConfig.AdSlotConfig slot);

    /**
     * These are no-ops by default, so subclasses override only the callbacks they need.
     */
    void onImageLoaded(String url) {
    }

    /**
     * The user came back to the activity that was current when this listener was left pending.
     */
    void onReturn() {
    }
}
