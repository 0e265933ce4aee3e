/*
 * Shows a form for entering, editing or deleting one tournament score and sends it to a REST
 * server through AndroidNetworking. onCreate reads the tournament, score, trip, boat, team, user
 * and admin flag from the launching intent. It then fills the fields from an existing score or
 * from default dates, and shows only the rows that the chosen score type and the tournament's
 * uploads-only setting call for. Chooser dialogs and the date and time pickers write into shared
 * fields (the selected indexes, mSelectedDate, mSelectedTime, mSelectedScoreType,
 * mSelectedAngler), which parameters() later turns into score[...] form fields. The action button
 * creates a score through saveScore when the score has no record_id, and otherwise updates it
 * through updateScore, which sends a PUT or, when a new file was picked, a multipart upload via
 * uploadFile. showProgress and hideProgress swap the form for a progress bar around each request.
 */
package com.cysatra.cockpit.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.cysatra.cockpit.R;
import com.cysatra.cockpit.fragments.DatePickerFragment;
import com.cysatra.cockpit.fragments.TimePickerFragment;
import com.cysatra.cockpit.helpers.FileHelpers;
import com.cysatra.cockpit.models.Angler;
import com.cysatra.cockpit.models.Boat;
import com.cysatra.cockpit.models.Score;
import com.cysatra.cockpit.models.ScoreAsset;
import com.cysatra.cockpit.models.ScoreType;
import com.cysatra.cockpit.models.Team;
import com.cysatra.cockpit.models.Tournament;
import com.cysatra.cockpit.models.Trip;
import com.cysatra.cockpit.models.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the date picker, the time picker and both single-choice dialogs.
 * Picked values arrive in onDateSet and onTimeSet, and list taps arrive in
 * onClick(DialogInterface, int).
 */
