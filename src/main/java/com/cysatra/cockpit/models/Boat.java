/*
 * Carries a boat's id and the anglers on it between screens as a Parcelable. The list starts
 * empty, so anglers can be added at once.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Boat implements Parcelable {
    public String boatID;
    public List<Angler> anglers = new ArrayList<>();

    public Boat() {
    }

    protected Boat(Parcel in) {
        boatID = in.readString();
        // Read back after the id, with Angler.CREATOR, to match writeTypedList.
        anglers = in.createTypedArrayList(Angler.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(boatID);
        out.writeTypedList(anglers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Boat> CREATOR = new Creator<Boat>() {
        public Boat createFromParcel(Parcel in) {
            return new Boat(in);
        }

        public Boat[] newArray(int size) {
            return new Boat[size];
        }
    };
}
