/*
 * Carries a reward task's settings between Android components as a Parcelable. CREATOR rebuilds a
 * Mission through the private Parcel constructor, which reads the fields back in the same order
 * that writeToParcel writes them.
 */
package com.ixtafen.colorfit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task that unlocks a reward: follow an account on a platform, or download an app.
 */
public class Mission implements Parcelable {
    String platform;
    String account;
    String userId;
    String rewardId;
    /** "follow" or "download" */
    String kind;
    String packageName;
    int level;
    String iconUrl;

    Mission() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, because a Parcel holds bare values with no
     * field names. A field read out of order would take its neighbour's value; level is the only
     * int among the strings.
     */
    private Mission(Parcel in) {
        platform = in.readString();
        account = in.readString();
        userId = in.readString();
        rewardId = in.readString();
        kind = in.readString();
        packageName = in.readString();
        level = in.readInt();
        iconUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(platform);
        dest.writeString(account);
        dest.writeString(userId);
        dest.writeString(rewardId);
        dest.writeString(kind);
        dest.writeString(packageName);
        dest.writeInt(level);
        dest.writeString(iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Mission> CREATOR = new Creator<Mission>() {
        @Override
        public Mission createFromParcel(Parcel in) {
            return new Mission(in);
        }

        @Override
        public Mission[] newArray(int size) {
            return new Mission[size];
        }
    };
}
