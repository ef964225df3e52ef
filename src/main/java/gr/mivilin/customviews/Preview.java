/*
 * Registers itself on its own holder so it follows the surface's life. camera is null whenever no
 * camera is held, and the null checks then make the change and destroy callbacks do nothing.
 */
package gr.mivilin.customviews;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live picture of the camera: the camera is opened when the surface is created, previews while
 * the surface exists, and is released when the surface is destroyed.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;

    public Preview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // On a binding failure the camera is freed at once, so it is not kept open without a
            // preview.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // Runs on each size or format change, which comes at least once after creation.
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
