/*
 * Stand-in for CameraX's PreviewView, which no registry here serves: the frame it shows is the picture file that the
 * system property camerax.frame names; with none there is no frame and getBitmap() is null.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {};

    public PreviewView(Context context) { super(context); }

    public Preview.SurfaceProvider getSurfaceProvider() { return surfaceProvider; }

    public Bitmap getBitmap() {
        var file = System.getProperty("camerax.frame");
        return file == null ? null : BitmapFactory.decodeFile(file);
    }
}
