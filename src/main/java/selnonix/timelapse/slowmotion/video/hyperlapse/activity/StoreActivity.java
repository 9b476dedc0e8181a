/*
 * onCreate ties each name and price label to its SKU, shows what is already owned, and then
 * connects the billing client. Once the connection is set up, product details fill mSkuDetails.
 * Past purchases then run through onPurchasesUpdated, the same path new purchases take after buy
 * launches the billing flow. Each PURCHASED purchase marks its SKUs in Device and is acknowledged.
 * Every change redraws the labels on the UI thread from mPriceViews and mSkuDetails, and onDestroy
 * ends the connection.
 */
package selnonix.timelapse.slowmotion.video.hyperlapse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import selnonix.timelapse.slowmotion.video.hyperlapse.R;
import selnonix.timelapse.slowmotion.video.hyperlapse.other.Device;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The unlocks with their prices from the billing client; a tap buys one. What the client reports
 * as bought is recorded with Device.setPreferenceForSku.
 */
public class StoreActivity extends Activity implements PurchasesUpdatedListener, BillingClientStateListener {
    @BindView(R.id.tv_title) public TextView mTvTitle;
    @BindView(R.id.tv_unlock_custom_speed) public TextView mTvUnlockCustomSpeed;
    @BindView(R.id.tv_unlock_custom_speed_price) public TextView mTvUnlockCustomSpeedPrice;
    @BindView(R.id.tv_unlock_trim_video) public TextView mTvUnlockTrimVideo;
    @BindView(R.id.tv_unlock_trim_video_price) public TextView mTvUnlockTrimVideoPrice;
    @BindView(R.id.tv_unlock_time) public TextView mTvUnlockTime;
    @BindView(R.id.tv_unlock_time_price) public TextView mTvUnlockTimePrice;
    @BindView(R.id.tv_add_background_music) public TextView mTvAddBackgroundMusic;
    @BindView(R.id.tv_add_background_music_price) public TextView mTvAddBackgroundMusicPrice;
    @BindView(R.id.tv_remove_ads) public TextView mTvRemoveAds;
    @BindView(R.id.tv_remove_ads_price) public TextView mTvRemoveAdsPrice;
    @BindView(R.id.tv_unlock_all) public TextView mTvUnlockAll;
    @BindView(R.id.rl_ads) public RelativeLayout mRlAds;
    @BindView(R.id.fl_custom_ads) public FrameLayout mFlCustomAds;

    /** The unlocks the app checks. */
    public static final String[] SKUS = {"sku_unlock_custom_speed", "sku_unlock_time", "sku_unlock_ads", "sku_unlock_all"};

    public Device mDevice;
    public BillingClient mBillingClient;
    /** The SKU each price label shows. */
    public final Map<TextView, String> mPriceViews = new HashMap<>();
    /**
     * Filled from the details query by SKU ID; until it returns, every buy shows the unavailable
     * toast.
     */
    public final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        ButterKnife.bind(this);
        mDevice = Device.getInstance();

        // Trimming and the recording limit both fall under sku_unlock_time. No SKU exists for
        // background music, which the app does not have, so that row stays hidden.
        addRow("sku_unlock_custom_speed", mTvUnlockCustomSpeed, mTvUnlockCustomSpeedPrice);
        addRow("sku_unlock_time", mTvUnlockTrimVideo, mTvUnlockTrimVideoPrice);
        addRow("sku_unlock_time", mTvUnlockTime, mTvUnlockTimePrice);
        addRow("sku_unlock_ads", mTvRemoveAds, mTvRemoveAdsPrice);
        // The unlock-all row has no price label, so only its name buys and no price is ever shown
        // for it.
        addRow("sku_unlock_all", mTvUnlockAll, null);
        ((View) mTvAddBackgroundMusic.getParent()).setVisibility(View.GONE);
        // Runs before billing connects: owned SKUs already read as owned and the rest show "-".
        updatePrices();

        // The client reports new purchases to this activity through onPurchasesUpdated; the
        // billing library requires enablePendingPurchases before build.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        // Setup ends in onBillingSetupFinished.
        mBillingClient.startConnection(this);
    }

    /** A row buys its SKU; price is null for a row without a price label. */
    public void addRow(String sku, TextView name, TextView price) {
        // The name buys even when the row has no price label.
        name.setOnClickListener(v -> buy(sku));
        if (price == null) return;
        mPriceViews.put(price, sku);
        price.setOnClickListener(v -> buy(sku));
    }

    public void updatePrices() {
        for (Map.Entry<TextView, String> entry : mPriceViews.entrySet()) {
            SkuDetails details = mSkuDetails.get(entry.getValue());
            // Ownership wins over the price, so an owned SKU reads as owned even before its
            // details arrive.
            if (mDevice.checkActiveForSku(entry.getValue())) {
                entry.getKey().setText(R.string.store_owned);
            } else {
                // Example: before the details query returns, an unowned row shows "-".
                entry.getKey().setText(details == null ? "-" : details.getPrice());
            }
        }
    }

    public void buy(String sku) {
        SkuDetails details = mSkuDetails.get(sku);
        // Before setup, after a disconnect, or while the SKU has no details yet, the tap shows a
        // toast and launches nothing.
        if (mBillingClient == null || !mBillingClient.isReady() || details == null) {
            Toast.makeText(this, R.string.store_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // The outcome arrives in onPurchasesUpdated.
        mBillingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // After a failed setup nothing is queried, so the prices keep showing "-" and every buy
        // shows the toast.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(this, R.string.store_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(SKUS)).setType(BillingClient.SkuType.INAPP).build(),
                (result, list) -> runOnUiThread(() -> {
                    if (list != null) {
                        for (SkuDetails details : list) mSkuDetails.put(details.getSku(), details);
                    }
                    updatePrices();
                }));
        // Purchases already owned go through the same handler as new ones, so ownership is
        // recorded again and any unacknowledged purchase is acknowledged.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK result, a cancelled purchase included, or a null list records nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped; they are recorded once a later update reports them as
            // PURCHASED.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            // Every SKU in the purchase is marked owned; nothing here ever marks one as not owned.
            for (String sku : purchase.getSkus()) mDevice.setPreferenceForSku(sku, true);
            // Google Play refunds purchases that stay unacknowledged, so each one that is not yet
            // acknowledged gets acknowledged.
            if (!purchase.isAcknowledged() && mBillingClient.isReady()) {
                mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
            }
        }
        // Posted to the UI thread because this runs from billing callbacks as well as from the UI.
        runOnUiThread(this::updatePrices);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBillingClient != null) mBillingClient.endConnection();
    }
}
