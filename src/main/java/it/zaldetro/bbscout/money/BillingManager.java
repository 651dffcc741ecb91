/*
 * Connects to the Play Billing client when built, looks up the price of the one in-app product
 * "no_ads", and handles purchase results for it. The constructor starts the connection
 * asynchronously. Once setup reports OK, it queries product details and keeps the returned price.
 * purchaseNoAds opens the purchase flow on the held activity. The outcome comes back through
 * onPurchasesUpdated, which saves a true "no_ads" flag in the activity's private preferences and
 * in a static field shared by all instances. Nothing here waits for setup to finish before a
 * purchase is launched.
 */
package it.zaldetro.bbscout.money;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import it.zaldetro.bbscout.R;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final BillingClient billingClient;
    private final Activity activity;
    /**
     * Static, so the flag set after a purchase is seen by every instance and by the static
     * accessors. It is false until setVisibleAds or a purchase sets it.
     */
    private static boolean noAds;
    private String prezzo;
    /**
     * Filled with the localized price of "no_ads" once product details arrive, and stays null
     * until then.
     */
    private String prezzoOneTime;

    public BillingManager(final Activity activity) {
        this.activity = activity;
        prezzo = "";

        billingClient = BillingClient.newBuilder(this.activity).setListener(this).build();
        // The connection is asynchronous, so the constructor returns before either callback runs.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    Log.i("BILLING", "onBillingSetupFinished() response: " + billingResponseCode);
                    List<String> skus = new ArrayList<>();
                    skus.add("no_ads");
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    // Only the product "no_ads" is queried, as an in-app item rather than a
                    // subscription.
                    params.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(int responseCode,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                        Log.i("SKU", skuDetailsList.size() + "");
                                        // Only the price of the matching SKU is kept; any other
                                        // SKU in the reply is just logged.
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            Log.i(sku, price);
                                            if ("no_ads".equals(sku)) {
                                                prezzoOneTime = price;
                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    // On failure no details are queried, so prezzoOneTime stays unset.
                    Log.w("Billing", "onBillingSetupFinished() error code: " + billingResponseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is attempted here.
                Log.w("BILLING", "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Returns the static flag that a successful "no_ads" purchase sets to true.
     */
    public static boolean visibleAds() {
        return noAds;
    }

    public static void setVisibleAds(boolean noAds) {
        BillingManager.noAds = noAds;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Acts only when a purchase list is present and the response is OK; a null list or a
        // non-OK code is ignored without feedback.
        if (purchases != null) {
            if(responseCode == BillingClient.BillingResponse.OK) {
                for (Purchase purchase : purchases) {
                    if(purchase.getSku().equals("no_ads")){
                        // getPreferences uses a file private to this activity's class, so reading
                        // the flag back needs the same activity class.
                        SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
                        editor.putBoolean("no_ads", true);
                        // The static flag is set alongside the preference so the running session
                        // sees the change without rereading storage; apply writes to disk
                        // asynchronously.
                        BillingManager.setVisibleAds(true);
                        editor.apply();
                        Toast.makeText(activity, activity.getString(R.string.noads_end), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /**
     * Returns only the code from launching the purchase UI. The purchase result itself arrives
     * later in onPurchasesUpdated.
     */
    public int purchaseNoAds() {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku("no_ads")
                .setType(BillingClient.SkuType.INAPP) // SkuType.SUB for subscription
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams);
        return responseCode;
    }
}
