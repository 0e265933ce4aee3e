package com.cysatra.cockpit.activities;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Tournament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScoreFormActivityTest {
    @Test
    public void opens() {
        Tournament t = new Tournament();
        t.tournamentId = "5";
        t.startDate = new Date();
        Intent intent = new Intent().putExtra("tournament", t).putExtra("boat", new com.cysatra.cockpit.models.Boat());
        ScoreFormActivity a = Robolectric.buildActivity(ScoreFormActivity.class, intent).setup().get();
        assertEquals("Add Score", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }
}
