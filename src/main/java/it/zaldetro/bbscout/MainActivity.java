/*
 * Swaps screens into one fragment container, starting at login, and records a numeric backAllowed
 * code on each move so onBackPressed knows whether Back exits, returns to login, pops quietly or
 * asks first. Ad state is shared through static members of Informazioni and BillingManager:
 * onCreate restores a stored no_ads flag and builds interstitials and a banner only when
 * BillingManager.visibleAds() is false, and most navigation methods then show an interstitial on
 * every third move. A button starts the no-ads purchase through a BillingManager owned by this
 * activity. AppCoins wallet checks run first in onCreate.
 */
package it.zaldetro.bbscout;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.appcoins.util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import it.zaldetro.bbscout.database.FirebaseManager;
import it.zaldetro.bbscout.fragment.FragmentAddPlayer;
import it.zaldetro.bbscout.fragment.FragmentAdmin;
import it.zaldetro.bbscout.fragment.FragmentEdit;
import it.zaldetro.bbscout.fragment.FragmentLogin;
import it.zaldetro.bbscout.fragment.FragmentMatch;
import it.zaldetro.bbscout.fragment.FragmentPlayer;
import it.zaldetro.bbscout.fragment.FragmentRegister;
import it.zaldetro.bbscout.informazioni.Informazioni;
import it.zaldetro.bbscout.money.BillingManager;

public class MainActivity extends AppCompatActivity {


    FrameLayout frm;
    /**
     * Back state: 1 login, 2 register, 3 admin or player screen that confirms before going to
     * login, 4 add-player or match screen that confirms before popping one entry, 5 player screen
     * popped without asking, 6 edit screen that confirms before popping two entries; any other
     * value makes Back do nothing.
     */
    int backAllowed;
    private BillingManager billingManager;
    private Button btnNoAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both wallet calls run before super.onCreate and setContentView, so they cannot use this
        // activity's views.
        walletPopup();
        launchPOA();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnNoAds = findViewById(R.id.btn_noads);

        // Restores the purchase flag from this activity's private preferences; on a first run the
        // key is absent and false is passed.
        BillingManager.setVisibleAds(getPreferences(MODE_PRIVATE).getBoolean("no_ads", false));



        frm = findViewById(R.id.fragment_container);
        frm.requestFocus();

        // A boolean resource picks the locked orientation, so different resource qualifiers can
        // force portrait or landscape.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Initialised before the login fragment is committed below.
        FirebaseManager.init();


