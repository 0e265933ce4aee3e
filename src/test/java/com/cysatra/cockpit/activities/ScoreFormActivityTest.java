/*
 * Starts ScoreFormActivity under Robolectric with a tournament and optional trip, boat, team,
 * score and admin extras, then checks its fields, its dialogs and the HTTP requests the server
 * records. setUp sets the default time zone to UTC, stores the token "abc" and grants storage
 * access, so times, headers and the video chooser are predictable. Helpers add extras to one
 * shared intent, which start() sends through a Parcel. Requests and their answers run off the main
 * thread, so tests wait with request() and idleUntil before asserting what follows them.
 */
package com.cysatra.cockpit.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cysatra.cockpit.R;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.ScoreAsset;
import com.cysatra.cockpit.models.ScoreType;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.cysatra.cockpit.activities.BaseActivity.CHOOSE_VIDEO;
import static com.cysatra.cockpit.activities.BaseActivity.TAKE_PHOTO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each use of the score form, then the rules they rest on. A recording server on the port
 * of the app's API setting answers the form.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreFormActivityTest {
    /**
     * JUnit builds a fresh instance for each test, so every test gets its own server, tournament
     * and intent.
     */
    private final MockWebServer server = new MockWebServer();
    private final Tournament tournament = new Tournament();
    /**
     * The tournament extra holds the same object until start() parcels it. Types and flags a test
     * sets after setUp therefore still reach the form.
     */
    private final Intent intent = new Intent();

    @Before
    public void setUp() throws Exception {
        // Every date and time expectation below assumes UTC; for example, the trip's 18:30 at
        // -0500 is 23:30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Application app = RuntimeEnvironment.getApplication();
        // Only the port is taken from the setting, so the app's unchanged base address reaches
        // this server.
        server.start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
        // commit writes before the activity's onCreate reads the token, giving "Token token=abc"
        // and "Bearer abc".
        app.getSharedPreferences("session", 0).edit().putString("token", "abc").commit();
        // Lets checkStoragePermission answer true, so the video chooser starts instead of a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tournament.tournamentId = "5";
        // Parsed in the UTC zone set above, so this is midnight on June 1; the date picker's
        // minimum is compared with it.
        tournament.startDate = new SimpleDateFormat("yyyy-MM-dd").parse("2026-06-01");
        intent.putExtra("tournament", tournament);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Types enter the tournament in call order, so the first call is index 0, and each title is
     * "Type " plus its id.
     */
    private ScoreType type(String id) {
        ScoreType type = new ScoreType();
        type.typeId = id;
        type.title = "Type " + id;
        tournament.scoreTypes.add(type);
        return type;
    }

    private static Angler angler(String id, String firstName, String lastName) {
        Angler angler = new Angler();
        angler.anglerID = id;
        angler.firstName = firstName;
        angler.lastName = lastName;
        return angler;
    }

    /**
     * Always boat "7"; a second call replaces the extra.
     */
    private void boat(Angler... anglers) {
        Boat boat = new Boat();
        boat.boatID = "7";
        boat.anglers.addAll(Arrays.asList(anglers));
        intent.putExtra("boat", boat);
    }

    /**
     * Trip "77" is what the PUT test expects as trip_id.
     */
    private void trip(Angler... anglers) {
        Trip trip = new Trip();
        trip.tripId = "77";
        trip.endDate = "2026-06-01T18:30:00.000-0500";
        trip.anglers.addAll(Arrays.asList(anglers));
        intent.putExtra("trip", trip);
    }

    /**
     * record_id "9" makes this a saved score, for which the test expects the title "Manage Score",
     * a delete item and requests to scores/9. Asset "40" is the one deleted when a new file
     * replaces it.
     */
    private Score savedScore() {
        Score score = new Score();
        score.record_id = "9";
        score.status = 5;
        score.official_date = "2026-06-03";
        score.official_time = "02:30 PM";
        score.assets = Arrays.asList(new ScoreAsset());
        score.assets.get(0).assetId = "40";
        intent.putExtra("score", score);
        return score;
    }

    /** Starts the form with the extras through a real Parcel, as Android hands them on. */
    private ScoreFormActivity start() {
        // Writing the intent runs every extra's writeToParcel, and reading it back builds new
        // objects. This exercises the models' parcel code, and the form never shares objects with
        // the test.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent parcelled = Intent.CREATOR.createFromParcel(parcel);
        // Model classes must resolve through the test's class loader when the extras are unpacked.
        parcelled.setExtrasClassLoader(getClass().getClassLoader());
        // setup() takes the activity through create, start and resume. Each call builds a new
        // activity from the intent as it is at that moment.
        return Robolectric.buildActivity(ScoreFormActivity.class, parcelled).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    private static int tint(View view) {
        // Works only when the view's background is a ColorDrawable, which the tinted rows are
        // expected to have.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static String message() {
        // Both platform and support alert dialogs place their text in android.R.id.message.
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, each running what the network callbacks
        // posted to the main looper. The final assert makes a timeout fail the test.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private RecordedRequest request() throws InterruptedException {
        // Null after five seconds means the form sent nothing.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        return request;
    }

    /** Taps an item of the latest chooser, then Save. */
    private static void choose(int item) {
        // The choosers are platform AlertDialogs, which ShadowAlertDialog tracks. BaseActivity's
        // alerts are support dialogs and go through confirm instead.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        clickPositive(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static void clickPositive(View button) {
        button.performClick();
        // Runs the work the click posted before the next assert.
        shadowOf(getMainLooper()).idle();
    }

    private static void confirm() {
        clickPositive(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /**
     * The check must show its dialog during the click itself, since nothing is idled here.
     */
    private static void submitSays(ScoreFormActivity form, String message) {
        form.actionButton.performClick();
        assertEquals(message, message());
    }

    @Test
    public void addFormOpensWithTheTripsDefaultsAndTheOnlyType() {
        // Weight and length are both required here, and the expected start status is 3, unlike the
        // 9 in the next test where only length is required.
        ScoreType type = type("1");
        type.showWeight = type.showLength = type.uploadPhoto = type.weightRequired = type.lengthRequired = true;
        tournament.anglerParticipants = true;
        trip(angler("11", "Ann", "Lee"));
        intent.putExtra("is_admin", true);
        ScoreFormActivity form = start();

        assertEquals("Add Score", ((Toolbar) form.findViewById(R.id.toolbar)).getTitle());
        assertEquals("June 02, 2026", text(form.mDateButton));
        // The trip ends at 18:30 at -0500, which is 23:30 in UTC.
        assertEquals("11:30 PM", text(form.mTimeButton));
        assertEquals("Type 1", text(form.scoreTypeLabel));
        assertEquals(3, form.selectedStatus);
        assertEquals("[Lee, Ann]", form.anglersNameList().toString());
        assertEquals(VISIBLE, form.weightContainer.getVisibility());
        assertEquals(VISIBLE, form.attachmentContainer.getVisibility());
        assertEquals(form.getResources().getColor(R.color.colorPrimaryExtraLight), tint(form.lengthContainer));
        assertEquals(0xFFFFFFFF, tint(form.attachmentContainer));
    }

    @Test
    public void adminStartsAtStatusNineForLengthOnlyAndOthersAtOne() {
        type("1").lengthRequired = true;
        // The same intent gains is_admin after the first start, and each start reads it afresh.
        assertEquals(1, start().selectedStatus);
        intent.putExtra("is_admin", true);
        assertEquals(9, start().selectedStatus);
    }

    @Test
    public void manageFormRestoresTheSavedScore() {
        type("1");
        Score score = savedScore();
        score.inches = "14.5";
        score.weight = "3.2";
        score.scoreType = type("2");
        score.angler = angler("12", "Bob", "Stone");
        tournament.anglerParticipants = true;
        trip(angler("11", "Ann", "Lee"), angler("12", "Bob", "Stone"));
        ScoreFormActivity form = start();
        // Lets work the form posted to the main looper finish before the toolbar menu and labels
        // are read.
        shadowOf(getMainLooper()).idle();

        Toolbar toolbar = form.findViewById(R.id.toolbar);
        assertEquals("Manage Score", toolbar.getTitle());
        assertEquals("June 03, 2026", text(form.mDateButton));
        assertEquals("02:30 PM", text(form.mTimeButton));
        assertEquals("Bob Stone", text(form.anglerLabel));
        assertEquals("14.5", text(form.lengthField));
        assertEquals("3.2", text(form.weightField));
        assertEquals("Type 2", text(form.scoreTypeLabel));
        // The score's type was parcelled apart from the tournament's list. Index 1 therefore shows
        // it is matched to the second entry by value, not by identity.
        assertEquals(1, form.selectedScoreTypeIndex);
        assertEquals("Upload a new Video", text(form.attachmentLabel));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_delete));
    }

    @Test
    public void anglersLoadFromTheApiForTheTeam() throws Exception {
        // Each entry has a team_id, so createAnglers gives both anglers a Team with id "3".
        server.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"11\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"team_id\":\"3\"},"
                + "{\"id\":\"12\",\"first_name\":\"Bob\",\"last_name\":\"Stone\",\"team_id\":\"3\"}]}"));
        Team team = new Team();
        team.teamID = "3";
        Score score = new Score();
        score.angler = angler("12", "Bob", "Stone");
        intent.putExtra("team", team).putExtra("score", score);
        ScoreFormActivity form = start();

        RecordedRequest request = request();
        // The team extra supplies team_id, and the listing goes to the v1 base with the Token
        // header.
        assertEquals("GET /api/v1/tournaments/5/anglers.json?per_page=10000&team_id=3 HTTP/1.1", request.getRequestLine());
        assertEquals("Token token=abc", request.getHeader("Authorization"));
        // mAnglers is set only once the answer is handled on the main thread.
        idleUntil(() -> form.mAnglers != null);
        assertEquals("Bob Stone", text(form.anglerLabel));
        // Bob is second in the answer. The score's angler, a separately parcelled object, is found
        // in the loaded list.
        assertEquals(1, form.selectedAnglerIndex);
        assertEquals("3", form.mAnglers.get(1).team.teamID);
    }

    @Test
    public void chosenScoreTypeShowsItsRowsAndTints() {
        type("1");
        type("2").showLength = true;
        type("3").showWeight = true;
        ScoreFormActivity form = start();
        assertEquals(GONE, form.lengthContainer.getVisibility());
        int light = form.getResources().getColor(R.color.colorPrimaryExtraLight);

        form.scoreTypeContainer.performClick();
        // The chooser lists titles in tournament order, so position 2 is Type 3.
        assertEquals("Type 3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[2]);
        choose(1);
        assertEquals("Type 2", text(form.scoreTypeLabel));
        assertEquals(GONE, form.weightContainer.getVisibility());
        assertEquals(VISIBLE, form.lengthContainer.getVisibility());
        assertEquals(0xFFFFFFFF, tint(form.lengthContainer));
        assertEquals(light, tint(form.attachmentContainer));

        // The click handler accepts a null view, so the chooser opens without a tap.
        form.showScoreTypes(null);
        choose(2);
        assertEquals(VISIBLE, form.weightContainer.getVisibility());
        assertEquals(GONE, form.lengthContainer.getVisibility());
        assertEquals(light, tint(form.attachmentContainer));
    }

    @Test
    public void chosenAnglerFromTheBoatIsSet() {
        // A trip without anglers and a boat with two: the chooser offers the boat's anglers, last
        // name first.
        trip();
        boat(angler("11", "Ann", "Lee"), angler("12", "Bob", "Stone"));
        ScoreFormActivity form = start();
        assertEquals("June 02, 2026", text(form.mDateButton));

        form.anglerContainer.performClick();
        assertEquals("Stone, Bob", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
        choose(1);
        assertEquals("12", form.mSelectedAngler.anglerID);
        assertEquals("Bob Stone", text(form.anglerLabel));
    }

    @Test
    public void datePickerStartsOnTheTournamentAndSetsTheDay() {
        boat();
        ScoreFormActivity form = start();
        form.mDateButton.performClick();
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) form.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // The minimum is the start date's exact millisecond.
        assertEquals(tournament.startDate.getTime(), picker.getDatePicker().getMinDate());
        // Month 5 is June, as months count from 0.
        picker.updateDate(2026, 5, 4);
        clickPositive(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("June 04, 2026", text(form.mDateButton));
    }

    @Test
    public void timePickerSetsTheTime() {
        boat();
        ScoreFormActivity form = start();
        form.mTimeButton.performClick();
        shadowOf(getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) form.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
        // 14:05 is expected back in the 12-hour form.
        picker.updateTime(14, 5);
        clickPositive(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("02:05 PM", text(form.mTimeButton));
    }

    @Test
    public void attachmentComesFromTheCameraOrTheVideoChooser() throws Exception {
        type("1").uploadPhoto = true;
        boat();
        ScoreFormActivity form = start();
        ShadowActivity shadow = shadowOf(form);

        // With uploadPhoto set, tapping the row opens the photo bottom sheet.
        form.attachmentContainer.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.take_photo_button).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(TAKE_PHOTO, camera.requestCode);
        // No data Intent comes back, because the camera writes to the file named in EXTRA_OUTPUT.
        // The form takes the path saved when the camera started.
        form.onActivityResult(TAKE_PHOTO, RESULT_OK, null);
        assertEquals(form.mCurrentPhotoPath, form.mSelectedFile.getPath());
        assertEquals("Photo Attached", text(form.attachmentLabel));

        // The first tap dismissed the sheet, but its button views still answer performClick.
        sheet.findViewById(R.id.choose_video_button).performClick();
        assertEquals(CHOOSE_VIDEO, shadow.getNextStartedActivityForResult().requestCode);
        form.attachmentLabel.performClick();
        assertEquals(CHOOSE_VIDEO, shadow.getNextStartedActivityForResult().requestCode);
        Uri video = Uri.parse("content://media/external/video/7");
        // Robolectric's resolver hands out these bytes for the URI, and the form is expected to
        // copy them into mSelectedFile.
        shadowOf(form.getContentResolver()).registerInputStream(video, new ByteArrayInputStream("clip".getBytes()));
        form.onActivityResult(CHOOSE_VIDEO, RESULT_OK, new Intent().setData(video));
        assertEquals("clip", new String(Files.readAllBytes(form.mSelectedFile.toPath())));
    }

    @Test
    public void saveChecksRunInOrder() {
        boat();
        ScoreFormActivity form = start();
        // Each step fixes the previous failure and expects the next message, so the order of the
        // checks is what is tested.
        java.util.Date date = form.mSelectedDate;
        form.mSelectedDate = null;
        submitSays(form, "Date is required");
        form.mSelectedDate = date;
        form.mSelectedTime = null;
        submitSays(form, "Time is required");
        // Any non-null Date passes the time check.
        form.mSelectedTime = date;
        submitSays(form, "Score Type is required");
        // Set on the form directly; the form's own parcelled tournament is not involved.
        ScoreType type = form.mSelectedScoreType = type("1");
        type.weightRequired = type.lengthRequired = type.attachmentRequired = type.uploadPhoto = true;
        submitSays(form, "Angler is required");
        form.mSelectedAngler = angler("11", "Ann", "Lee");
        // A lone dot is rejected as a weight.
        form.weightField.setText(".");
        submitSays(form, "A valid weight is required");
        form.weightField.setText("2.5");
        submitSays(form, "A valid length is required");
        form.lengthField.setText("12");
        submitSays(form, "A photo is required");
        type.uploadPhoto = false;
        type.uploadVideo = true;
        submitSays(form, "A video is required");
        // Nothing may be sent while any check fails.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void newScoreIsPostedThenTheScreenClosesOrAnAdminsFormResets() throws Exception {
        type("1").showLength = true;
        boat(angler("11", "Ann", "Lee"));
        // Each round starts a new activity from the same intent and needs its own queued answer.
        for (boolean admin : new boolean[]{false, true}) {
            server.enqueue(new MockResponse().setBody("{\"id\":\"1\"}"));
            intent.putExtra("is_admin", admin);
            ScoreFormActivity form = start();
            form.showAnglers(null);
            // Picks the boat's only angler, Ann.
            choose(0);
            form.lengthField.setText("15");
            form.actionButton.performClick();

            RecordedRequest request = request();
            assertEquals("POST /api/v2/scores.json HTTP/1.1", request.getRequestLine());
            assertEquals("Bearer abc", request.getHeader("Authorization"));
            // The new score goes out as multipart parts, one per field; "15" has a Content-Length
            // of 2.
            assertTrue(request.getBody().readUtf8().contains("name=\"score[inches]\"\r\nContent-Length: 2\r\n\r\n15"));
            // The scroll view comes back once the answer has been handled, so the result dialog is
            // up by then.
            idleUntil(() -> form.mScrollView.getVisibility() == VISIBLE);
            assertTrue(text(form.uploadLabel).startsWith("Submitting "));
            assertEquals("Your score was successfully submitted", message());
            confirm();
            // A non-admin's screen closes after the confirmation, while an admin's stays open with
            // the angler cleared for the next score.
            assertEquals(!admin, form.isFinishing());
            assertEquals(admin ? "" : "Ann Lee", text(form.anglerLabel));
        }
    }

    @Test
    public void parametersPreferTheFormsTeamAndSendTheWeight() {
        type("1").showWeight = true;
        Team team = new Team();
        team.teamID = "3";
        boat();
        intent.putExtra("team", team);
        ScoreFormActivity form = start();
        form.mSelectedAngler = angler("11", "Ann", "Lee");
        form.mSelectedAngler.team = new Team();
        form.mSelectedAngler.team.teamID = "8";
        form.weightField.setText("2.5");
        // parameters() builds the fields without sending them. The team extra "3" wins over the
        // angler's own team "8".
        Map<String, String> params = form.parameters();
        assertEquals("3", params.get("score[team_id]"));
        assertEquals("2.5", params.get("score[weight]"));
    }

    @Test
    public void savedScoreIsPutWithoutANewFile() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        type("1");
        savedScore();
        tournament.anglerParticipants = true;
        trip();
        ScoreFormActivity form = start();
        form.actionButton.performClick();

        RecordedRequest request = request();
        assertEquals("PUT /api/v2/tournaments/5/scores/9.json HTTP/1.1", request.getRequestLine());
        String body = request.getBody().readUtf8();
        // The PUT is form-encoded: %5B and %5D are the brackets and %3A the colon, so "02:30 PM"
        // is sent as 14:30:00.
        for (String field : new String[]{"official_date%5D=2026-06-03", "official_time%5D=14%3A30%3A00", "status%5D=5", "trip_id%5D=77"}) {
            assertTrue(body, body.contains("score%5B" + field));
        }
        // A method reference serves as the BooleanSupplier; the screen closes once the answer is
        // handled.
        idleUntil(form::isFinishing);
    }

    @Test
    public void savedScoreWithANewFileReplacesItsFirstAsset() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setBody("{}"));
        savedScore();
        boat();
        ScoreFormActivity form = start();
        // A file set on a saved score leads to two requests: one deletes the old asset and one
        // uploads the new file.
        form.mSelectedFile = File.createTempFile("catch", ".mp4");
        form.actionButton.performClick();

        // The two requests are sent independently, so either may come first.
        Map<String, RecordedRequest> requests = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = request();
            requests.put(request.getMethod(), request);
        }
        assertEquals("/api/v2/score_assets/40.json", requests.get("DELETE").getPath());
        RecordedRequest upload = requests.get("POST");
        assertEquals("/api/v2/tournaments/5/scores/9/upload_file.json", upload.getPath());
        // Exactly one occurrence of filename= means the upload holds a single file part.
        assertEquals(1, upload.getBody().readUtf8().split("filename=").length - 1);
        idleUntil(form::isFinishing);
    }

    @Test
    public void deleteAsksThenDeletesTheScore() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        savedScore();
        boat();
        ScoreFormActivity form = start();
        // Deleting asks first, and nothing is sent until the question is confirmed.
        shadowOf(form).clickMenuItem(R.id.action_delete);
        assertEquals("Are you sure you want to delete this score?", message());
        confirm();

        assertEquals("DELETE /api/v2/tournaments/5/scores/9.json HTTP/1.1", request().getRequestLine());
        idleUntil(form::isFinishing);
    }

    @Test
    public void uploadsOnlyHidesTheRowsAndAsksForAVideo() {
        tournament.allowsUserScoreUploadsOnly = true;
        type("1");
        type("2");
        boat();
        ScoreFormActivity form = start();
        // Uploads-only mode hides every row except the attachment.
        for (View row : new View[]{form.scoreTypeContainer, form.anglerContainer, form.weightContainer, form.lengthContainer}) {
            assertEquals(GONE, row.getVisibility());
        }
        assertEquals(VISIBLE, form.attachmentContainer.getVisibility());
        form.showScoreTypes(null);
        form.showAnglers(null);
        form.showDatePickerDialog(null);
        form.showTimePickerDialog(null);
        shadowOf(getMainLooper()).idle();
        // Robolectric clears dialogs between tests, so null means none of the four calls opened
        // anything.
        assertNull(ShadowDialog.getLatestDialog());
        // Saving without an attachment stops with this message.
        submitSays(form, "You must attach a video first.");
    }

    @Test
    public void failedRequestShowsTheApisErrorAndTheForm() throws Exception {
        // A 404 whose body holds an error key; the form should show just its text.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"error\":\"Score 9 was not found\"}"));
        savedScore();
        boat();
        ScoreFormActivity form = start();
        form.actionButton.performClick();
        // The form hides itself as soon as the request starts, before any answer.
        assertEquals(GONE, form.mScrollView.getVisibility());

        idleUntil(() -> form.mScrollView.getVisibility() == VISIBLE);
        assertEquals("Score 9 was not found", message());
        // A failed request leaves the screen open for another try.
        assertFalse(form.isFinishing());
    }
}
