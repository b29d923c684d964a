/*
 * Runs a one-screen camera app. The back camera's preview fills the screen, a capture button
 * freezes the current frame through StillEnhancement, an AI button upscales that still with
 * RealEsrgan on a background thread, and a library button lists LibraryUpdates entries and opens
 * one in a browser. The shown bitmap and the running token are the shared state. show() replaces
 * the still and also clears the token, so any change of view cancels an AI run. Worker code
 * reaches the views only through runOnUiThread, and only while its token is still the current one.
 */
package com.obteria.loupe;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainActivity extends ComponentActivity {
    /**
     * A single thread runs AI jobs one at a time. It also makes the close queued in onDestroy wait
     * until any enhance in progress has returned.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * These fields are package-private so that MainActivityTest can read the buttons, the preview,
     * the shown still, the worker and the library.
     */
    LibraryUpdates library; RealEsrgan esrgan; PreviewView previewView; ImageView still; Button capture, ai, libraryButton; Preview preview; Bitmap shown;
    /** A new token starts an AI run, and clearing it cancels that run. */
    private volatile Object running;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        esrgan = new RealEsrgan(this);
        library = new LibraryUpdates(getPreferences(MODE_PRIVATE));
        previewView = new PreviewView(this); still = new ImageView(this); still.setVisibility(View.GONE);
        // The AI button stays hidden until show() makes a still visible.
        capture = button(R.string.capture, this::capture); ai = button(R.string.ai_correct, this::ai); ai.setVisibility(View.GONE);
        libraryButton = button(R.string.obteria_library, this::showLibrary);
        var bar = new LinearLayout(this); bar.addView(capture); bar.addView(ai); bar.addView(libraryButton);
        var root = new FrameLayout(this); root.addView(previewView); root.addView(still);
        root.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        // The label is set at once and set again when the refresh finishes. That callback goes
        // through runOnUiThread because it touches the button.
        markLibrary(); library.refresh(() -> runOnUiThread(this::markLibrary));
        // The request code is never checked in onRequestPermissionsResult, so any value works.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) startCamera();
        else requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    private Button button(int text, Runnable action) { var button = new Button(this); button.setText(text); button.setOnClickListener(v -> action.run()); return button; }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a dismissed request, counts as a refusal and shows the
        // toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startCamera();
        else Toast.makeText(this, R.string.camera_permission, Toast.LENGTH_LONG).show();
    }

    private void startCamera() {
        var future = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so binding and view calls stay on the UI thread.
        // Any failure is only logged, and the preview stays blank.
        future.addListener(() -> {
            try {
                var provider = future.get(); var builder = new Preview.Builder();
                // Stabilization must be applied to the builder before build(), because the built
                // Preview carries the options it had then.
                Stabilization.configure(builder, provider.getCameraInfo(CameraSelector.DEFAULT_BACK_CAMERA));
                preview = builder.build(); preview.setSurfaceProvider(previewView.getSurfaceProvider());
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview);
            } catch (Exception e) { Log.e("ExampleLoupe", "Camera", e); }
        }, getMainExecutor());
    }

    /** On a shown still, the capture button goes back to the preview. */
    private void capture() {
        if (shown != null) { show(null); return; }
        // getBitmap can be null when no frame is available, and then the click does nothing.
        var frame = previewView.getBitmap();
        if (frame != null) show(StillEnhancement.apply(frame));
    }

    private void show(Bitmap bitmap) {
        // Clearing the token makes a running enhance see its check turn false, and its pending UI
        // posts are dropped. A null bitmap returns to the live preview.
        running = null; shown = bitmap; still.setImageBitmap(bitmap);
        still.setVisibility(bitmap == null ? View.GONE : View.VISIBLE); ai.setVisibility(still.getVisibility());
        capture.setText(bitmap == null ? R.string.capture : R.string.back); ai.setText(R.string.ai_correct);
    }

    private void ai() {
        // A second press while a run is current cancels it and restores the label. The worker
        // stops at its next check.
        if (running != null) { running = null; ai.setText(R.string.ai_correct); return; }
        // The still is copied to a local so that later show() calls can't change what the worker
        // reads. Runs are told apart by the identity of the new token.
        var token = new Object(); var source = shown; running = token;
        worker.execute(() -> {
            try {
                // The run gets a 60,000 ms budget. Each progress post checks the token again, so a
                // cancelled or superseded run can't overwrite the label.
                var result = esrgan.enhance(source, 60_000, () -> running == token, percent -> runOnUiThread(() -> { if (running == token) ai.setText(getString(R.string.ai_progress, percent)); }));
                Log.i("ExampleLoupe", "AI millis=" + esrgan.lastMillis());
                runOnUiThread(() -> { if (running == token) show(result); });
            } catch (Exception e) {
                // On failure the source still stays on screen, and show() resets the label. This
                // only happens if the run is still current.
                runOnUiThread(() -> { if (running == token) { show(source); Toast.makeText(this, R.string.ai_failed, Toast.LENGTH_LONG).show(); } });
            }
        });
    }

    private void markLibrary() { libraryButton.setText(getString(R.string.obteria_library) + (library.hasUnread() ? " \u2022" : "")); }

    private void showLibrary() {
        var entries = library.entries();
        // Names are built from the same list in the same order, so the dialog's index maps
        // straight onto entries.
        var names = entries.stream().map(entry -> (library.unread(entry) ? "\u2022 " : "") + entry.name()).toArray(String[]::new);
        new AlertDialog.Builder(this).setTitle(R.string.obteria_library).setItems(names, (dialog, which) -> {
            // The entry is marked seen before launching, so the dot clears even when no browser
            // can open the link.
            var entry = entries.get(which); library.seen(entry); markLibrary();
            try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.url()))); }
            catch (ActivityNotFoundException e) { Toast.makeText(this, R.string.browser_unavailable, Toast.LENGTH_LONG).show(); }
        }).show();
    }

    @Override protected void onDestroy() {
        // Clearing the token stops a running enhance at its next check. The close is queued behind
        // it, and shutdown still lets that queued close run.
        running = null; library.close();
        worker.execute(esrgan::close); worker.shutdown();
        super.onDestroy();
    }
}
