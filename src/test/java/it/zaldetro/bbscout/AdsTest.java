/*
 * Checks when the ads give way to the no_ads purchase. The first test starts with the banner, its
 * single ad child and an interstitial ready. It then logs in and taps the no-ads button, finding
 * nothing stored and the button back again on the next start. The second test feeds
 * BillingManager.onPurchasesUpdated a failing code, then an OK with no list, then an OK with
 * another product, and none of these stores the flag. An OK with no_ads then stores it and shows
 * the end toast. After that a fresh start hides the banner, and login builds no interstitial.
 */
package it.zaldetro.bbscout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import it.zaldetro.bbscout.informazioni.Informazioni;
import it.zaldetro.bbscout.money.BillingManager;

public class AdsTest extends AppTest {

    /**
     * Reads the activity's private preferences, giving false when the flag was never written.
     */
    private boolean noAdsStored() {
        return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("no_ads", false);
    }

    @Test
    public void adsShowUntilNoAdsIsBought() {
        String team = unique("Lions"), email = unique("ann") + "@club.it";
        start();
        assertEquals(View.VISIBLE, view(R.id.btn_noads).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.adView).getVisibility());
        assertEquals(1, ((ViewGroup) view(R.id.adView)).getChildCount());
        assertNotNull(Informazioni.interstitialAdMatch);
        register(team, email, "pw1");
        login(email, team, "pw1");
        click(R.id.btn_new_player);
        assertEquals(2, Informazioni.actionsDone);

        // The billing stand-in answers unpaid: nothing is stored and the ads stay.
        click(R.id.btn_noads);
        assertFalse(noAdsStored());
        assertFalse(BillingManager.visibleAds());
        start();
        assertEquals(View.VISIBLE, view(R.id.btn_noads).getVisibility());
    }

    @Test
    public void onlyABoughtNoAdsHidesTheAds() throws Exception {
        start();
        BillingManager billing = new BillingManager(activity);
        List<Purchase> noAds = Collections.singletonList(new Purchase("{\"productId\":\"no_ads\"}", ""));
        // A code other than OK, so the list is ignored even though it holds no_ads.
        billing.onPurchasesUpdated(1, noAds);
        // A null list with OK must neither fail nor store anything.
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, null);
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase("{\"productId\":\"other\"}", "")));
        assertFalse(noAdsStored());

        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, noAds);
        assertTrue(noAdsStored());
        assertEquals(activity.getString(R.string.noads_end), toast());

        Informazioni.interstitialAd = null;
        start();
        assertEquals(View.GONE, view(R.id.adView).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.btn_noads).getVisibility());
        String team = unique("Lions"), email = unique("ann") + "@club.it";
        register(team, email, "pw1");
        login(email, team, "pw1");
        assertNull(Informazioni.interstitialAd);
    }
}
