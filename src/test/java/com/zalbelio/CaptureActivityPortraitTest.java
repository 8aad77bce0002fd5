/*
 * Checks that CaptureActivityPortrait requests portrait and finishes with RESULT_OK and the
 * scanned text in SCAN_RESULT. The test registers a back camera, allows the beep to load and
 * grants CAMERA. It then calls the ZXing barcode view's surface callbacks itself, using a size
 * read from CameraPreview by reflection. Once the camera manager's private previewing flag is
 * true, it feeds the camera a synthetic NV21 frame holding a QR code until the activity finishes.
 */
package com.zalbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The portrait barcode scanner screen, fed one camera frame by Robolectric's camera. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityPortraitTest {

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 250 times, sleeping 20 ms and draining the main looper each round, about 5 s
        // in all. Work posted to the main thread from elsewhere therefore gets run, and the test
        // fails if the condition is still false at the end.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static SurfaceView findSurface(View view) {
        // A depth-first search that returns the first SurfaceView found, or null if the tree has
        // none.
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SurfaceView found = findSurface(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Object field(Object owner, String name) {
        return field(owner.getClass(), owner, name);
    }

    /**
     * getDeclaredField only sees fields declared on the given class itself. That is why
     * surfaceRect is read through CameraPreview.class rather than the view's runtime class.
     * Reflection errors become IllegalStateException, so the lambdas passed to await can call
     * this.
     */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An NV21 camera frame with the QR code of text in its middle. */
    private static byte[] frameWith(String text, int width, int height) throws Exception {
        // NV21 holds width*height luma bytes followed by half as many chroma bytes: for 640x480
        // that is 307200 + 153600 = 460800. The fill of 128 gives neutral chroma. Every luma byte
        // is then set to 0 inside a dark module and to 255 elsewhere, which places the 240x240
        // code at left 200, top 120.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        int left = (width - qr.getWidth()) / 2, top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && y >= top && x < left + qr.getWidth() && y < top + qr.getHeight() && qr.get(x - left, y - top);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void opensInPortraitAndReturnsTheCodeItSees() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Robolectric's MediaPlayer rejects a data source it has no media info for. Giving every
        // source a 200 ms length lets the scanner prepare its sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the beep
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivityPortrait scanner = Robolectric.buildActivity(CaptureActivityPortrait.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, scanner.getRequestedOrientation());

        DecoratedBarcodeView view = scanner.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(findSurface(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Rect[] surfaceRect = new Rect[1];
        // Waits until CameraPreview has set its private surfaceRect. surfaceChanged then reports
        // exactly that size.
        await(() -> (surfaceRect[0] = (Rect) field(CameraPreview.class, view.getBarcodeView(), "surfaceRect")) != null);
        Rect surface = surfaceRect[0];
        holder.emitSurfaceChanged(0, surface.width(), surface.height());
        Object cameraManager = field(view.getBarcodeView().getCameraInstance(), "cameraManager");
        // Waits for the camera manager's private previewing flag, which the fake frame needs
        // before it can reach a decoder.
        await(() -> (Boolean) field(cameraManager, "previewing"));
        Camera camera = (Camera) field(cameraManager, "camera");
        byte[] frame = frameWith("upi://pay?pa=testmerchant@upi&am=100.00", 640, 480);
        // Keeps offering the same frame on every polling round until a decode finishes the
        // activity, or until await gives up after about 5 s.
        await(() -> {
            shadowOf(camera).invokePreviewCallback(frame); // a frame whenever the scanner asks for one
            return scanner.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("upi://pay?pa=testmerchant@upi&am=100.00", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
    }
}
