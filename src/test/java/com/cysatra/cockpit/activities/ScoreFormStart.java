/*
 * Starts ScoreFormActivity under Robolectric with a two-type tournament and a team as Intent
 * extras, then polls the main looper until the activity's anglers arrive or about five seconds
 * pass. It prints what the form shows and draws the window's decor view into a bitmap saved as a
 * PNG. Native graphics mode makes that drawing produce real pixels.
 */
package com.cysatra.cockpit.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.ScoreType;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, with Robolectric as the device: the Intent that the app's tournament screen sends to
 * open the score form for a team. Run it with the API stand-in up (README); it prints what the
 * form shows and writes target/score-form.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreFormStart {

    @Test
    public void start() throws Exception {
        Tournament tournament = new Tournament();
        tournament.tournamentId = "5";
        tournament.startDate = new SimpleDateFormat("yyyy-MM-dd").parse("2026-06-01");
        String[] titles = {"Heaviest Bass", "Longest Walleye"};
        for (String title : titles) {
            ScoreType type = new ScoreType();
            // The id is the title itself, so each score type's id equals its title, for example
            // "Heaviest Bass".
            type.typeId = title;
            type.title = title;
            type.showLength = true;
            type.uploadPhoto = true;
            tournament.scoreTypes.add(type);
        }
        Team team = new Team();
        team.teamID = "3";
        // Tournament and Team must be Serializable or Parcelable, or no putExtra overload would
        // accept them.
        Intent intent = new Intent().putExtra("tournament", tournament).putExtra("team", team);
        // Robolectric's setup() runs create, start, postCreate, resume and visible, so the views
        // are attached and laid out before anything below reads them.
        ScoreFormActivity form = Robolectric.buildActivity(ScoreFormActivity.class, intent).setup().get();
        // At most 50 passes of 100 ms, about five seconds. Each pass idles the main looper so that
        // results posted to it can run, and the loop stops early once mAnglers is set. If it is
        // never set, the anglers line prints "not loaded".
        for (int i = 0; i < 50 && form.mAnglers == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }

        System.out.println("Title: " + ((Toolbar) form.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Date and time: " + form.mDateButton.getText() + ", " + form.mTimeButton.getText());
        System.out.println("Score types: " + tournament.scoreTypeslist());
        System.out.println("Anglers: " + (form.mAnglers == null ? "not loaded" : form.anglersNameList()));

        View screen = form.getWindow().getDecorView();
        // The size comes from the laid-out decor view, and createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist, or
        // the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/score-form.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