public class ScoreFormActivity extends BaseActivity implements DatePickerFragment.OnDateSelectedListener
        , TimePickerFragment.OnTimeSelectedListener
        , DialogInterface.OnClickListener {
    private static final int VIDEO_CHOOSER = 1111;
    private static final int PHOTO_CHOOSER = 1112;
    ProgressBar mProgressBar;
    List<Angler> mAnglers;
    NestedScrollView mScrollView;
    Button mTimeButton;
    Button mDateButton;
    TextView uploadLabel;
    /**
     * Date and time are kept as two separate Dates. Only the calendar day of mSelectedDate (as
     * yyyy-MM-dd) and only the clock time of mSelectedTime (as HH:mm:ss) are sent to the server.
     */
    Date mSelectedDate;
    Date mSelectedTime;

    /**
     * Copied from the tournament in onCreate. When true, the angler, type, weight and length rows
     * are hidden, the choosers and pickers return early, and saving needs only a date, a time and
     * an attached file.
     */
    boolean allowUploadsOnly;

    Trip mTrip;
    Tournament mTournament;
    Score mScore;
    Angler mSelectedAngler;
    ScoreType mSelectedScoreType;
    File mSelectedFile;
    User mUser;
    Boat boat;
    Team team;
    boolean isAdmin = false;
    /**
     * Sent as score[status]. It is 1 for a new score and the stored status when editing. For an
     * admin, onCreate sets it to 3 or 9 when the tournament's only score type requires weight or
     * length.
     */
    int selectedStatus;

    LinearLayout scoreTypeContainer;
    LinearLayout anglerContainer;
    LinearLayout weightContainer;
    LinearLayout lengthContainer;
    LinearLayout attachmentContainer;
    TextView scoreTypeLabel;
    TextView anglerLabel;


    EditText weightField;
    EditText lengthField;
    Button actionButton;
    TextView attachmentLabel;
    /**
     * These tags are stored in currentChooser so that the shared onClick knows which index a list
     * tap updates. Any value other than SCORE_TYPE_CHOOSER is treated as the angler list.
     */
    int SCORE_TYPE_CHOOSER = 102;
    int ANGLER_TYPE_CHOOSER = 202;
    int currentChooser;
    /**
     * Positions in mTournament.scoreTypes and in mAnglers. Both start at 0, are matched to the
     * existing score when one is passed, and are the preselected rows when a chooser dialog opens.
     */
    int selectedScoreTypeIndex = 0;
    int selectedAnglerIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_form);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Add Score");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        boat = intent.getParcelableExtra("boat");
        this.team = intent.getParcelableExtra("team");
        this.mTrip = intent.getParcelableExtra("trip");
        this.mUser = intent.getParcelableExtra("user");
        this.mScore = intent.getParcelableExtra("score");
        this.mTournament = intent.getParcelableExtra("tournament");
        this.isAdmin = intent.getBooleanExtra("is_admin", false);
        // mTournament is dereferenced here before any null check, so launching this screen
        // requires a tournament extra.
        this.allowUploadsOnly = mTournament.allowsUserScoreUploadsOnly;
        // Without a score extra the form creates a new score; otherwise the stored status is kept.
        // Later, the action button and scoresPath choose between create and update by whether
        // record_id is set.
        if (mScore == null) { // New Score
            mScore = new Score();
            this.selectedStatus = 1;
        } else {
            this.selectedStatus =  mScore.status;
            toolbar.setTitle("Manage Score");
        }

        mDateButton = findViewById(R.id.select_date_button);
        mTimeButton = findViewById(R.id.select_time_button);
        this.attachmentLabel = findViewById(R.id.attachment_label);
        this.uploadLabel = findViewById(R.id.upload_label);
        this.weightField = findViewById(R.id.weight_field);
        this.lengthField = findViewById(R.id.length_field);
        this.mScrollView = findViewById(R.id.scroll_view);
        mProgressBar = findViewById(R.id.progressBar);
        this.scoreTypeLabel = findViewById(R.id.score_types_label);
        this.anglerLabel = findViewById(R.id.anglers_label);
        anglerContainer = findViewById(R.id.angler_container);
        scoreTypeContainer = findViewById(R.id.score_type_container);
        weightContainer = findViewById(R.id.weight_container);
        lengthContainer = findViewById(R.id.length_container);
        attachmentContainer = findViewById(R.id.attachment_container);
        actionButton = findViewById(R.id.action_button);
        setupPhotosBottomSheet();

        // The upload listeners compute values from 0 to 100, so the bar's maximum is set to match.
        mProgressBar.setMax(100);
        if (allowUploadsOnly) {
            anglerContainer.setVisibility(View.GONE);
            scoreTypeContainer.setVisibility(View.GONE);
            weightContainer.setVisibility(View.GONE);
            lengthContainer.setVisibility(View.GONE);
        } else  {

            // Preselects the existing score's type in the chooser by matching typeId. If no type
            // matches, the index stays 0.
            if (mScore.scoreType != null) {
                for(int i = 0; i < mTournament.scoreTypes.size(); i++) {
                    if (mTournament.scoreTypes.get(i).typeId.equals(mScore.scoreType.typeId)) {
                        selectedScoreTypeIndex = i;
                        break;
                    }
                }
            }
        }


        // Anglers come from the trip, only when the tournament has angler participants, else from
        // the boat, else from the network.
        if (mTrip != null && mTournament.hasAnglerParticipants()) {
            mAnglers = mTrip.anglers;
        } else if (boat != null) {
            mAnglers = boat.anglers;
        } else {
            loadAnglers();
        }

        // Skipped when anglers are fetched over the network, because mAnglers is still null at
        // this point. In that case loadAnglers repeats the same matching when its response
        // arrives.
        if (mScore.angler != null && mAnglers != null) {
            for (int i = 0; i < mAnglers.size(); i++) {
                Angler angler = mAnglers.get(i);
                if (angler.anglerID.equals(mScore.angler.anglerID)) {
                    anglerLabel.setText(angler.getName());
                    selectedAnglerIndex = i;
                    break;
                }
            }
        }

        // A stored official_date is parsed back from yyyy-MM-dd, and the time from a 12-hour hh:mm
        // a string. Both are then shown on the buttons, and onDateSet stores the date again.
        if (mScore.official_date != null) {
            SimpleDateFormat displayTimeFormat = new SimpleDateFormat("hh:mm a");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            try {
                mSelectedTime = displayTimeFormat.parse(mScore.official_time);
                mSelectedDate = dateFormat.parse(mScore.official_date);
                onDateSet(mSelectedDate);
                updateTimeButton(mSelectedTime);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }
        } else if (mTrip != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
                Date date = dateFormat.parse(mTrip.endDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.DATE, 1);
                onDateSet(cal.getTime());
                onTimeSet(cal.getTime());

            } catch (java.text.ParseException e) {
            }
        } else {
            // With neither a stored date nor a trip, the date defaults to the day after the
            // tournament start and the time to the current clock time.
            Calendar cal = Calendar.getInstance();
            cal.setTime(mTournament.getStartDate());
            cal.add(Calendar.DATE, 1);
            onDateSet(cal.getTime());
            onTimeSet(new Date());
        }


        attachmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotosBottomSheet();

            }
        });


        // record_id picks the request: without one the score is posted as new by saveScore; with
        // one the existing score is updated by updateScore.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScore.record_id == null) {
                    saveScore();
                } else {
                    updateScore();
                }
            }
        });

        // Stored inches and weight are put back into the fields as plain text, so editing and
        // resubmitting sends the same strings.
        if (mScore.inches != null) {
            lengthField.setText(mScore.inches);
        }

        if (mScore.weight != null) {
            weightField.setText(mScore.weight);
        }

        // A score that already has assets offers a replacement instead of a first upload. When a
        // new file is picked, updateScore sends a delete for the first asset before uploading.
        if (mScore.assets != null && mScore.assets.size() > 0) {
            this.attachmentLabel.setText("Upload a new Video");
        }

        if (mScore.scoreType != null) {
            this.mSelectedScoreType = mScore.scoreType;
        }


        // When the score has no type and the tournament has exactly one, that type is selected
        // automatically and its rows are shown at once.
        if (mSelectedScoreType == null) {
            if (mTournament.scoreTypes.size() == 1) {
                this.mSelectedScoreType = mTournament.scoreTypes.get(0);
                // For an admin, the status follows the single type: weightRequired gives 3,
                // otherwise lengthRequired gives 9, otherwise the status set above stays.
                if (isAdmin) {
                    if (mSelectedScoreType.weightRequired) {
                        selectedStatus = 3;
                    } else if (mSelectedScoreType.lengthRequired) {
                        selectedStatus = 9;
                    }
                }
                setupScoreType();
            } else {
                // With several types and none chosen, measurement and attachment rows stay hidden
                // until a type is saved in the dialog; uploads-only mode keeps the attachment row.
                weightContainer.setVisibility(View.GONE);
                lengthContainer.setVisibility(View.GONE);
                attachmentContainer.setVisibility(allowUploadsOnly ? View.VISIBLE : View.GONE);
            }
        } else {
            setupScoreType();
        }

        // Shows the form at the end of setup. This also hides the spinner started by loadAnglers,
        // whose callback calls hideProgress again when it finishes.
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Any RESULT_OK marks the label "Photo Attached", including other request codes.
        // TAKE_PHOTO uses the path held in mCurrentPhotoPath; CHOOSE_VIDEO turns the returned
        // content URI into a File.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PHOTO) {
                try {
                    this.mSelectedFile = new File(mCurrentPhotoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == CHOOSE_VIDEO) {
                finishActivity(CHOOSE_VIDEO);
                // FileHelpers turns the returned content URI into a File, so the video can be
                // attached as a multipart part.
                this.mSelectedFile = FileHelpers.createFile(resultIntent.getData(), this);
            }
            this.attachmentLabel.setText("Photo Attached");
        }

    }

    /**
     * Applies mSelectedScoreType to the form. The title goes into the label. Weight and length
     * rows are visible only when the type shows them and uploads-only mode is off. The attachment
     * row is visible when the type takes photos or in uploads-only mode.
     */
    private void setupScoreType() {
        this.scoreTypeLabel.setText(mSelectedScoreType.title);
        weightContainer.setVisibility(mSelectedScoreType.showWeight && !allowUploadsOnly ? View.VISIBLE : View.GONE);
        lengthContainer.setVisibility(mSelectedScoreType.showLength && !allowUploadsOnly ? View.VISIBLE : View.GONE);
        attachmentContainer.setVisibility( mSelectedScoreType.uploadPhoto || allowUploadsOnly ? View.VISIBLE : View.GONE);

        int white = getResources().getColor(R.color.white);
        int extraLight = getResources().getColor(R.color.colorPrimaryExtraLight);

        // Backgrounds alternate so that visible rows form stripes. With weight hidden, the length
        // row is white and the attachment row is tinted; with weight shown, the length row is
        // tinted.
        if (!mSelectedScoreType.showWeight) {
            lengthContainer.setBackgroundColor(white);
            lengthField.setBackgroundColor(white);
            attachmentContainer.setBackgroundColor(extraLight);
        } else {
            lengthContainer.setBackgroundColor(extraLight);
            lengthField.setBackgroundColor(extraLight);
            attachmentContainer.setBackgroundColor(white);
        }
        // As a result, the attachment row is white only when both weight and length are shown;
        // every other combination tints it.
        if (!mSelectedScoreType.showLength) {
            attachmentContainer.setBackgroundColor(extraLight);
        } else if (!mSelectedScoreType.showWeight){
            attachmentContainer.setBackgroundColor(extraLight);
        }
    }

    /**
     * Opens a single-choice list of the tournament's score types with the current index checked.
     * Taps only move selectedScoreTypeIndex through onClick, and mSelectedScoreType changes only
     * when Save is pressed.
     */
    public void showScoreTypes(View view) {
        if (allowUploadsOnly) {
            return;
        }
        currentChooser = SCORE_TYPE_CHOOSER;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(mTournament.scoreTypeslist().toArray(new CharSequence[mTournament.scoreTypeslist().size()]), this.selectedScoreTypeIndex, this);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // The checked position indexes mTournament.scoreTypes directly, so the titles from
                // scoreTypeslist() must be in the same order.
                mSelectedScoreType = mTournament.scoreTypes.get(selectedScoreTypeIndex);
                setupScoreType();
            }
        });

        builder.show();
    }

    /**
     * Opens the angler list with selectedAnglerIndex checked. Like the score type dialog, taps
     * only record the index, and the selection is applied only on Save.
     */
    public void showAnglers(View view) {
        if (this.allowUploadsOnly) {
            return;
        }
        this.currentChooser = ANGLER_TYPE_CHOOSER;
        // The list shows reversed names, while the label set after Save uses getName.
        List<String> anglerNames  = anglersNameList();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(anglerNames.toArray(new CharSequence[anglerNames.size()]), selectedAnglerIndex, this);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // With an empty angler list, Save leaves mSelectedAngler null, so saveScore will
                // report that an angler is required.
                if (mAnglers.size() > 0) {
                    mSelectedAngler = mAnglers.get(selectedAnglerIndex);
                    anglerLabel.setText(mSelectedAngler.getName());
                }

            }
        });
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.currentChooser == SCORE_TYPE_CHOOSER) {
            this.selectedScoreTypeIndex = which;
        } else {
            this.selectedAnglerIndex = which;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // The delete menu appears only for a score that already has a record_id, and only when
        // uploads-only mode is off.
        if (mScore.record_id == null || this.allowUploadsOnly) {

        } else {
            inflater.inflate(R.menu.menu_score_form, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete asks for confirmation first, and only the positive button calls deleteScore.
        // Every item, including the home/up arrow, still falls through to the base handler.
        if (item.getItemId() == R.id.action_delete) {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to delete this score?");
            builder.setPositiveButton("Delete Score", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    deleteScore();
                }

            });
            builder.setNegativeButton("Dismiss", null);
            builder.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDatePickerDialog(View v) {
        if (allowUploadsOnly) {
            return;
        }
        // The date picker receives the tournament and uses this activity as its listener; the
        // picked date comes back through onDateSet.
        DatePickerFragment newFragment = DatePickerFragment.newInstance(mTournament, this);
        newFragment.show(getFragmentManager(), "datePicker");

    }

    public void showTimePickerDialog(View v) {
        if (allowUploadsOnly) {
            return;
        }
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        // The listener is assigned to the fragment's field directly, and the picked time comes
        // back through onTimeSet.
        timePickerFragment.mListener = this;
        timePickerFragment.show(getFragmentManager(), "timePicker");
    }

    public void attachmentClicked(View view) {
        pickVideoFromStorage();
    }

    private void pickVideoFromStorage() {
        chooseVideoFromCameraRoll();

    }

    private void pickPhotoFromStorage() {
        if (checkStoragePermission()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Photo"), PHOTO_CHOOSER);
        }

    }

    /**
     * Fetches up to 10000 tournament anglers in one page. The query is narrowed by team_id when a
     * team was passed, otherwise by boat_id when a boat was passed.
     */
    private void loadAnglers() {
        showProgress();
        String customParam = "";
        String scope = "";

        if (team != null) {
            customParam = "team_id";
            scope = team.teamID;
        } else if (boat != null) {
            customParam = "boat_id";
            scope = boat.boatID;
        }
        AndroidNetworking.get(v1BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/anglers.json?per_page=10000")
                .addQueryParameter(customParam, scope)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", authHeader)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Anglers", response.toString());
                        hideProgress();
                        try {
                            // Replaces mAnglers with the parsed data array, then reselects the
                            // existing score's angler by anglerID, as onCreate does for anglers
                            // supplied by the trip or boat. A JSON error leaves mAnglers as it
                            // was.
                            mAnglers = Angler.createAnglers(response.getJSONArray("data"));
                            if (mScore.angler != null) {
                                for (int i = 0; i < mAnglers.size(); i++) {
                                    Angler angler = mAnglers.get(i);
                                    if (angler.anglerID.equals(mScore.angler.anglerID)) {
                                        anglerLabel.setText(angler.getName());
                                        selectedAnglerIndex = i;
                                        break;
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure only the spinner is hidden; no error is shown and mAnglers is
                        // left unchanged.
                        hideProgress();
                    }
                });
    }


    void createScoreTypes() {
        List<ScoreType> dateSpecificTypes = new ArrayList<>();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(mSelectedDate);
        for (ScoreType type : mTournament.scoreTypes) {
            if (type.dates.size() == 0) {
                dateSpecificTypes.add(type);
            } else {
                for (Date date : type.dates) {

                    TimeIgnoringComparator comparator = new TimeIgnoringComparator();
                    Calendar cal2 = Calendar.getInstance();
                    cal2.setTime(date);
                    int result = comparator.compare(cal2, cal1);
                    if (result == 0) {
                        dateSpecificTypes.add(type);
                    }
                }
            }
        }

    }

    /**
     * Builds the labels in mAnglers order, so row i in the angler dialog maps to mAnglers.get(i).
     */
    List<String> anglersNameList() {
        List<String> nameList = new ArrayList<>();
        for (Angler angler  : mAnglers) {
            nameList.add(angler.getReversedName());
        }
        return nameList;
    }

    /**
     * Validates the form and then posts a new score as a single multipart request that holds the
     * form fields and the selected file.
     */
    void saveScore() {
        String weightText = weightField.getText().toString();
        // Empty text or a lone "." counts as 0; any other text is parsed as a float, so "12.5"
        // gives 12.5. A required weight or length of 0 therefore fails validation below.
        double weightValue =  weightText.length() > 0 && !weightText.equals(".") ? Float.parseFloat(weightField.getText().toString()) : 0;
        String lengthText = lengthField.getText().toString();
        double lengthValue =  lengthText.length() > 0 && !lengthText.equals(".") ? Float.parseFloat(lengthField.getText().toString()) : 0;

        // Checks run in order and stop at the first failure: date, time, the uploads-only file,
        // score type, angler, weight, then length. Because these are else-if branches, the final
        // uploads-only check runs only when the type does not require an attachment.
        if (this.mSelectedDate == null) {
            showAlertDialog("Date is required");
            return;
        } else if (this.mSelectedTime == null) {
            showAlertDialog("Time is required");
            return;
        } else if (allowUploadsOnly && this.mSelectedFile == null) {
            showAlertDialog("You must attach a video first.");
            return;
        } else if (mSelectedScoreType == null && !allowUploadsOnly) {
            showAlertDialog("Score Type is required");
            return;
        } else if (mSelectedAngler == null && !allowUploadsOnly) {
            showAlertDialog("Angler is required");
            return;
        } else if (mSelectedScoreType != null && mSelectedScoreType.weightRequired && weightValue == 0) {
            showAlertDialog("A valid weight is required");
            return;
        } else if (mSelectedScoreType != null && mSelectedScoreType.lengthRequired && lengthValue == 0) {
            showAlertDialog("A valid length is required");
            return;
        } else if (mSelectedScoreType != null && mSelectedScoreType.attachmentRequired) {
            // For a type that requires an attachment, the photo flag is tested before the video
            // flag, so a type with both flags reports a missing photo.
            if (mSelectedScoreType.uploadPhoto && mSelectedFile == null ) {
                showAlertDialog("A photo is required");
                return;
            } else if (mSelectedScoreType.uploadVideo && mSelectedFile == null) {
                showAlertDialog("A video is required");
                return;
            }
        } else if (allowUploadsOnly && mSelectedFile == null) {
            showAlertDialog("An attachment is required");
            return;
        }
        showProgress();
        // Goes to scoresPath(), which is the create URL here, because saveScore is reached only
        // when there is no record_id.
        AndroidNetworking.upload(scoresPath())
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .addMultipartParameter(parameters())
                .addMultipartFile("score[score_assets_attributes][][file]", this.mSelectedFile)
                .build().setUploadProgressListener(new UploadProgressListener() {
            @Override
            public void onProgress(long bytesUploaded, long totalBytes) {
                // The percentage is bytes sent over total bytes, so 256 of 1024 bytes gives 25.
                // The label says "Uploading" when a file is attached and "Submitting" when none
                // is.
                mProgressBar.setProgress((int) ((bytesUploaded / (float) totalBytes) * 100.00f));
                if (mSelectedFile != null) {
                    uploadLabel.setText(String.format("Uploading %s%%", (int) ((bytesUploaded / (float) totalBytes) * 100.00f)));
                } else {
                    uploadLabel.setText(String.format("Submitting %s%%", (int) ((bytesUploaded / (float) totalBytes) * 100.00f)));
                }

            }
        })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("save score", response.toString());
                        hideProgress();
                        showAlertDialog("Your score was successfully submitted", "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After a successful save an admin gets a cleared form for
                                // entering another score; anyone else returns to the previous
                                // screen.
                                if (isAdmin) {
                                    resetForm();
                                } else {
                                    finish();
                                }

                            }
                        });
                    }

                    @Override
                    public void onError(ANError anError) {
                        hideProgress();
                        showErrorDialog(anError);

                    }
                });
    }

    /**
     * Clears the angler, measurements, labels and file, and starts a fresh Score as onCreate does
     * for a new score, so the next save creates again. The score type, status and angler list are
     * kept. Date and time return to the tournament-start defaults even when a trip was passed.
     */
    void resetForm() {
        this.mSelectedAngler = null;
        this.selectedAnglerIndex = 0;
        weightField.setText("");
        lengthField.setText("");
        this.anglerLabel.setText("");
        this.attachmentLabel.setText("");
        mSelectedFile = null;
        mScore = new Score();
        Calendar cal = Calendar.getInstance();
        cal.setTime(mTournament.getStartDate());
        cal.add(Calendar.DATE, 1);
        onDateSet(cal.getTime());
        onTimeSet(new Date());
    }

    /**
     * With a new file, sends a delete for the score's first asset when one exists and then uploads
     * the file through uploadFile. Without a new file, it sends the form fields in a PUT.
     */
    void updateScore() {
        showProgress();
        if (mSelectedFile != null) {
            if (mScore.assets.size() > 0) {
                ScoreAsset asset = mScore.assets.get(0);
                if (asset != null) {
                    AndroidNetworking.delete(String.format(v2BaseUrl + "score_assets/%s.json", asset.assetId))
                            .setPriority(Priority.HIGH)
                            .addHeaders("Authorization", bearerHeader())
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {

                                }

                                @Override
                                public void onError(ANError anError) {
                                    showErrorDialog(anError);

                                }
                            });
                }
            }
        }
        if (mSelectedFile == null) {
            // Update without a new attachment
            AndroidNetworking.put(scoresPath())
                    .setPriority(Priority.HIGH)
                    .addHeaders("Authorization", bearerHeader())
                    .addBodyParameter(parameters())
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("Update Score", response.toString());
                            // A successful update closes the screen without a confirmation dialog;
                            // a failure shows the error and keeps the form open.
                            finish();
                            hideProgress();

                        }

                        @Override
                        public void onError(ANError anError) {
                            showErrorDialog(anError);
                            hideProgress();

                        }
                    });

        } else {
            uploadFile();
        }
    }

    /**
     * Sends a DELETE to the score's own URL with the form fields as body parameters. Success
     * closes the screen, and failure shows the error and keeps the form.
     */
    void deleteScore() {
        showProgress();
        AndroidNetworking.delete(scoresPath())
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .addBodyParameter(parameters())
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        finish();
                    }

                    @Override
                    public void onError(ANError anError) {
                        hideProgress();
                        showErrorDialog(anError);
                    }
                });
    }

    /**
     * Multipart upload to the score's upload_file endpoint. trip_id is sent only with a trip.
     */
    void uploadFile() {
        showProgress();
        Map<String, String> tripParameter = new HashMap<>();
        if (mTrip != null) {
            tripParameter.put("score[trip_id]", mTrip.tripId);
        }
        // Uses the same date and time formats as parameters(). Angler, score type, weight and
        // length are not part of this request.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

        // The score's record_id fills the upload_file path under the tournament.
        AndroidNetworking.upload(String.format(v2BaseUrl + "tournaments/" + mTournament.getTournamentId() + "/scores/%s/upload_file.json", mScore.record_id))
                .addMultipartFile("score[score_assets_attributes][][file]", mSelectedFile)
                .addMultipartParameter("score[official_date]", dateFormat.format(mSelectedDate))
                .addMultipartParameter("score[official_time]", timeFormat.format(mSelectedTime))
                .addMultipartParameter("score[tournament_id]", mTournament.getTournamentId())
                .addMultipartParameter("score[status]", String.valueOf(selectedStatus))
                .addMultipartParameter(tripParameter)
                .addMultipartFile("score[score_assets_attributes][][file]", mSelectedFile)
                .setPriority(Priority.HIGH)
                .addHeaders("Authorization", bearerHeader())
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // The percentage is computed as in saveScore, but the label always reads
                        // "Uploading" because a file is always present here.
                        mProgressBar.setProgress((int) ((bytesUploaded / (float) totalBytes) * 100.00f));
                        uploadLabel.setText(String.format("Uploading %s%%", (int) ((bytesUploaded / (float) totalBytes) * 100.00f)));

                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success closes the screen directly, with no confirmation dialog.
                        finish();
                        hideProgress();

                    }

                    @Override
                    public void onError(ANError anError) {
                        showErrorDialog(anError);
                        hideProgress();

                    }
                });
    }

    /**
     * Hides the whole form while a request runs, so it cannot be edited, and shows the bar and the
     * percentage label instead. hideProgress reverses all three.
     */
    void showProgress() {
        mScrollView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        uploadLabel.setVisibility(View.VISIBLE);

    }

    void hideProgress() {
        mProgressBar.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
        uploadLabel.setVisibility(View.GONE);
    }

    /**
     * Builds the score[...] fields used by create, update and delete. The time is sent on a
     * 24-hour clock, so a picked 02:30 PM becomes 14:30:00.
     */
    Map<String, String> parameters() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Map<String, String> params = new HashMap<>();
        params.put("score[official_date]", dateFormat.format(mSelectedDate));
        params.put("score[official_time]", timeFormat.format(mSelectedTime));
        params.put("score[tournament_id]",  mTournament.getTournamentId());
        params.put("score[status]", String.valueOf(selectedStatus));

        // The selected angler adds its own id and, when it has one, its team's id.
        if (mSelectedAngler != null) {
            params.put("score[angler_id]", mSelectedAngler.anglerID);
            if (mSelectedAngler.team != null) {
                params.put("score[team_id]", mSelectedAngler.team.teamID);
            }
        }

        if (boat != null) {
            params.put("score[boat_id]", boat.boatID);
        }

        // A team passed in the intent is written after the angler's team, so it replaces
        // score[team_id] when both exist.
        if (team != null) {
            params.put("score[team_id]", team.teamID);
        }


        if (this.mSelectedScoreType != null) {
            params.put("score[score_type_id]", this.mSelectedScoreType.typeId);
            if (mSelectedScoreType.showLength) {
                // Length and weight are sent as raw field text, each when the type shows it.
                params.put("score[inches]", lengthField.getText().toString());
            }
            if (mSelectedScoreType.showWeight) {
                params.put("score[weight]", weightField.getText().toString());
            }
        }

        // trip_id is included only when the screen was opened with a trip.
        if (mTrip != null) {
            params.put("score[trip_id]", mTrip.tripId);
        }

        return params;
    }

    /**
     * An existing score is addressed through its tournament with its record_id; a new score goes
     * to the top-level scores.json.
     */
    String scoresPath() {
        if (mScore.record_id != null) {
            return  String.format(v2BaseUrl +  "tournaments/" + mTournament.getTournamentId() + "/scores/%s.json", mScore.record_id);

        } else {
            return  String.format(v2BaseUrl +  "scores.json");
        }
    }

    void updateDateButton(Date date) {
        // Display only: long month name, two-digit day and four-digit year. The value sent to the
        // server comes from parameters().
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
        mDateButton.setText(dateFormat.format(date));

    }

    void updateTimeButton(Date date) {
        // A 12-hour clock with an AM/PM marker, the same pattern onCreate uses to parse a stored
        // official_time.
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        mTimeButton.setText(timeFormat.format(date));
    }

    /**
     * Runs for every date change, including the defaults set in onCreate and resetForm. It stores
     * the date, refreshes the button and reruns createScoreTypes.
     */
    @Override
    public void onDateSet(Date date) {
        this.mSelectedDate =  date;
        this.updateDateButton(date);
        createScoreTypes();
    }

    @Override
    public void onTimeSet(Date date) {
        // Only the clock part of this Date matters, because parameters() and uploadFile format it
        // with HH:mm:ss.
        this.mSelectedTime = date;
        this.updateTimeButton(date);
    }

    /**
     * Orders Calendars by year, then month, then day of month, ignoring the time of day, so two
     * instants on the same calendar day compare as 0. For two Calendars in the same year with
     * MONTH values 4 and 1, the result is 3 without looking at the day.
     */
    public class TimeIgnoringComparator implements Comparator<Calendar>
    {
        public int compare(Calendar c1, Calendar c2)
        {
            if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR))
                return c1.get(Calendar.YEAR) - c2.get(Calendar.YEAR);
            if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH))
                return c1.get(Calendar.MONTH) - c2.get(Calendar.MONTH);
            return c1.get(Calendar.DATE) - c2.get(Calendar.DATE);
        }
    }

}
