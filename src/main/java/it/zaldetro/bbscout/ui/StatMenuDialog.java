/*
 * Lets the user pick which statistic to record for a player at a point tapped on the court. The
 * constructor stores the tap position, player, match fragment and court size, and the OK listener
 * reads them after onCreate has inflated the layout. OK maps the checked radio button to a numeric
 * type code and calls addStat on the player with a position and the court height truncated to int.
 * It then asks the fragment to redraw every statistic and closes. Cancel only closes.
 */
package it.zaldetro.bbscout.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.entita.Player;
import it.zaldetro.bbscout.fragment.FragmentMatch;

/**
 * BBScout
 * it.zaldetro.bbscout.ui / StatMenuDialog.java
 * Dialog per la selezione del tipo di statistica da assegnare ad un giocatore.
 */
public class StatMenuDialog extends Dialog {
    Activity activity;

    Button ok, cancel;

    //Giocatore a cui appartiene la statistica
    Player currentPlayer;
    //Fragment contenente il campo da gioco
    FragmentMatch fragmentMatch;
    //Posizione x,y della selezione sul campo
    float x, y;
    //Dimensioni del campo da gioco
    float courtW, courtH;
    /**
     * The id of its checked button alone decides which type code and position are saved.
     */
    RadioGroup statsChoice;

    /**
     * x and y are the tapped point in court coordinates, and w and h are the court size. Nothing
     * is built here; the views are created in onCreate.
     */
    public StatMenuDialog(Activity a, float x, float y, Player p, FragmentMatch f, float w, float h) {
        super(a, R.style.ThemeDialog);
        //Salvo i riferimenti necessari per il salvataggio della statistica
        this.x = x;
        this.y = y;
        currentPlayer = p;
        fragmentMatch = f;
        courtH = h;
        courtW = w;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Carico la view contenente i bottoni di scelta
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stat_menu_chooser);
        // Set after the content view so the dialog spans the full width and is only as tall as its
        // buttons.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ok = findViewById(R.id.btn_ok);
        cancel = findViewById(R.id.btn_cancel);
        statsChoice = findViewById(R.id.stats_group);

        //Assegno all'evento Ok l'inserimento della statistica nell'arraylist del giocatore e l'aggiornamento del campo da gioco
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Inserimento della statistica scelta
                switch (statsChoice.getCheckedRadioButtonId()) {
                    case R.id.points2:
                        currentPlayer.addStat(x, y, 1, (int) courtH);
                        break;
                    case R.id.points3:
                        currentPlayer.addStat(x, y, 2, (int) courtH);
                        break;
                    case R.id.fouldone:
                        currentPlayer.addStat(x, y, 3, (int) courtH);
                        break;
                    case R.id.foulreceived:
                        currentPlayer.addStat(x, y, 4, (int) courtH);
                        break;
                    case R.id.steal:
                        currentPlayer.addStat(x, y, 5, (int) courtH);
                        break;
                    case R.id.turnover:
                        currentPlayer.addStat(x, y, 6, (int) courtH);
                        break;
                    case R.id.reboundoffensive:
                        currentPlayer.addStat(x, y, 7, (int) courtH);
                        break;
                    case R.id.rebounddefensive:
                        currentPlayer.addStat(x, y, 8, (int) courtH);
                        break;
                    case R.id.freethrowsleft:
                        // The tapped point is ignored here: x is a fixed fraction of the court
                        // width and y is the vertical middle. For example, courtW 1000 gives
                        // 1000*454/1667 ≈ 272.3 in float arithmetic.
                        float ft1_x = courtW * 454 / 1667;
                        currentPlayer.addStat(ft1_x, courtH / 2, 0, (int) courtH);
                        break;
                    case R.id.freethrowsright:
                        float ft2_x = courtW * 1210 / 1667;
                        currentPlayer.addStat(ft2_x, courtH/2, 0, (int) courtH);
                        break;
                    case R.id.missedshotp2:
                        currentPlayer.addStat(x, y, 10, (int) courtH);
                        break;
                    case R.id.missedshotp3:
                        currentPlayer.addStat(x, y, 11, (int) courtH);
                        break;
                    case R.id.missedshotft:
                        float ft1_xx = courtW * 454 / 1667;
                        float ft2_xx = courtW * 1210 / 1667;
                        // Picks the position from the half of the court that was tapped. With
                        // courtW 1000, x 400 is at most 500, so the first position is used.
                        if (x <= courtW / 2) {
                            currentPlayer.addStat(ft1_xx, courtH / 2, 9, (int) courtH);
                        } else {
                            currentPlayer.addStat(ft2_xx, courtH / 2, 9, (int) courtH);
                        }
                        break;
                    default:
                        break;
                }
                // The guard avoids get(-1) on an empty list. The log shows the newest stat's type
                // with the tapped x,y, not the adjusted free-throw position.
                if (!currentPlayer.getStats().isEmpty()) {
                    Log.d(currentPlayer.getNome() + " " + currentPlayer.getCognome(), currentPlayer.getStats().get(currentPlayer.getStats().size()-1).getType() + ": "+"("+x+","+y+")");
                }
                //Aggiorno la view dopo l'inserimento della statistica
                fragmentMatch.drawAllStatistics();
                // Reached for every checked id, including none, after the redraw.
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without adding a stat or redrawing.
                dismiss();
            }
        });
    }
}
