/*
 * Holds a team's id and passes it between screens as a Parcelable. An angler built from the API
 * gets a Team with only this id.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Team implements Parcelable {
    public String teamID;

    public Team() {
    }

    protected Team(Parcel in) {
        teamID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(teamID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Team> CREATOR = new Creator<Team>() {
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        public Team[] newArray(int size) {
            return new Team[size];
        }
    };
}
