/*
 * Runs MainActivity end to end under Robolectric: camera setup with stabilization, capture through
 * StillEnhancement, an AI upscale, and opening a library entry, with a separate check for a
 * refused camera permission. The main looper is idled by hand, so posted UI work runs only when
 * the test asks. The class-wide CatalogServer serves two fresh entries.
 */
package com.obteria.loupe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;

import example.apps.CatalogServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as its launcher does, on the stand-in camera and the catalog server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static CatalogServer server;

    @BeforeClass public static void startServer() throws Exception {
        server = new CatalogServer();
        // Entries from 0 and 1 day ago are both fresh, so both show as unread.
        server.body = ("[" + LibraryUpdatesTest.entry("a", 0) + "," + LibraryUpdatesTest.entry("b", 1) + "]").getBytes();
    }
    @AfterClass public static void stopServer() { server.close(); }

    @Test public void previewsCorrectsEnhancesAndOpensTheLibrary() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera lists modes 0 and 1, so stabilization should be turned on.
        StabilizationTest.addBackCamera(new int[]{0, 1});
        var activity = Robolectric.buildActivity(MainActivity.class).setup().get(); var looper = shadowOf(Looper.getMainLooper());
        // Runs the camera-provider listener that startCamera posted to the main executor.
        looper.idle();
        assertEquals(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON, activity.preview.options.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE));
        // The preview's frame comes from the file named by camerax.frame. Reading the same file
        // gives an independent expected still.
        var frame = BitmapFactory.decodeFile(System.getProperty("camerax.frame"));
        activity.capture.performClick();
        assertTrue(StillEnhancement.apply(frame).sameAs(activity.shown));
        // An empty task on the single worker thread finishes only after the AI run, and idling
        // then applies its posted show().
        activity.ai.performClick(); activity.worker.submit(() -> {}).get(); looper.idle();
        assertEquals(frame.getWidth() * 4, activity.shown.getWidth());
        // The onCreate refresh may not have finished yet, so the test runs one itself, then idles
        // to apply the posted label update.
        var refreshed = new CountDownLatch(1); activity.library.refresh(refreshed::countDown);
        assertTrue(refreshed.await(20, TimeUnit.SECONDS)); looper.idle();
        assertEquals("Library \u2022", activity.libraryButton.getText().toString());
        activity.libraryButton.performClick();
        var dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new String[]{"\u2022 App a", "\u2022 App b"}, dialog.getItems());
        dialog.clickOnItem(0);
        // Clicking the first item should mark it seen and start a VIEW intent for its url.
        var entry = activity.library.entries().get(0); var intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(activity.library.unread(entry));
        assertEquals(Intent.ACTION_VIEW, intent.getAction()); assertEquals(entry.url(), intent.getDataString());
    }

    @Test public void explainsARefusedCameraPermission() {
        // No camera permission is granted here, so onCreate asks for it, and the test delivers the
        // refusal directly.
        var activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.camera_permission), ShadowToast.getTextOfLatestToast());
    }
}
