/*
 * Shadow that hands every SurfaceView a fake holder whose getSurface returns a real Surface backed
 * by a SurfaceTexture, so code that waits for a holder surface can go on under tests.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose holder has a Surface, as on a device (Robolectric's own holder has none).
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        // Built once with the holder and returned on every call, so all callers see the same
        // Surface.
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }
}
