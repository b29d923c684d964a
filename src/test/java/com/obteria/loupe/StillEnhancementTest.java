/*
 * Checks StillEnhancement.apply on small gray bitmaps: exact output values in flat and edge areas,
 * images too small to process, and the handling of the first and last rows.
 */
package com.obteria.loupe;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StillEnhancementTest {
    private static Bitmap gray(int width, int height, int... values) {
        var bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Values fill the bitmap row by row; for example, at width 5, index 7 lands at column 2,
        // row 1.
        for (int i = 0; i < values.length; i++) bitmap.setPixel(i % width, i / width, Color.argb(255, values[i], values[i], values[i]));
        return bitmap;
    }

    @Test public void smoothsFlatAreasAndSharpensEdgesWithContrast() {
        var source = gray(5, 5, 128, 128, 128, 128, 128, 128, 128, 90, 128, 128, 128, 90, 100, 90, 128, 128, 128, 90, 128, 128, 128, 128, 128, 128, 128);
        var output = StillEnhancement.apply(source);
        assertEquals(Color.rgb(130, 130, 130), output.getPixel(0, 0));
        assertEquals(Color.rgb(105, 105, 105), output.getPixel(2, 2));
    }

    @Test public void keepsTinyImagesAndClampsTheFirstAndLastRows() {
        var narrow = gray(2, 5); var flat = gray(5, 2);
        // Images narrower or shorter than 3 pixels come back as the same instance, unprocessed.
        assertSame(narrow, StillEnhancement.apply(narrow));
        assertSame(flat, StillEnhancement.apply(flat));
        var rows = gray(3, 3, 100, 100, 100, 128, 128, 128, 156, 156, 156);
        // The centre pixel is half transparent, yet its expected output is opaque.
        rows.setPixel(1, 1, Color.argb(128, 128, 128, 128));
        var output = StillEnhancement.apply(rows);
        // The first and last rows are processed too: 100, 128 and 156 spread to 96, 130 and 164.
        assertEquals(Color.rgb(96, 96, 96), output.getPixel(1, 0));
        assertEquals(Color.rgb(130, 130, 130), output.getPixel(1, 1));
        assertEquals(Color.rgb(164, 164, 164), output.getPixel(1, 2));
    }
}
