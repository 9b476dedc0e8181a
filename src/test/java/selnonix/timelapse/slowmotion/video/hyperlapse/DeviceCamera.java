/*
 * Robolectric shadow for the camera device: a static switch makes session creation report a
 * configuration failure, and otherwise it defers to Robolectric, giving it a handler on the
 * calling thread's looper when none was passed.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;

import java.util.List;

/**
 * A camera device that, like a device's, calls back on the caller's looper when given no handler
 * (Robolectric's own needs one), and can fail to configure a session as a device may.
 */
@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
public class DeviceCamera extends ShadowCameraDeviceImpl {
    /**
     * Static, so it stays set across tests until cleared; CameraActivityTest resets it in setUp.
     */
    public static boolean failConfigure;

    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        if (failConfigure) {
            // Posted rather than called, so the failure arrives later on the looper as a device's
            // callback would; the session argument is null.
            new Handler(Looper.myLooper()).post(() -> callback.onConfigureFailed(null));
            return;
        }
        super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
    }
}
