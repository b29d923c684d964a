/*
 * Applies a per-channel denoise-or-sharpen filter followed by a slight contrast boost to a still
 * image. It walks the image row by row with a three-row window whose first and last rows repeat at
 * the edges.
 */
package com.obteria.loupe;

import android.graphics.Bitmap;

final class StillEnhancement {
    static Bitmap apply(Bitmap source) {
        int width = source.getWidth(), height = source.getHeight();
        // Images under 3 pixels in either direction come back as the same object.
        if (width < 3 || height < 3) return source;
        var output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        var previous = new int[width]; var current = new int[width];
        var next = new int[width]; var pixels = new int[width];
        source.getPixels(previous, 0, width, 0, 0, width, 1);
        source.getPixels(current, 0, width, 0, 0, width, 1);
        source.getPixels(next, 0, width, 0, 1, width, 1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = current[x], color = 0xff000000;
                int left = current[Math.max(0, x - 1)], right = current[Math.min(width - 1, x + 1)];
                for (int shift = 0; shift <= 16; shift += 8) {
                    int value = (pixel >> shift) & 255;
                    float neighbors = (((left >> shift) & 255) + ((right >> shift) & 255)
                            + ((previous[x] >> shift) & 255) + ((next[x] >> shift) & 255)) / 4f;
                    // Small differences are smoothed as noise, larger ones are sharpened
                    float filtered = Math.abs(value - neighbors) < 6f ? value * 0.75f + neighbors * 0.25f : value + 0.45f * (value - neighbors);
                    float sharpened = ((filtered - 128) * 1.08f) + 130;
                    color |= Math.max(0, Math.min(255, Math.round(sharpened))) << shift;
                }
                pixels[x] = color;
            }
            output.setPixels(pixels, 0, width, 0, y, width, 1);
            // The three arrays rotate so that each row is read only once, and y+2 is clamped so
            // the last row reuses the bottom row as its lower neighbour.
            var old = previous; previous = current; current = next; next = old;
            source.getPixels(next, 0, width, 0, Math.min(height - 1, y + 2), width, 1);
        }
        return output;
    }
}
