/*
 * Runs a camera-preview code scan: the activity shows a full-screen SurfaceView, asks for camera
 * permission if it is missing, and opens the camera only once both the permission and a valid
 * surface exist, whichever comes last. Each preview frame goes to one shared MultiFormatReader,
 * and the first frame that decodes stops the camera and ends the activity. The camera field is the
 * shared state: startCamera sets it and stopCamera clears it, so repeated starts or stops do
 * nothing.
 */
package com.meldavo.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.meldavo.logging.LoggingUtils;

/**
 * Shows the camera preview and decodes its frames with zxing until a code is read, then returns
 * RESULT_OK with the code's text in the extra "scanner_result_key". Without camera permission or
 * a camera it finishes with RESULT_CANCELED.
 */
public class ScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private SurfaceView surfaceView;
    private Camera camera;
    /**
     * Reused for every frame, so it is reset after each decode attempt, whether that attempt
     * succeeds or fails.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);

        // When permission is already granted, the camera starts from surfaceCreated instead of
        // from the permission result.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array counts as a denial. The request code is not checked, so any
        // permission result goes through this path.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The surface may not be valid yet. In that case startCamera returns, and
            // surfaceCreated opens the camera later.
            startCamera(surfaceView.getHolder());
        } else {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away. surfaceCreated opens it again if
        // the surface comes back.
        stopCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The luminance source reads the first width*height bytes as the Y plane. It covers
            // the whole frame from 0,0 and does not mirror it. The display rotation set in
            // startCamera does not rotate these bytes.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            // The camera is stopped before finishing, which also removes this callback, so no
            // later frame can decode a second result.
            stopCamera();
            setResult(RESULT_OK, new Intent().putExtra("scanner_result_key", result.getText()));
            finish();
        } catch (ReaderException e) {
            // No readable code in this frame; the next frame is tried.
        } finally {
            reader.reset();
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts once both the permission and the preview surface are there.
     */
    private void startCamera(SurfaceHolder holder) {
        // Both surfaceCreated and the permission result call this method. The guard lets whichever
        // call comes last open the camera, and it prevents opening a second one.
        if (camera != null || !hasCameraPermission() || holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        try {
            camera = Camera.open();
            // Rotates only the on-screen preview by 90 degrees, for portrait use.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LoggingUtils.logMessage("Camera could not be opened for scanning", e);
            // Camera.open returns null when there is no back-facing camera, and the next call then
            // throws into this handler. stopCamera releases a camera that opened but failed later.
            stopCamera();
            finish();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before release so that no frame is delivered to a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
