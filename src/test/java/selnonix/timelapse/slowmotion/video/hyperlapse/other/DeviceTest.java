/*
 * Checks that sku_unlock_all survives a new Device instance and overrides a single SKU that is set
 * to false.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.other;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Before
    public void setUp() {
        // Clearing self makes the next getInstance build a fresh Device, so each test, and the
        // second lookup, start from stored state rather than from an old instance.
        Device.self = null;
    }

    @Test
    public void unlockAllWinsAndIsKept() {
        Device.getInstance().setPreferenceForSku("sku_unlock_all", true);
        Device.self = null;
        Device device = Device.getInstance();
        assertTrue(device.isActiveAll);
        assertTrue(device.checkActiveForSku("sku_unlock_custom_speed"));
        device.setPreferenceForSku("sku_unlock_custom_speed", false);
        assertTrue(device.checkActiveForSku("sku_unlock_custom_speed"));
    }
}
