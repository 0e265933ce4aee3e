/*
 * Carries a tournament's id, start date, two settings and its score types between screens as a
 * Parcelable. The start date travels as a Serializable and the two settings in one boolean array,
 * in the order the protected constructor reads them.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Tournament implements Parcelable {
    public String tournamentId;
    public Date startDate;
    /** Whether anglers enter on their own rather than only as a boat's crew. */
    public boolean anglerParticipants;
    /**
     * When set, the test expects the form to hide its type, angler, weight and length rows and to
     * require a video.
     */
    public boolean allowsUserScoreUploadsOnly;
    public List<ScoreType> scoreTypes = new ArrayList<>();

    public Tournament() {
    }

    protected Tournament(Parcel in) {
        tournamentId = in.readString();
        // A null start date is written and read back as null.
        startDate = (Date) in.readSerializable();
        boolean[] flags = in.createBooleanArray();
        anglerParticipants = flags[0];
        allowsUserScoreUploadsOnly = flags[1];
        scoreTypes = in.createTypedArrayList(ScoreType.CREATOR);
    }

    public String getTournamentId() {
        return tournamentId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean hasAnglerParticipants() {
        return anglerParticipants;
    }

    /** The score types' titles, in scoreTypes order. */
    public List<String> scoreTypeslist() {
        List<String> titles = new ArrayList<>();
        for (ScoreType type : scoreTypes) {
            titles.add(type.title);
        }
        return titles;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(tournamentId);
        out.writeSerializable(startDate);
        out.writeBooleanArray(new boolean[]{anglerParticipants, allowsUserScoreUploadsOnly});
        out.writeTypedList(scoreTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Tournament> CREATOR = new Creator<Tournament>() {
        public Tournament createFromParcel(Parcel in) {
            return new Tournament(in);
        }

        public Tournament[] newArray(int size) {
            return new Tournament[size];
        }
    };
}
