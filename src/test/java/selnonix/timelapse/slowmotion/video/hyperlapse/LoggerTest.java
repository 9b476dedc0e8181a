/*
 * Checks that Logger writes one boxed message under its default tag naming the calling class and
 * method, that a tagged call goes under its own tag, and that a blank message adds nothing under
 * the default tag.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.log.Logger;
import com.log.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void printsTheCallersFrameInABox() {
        // ShadowLog keeps entries across tests, so it is cleared before the count below.
        ShadowLog.clear();
        Logger.e("50% done");
        Logger.i("Tag", "info");
        Logger.w(" ");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LOGGER");
        // Only the first call lands here: the tagged call goes under Tag and the blank warning
        // adds nothing.
        assertEquals(1, logs.size());
        String box = logs.get(0).msg;
        assertTrue(box, box.startsWith(Printer.TOP_BORDER));
        // The expected text joins the class name and the method name with no separator between
        // them.
        assertTrue(box, box.contains(LoggerTest.class.getName() + "printsTheCallersFrameInABox  (LoggerTest.java:"));
        assertTrue(box, box.contains("║ 50% done"));
        assertTrue(box, box.trim().endsWith(Printer.BOTTOM_BORDER));
        assertTrue(ShadowLog.getLogsForTag("Tag").get(0).msg.contains("║ info"));
    }
}
