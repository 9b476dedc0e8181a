/*
 * A SurfaceView whose ARRenderThread owns the EGL context and loops on camera frames from the
 * CameraRenderer held in mRenderer. startRecording builds a Recording on the caller's thread,
 * which starts the video encoder on mSurface and, when sound is recorded, a microphone thread. The
 * render thread picks the recording up through the volatile mRecording, creates an EGL surface on
 * mSurface with the same recordable config, and draws every SPEED_UP-th frame into it.
 * stopRecording only sets a flag; the render thread then calls finish, which ends both encoders,
 * stops the muxer and runs the callback. mSurface must hold a persistent input surface before
 * startRecording, and both threads share drain under the mMuxer lock.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.glview;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import selnonix.timelapse.slowmotion.video.hyperlapse.renderer.CameraRenderer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The camera view. Its render thread draws the renderer's frames on screen and, while recording,
 * into mSurface, the persistent input surface of an H.264 encoder that a MediaMuxer writes to an
 * mp4 (with the microphone's sound in AAC when mBRecordAudio is set). The file is the hyperlapse:
 * one frame and one sound buffer in SPEED_UP, each stamped at 1 / SPEED_UP of its time since the
 * recording started, on one clock.
 */
public class RecordableSfView extends SurfaceView {
    public static final String TAG = RecordableSfView.class.getSimpleName();
    /**
     * Example at a 30 fps preview: every sixth frame is encoded, one every 200 ms of real time,
     * and its stamp advances 200 / 6 ≈ 33 ms, so the file plays at about 30 fps and six times real
     * speed. FRAME_RATE only informs the encoder.
     */
    public static final int VIDEO_WIDTH = 720, VIDEO_HEIGHT = 1280, FRAME_RATE = 30, SAMPLE_RATE = 44100, SPEED_UP = 6;

    /**
     * Read once when a Recording is built; changing it during a recording does not affect that
     * file.
     */
    public boolean mBRecordAudio = false;
    public final AtomicBoolean mHasGLContext = new AtomicBoolean(false);
    public Surface mSurface;
    public ARRenderThread mARRenderThread;
    /**
     * While paused, frames still clear the renderer's flag but are neither drawn nor recorded.
     */
    public volatile boolean mPaused = false;
    /**
     * Set from the main thread; the render thread notices a new renderer at the top of its loop.
     */
    public volatile CameraRenderer mRenderer;
    /**
     * In degrees, and read when a Recording is built. Example: 90 gives an orientation hint of
     * 270, and 0 gives 0 because of the modulo.
     */
    public int mOrientation = 0;
    /**
     * Written by startRecording, cleared by finish on the render thread, and read by
     * stopRecording.
     */
    public volatile Recording mRecording;