        // Login is the root screen: it is not put on the back stack, and state 1 makes Back close
        // the task.
        backAllowed = 1;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentLogin()).commit();

        //Purchase items
        billingManager = new BillingManager(this);
        // Only the already-owned result is handled; it stores no_ads and passes true to
        // setVisibleAds, the same value onCreate passes on later launches from the stored flag.
        btnNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 7: the no-ads item is already owned
                if (billingManager.purchaseNoAds() == 7) {
                    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                    editor.putBoolean("no_ads", true);
                    BillingManager.setVisibleAds(true);
                    // apply writes the preference in the background without blocking the click
                    // handler.
                    editor.apply();
                    Toast.makeText(MainActivity.this, getString(R.string.gia_comprato) + " " + getString(R.string.noads_end), Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getString(R.string.app_id));
        AdView mAdView = findViewById(R.id.adView);
        // Interstitials and the banner are only created in this branch; the goFragment methods
        // test the same condition before touching Informazioni.interstitialAd.
        if(!BillingManager.visibleAds()){
            Informazioni.interstitialAd = new InterstitialAd(this);
            Informazioni.interstitialAd.setAdUnitId(getString(R.string.inter_id));
            Informazioni.interstitialAd.loadAd(new AdRequest.Builder().build());
            // Starting the counter at zero lets the first ad-checked navigation show an
            // interstitial if one is loaded by then.
            Informazioni.actionsDone=0;

            Informazioni.interstitialAdMatch = new InterstitialAd(this);
            Informazioni.interstitialAdMatch.setAdUnitId(getString(R.string.intermatch_id));
            Informazioni.interstitialAdMatch.loadAd(new AdRequest.Builder().build());
            //Banner

            mAdView.loadAd(new AdRequest.Builder().build());
        }else {
            // GONE frees the banner's layout space, while INVISIBLE keeps the button's space so
            // the layout does not shift.
            mAdView.setVisibility(View.GONE);
            btnNoAds.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces without adding to the back stack, so the login screen becomes the root again.
     */
    public void goFragmentLogin()
    {
        backAllowed = 1;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentLogin()).commit();

    }

    /**
     * State 2 sends Back straight to login without a dialog.
     */
    public void goFragmentRegister()
    {
        backAllowed = 2;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentRegister()).commit();
    }

    public void goFragmentAdmin()
    {
        if(!BillingManager.visibleAds()){
            Informazioni.interstitialAd.loadAd(new AdRequest.Builder().build());
             // Each call requests a new ad, then shows one only when the count is a multiple of
             // three: counts 0 and 3 show if loaded, 1 and 2 skip, and the count rises either way.
             if (Informazioni.actionsDone%3==0 && Informazioni.interstitialAd.isLoaded()) {

                 Informazioni.interstitialAd.show();
             }
            Informazioni.actionsDone++;
        }
        backAllowed = 3;
        // Added to the back stack so the popBackStack calls in states 4, 5 and 6 can return to
        // this screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentAdmin()).addToBackStack(null).commit();
    }

    public void goFragmentAddPlayer()
    {
        if(!BillingManager.visibleAds()){
            Informazioni.interstitialAd.loadAd(new AdRequest.Builder().build());
            if (Informazioni.actionsDone%3==0 && Informazioni.interstitialAd.isLoaded()) {
                Informazioni.interstitialAd.show();
            }
            Informazioni.actionsDone++;
        }
        backAllowed = 4;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentAddPlayer()).addToBackStack(null).commit();
    }

    /**
     * Edit navigation has no ad check; state 6 later pops two entries.
     */
    public void goFragmentEdit()
    {
        backAllowed = 6;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentEdit()).addToBackStack(null).commit();
    }

    public void goFragmentMatch() {
        if(!BillingManager.visibleAds()){
            Informazioni.interstitialAd.loadAd(new AdRequest.Builder().build());
            if (Informazioni.actionsDone%3==0 && Informazioni.interstitialAd.isLoaded()) {
                Informazioni.interstitialAd.show();
            }
            Informazioni.actionsDone++;
        }
        // Match shares state 4 with add-player, so Back asks before popping one entry.
        backAllowed = 4;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentMatch()).addToBackStack(null).commit();
    }

    public void goFragmentPlayer()
    {
        if(!BillingManager.visibleAds()){
            Informazioni.interstitialAd.loadAd(new AdRequest.Builder().build());
            if (Informazioni.actionsDone%3==0 && Informazioni.interstitialAd.isLoaded()) {
                Informazioni.interstitialAd.show();
            }
            Informazioni.actionsDone++;
        }
        // Status 1 makes Back pop the player screen quietly; any other status treats it like the
        // admin screen and asks before going to login.
        if (Informazioni.status == 1) backAllowed = 5;
        else backAllowed = 3;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new FragmentPlayer()).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed()
    {
        switch(backAllowed)
        {
            case 1:
                // Finishes this activity and those below it in the task, leaving the app.
                this.finishAffinity();
                break;
            case 2:
                goFragmentLogin();
                break;
            case 3:
                // The positive button calls goFragmentLogin; cancel only closes the dialog and
                // leaves backAllowed unchanged.
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(getString(R.string.exit_title))
                        .setMessage(getString(R.string.exit_desc))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                goFragmentLogin();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            case 4:
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(getString(R.string.cancel_quest))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // After popping one entry, state 3 is set, the state the admin
                                // screen uses.
                                getSupportFragmentManager().popBackStack();
                                backAllowed = 3;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            case 5:
                // Same pop and reset as the state-4 dialog, but without confirmation.
                getSupportFragmentManager().popBackStack();
                backAllowed = 3;
                break;
            case 6:
                new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(getString(R.string.cancel_quest))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Two pops, rather than one, remove two back-stack entries before
                                // state 3 is set.
                                getSupportFragmentManager().popBackStack();
                                getSupportFragmentManager().popBackStack();
                                backAllowed = 3;
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                break;
            default:
                break;
        }

    }

    public void launchPOA() {

        // Make sure wallet is installed
        if (util.hasWalletInstalled(this)) {
            util.startPOA(getApplication(), this);
        }
    }

    public void walletPopup(){
        // Prompts only when no wallet is installed.
        if(!util.hasWalletInstalled(this)){
            util.showWalletInstallDialog(this, "To pay for in-app items, you need to install the AppCoins BDS Wallet.");
        }
    }


}
