/*
 * Describes one kind of score: which inputs the form shows or requires, whether the attachment is
 * a photo or a video, and on which days it counts. The seven flags travel in one boolean array
 * whose positions are fixed.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreType implements Parcelable {
    public String typeId;
    public String title;
    public boolean showWeight;
    public boolean showLength;
    public boolean uploadPhoto;
    public boolean uploadVideo;
    public boolean weightRequired;
    public boolean lengthRequired;
    public boolean attachmentRequired;
    /** The days this type is scored on; empty for every day. */
    public List<Date> dates = new ArrayList<>();

    public ScoreType() {
    }

    protected ScoreType(Parcel in) {
        typeId = in.readString();
        title = in.readString();
        // Positions 0 to 6 match writeToParcel's array. A new flag has to be appended in both
        // places, or the others shift.
        boolean[] flags = in.createBooleanArray();
        showWeight = flags[0];
        showLength = flags[1];
        uploadPhoto = flags[2];
        uploadVideo = flags[3];
        weightRequired = flags[4];
        lengthRequired = flags[5];
        attachmentRequired = flags[6];
        // Date is not Parcelable, so writeList stores each one as a Serializable and this reads
        // them back; a null list reads back as null.
        dates = in.readArrayList(Date.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(typeId);
        out.writeString(title);
        out.writeBooleanArray(new boolean[]{showWeight, showLength, uploadPhoto, uploadVideo,
                weightRequired, lengthRequired, attachmentRequired});
        out.writeList(dates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScoreType> CREATOR = new Creator<ScoreType>() {
        public ScoreType createFromParcel(Parcel in) {
            return new ScoreType(in);
        }

        public ScoreType[] newArray(int size) {
            return new ScoreType[size];
        }
    };
}
