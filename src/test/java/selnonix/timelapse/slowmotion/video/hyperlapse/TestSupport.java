/*
 * Tests call makeClip to write a real video with ffmpeg, and it then calls describe so
 * Robolectric's metadata retriever and media player report that clip's duration, size and audio as
 * a device would. The probe helpers read single values back with ffprobe, and idleUntil drives the
 * main looper while background work finishes. Both tools must be on the PATH; run throws with
 * their output when either exits non-zero.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;

/** Real clips made with ffmpeg, and what the device's media framework would say about them. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Statics of the app that outlive one test's application. */
    public static void reset() {
        // Clearing it keeps an instance made for an earlier test's application from reaching the
        // next test.
        Device.self = null;
    }

    /** A real clip: test pattern and a tone, of the given size and length; mpeg4 and aac unless codecs are given. */
    public static File makeClip(File file, int width, int height, int seconds, String... codecs) throws Exception {
        // The result of mkdirs is ignored; if the folder can't be made, ffmpeg fails and run
        // throws.
        file.getParentFile().mkdirs();
        // -y overwrites an existing file and -v error limits output to errors, so a failure
        // message stays short; testsrc at 15 frames per second and a 440 Hz sine are the two
        // inputs, both cut to the given seconds.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=size=" + width + "x" + height + ":rate=15", "-f", "lavfi", "-i", "sine=frequency=440",
                "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p"));
        // Given codecs replace the default pair entirely, so a caller passing only video options
        // names no audio codec.
        command.addAll(Arrays.asList(codecs.length > 0 ? codecs : new String[]{"-c:v", "mpeg4", "-c:a", "aac"}));
        command.add(file.getAbsolutePath());
        run(command.toArray(new String[0]));
        describe(file);
        return file;
    }

    /** Tells Robolectric's retriever and player what ffprobe reads from the file. */
    public static void describe(File file) throws Exception {
        // csv=p=0 prints bare values, so a 320 by 240 stream gives "320,240", split into width and
        // height.
        String[] wh = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", file.getAbsolutePath()).trim().split(",");
        long ms = durationMillis(file);
        String path = file.getAbsolutePath();
        // The retriever looks metadata up by path, so the code under test must open the clip by
        // this same absolute path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, wh[0]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, wh[1]);
        // Rotation is always reported as 0, whatever the file holds.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        String audio = run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0", path);
        // The has-audio key is only added when ffprobe lists at least one audio stream, so a
        // video-only clip has no such entry.
        if (!audio.isBlank()) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        // The player gets the container duration and a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
    }

    public static long durationMillis(File file) throws Exception {
        // Container duration in seconds, rounded to the millisecond: 3.002 seconds gives 3002.
        return Math.round(1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).trim()));
    }

    /** How long the file's video stream lasts. */
    public static long videoMillis(File file) throws Exception {
        // The video stream's own duration can differ from the container's, for example when the
        // audio runs longer.
        return Math.round(1000 * Double.parseDouble(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=duration", "-of", "csv=p=0", file.getAbsolutePath()).trim()));
    }

    public static String widthOf(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width",
                "-of", "csv=p=0", file.getAbsolutePath()).trim();
    }

    /** Runs the main looper until the condition holds (background work such as ffmpeg posts back). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Between checks the main looper is idled and the thread sleeps 20 ms, so work on other
        // threads can progress and post back.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check let a condition met during the final sleep still pass; otherwise
        // the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String run(String... command) throws Exception {
        // Error output is merged into standard output, so the returned text and any failure
        // message hold both.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) out.append(line).append('\n');
        }
        // The output is read to the end before waiting, so a process that writes a lot never
        // blocks on a full pipe.
        if (process.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + ": " + out);
        return out.toString();
    }
}
