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
 * (Robolectric's own needs one).
 */
@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
public class DeviceCamera extends ShadowCameraDeviceImpl {
    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
    }
}
