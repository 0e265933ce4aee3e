/*
 * Carries one score's values between screens as a Parcelable, with dates, times and measures kept
 * as text. The nested type, angler and assets are written after the plain fields, and the
 * protected constructor must read them back in exactly that order.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Score implements Parcelable {
    /** Null until the score is saved. */
    public String record_id;
    public int status;
    /** "yyyy-MM-dd". */
    public String official_date;
    /** "hh:mm a", such as "02:30 PM". */
    public String official_time;
    /**
     * Text as entered, such as "14.5".
     */
    public String inches;
    public String weight;
    public ScoreType scoreType;
    public Angler angler;
    /**
     * Null unless set. A null list is written as such and read back as null rather than as an
     * empty list.
     */
    public List<ScoreAsset> assets;

    public Score() {
    }

    protected Score(Parcel in) {
        record_id = in.readString();
        status = in.readInt();
        official_date = in.readString();
        official_time = in.readString();
        inches = in.readString();
        weight = in.readString();
        // Nested Parcelables need the app's class loader to be found.
        scoreType = in.readParcelable(ScoreType.class.getClassLoader());
        angler = in.readParcelable(Angler.class.getClassLoader());
        assets = in.createTypedArrayList(ScoreAsset.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(record_id);
        out.writeInt(status);
        out.writeString(official_date);
        out.writeString(official_time);
        out.writeString(inches);
        out.writeString(weight);
        out.writeParcelable(scoreType, flags);
        out.writeParcelable(angler, flags);
        out.writeTypedList(assets);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Score> CREATOR = new Creator<Score>() {
        public Score createFromParcel(Parcel in) {
            return new Score(in);
        }

        public Score[] newArray(int size) {
            return new Score[size];
        }
    };
}
