/*
 * Runs the profile screen against the test server after login. Text edits go through one dialog
 * per field, and their results are checked both on the server's user record and on the user stored
 * in SharedPref under "user_info". The photo tests follow the gallery path and the camera path
 * through the system crop step to the upload, ending with the avatar shown by Glide. The nested
 * MediaProvider answers the media call the camera path makes and keeps the path it received, so
 * the test can later match it against the crop intent's data. The edit and pick helpers drain the
 * main looper after their clicks so that posted handlers run before the test goes on.
 */
package com.renlera.track.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.SingleRequest;
import com.google.gson.JsonObject;
import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.model.User;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.renrg.photos.PhotosActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8: edit nickname, sex and signature; J9: change the profile photo. */
public class UserInfoActivityTest extends AppTestCase {

    /** The phone's media provider: for an app that targets 23 the system hands a camera's file output to it and passes on the content URI it answers. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Holds the path from the latest call; it is static so the test can read it through the
         * class without keeping the provider instance.
         */
        static String scanned;

        /**
         * Ignores method and extras, records the path, and answers with EXTRA_STREAM set to
         * EXTERNAL_CONTENT_URI with id 1 appended. The camera test expects exactly this URI as the
         * capture intent's EXTRA_OUTPUT.
         */
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            scanned = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
            return out;
        }

        /**
         * Returns true so the provider counts as started. The other operations below do nothing
         * and return null or 0, since only call is exercised.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Logs in first, then builds the screen through create, start and resume with setup, so its
     * views are ready to click.
     */
    private UserInfoActivity open() throws Exception {
        login();
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    /**
     * Taps the given button, types the text into the latest dialog's edit_value and confirms. It
     * then idles the main looper, but it does not wait for any server reply; callers poll for that
     * themselves.
     */
    private void edit(UserInfoActivity info, int button, String text) {
        info.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_value)).setText(text);
        dialog.findViewById(R.id.edit_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Clicks row item of the latest dialog's menu_list, then runs the posted work. In these tests
     * row 0 is 男 in the sex menu and the camera in the avatar menu, and row 1 is the gallery.
     */
    private void pick(int item) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_list)).performItemClick(item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Reads Glide's private SingleRequest field "model", which is the object the request loads
     * (here the photo URL). A missing field turns into an AssertionError, so the test fails
     * instead of passing silently.
     */
    private static Object model(Object request) {
        try {
            Field model = SingleRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            return model.get(request);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends three edits back to back, then waits for all three labels. Picking sex row 0 must show
     * "男" and store male as the string "true" on the server and locally.
     */
    @Test
    public void editNicknameSexAndSignature() throws Exception {
        UserInfoActivity info = open();
        edit(info, R.id.btn_nick, "老王");
        info.findViewById(R.id.btn_sex).performClick();
        pick(0);
        edit(info, R.id.btn_sign, "一路平安");
        waitFor(() -> "老王".equals(((TextView) info.findViewById(R.id.tv_nick)).getText().toString())
                && "男".equals(((TextView) info.findViewById(R.id.tv_sex)).getText().toString())
                && "一路平安".equals(((TextView) info.findViewById(R.id.tv_sign)).getText().toString()));   // the three replies come in any order
        JsonObject u = server.state().users.get(MOBILE);
        assertEquals("一路平安", u.get("intro").getAsString());
        assertEquals("老王", u.get("nickname").getAsString());
        assertEquals("true", u.get("male").getAsString());
        User stored = new SharedPref(info).getJsonInfo("user_info", User.class);
        assertEquals("老王", stored.nickname);
        assertEquals("true", stored.male);
        assertEquals("一路平安", stored.intro);
        assertEquals("[]", server.state().plain.toString());   // password and token go over https only
    }

    /**
     * Each invalid name gets its own toast straight after edit's idle, with no wait: an empty
     * string, a name with angle brackets, and a 26-letter name. The last check proves none of them
     * reached the server.
     */
    @Test
    public void badNicknamesShowToasts() throws Exception {
        UserInfoActivity info = open();
        String before = server.state().users.get(MOBILE).get("nickname").getAsString();
        edit(info, R.id.btn_nick, "");
        assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
        edit(info, R.id.btn_nick, "老王<script>");
        assertEquals("昵称包含非法字符！", ShadowToast.getTextOfLatestToast());
        edit(info, R.id.btn_nick, "abcdefghijklmnopqrstuvwxyz");
        assertEquals("昵称过长！", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.state().users.get(MOBILE).get("nickname").getAsString());
    }

    @Test
    public void galleryPhotoIsCroppedUploadedAndShown() throws Exception {
        UserInfoActivity info = open();
        // The upload needs the activity's token, so the test waits until the screen has fetched it
        // before starting the flow.
        waitFor(() -> info.token != null);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Android/data").mkdirs();   // as on a device
        File photo = new File(pictures, "car.jpg");
        // Writes a small 40×30 JPEG into the public Pictures folder for the gallery to list. Its
        // bytes are later compared with the upload.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Grants storage up front, so the avatar button goes straight to its menu instead of
        // asking for the permission as in the denied test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        info.findViewById(R.id.btn_avatar).performClick();
        pick(1);
        Intent toPhotos = shadowOf(info).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), toPhotos.getComponent().getClassName());
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, toPhotos).setup().get();
        // The photos screen's content view holds a ListView as its first child; item 0 is the one
        // picture. Its result is then handed back to the profile screen by hand.
        shadowOf((ListView) ((ViewGroup) photos.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(0);
        shadowOf(info).receiveResult(toPhotos, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());

        Intent crop = shadowOf(info).getNextStartedActivity();   // the system crop app writes its result to the output
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // Plays the crop app: copies the original bytes to the EXTRA_OUTPUT path named in the crop
        // intent, then reports RESULT_OK with an empty intent.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] bytes = Files.readAllBytes(photo.toPath());
        Files.write(cropped.toPath(), bytes);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());

        JsonObject u = server.state().users.get(MOBILE);
        waitFor(() -> u.has("photo"));
        String url = u.get("photo").getAsString();
        Map<String, byte[]> files = server.state().files;
        // The server keeps uploads keyed by the URL with the image host prefix cut off. The stored
        // bytes must equal the file written for the crop, byte for byte.
        assertArrayEquals(bytes, files.get(url.substring("http://images.service.example/".length())));
        waitFor(() -> url.equals(new SharedPref(info).getJsonInfo("user_info", User.class).photo));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        ImageView avatar = (ImageView) info.findViewById(R.id.iv_avatar);   // Glide fetches the stored image and shows it
        // The ImageView's tag holds Glide's request. The wait ends once that request loads the new
        // URL and has completed.
        waitFor(() -> url.equals(model(avatar.getTag())) && ((Request) avatar.getTag()).isComplete());
    }

    /** The camera photo is cropped even after the system rebuilt the screen; an upload without a token says it failed. */
    @Test
    public void deniedPermissionThenCamera() throws Exception {
        login();
        // Keeps the controller so the screen can be recreated later in the test, as the system
        // would.
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = screen.get();
        info.findViewById(R.id.btn_avatar).performClick();   // the system asks for storage; the user denies
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers the denial by hand, using the activity's own request code, and expects the "no
        // permission" toast.
        info.onRequestPermissionsResult(info.PERMISSIONS_REQUEST_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> "没有权限，请在设置中开启".equals(ShadowToast.getTextOfLatestToast()));
        // Grants both permissions and registers MediaProvider under MediaStore.AUTHORITY, so the
        // activity's media call reaches it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        info.findViewById(R.id.btn_avatar).performClick();
        pick(0);
        Intent camera = shadowOf(info).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The path the activity passed to the provider must look like a new camera file,
        // DCIM/Camera/IMG_ followed by digits and underscores, then .jpg.
        assertTrue(MediaProvider.scanned.matches(".*/DCIM/Camera/IMG_[0-9_]+\\.jpg"));
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        UserInfoActivity again = screen.recreate().get();   // the system rebuilt the screen while the camera was in front
        // Passes null data, so the rebuilt screen must find the photo without the result intent.
        // The crop it starts must point at the file URI of the path sent to the provider.
        again.onActivityResult(again.REQUEST_CAMERA, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(new File(MediaProvider.scanned)), shadowOf(again).getNextStartedActivity().getData());
        waitFor(() -> again.token != null);
        again.token = null;   // as when its upload token request failed
        // The crop result with no token must end in the failure toast.
        again.onActivityResult(again.REQUEST_CROP, Activity.RESULT_OK, null);
        waitFor(() -> "上传头像失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the loading dialog is gone
    }
}