    public RecordableSfView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRendererCallbacks(CameraRenderer renderer) {
        mRenderer = renderer;
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /** Starts encoding the frames drawn from now on into the file. */
    public void startRecording(File file) {
        try {
            mRecording = new Recording(file);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot start recording", e);
        }
    }

    /**
     * Ends the file: the render thread sends the end of stream, closes the muxer, then runs
     * whenFinished (at once when nothing is recording).
     */
    public void stopRecording(Runnable whenFinished) {
        // Read once, so a finish that clears the field meanwhile cannot turn the value null
        // between the check and its use.
        Recording recording = mRecording;
        if (recording == null) {
            // With nothing recording, the callback runs at once on the caller's thread; otherwise
            // it runs later on the render thread.
            if (whenFinished != null) whenFinished.run();
            return;
        }
        // The callback is written before the volatile stop flag, so the thread that sees the flag
        // also sees the callback.
        recording.mWhenFinished = whenFinished;
        recording.mStopRequested = true;
    }

    /** One recording: the encoders, the microphone and the muxer they feed. */
    public class Recording {
        public final MediaMuxer mMuxer;
        public final MediaCodec mVideo;
        public MediaCodec mAudio;
        public AudioRecord mMic;
        /**
         * Each stays -1 until its codec reports an output format and the track is added.
         */
        public int mVideoTrack = -1, mAudioTrack = -1;
        /**
         * Guarded by the mMuxer lock, because the audio and render threads both write samples.
         */
        public boolean mMuxerStarted;
        public volatile boolean mStopRequested;
        /**
         * Created by the render thread when it picks this recording up.
         */
        public EGLSurface mEglSurface;
        public Thread mAudioThread;
        /**
         * Time zero for the stamps of both tracks.
         */
        public final long mStartNanos = System.nanoTime();
        /**
         * Counts the frames drawn since the render thread picked this recording up, whether they
         * were recorded or not.
         */
        public long mFrames;
        public volatile Runnable mWhenFinished;

        Recording(File file) throws IOException {
            mMuxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            mMuxer.setOrientationHint((360 - mOrientation) % 360);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, VIDEO_WIDTH, VIDEO_HEIGHT);
            // The surface color format lets the encoder take frames from an input surface instead
            // of from buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 6_000_000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // One key frame per second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            mVideo = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mVideo.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // setInputSurface must come after configure and before start.
            mVideo.setInputSurface(mSurface);
            mVideo.start();
            if (mBRecordAudio) {
                MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128_000);
                mAudio = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                mAudio.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                mAudio.start();
                int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                // The buffer is at least twice 4096 bytes. Example: a minimum of 3584 gives 8192,
                // and a negative error code from getMinBufferSize also gives 8192.
                mMic = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 4096) * 2);
                mMic.startRecording();
                mAudioThread = new Thread(this::recordAudio, "rec-audio");
                mAudioThread.start();
            }
        }

        /** Nanoseconds since the recording started, sped up SPEED_UP times: both tracks' clock. */
        long hyperlapseNanos() {
            return (System.nanoTime() - mStartNanos) / SPEED_UP;
        }

        /** Feeds one buffer of the microphone's PCM in SPEED_UP to the AAC encoder until the recording stops. */
        void recordAudio() {
            // 2048 bytes hold 1024 16-bit mono samples, about 23 ms of sound at 44100 Hz.
            byte[] pcm = new byte[2048];
            boolean end = false;
            for (long count = 0; !end; count++) {
                // The flag is sampled once per pass: the last pass reads nothing and queues an
                // empty end-of-stream buffer.
                end = mStopRequested;
                int read = end ? 0 : Math.max(mMic.read(pcm, 0, pcm.length), 0);
                // Keeps reads 0, 6, 12 and so on and drops the rest, so the microphone is still
                // read in real time. Six full reads span about 139 ms, which 1 / SPEED_UP turns
                // into about 23 ms of stamp, matching the length of one kept buffer.
                if (end || count % SPEED_UP == 0) {
                    // When no input buffer frees up within 10 ms, that chunk is dropped.
                    int index = mAudio.dequeueInputBuffer(10_000);
                    if (index >= 0) {
                        // A failed read counts as 0 bytes, so an empty buffer is queued.
                        mAudio.getInputBuffer(index).put(pcm, 0, read);
                        // MediaCodec stamps are in microseconds, hence the division by 1000.
                        mAudio.queueInputBuffer(index, 0, read, hyperlapseNanos() / 1000,
                                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                // Returns as soon as no output is ready, except on the last pass, where it waits
                // for the end of stream.
                drain(mAudio, false, end);
            }
            // Once the stream has ended, the audio thread itself releases the microphone and the
            // audio encoder.
            mMic.stop();
            mMic.release();
            mAudio.stop();
            mAudio.release();
        }

        /** Moves encoded data into the muxer; with endOfStream, until the encoder says it is done. */
        void drain(MediaCodec codec, boolean isVideo, boolean endOfStream) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                int index = codec.dequeueOutputBuffer(info, 10_000);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // At end of stream the loop keeps waiting until the encoder emits its
                    // end-of-stream buffer.
                    if (!endOfStream) return;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The audio and render threads both reach this, hence the lock on the muxer.
                    synchronized (mMuxer) {
                        if (isVideo) mVideoTrack = mMuxer.addTrack(codec.getOutputFormat());
                        else mAudioTrack = mMuxer.addTrack(codec.getOutputFormat());
                        // The muxer starts once the video track is added and, when sound is
                        // recorded, the audio track too; with sound, whichever format arrives
                        // second starts it.
                        if (mVideoTrack >= 0 && (mAudio == null || mAudioTrack >= 0)) {
                            mMuxer.start();
                            mMuxerStarted = true;
                        }
                    }
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    synchronized (mMuxer) {
                        // Samples produced before the muxer starts are dropped, and so are empty
                        // buffers and codec config data, which the track's format already carries.
                        if (mMuxerStarted && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            mMuxer.writeSampleData(isVideo ? mVideoTrack : mAudioTrack, data, info);
                        }
                    }
                    // Every output buffer is released, written or not, so the encoder does not run
                    // out of them.
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
                }
            }
        }

        /** On the render thread, once the last frame is drawn: closes the file, then says so. */
        void finish() throws InterruptedException {
            // Set again so the audio thread also ends when finish is reached because the render
            // thread is stopping.
            mStopRequested = true;
            // With surface input, the end of stream is signalled to the codec instead of being
            // queued in a buffer.
            mVideo.signalEndOfInputStream();
            drain(mVideo, true, true);
            mVideo.stop();
            mVideo.release();
            // Waits for the audio thread, which writes its last samples, before the muxer stops.
            if (mAudioThread != null) mAudioThread.join();
            synchronized (mMuxer) {
                // stop is only valid on a started muxer; release runs either way.
                if (mMuxerStarted) mMuxer.stop();
                mMuxer.release();
            }
            // Cleared only if it still points here, so a recording started meanwhile is kept.
            if (mRecording == this) mRecording = null;
            // Runs on the render thread.
            if (mWhenFinished != null) mWhenFinished.run();
        }
    }

    /**
     * The GL thread: it starts when the view's surface exists and ends when it goes.
     */
    public class ARRenderThread implements SurfaceHolder.Callback, Runnable {
        /**
         * Non-null while a render thread belongs to this object; guarded by this object's monitor.
         */
        public Thread mThread;
        public volatile boolean mRunning;
        public int mWidth, mHeight;
        public EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
        public EGLContext mContext = EGL14.EGL_NO_CONTEXT;
        public EGLConfig mConfig;
        public EGLSurface mWindowSurface = EGL14.EGL_NO_SURFACE;

        @Override
        public synchronized void surfaceCreated(SurfaceHolder holder) {
            // A second surfaceCreated while a thread exists starts nothing.
            if (mThread != null) return;
            mRunning = true;
            mThread = new Thread(this, "ar-render");
            mThread.setDaemon(true);
            mThread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mWidth = width;
            mHeight = height;
            // The renderer also gets the new size, although onDrawFrame is passed a size on each
            // call.
            if (mRenderer != null) mRenderer.onSurfaceChanged(width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Thread thread;
            // The thread is taken and cleared under the lock, so a later surfaceCreated can start
            // a fresh one; the join happens outside the lock.
            synchronized (this) {
                thread = mThread;
                mThread = null;
                mRunning = false;
            }
            if (thread != null) {
                try {
                    // Waits up to 2 s for the loop to end and release EGL before the surface goes;
                    // after that it returns regardless.
                    thread.join(2000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag, which catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            // The recording this thread has an EGL surface for, kept apart from mRecording, which
            // other threads change.
            Recording recording = null;
            CameraRenderer renderer = null;
            try {
                setUpEgl();
                mHasGLContext.set(true);
                while (mRunning) {
                    // The activity hands over a new renderer when it resumes: set it up here.
                    if (renderer != mRenderer && mRenderer != null) {
                        renderer = mRenderer;
                        // Makes the window current first, so the renderer's texture is created in
                        // this context.
                        EGL14.eglMakeCurrent(mDisplay, mWindowSurface, mWindowSurface, mContext);
                        renderer.onSurfaceCreated();
                    }
                    // The wait is capped at 100 ms, so even without frames the loop rechecks
                    // mRunning and the stop flag at least that often.
                    boolean frame = renderer.awaitFrame(100) && !mPaused;
                    if (recording == null && mRecording != null) {
                        recording = mRecording;
                        // Uses the same recordable config as the window, so one context can draw
                        // into both surfaces.
                        recording.mEglSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, mSurface, new int[]{EGL14.EGL_NONE}, 0);
                    }
                    if (frame) {
                        // The frame is latched once and drawn twice: to the screen and, when it is
                        // recorded, to the file.
                        renderer.updateFrame();
                        EGL14.eglMakeCurrent(mDisplay, mWindowSurface, mWindowSurface, mContext);
                        renderer.onDrawFrame(mWidth, mHeight);
                        EGL14.eglSwapBuffers(mDisplay, mWindowSurface);
                        // One frame in SPEED_UP goes into the file.
                        if (recording != null && recording.mFrames++ % SPEED_UP == 0) {
                            // mFrames is post-incremented, so frames 0, 6, 12 and so on are
                            // recorded.
                            EGL14.eglMakeCurrent(mDisplay, recording.mEglSurface, recording.mEglSurface, mContext);
                            renderer.onDrawFrame(VIDEO_WIDTH, VIDEO_HEIGHT);
                            // Stamps the frame at its hyperlapse time, in nanoseconds.
                            EGLExt.eglPresentationTimeANDROID(mDisplay, recording.mEglSurface, recording.hyperlapseNanos());
                            EGL14.eglSwapBuffers(mDisplay, recording.mEglSurface);
                            // Takes whatever the encoder has ready without waiting.
                            recording.drain(recording.mVideo, true, false);
                        }
                    }
                    // Checked with or without a frame, so a stop always ends the file.
                    if (recording != null && recording.mStopRequested) {
                        endRecording(recording);
                        recording = null;
                    }
                }
                // A thread that stops mid-recording still finishes the file and runs its callback.
                if (recording != null) endRecording(recording);
            } catch (Exception e) {
                // Any exception ends the loop; EGL is still released in finally.
                Log.e(TAG, "Render thread stopped", e);
            } finally {
                releaseEgl();
                mHasGLContext.set(false);
            }
        }

        void endRecording(Recording recording) throws InterruptedException {
            recording.finish();
            // Switches back to the window first, so the surface destroyed next is no longer
            // current.
            EGL14.eglMakeCurrent(mDisplay, mWindowSurface, mWindowSurface, mContext);
            EGL14.eglDestroySurface(mDisplay, recording.mEglSurface);
        }

        void setUpEgl() {
            mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // version receives the EGL major and minor version.
            if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) throw new IllegalStateException("eglInitialize failed");
            int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            EGL14.eglChooseConfig(mDisplay, attributes, 0, configs, 0, 1, count, 0);
            // With no match this throws, and run logs it before releasing EGL.
            if (count[0] == 0) throw new IllegalStateException("No recordable EGL config");
            mConfig = configs[0];
            // An OpenGL ES 2 context, matching the ES2 renderable bit.
            mContext = EGL14.eglCreateContext(mDisplay, mConfig, EGL14.EGL_NO_CONTEXT, new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            mWindowSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, getHolder().getSurface(), new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(mDisplay, mWindowSurface, mWindowSurface, mContext);
            // The view's current size, used until surfaceChanged updates it.
            mWidth = getWidth();
            mHeight = getHeight();
        }

        void releaseEgl() {
            // There is nothing to release when setup never got a display.
            if (mDisplay == null || mDisplay == EGL14.EGL_NO_DISPLAY) return;
            // Unbinds first, so nothing is destroyed while it is current.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mWindowSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(mDisplay, mWindowSurface);
            if (mContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglTerminate(mDisplay);
            // Marks EGL as released, so a second call does nothing.
            mDisplay = EGL14.EGL_NO_DISPLAY;
        }
    }
}
