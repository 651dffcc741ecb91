/*
 * Static fields shared across screens: the player last tapped in a list, a counter, email and
 * password strings, team name, two interstitial ads, a status code and a player list.
 */
package it.zaldetro.bbscout.informazioni;

import com.google.android.gms.ads.InterstitialAd;

import it.zaldetro.bbscout.entita.Player;

import java.util.ArrayList;

public class Informazioni {

    public static Player clickedPlayer;

    public static int actionsDone;

    public static String email;
    public static String password;

    public static String teamName;

    public static InterstitialAd interstitialAd;

    public static InterstitialAd interstitialAdMatch;

    public static int status;

    public static ArrayList<Player> players;

}
