/*
 * Robolectric tests of sign-up: register walks from the welcome screen through the registration
 * form, filling name, a fixed password, email and a birthday chosen in the date picker, and then
 * submits. The tests check the new member in the backend State, the refusal of a taken name, and
 * two ways to add a first photo, the in-app camera and the system camera. For the system camera,
 * MediaStoreProvider is registered under the media store authority. Its call() makes a new content
 * Uri and routes any writes to that Uri into the file path that the app named. The test then
 * writes the shot through that Uri, in place of the camera app.
 */
package com.sellalin.playboytvchat.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalin.playboytvchat.NavigationDrawerActivity;
import com.sellalin.playboytvchat.WelcomeActivity;
import com.sellalin.playboytvchat.splash.SplashActivity;
import com.sellalin.playboytvchat.user_managment.media.camerakit.CameraKitActivity;
import com.sellalin.playboytvchat.user_managment.media.upload.UploadPhotoView;
import com.sellalin.playboytvchat.user_managment.profile.ProfileTest;
import com.sellalin.xpandedlibrary.AppTest;
import com.sellalin.xpandedlibrary.IdIds;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import backend.State;

public class RegistrationTest extends AppTest
{
    /**
     * The phone's media store: at the app's target SDK, Android hands the camera app the media
     * store's content Uri of the file that the app names, and the camera writes the file through it.
     */
    public static class MediaStoreProvider extends ContentProvider
    {
        /**
         * Numbers the Uris handed out; each call gets the next number.
         */
        private int scanned;

        @Override
        public Bundle call(String method, String path, Bundle extras)
        {
            // Pre-increment, so the first Uri ends in /1 and no two calls share one.
            Uri uri = Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/" + ++scanned);
            // Opening an output stream on this Uri through the resolver then writes to the path
            // the app asked for; the supplier cannot throw a checked exception, hence the
            // unchecked wrapper.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
                try
                {
                    return new FileOutputStream(path);
                }
                catch (FileNotFoundException e)
                {
                    throw new UncheckedIOException(e);
                }
            });
            Bundle out = new Bundle();
            // The Uri goes back under EXTRA_STREAM, where the app reads it and passes it on as the
            // camera's output.
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        /**
         * Returning true makes the provider usable; the other operations do nothing and return
         * null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Welcome -> Register, fills the form (birthday through its date picker) and creates the profile. */
    static RegistrationActivity register(String name, String email)
    {
        launch();
        next(SplashActivity.class);
        tap(next(WelcomeActivity.class).findViewById(IdIds.welcome_btn_register));
        RegistrationActivity form = next(RegistrationActivity.class);
        ((EditText) form.findViewById(IdIds.username)).setText(name);
        ((EditText) form.findViewById(IdIds.password)).setText("secret1");
        ((EditText) form.findViewById(IdIds.email_address)).setText(email);
        tap(form.findViewById(IdIds.birthday));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May; the field shows "1995-5-10" without zero
        // padding.
        picker.updateDate(1995, 4, 10);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        EditText birthday = form.findViewById(IdIds.birthday);
        waitFor("the birthday", () -> "1995-5-10".equals(birthday.getText().toString()));
        tap(form.findViewById(IdIds.create_profile_button));
        return form;
    }

    @Test
    public void registerAndSkipThePhoto()
    {
        // The member must exist in the backend as soon as the photo step opens, before the photo
        // is skipped.
        register("zoe", "zoe@example.com");
        RegistrationChoosePic pic = next(RegistrationChoosePic.class);
        State.Member zoe = Backend.get().member("zoe");
        assertNotNull(zoe);
        assertEquals("zoe@example.com", zoe.email);
        tap(pic.findViewById(IdIds.btn_skip));
        next(NavigationDrawerActivity.class);
    }

    @Test
    public void takenNameIsRefused()
    {
        // "anna" is already a member, so the same form stays open with its error label.
        RegistrationActivity form = register("anna", "new@example.com");
        TextView error = form.findViewById(IdIds.username_error);
        waitFor("the refusal", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("This name is taken", error.getText().toString());
        // No member may have been created under the new email.
        assertEquals(0, Backend.get().getMembers().values().stream().filter(m -> "new@example.com".equals(m.email)).count());
        // A null here means the form started no next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void firstPhotoIsUploaded()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        register("zoe", "zoe@example.com");
        RegistrationChoosePic pic = next(RegistrationChoosePic.class);
        tap(pic.findViewById(IdIds.thumb));
        CameraKitActivity camera = next(CameraKitActivity.class);
        View send = camera.findViewById(IdIds.camera_media_btn_send);
        // The first tap on send takes the shot, which shows the retake button; the second tap
        // sends it and the camera screen finishes after the upload.
        tap(send);
        waitFor("the photo", () -> camera.findViewById(IdIds.camera_media_btn_retake_pic).getVisibility() == View.VISIBLE);
        tap(send);
        waitFor("the upload", camera::isFinishing);
        long zoe = Backend.get().member("zoe").id;
        assertEquals(1, Backend.get().photos(zoe, false).size());
        // Robolectric does not return results by itself, so the camera's result code is fed to the
        // photo step, which then opens the hub.
        shadowOf(pic).receiveResult(new Intent(pic, CameraKitActivity.class), shadowOf(camera).getResultCode(), null);
        next(NavigationDrawerActivity.class);
    }

    /** Job 5: "Take photo" on the photo step: the camera's shot reaches the server, and my profile in the hub counts it. */
    @Test
    public void takeTheFirstPhoto() throws Exception
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Calls to the media store authority now reach MediaStoreProvider.call.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        register("zoe", "zoe@example.com");
        RegistrationChoosePic pic = next(RegistrationChoosePic.class);
        tap(pic.findViewById(IdIds.btn_take_photo));
        UploadPhotoView upload = next(UploadPhotoView.class);
        // the camera app writes its shot where it is asked to
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap shot = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.MAGENTA);
        // Writing a 320x240 magenta JPEG at quality 90 through the Uri lands it in the app's file
        // through the registered supplier.
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(camera.getParcelableExtra("output")))
        {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK tells the upload screen that the shot is in its file.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        tap(upload.findViewById(IdIds.btn_done));
        waitFor("the upload", upload::isFinishing);
        // As with the in-app camera, the upload screen's result code is handed back to the photo
        // step by hand.
        shadowOf(pic).receiveResult(new Intent(pic, UploadPhotoView.class), shadowOf(upload).getResultCode(), null);
        ProfileTest.showsMyPhotoCount(next(NavigationDrawerActivity.class), "zoe");
    }
}
