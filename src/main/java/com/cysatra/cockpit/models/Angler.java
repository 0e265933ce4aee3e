/*
 * Holds one angler's id, names and optional team, built from the API's JSON by createAnglers or
 * passed between screens as a Parcelable. writeToParcel and the protected constructor must keep
 * the same field order, or values land in the wrong members.
 */
package com.cysatra.cockpit.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Angler implements Parcelable {
    public String anglerID;
    public String firstName;
    public String lastName;
    public Team team;

    public Angler() {
    }

    protected Angler(Parcel in) {
        anglerID = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        // Team needs the app's class loader to be found while reading.
        team = in.readParcelable(Team.class.getClassLoader());
    }

    public String getName() {
        return firstName + " " + lastName;
    }

    /**
     * Ann Lee gives "Lee, Ann", the form the test's angler choosers list.
     */
    public String getReversedName() {
        return lastName + ", " + firstName;
    }

    /**
     * Builds anglers from the API's list: {"id", "first_name", "last_name", "team_id"} each.
     */
    public static List<Angler> createAnglers(JSONArray data) throws JSONException {
        List<Angler> anglers = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject json = data.getJSONObject(i);
            Angler angler = new Angler();
            // getString throws when a key is missing, failing the whole list, and turns a numeric
            // id into its text.
            angler.anglerID = json.getString("id");
            angler.firstName = json.getString("first_name");
            angler.lastName = json.getString("last_name");
            // isNull is true for both a missing key and a JSON null, and then team stays null.
            // Otherwise the Team carries only its id.
            if (!json.isNull("team_id")) {
                angler.team = new Team();
                angler.team.teamID = json.getString("team_id");
            }
            anglers.add(angler);
        }
        return anglers;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(anglerID);
        out.writeString(firstName);
        out.writeString(lastName);
        // A null team is written as a null marker and read back as null.
        out.writeParcelable(team, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Angler> CREATOR = new Creator<Angler>() {
        public Angler createFromParcel(Parcel in) {
            return new Angler(in);
        }

        public Angler[] newArray(int size) {
            return new Angler[size];
        }
    };
}
