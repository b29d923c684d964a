/*
 * Upscales a bitmap fourfold with a TensorFlow Lite model that is loaded on first use and kept
 * until close. enhance shrinks the input, runs the model on overlapping tiles and copies only each
 * tile's centre into the result. It returns the source instead when the active check fails or the
 * time budget runs out, and lastMillis reports how long the latest call took.
 */
package com.obteria.loupe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

import org.tensorflow.lite.Interpreter;

final class RealEsrgan implements AutoCloseable {
    private final Context context;
    private Interpreter interpreter;
    private ByteBuffer model;
    private long lastMillis;

    RealEsrgan(Context context) { this.context = context.getApplicationContext(); }
    long lastMillis() { return lastMillis; }

    /**
     * After close the interpreter is null, so the next enhance loads the model again into a fresh
     * direct buffer.
     */
    private void load() throws Exception {
        if (interpreter != null) return;
        try (var stream = context.getAssets().open("realesrgan_x4.tflite")) {
            var bytes = new ByteArrayOutputStream();
            var buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) != -1;) bytes.write(buffer, 0, count);
            byte[] data = bytes.toByteArray();
            model = ByteBuffer.allocateDirect(data.length).order(ByteOrder.nativeOrder());
            model.put(data).rewind();
            interpreter = new Interpreter(model, new Interpreter.Options().setNumThreads(2).setUseXNNPACK(true));
        }
    }

    Bitmap enhance(Bitmap source, long budgetMillis, BooleanSupplier active, IntConsumer progress) throws Exception {
        // Returning before timing starts leaves lastMillis at 0 for a call that never ran.
        lastMillis = 0; if (!active.getAsBoolean()) return source;
        long started = SystemClock.elapsedRealtime();
        Bitmap input = source;
        Bitmap result = null; boolean complete = false;
        try {
            load();
            // The longest side is capped at 384: a 1920x1080 source becomes 384x216, giving a
            // 1536x864 result, while smaller sources are used as they are.
            float scale = Math.min(1f, 384f / Math.max(source.getWidth(), source.getHeight()));
            input = scale < 1f ? Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true) : source;
            int width = input.getWidth(), height = input.getHeight();
            // Upscale 4x tile by tile; each tile is fed with a surrounding overlap to avoid seams
            int tile = 64, overlap = 34; result = Bitmap.createBitmap(width * 4, height * 4, Bitmap.Config.ARGB_8888);
            // A 384x216 input gives 6 by 4, so 24 tiles for progress.
            int total = ((width + tile - 1) / tile) * ((height + tile - 1) / tile), done = 0;
            for (int y = 0; y < height; y += tile) for (int x = 0; x < width; x += tile) {
                if (!active.getAsBoolean() || SystemClock.elapsedRealtime() - started > budgetMillis) return source;
                int w = Math.min(tile, width - x), h = Math.min(tile, height - y);
                int sx = Math.max(0, x - overlap), sy = Math.max(0, y - overlap);
                // For the tile at x=64, y=0 of a 384x216 input, the window starts at 30,0 and
                // spans 132x98 pixels.
                int iw = Math.min(width, x + w + overlap) - sx, ih = Math.min(height, y + h + overlap) - sy;
                var buffer = ByteBuffer.allocateDirect(iw * ih * 3 * 4).order(ByteOrder.nativeOrder());
                var floats = buffer.asFloatBuffer(); int[] row = new int[iw];
                for (int py = 0; py < ih; py++) {
                    input.getPixels(row, 0, iw, sx, sy + py, iw, 1);
                    for (int color : row) { floats.put(Color.red(color) / 255f); floats.put(Color.green(color) / 255f); floats.put(Color.blue(color) / 255f); }
                }
                // The input shape is resized for every tile because edge tiles and clamped windows
                // differ in size.
                interpreter.resizeInput(0, new int[]{1, ih, iw, 3}); interpreter.allocateTensors();
                var output = ByteBuffer.allocateDirect(iw * ih * 16 * 3 * 4).order(ByteOrder.nativeOrder());
                interpreter.run(buffer, output); output.rewind(); if (!active.getAsBoolean()) return source;
                var out = output.asFloatBuffer(); int[] pixels = new int[w * 4];
                for (int py = 0; py < h * 4; py++) {
                    for (int px = 0; px < w * 4; px++) {
                        // The output is iw*4 pixels wide with three floats per pixel; the offset
                        // skips (y-sy)*4 rows and (x-sx)*4 columns of overlap, so only the tile's
                        // own w*4 by h*4 centre is copied.
                        int index = ((((y - sy) * 4 + py) * iw * 4) + px + (x - sx) * 4) * 3;
                        pixels[px] = Color.rgb(channel(out.get(index)), channel(out.get(index + 1)), channel(out.get(index + 2)));
                    }
                    result.setPixels(pixels, 0, w * 4, x * 4, y * 4 + py, w * 4, 1);
                }
                progress.accept(++done * 100 / total);
            }
            // This last check keeps a run that overran on its final tile from returning the
            // result.
            if (!active.getAsBoolean() || SystemClock.elapsedRealtime() - started > budgetMillis) return source;
            complete = true; return result;
        } finally {
            // This runs on every exit: the scaled copy is always freed, and the partial result is
            // freed unless it is the value being returned.
            lastMillis = SystemClock.elapsedRealtime() - started;
            if (input != source) input.recycle();
            if (!complete && result != null) result.recycle();
        }
    }

    private int channel(float value) {
        // A non-finite value aborts the whole enhance with an exception, and the finally block
        // then frees the partial result.
        if (!Float.isFinite(value)) throw new IllegalStateException("Non-finite Real-ESRGAN output");
        return Math.max(0, Math.min(255, Math.round(value * 255f)));
    }

    @Override public void close() { if (interpreter != null) interpreter.close(); interpreter = null; model = null; }
}
