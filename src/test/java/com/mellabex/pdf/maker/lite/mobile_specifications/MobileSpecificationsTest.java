/*
 * Checks the device specifications screen. It compares the values shown with Build and the
 * Robolectric environment, and checks the PDF the screen writes. It also checks the front camera
 * label when the second camera is missing or faces back, and the notification and sound raised
 * after a save. Cameras are registered twice: once with CameraManager and CameraCharacteristics
 * for camera2, and once with CameraInfo for the older Camera API. setUp adds back camera 0 to both
 * before a test opens the screen. The CameraCharacteristicsWithKeys shadow, installed through
 * @Config, records each key that is set so that getKeys can return it.
 */
package com.mellabex.pdf.maker.lite.mobile_specifications;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import com.mellabex.pdf.maker.lite.R;
import com.mellabex.pdf.maker.lite.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MobileSpecificationsTest.CameraCharacteristicsWithKeys.class)
public class MobileSpecificationsTest {

    /**
     * Robolectric's own shadow fails in getKeys(), which the screen calls: this one lists the keys
     * that were set.
     */
    @Implements(CameraCharacteristics.class)
    public static class CameraCharacteristicsWithKeys extends ShadowCameraCharacteristics {

        /**
         * Filled only through set(), in call order, and returned as is by getKeys.
         */
        private final List<CameraCharacteristics.Key<?>> keys = new ArrayList<>();

        @Override
        public <T> void set(CameraCharacteristics.Key<T> key, T value) {
            // Recording the key next to super.set keeps getKeys in step with the values the parent
            // shadow holds.
            keys.add(key);
            super.set(key, value);
        }

        @Implementation
        protected List<CameraCharacteristics.Key<?>> getKeys() {
            return keys;
        }
    }

    Context context = RuntimeEnvironment.getApplication();

    /**
     * The phone has a back camera 0; the tests that need a front camera add camera 1.
     */
    @Before
    public void setUp() {
        // Back camera for the camera2 side, registered under id "0".
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        // The same back camera for the older Camera API, so both APIs see camera 0.
        camera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        Screens.grant(Manifest.permission.CAMERA);
    }

    /**
     * Gives Camera id its facing. The front camera label depends on whether camera 1 exists and
     * which way it faces, as the tests below show.
     */
    private static void camera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private MobileSpecificationsActivity open() throws Exception {
        return Screens.fromTile(4, MobileSpecificationsActivity.class);
    }

    private static String text(MobileSpecificationsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void specificationsAreShownAndWrittenToPdf() throws Exception {
        // Camera 1 facing front lets the front camera label resolve to "1 MP", like the back
        // camera.
        camera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MobileSpecificationsActivity screen = open();

        assertEquals(Build.BRAND, text(screen, R.id.txt_brand));
        assertEquals(Build.MODEL, text(screen, R.id.txt_model));
        assertEquals(Build.BOARD, text(screen, R.id.txt_board));
        assertEquals(Build.VERSION.RELEASE, text(screen, R.id.txt_android_version));
        // Resolution and RAM depend on the environment, so only their format is checked: digits
        // "x" digits, and a decimal with a unit such as "1.5 GB".
        assertTrue(text(screen, R.id.txt_resolution).matches("\\d+x\\d+"));
        assertTrue(text(screen, R.id.txt_ram).matches("[\\d.]+ [KMGT]B"));
        assertEquals("Present", text(screen, R.id.txt_bluetooth));
        // Robolectric's cameras take 1280x960 pictures.
        assertEquals("1 MP", text(screen, R.id.txt_back_camera));
        assertEquals("1 MP", text(screen, R.id.txt_front_camera));

        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        String pdf = Screens.text(Screens.save(screen, "phone"));
        assertTrue(pdf, pdf.contains("Device Specifications"));
        assertTrue(pdf, pdf.contains("Model: " + Build.MODEL));
        // The PDF line reuses the screen's own text, so the two must agree.
        assertTrue(pdf, pdf.contains("Screen Resolution: " + text(screen, R.id.txt_resolution)));
        assertTrue(pdf, pdf.contains("RAM: " + text(screen, R.id.txt_ram)));
        assertTrue(pdf, pdf.contains("Front Camera: 1 MP"));
        assertTrue(pdf, pdf.contains("Back Camera: 1 MP"));
    }

    @Test
    public void missingOrBackFacingSecondCamera() throws Exception {
        // With only camera 0 the front camera shows "Not found".
        assertEquals("Not found", text(open(), R.id.txt_front_camera));
        camera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        // A fresh screen is opened after camera 1 is added, so that the new camera is read. A
        // second camera facing back gives "-1 MP".
        assertEquals("-1 MP", text(open(), R.id.txt_front_camera));
    }

    /**
     * Job 11: each created PDF is noticed with a notification that opens it, and a sound.
     */
    @Test
    public void createdPdfIsNoticedWithSound() throws Exception {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Gives the default notification sound a 1000 ms length and no preparation delay, so a
        // player given that URI can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric plays notification sounds on the ring stream, which starts muted.
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Collects every MediaPlayer created from here on, so the test can count the players and
        // check that one is playing.
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MobileSpecificationsActivity screen = open();

        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        File pdf = Screens.save(screen, "phone");

        List<Notification> notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One save must raise exactly one notification, which names the file.
        assertEquals(1, notifications.size());
        assertTrue(shadowOf(notifications.get(0)).getContentText().toString().contains("phone.pdf"));
        // The notification's PendingIntent must open the saved file in a PDF viewer, and that file
        // must be the one Screens.save returned.
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(Uri.fromFile(pdf), open.getData());
        // Exactly one player, and it is still playing when checked.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void fileThatCannotBeWrittenIsNotNoticed() throws Exception {
        MobileSpecificationsActivity screen = open();
        shadowOf(screen).clickMenuItem(R.id.action_create_pdf);
        // A save that cannot write must raise neither a notification nor a success message.
        Screens.saveFails(screen);
    }
}
