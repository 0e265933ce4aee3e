/*
 * Supplies every screen that extends it with the API's v1 and v2 base addresses, two Authorization
 * header forms built from the stored session token, alert dialogs, and a bottom sheet that starts
 * either a camera capture or a video chooser. onCreate fills the address and header fields, so a
 * subclass reads them only after calling super.onCreate. setupPhotosBottomSheet has to run before
 * showPhotosBottomSheet, which otherwise finds no sheet. A photo capture leaves its file's path in
 * mCurrentPhotoPath for the subclass to pick up when the result returns.
 */
package com.cysatra.cockpit.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.androidnetworking.error.ANError;
import com.cysatra.cockpit.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * What the app's screens share: the API's addresses and headers, alerts, and taking a photo or
 * choosing a video (results come to onActivityResult with request codes 1000 and 2000).
 */
public class BaseActivity extends AppCompatActivity {
    static final int TAKE_PHOTO = 1000;
    static final int CHOOSE_VIDEO = 2000;
    String v1BaseUrl;
    String v2BaseUrl;
    String authHeader;
    /**
     * Set just before the camera starts. The camera writes straight into this file, so the result
     * handler reads the path from here rather than from the result.
     */
    String mCurrentPhotoPath;
    private String token;
    private BottomSheetDialog photosBottomSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paths are appended with no separator, so the setting is expected to end with "/"; such a
        // base becomes that base plus "api/v1/" or "api/v2/".
        String baseUrl = getString(R.string.api_base_url);
        v1BaseUrl = baseUrl + "api/v1/";
        v2BaseUrl = baseUrl + "api/v2/";
        // Sign-in, outside this screen, leaves the user's API token here.
        token = getSharedPreferences("session", MODE_PRIVATE).getString("token", "");
        // With the token "abc" this is "Token token=abc", the form the test's v1 request carries.
        authHeader = "Token token=" + token;
    }

    /**
     * The same token in the Bearer scheme, such as "Bearer abc", which the test's v2 score
     * requests carry.
     */
    String bearerHeader() {
        return "Bearer " + token;
    }

    void showAlertDialog(String message) {
        // With a null listener the button only closes the dialog.
        showAlertDialog(message, "OK", null);
    }

    void showAlertDialog(String message, String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(button, listener).show();
    }

    /**
     * Shows the "error" text of the API's answer, else the answer itself, else what failed.
     */
    void showErrorDialog(ANError error) {
        // When no answer body came back, the library's own message is used instead.
        String message = error.getErrorBody() == null ? error.getMessage() : error.getErrorBody();
        try {
            // A body of {"error":"Score 9 was not found"} shows just "Score 9 was not found". Text
            // that is not a JSON object, or an object with no "error" key, throws and is shown
            // unchanged.
            message = new JSONObject(message).getString("error");
        } catch (JSONException e) {
            // Not the API's error: shown as it came.
        }
        showAlertDialog(message);
    }

    void setupPhotosBottomSheet() {
        // Each button dismisses the sheet before starting its activity, so the sheet is not left
        // open over the screen when the result comes back.
        photosBottomSheet = new BottomSheetDialog(this);
        photosBottomSheet.setContentView(R.layout.bottom_sheet_photos);
        photosBottomSheet.findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosBottomSheet.dismiss();
                takePhoto();
            }
        });
        photosBottomSheet.findViewById(R.id.choose_video_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photosBottomSheet.dismiss();
                chooseVideoFromCameraRoll();
            }
        });
    }

    void showPhotosBottomSheet() {
        photosBottomSheet.show();
    }

    private void takePhoto() {
        try {
            File photo = File.createTempFile("photo", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            mCurrentPhotoPath = photo.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera gets a content URI from the FileProvider rather than a file path, because
            // newer Android versions refuse to share file URIs with other apps. The authority must
            // match the provider declared as the package name plus ".fileprovider".
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
            // Without this grant the camera app could not write the image into the URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (IOException e) {
            // If the file can't be created, the camera is never started and the reason is shown.
            showAlertDialog(e.getMessage());
        }
    }

    void chooseVideoFromCameraRoll() {
        // Without permission this only asks for it and returns; the chooser opens on a later call
        // once access is granted.
        if (checkStoragePermission()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(Intent.createChooser(intent, "Select Video"), CHOOSE_VIDEO);
        }
    }

    /**
     * True when the storage can be read; else asks for it and answers false.
     */
    boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 0; the user's answer goes to onRequestPermissionsResult as this class
        // inherits it.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        return false;
    }
}
