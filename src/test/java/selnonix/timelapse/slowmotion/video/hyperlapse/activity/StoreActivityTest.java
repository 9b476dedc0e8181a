/*
 * Robolectric tests of StoreActivity's purchase handling, judged through the per-SKU flags of the
 * Device singleton and the price labels. With no store to connect to, setup shows the
 * store_unavailable toast and hides the background-music row, and every SKU stays locked even
 * after unlock clicks. Other tests call onPurchasesUpdated directly with hand-built Purchase
 * objects: an OK result unlocks only the reported SKU (sku_unlock_all unlocks all four), and a
 * canceled one unlocks nothing.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.TestSupport;
import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    /**
     * The four SKU ids the loops check; each is passed as the assertion message, so a failure
     * names its SKU.
     */
    private static final String[] SKUS = {"sku_unlock_custom_speed", "sku_unlock_time", "sku_unlock_ads", "sku_unlock_all"};

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void withoutAStoreNothingUnlocks() {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Lets the main-thread work left by setup run, so the toast has been posted before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.store_unavailable), ShadowToast.getTextOfLatestToast());
        // The test checks the parent row, not the text view itself.
        assertEquals(View.GONE, ((View) activity.mTvAddBackgroundMusic.getParent()).getVisibility());

        // Clicks while the store is unavailable only repeat the toast and unlock nothing.
        activity.mTvUnlockAll.performClick();
        activity.mTvUnlockCustomSpeedPrice.performClick();
        assertEquals(activity.getString(R.string.store_unavailable), ShadowToast.getTextOfLatestToast());
        for (String sku : SKUS) assertFalse(sku, Device.getInstance().checkActiveForSku(sku));
    }

    private static Purchase purchase(String sku) throws Exception {
        // Purchase parses this JSON in its constructor and can throw JSONException, hence the
        // throws clause; only productId changes between calls.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"selnonix.timelapse.slowmotion.video.hyperlapse\","
                + "\"productId\":\"" + sku + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\","
                + "\"acknowledged\":true}", "signature");
    }

    @Test
    public void reportedPurchaseUnlocksItsSku() throws Exception {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Called directly, as the billing client would call it when a purchase flow ends.
        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase("sku_unlock_custom_speed")));
        assertTrue(Device.getInstance().checkActiveForSku("sku_unlock_custom_speed"));
        assertFalse(Device.getInstance().checkActiveForSku("sku_unlock_time"));
        assertEquals(activity.getString(R.string.store_owned), activity.mTvUnlockCustomSpeedPrice.getText().toString());

        // A second call with sku_unlock_all unlocks every SKU, including ones never bought, and
        // relabels the remove-ads price as owned.
        activity.onPurchasesUpdated(ok, Collections.singletonList(purchase("sku_unlock_all")));
        for (String sku : SKUS) assertTrue(sku, Device.getInstance().checkActiveForSku(sku));
        assertEquals(activity.getString(R.string.store_owned), activity.mTvRemoveAdsPrice.getText().toString());
    }

    @Test
    public void failedPurchaseUnlocksNothing() throws Exception {
        StoreActivity activity = Robolectric.buildActivity(StoreActivity.class).setup().get();
        BillingResult canceled = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build();
        // A non-OK response code unlocks nothing, even though a purchase list comes with it.
        activity.onPurchasesUpdated(canceled, Collections.singletonList(purchase("sku_unlock_all")));
        assertFalse(Device.getInstance().checkActiveForSku("sku_unlock_all"));
    }
}
