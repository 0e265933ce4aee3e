/*
 * Carries a trip's id, end time and anglers between screens as a Parcelable, in the field order
 * the protected constructor reads them.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Trip implements Parcelable {
    public String tripId;
    /** As the API gives it, such as "2026-06-01T18:30:00.000-0500". */
    public String endDate;
    /**
     * Starts empty, so a trip with no anglers still parcels as an empty list.
     */
    public List<Angler> anglers = new ArrayList<>();

    public Trip() {
    }

    protected Trip(Parcel in) {
        tripId = in.readString();
        endDate = in.readString();
        // Anglers are rebuilt through Angler.CREATOR, matching writeTypedList.
        anglers = in.createTypedArrayList(Angler.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tripId);
        out.writeString(endDate);
        out.writeTypedList(anglers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Trip> CREATOR = new Creator<Trip>() {
        public Trip createFromParcel(Parcel in) {
            return new Trip(in);
        }

        public Trip[] newArray(int size) {
            return new Trip[size];
        }
    };
}
