/*
 * Parcels as nothing: writeToParcel writes no bytes and createFromParcel reads none. Any field
 * added must be written and read in both places.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user; the score form only passes it on.
 */
public class User implements Parcelable {

    public User() {
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        public User createFromParcel(Parcel in) {
            return new User();
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
