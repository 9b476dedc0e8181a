// Plain stand-in for the camera renderer: the hyperlapse shaders stay hidden (see the class comment).
package selnonix.timelapse.slowmotion.video.hyperlapse.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import selnonix.timelapse.slowmotion.video.hyperlapse.filter.HyperFilter;

/**
 * Plain stand-in for the camera renderer: the hyperlapse look lives in HyperFilter's shader texts,
 * which stay hidden, so this renderer only makes the camera texture, takes the camera's frames and
 * draws them with whatever program HyperFilter could build (none here). It tells its listener on the
 * main thread once the texture exists. Its GL calls run on RecordableSfView's render thread.
 */
public class CameraRenderer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Passed to HyperFilter when the texture is made.
     */
    public final Context mContext;
    /**
     * One external texture; null until onSurfaceCreated, and onDrawFrame draws nothing until then.
     */
    public int[] mTexturesIds;
    /**
     * updateFrame does nothing while this is null.
     */
    public SurfaceTexture mSurfaceTexture;
    public float mAspectRatio = 1f;
    public OnRendererReadyListener mOnRendererReadyListener;
    public int mCameraId;
    public int mWidth, mHeight;
    public HyperFilter mFilter;
    public final Object mFrameLock = new Object();
    /**
     * Guarded by mFrameLock: set by onFrameAvailable and consumed by awaitFrame.
     */
    public boolean mFrameAvailable = false;

    public CameraRenderer(Context context) {
        mContext = context;
    }

    public void setCamera(int cameraId) {
        mCameraId = cameraId;
    }

    public void onSurfaceChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** On the GL thread, once its context is current: makes the camera texture. */
    public void onSurfaceCreated() {
        // Camera frames from a SurfaceTexture need an external OES texture, and such textures
        // allow only NEAREST or LINEAR filtering, with no mipmaps.
        mTexturesIds = new int[1];
        GLES20.glGenTextures(1, mTexturesIds, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexturesIds[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        try {
            // The lookups below read the static HyperFilter.PROGRAM once the filter is built.
            mFilter = new HyperFilter(mContext);
            // Looked up once here rather than on every frame.
            mFilter.mvPositionLocation = GLES20.glGetAttribLocation(HyperFilter.PROGRAM, "vPosition");
            mFilter.mvTexCoordLocation = GLES20.glGetAttribLocation(HyperFilter.PROGRAM, "vTexCoord");
            mFilter.miChannel0Location = GLES20.glGetUniformLocation(HyperFilter.PROGRAM, "iChannel0");
        } catch (RuntimeException e) {
            // Any RuntimeException leaves mFilter null, so onDrawFrame only clears the surface.
            mFilter = null;
        }
        // Posted whether or not the filter was built.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mOnRendererReadyListener != null) mOnRendererReadyListener.onRendererReady();
        });
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (mFrameLock) {
            mFrameAvailable = true;
            // Wakes awaitFrame on the render thread.
            mFrameLock.notifyAll();
        }
    }

    /** Waits up to the timeout for a camera frame; true when one came. */
    public boolean awaitFrame(long timeoutMillis) throws InterruptedException {
        synchronized (mFrameLock) {
            // Waits only when no frame is pending. Example: with a frame already pending it
            // returns true at once; with none arriving for 100 ms it returns false.
            if (!mFrameAvailable) mFrameLock.wait(timeoutMillis);
            boolean available = mFrameAvailable;
            // Cleared on read, so several frames arriving between waits count as one.
            mFrameAvailable = false;
            return available;
        }
    }

    /** On the GL thread: takes the newest camera frame. */
    public void updateFrame() {
        if (mSurfaceTexture == null) return;
        // The GL context that owns the texture must be current, which is why this runs on the
        // render thread.
        mSurfaceTexture.updateTexImage();
        if (mFilter != null) mSurfaceTexture.getTransformMatrix(mFilter.mCameraTransformMatrix);
    }

    /** On the GL thread: draws the camera texture into the current surface of that size. */
    public void onDrawFrame(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // The surface is cleared to opaque black on every call, so without a program the output is
        // black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mFilter == null || HyperFilter.PROGRAM == 0 || mTexturesIds == null) return;
        GLES20.glUseProgram(HyperFilter.PROGRAM);
        GLES20.glEnableVertexAttribArray(mFilter.mvPositionLocation);
        // A stride of 8 bytes: two four-byte floats per vertex.
        GLES20.glVertexAttribPointer(mFilter.mvPositionLocation, 2, GLES20.GL_FLOAT, false, 8, HyperFilter.VERTEX_BUF);
        GLES20.glEnableVertexAttribArray(mFilter.mvTexCoordLocation);
        GLES20.glVertexAttribPointer(mFilter.mvTexCoordLocation, 2, GLES20.GL_FLOAT, false, 8, HyperFilter.TEXTURE_COORD_BUF);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTexturesIds[0]);
        // Sampler unit 0 matches GL_TEXTURE0 above.
        GLES20.glUniform1i(mFilter.miChannel0Location, 0);
        // Four vertices drawn as a strip make one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Counts calls, so a recorded frame, drawn once for the screen and once for the file, adds
        // two.
        mFilter.iFrame++;
    }

    public interface OnRendererReadyListener {
        void onRendererReady();
    }
}
