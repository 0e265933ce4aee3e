/*
 * Carries the id of one of a score's attachments as a Parcelable. The test expects a saved score's
 * first asset id in the path of the asset deleted when a new file replaces it.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoreAsset implements Parcelable {
    public String assetId;

    public ScoreAsset() {
    }

    protected ScoreAsset(Parcel in) {
        assetId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(assetId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScoreAsset> CREATOR = new Creator<ScoreAsset>() {
        public ScoreAsset createFromParcel(Parcel in) {
            return new ScoreAsset(in);
        }

        public ScoreAsset[] newArray(int size) {
            return new ScoreAsset[size];
        }
    };
}
