/*
 * Checks RealEsrgan's tiled 4x upscale, its progress reports, its output size cap, and its
 * fallback to the source when a run is cancelled or runs over budget. The pixel-exact check relies
 * on the test Interpreter's nearest-neighbour upscale.
 */
package com.obteria.loupe;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RealEsrganTest {
    private final RealEsrgan esrgan = new RealEsrgan(RuntimeEnvironment.getApplication());

    @Test public void upscalesEveryTileFourTimesAndReportsProgress() throws Exception {
        var source = Bitmap.createBitmap(150, 70, Bitmap.Config.ARGB_8888);
        // Each pixel differs from its neighbours (red x, green 3y, blue (x+y) mod 256), so a tile
        // placed wrongly would fail the comparison.
        for (int y = 0; y < 70; y++) for (int x = 0; x < 150; x++) source.setPixel(x, y, Color.rgb(x, y * 3, (x + y) % 256));
        var progress = new ArrayList<Integer>();
        var result = esrgan.enhance(source, 60_000, () -> true, progress::add);
        assertEquals(600, result.getWidth()); assertEquals(280, result.getHeight());
        // Every output pixel must equal the source pixel at (x/4, y/4).
        for (int y = 0; y < 280; y++) for (int x = 0; x < 600; x++) assertEquals(source.getPixel(x / 4, y / 4), result.getPixel(x, y));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        var capped = esrgan.enhance(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 60_000, () -> true, percent -> {});
        // A 1000×500 input comes back 1536×768 instead of 4000×2000: capped, with its 2:1 shape
        // kept.
        assertEquals(1536, capped.getWidth()); assertEquals(768, capped.getHeight());
        esrgan.close();
    }

    @Test public void returnsTheSourceWhenCancelledOrOverBudget() throws Exception {
        var source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A check that is false from the start returns the very same bitmap.
        assertSame(source, esrgan.enhance(source, 60_000, () -> false, percent -> {}));
        // Each check moves Robolectric's clock 2 s, past the 1,000 ms budget, and lastMillis must
        // report at least that.
        assertSame(source, esrgan.enhance(source, 1_000, () -> { ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); return true; }, percent -> {}));
        assertTrue(esrgan.lastMillis() >= 2_000);
    }
}
