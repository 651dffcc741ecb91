/*
 * Records a basketball match on a court diagram. The user picks a player in a horizontal list,
 * then touches the court image to open a stat menu anchored at that point. The selected player's
 * stats are drawn as icons on an overlay layout sized to match the court. Undo drops that player's
 * most recent stat and redraws. Save asks for confirmation, hands the court height to
 * FirebaseManager.saveMatch and pops the fragment off the back stack. On first use, a chain of
 * four guide popups walks through the player list, court, undo and save.
 */
package it.zaldetro.bbscout.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;

import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.database.FirebaseManager;
import it.zaldetro.bbscout.entita.Statistica;
import it.zaldetro.bbscout.informazioni.Informazioni;
import it.zaldetro.bbscout.money.BillingManager;
import it.zaldetro.bbscout.ui.AdapterListaGiocatoriOrizzontale;
import it.zaldetro.bbscout.ui.StatLegendDialog;
import it.zaldetro.bbscout.ui.StatMenuDialog;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class FragmentMatch extends Fragment {

    /**
     * Activity-scoped preferences holding the "tutorial" flag that decides whether the guide chain
     * runs.
     */
    SharedPreferences sharedPreferences;
    ImageView court;
    ImageButton btnLegend;
    ImageButton btnUndo;
    Button btnSave;
    /**
     * Overlay laid on top of the court, where drawAllStatistics places one icon per stat of the
     * selected player.
     */
    RelativeLayout statLayout;

    AdapterListaGiocatoriOrizzontale adapterListaGiocatori;
    RecyclerView rvPlayers;
    /**
     * Counts touch events on the court while the ad branch runs, including moves and lifts as well
     * as presses, and is reset to 0 each time the view is created.
     */
    int actionsDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_match, container, false);
        actionsDone = 0;
        statLayout = v.findViewById(R.id.stat_layout);
        rvPlayers = v.findViewById(R.id.rv_players);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvPlayers.setLayoutManager(layoutManager);
        // The adapter receives this fragment, so it holds a reference it can use to call back into
        // it, such as drawAllStatistics.
        adapterListaGiocatori = new AdapterListaGiocatoriOrizzontale(Informazioni.players, getContext(), this);
        rvPlayers.setAdapter(adapterListaGiocatori);
        court = v.findViewById(R.id.court);
        court.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Touch coordinates are relative to the court view, so the dialog gets
                    // positions in the same pixel space that statLayout uses once it is sized to
                    // the court.
                    StatMenuDialog sdm = new StatMenuDialog(getActivity(), motionEvent.getX(), motionEvent.getY(), adapterListaGiocatori.getSelected(), FragmentMatch.this, court.getWidth(), court.getHeight());
                    sdm.show();
                }
                // Calling performClick from a touch listener keeps the view's click handling and
                // accessibility events working, and returning true below consumes every event of
                // the gesture.
                view.performClick();
                // This block runs only when visibleAds() is false, and it then requests an
                // interstitial on every touch event.
                if (!BillingManager.visibleAds()) {
                    Informazioni.interstitialAdMatch.loadAd(new AdRequest.Builder().build());
                    // Because actionsDone starts at 0, the first event can show an ad if one is
                    // already loaded, then events 15, 30 and so on; an unloaded ad is simply
                    // skipped for that turn.
                    if (actionsDone % 15 == 0) {
                        if (Informazioni.interstitialAdMatch.isLoaded()) {
                            Informazioni.interstitialAdMatch.show();
                        }
                    }
                    actionsDone++;
                }
                return true;
            }
        });
        btnLegend = v.findViewById(R.id.btn_legend);
        btnLegend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatLegendDialog sld = new StatLegendDialog(getActivity());
                sld.show();
            }
        });
        btnUndo = v.findViewById(R.id.btn_undo);
        btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The size check prevents remove(-1) on an empty list; the last element is removed
                // because stats are kept in insertion order, and the redraw makes the court match
                // the shortened list.
                if (adapterListaGiocatori.getSelected().getStats().size() > 0) {
                    adapterListaGiocatori.getSelected().getStats().remove(adapterListaGiocatori.getSelected().getStats().size() - 1);
                    drawAllStatistics();
                }
            }
        });
        // The court's width and height are 0 until the first layout pass, so sizing the overlay
        // and drawing must wait until then. Otherwise the icon size d would compute to 0 and the
        // margins would be wrong.
        court.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run once; without it, the setLayoutParams
                // below would trigger another layout and call the listener again.
                court.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Giving statLayout the court's exact size and centring it puts both views on the
                // same pixel grid, so a stat's stored x and y land where the user touched.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(court.getWidth(), court.getHeight());
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                statLayout.setLayoutParams(layoutParams);
                drawAllStatistics();
            }
        });
        btnSave = v.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert)
                        .setMessage(getString(R.string.savestats))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the court height is passed here; the stats themselves are
                                // read by FirebaseManager from wherever it keeps them, not from
                                // this call.
                                FirebaseManager.saveMatch(court.getHeight());
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
        // These preferences are scoped to the hosting activity, so the tutorial flag is shared
        // only with other users of that activity's preferences.
        sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // The flag is written only when the last guide is dismissed, so leaving the tutorial
        // partway through shows it again from the first step next time.
        if (!sharedPreferences.getBoolean("tutorial", false)) {
            new GuideView.Builder(getContext())
                    .setTitle(getString(R.string.guidematch_selectplayer_title))
                    .setContentText(getString(R.string.guidematch_selectplayer_desc))
                    .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(rvPlayers)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            // Each guide is built in the previous one's onDismiss, so the four
                            // popups appear strictly one after another.
                            new GuideView.Builder(getContext())
                                    .setTitle(getString(R.string.guidematch_insertstat_title))
                                    .setContentText(getString(R.string.guidematch_insertstat_desc))
                                    .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                                    .setDismissType(DismissType.anywhere)
                                    .setTargetView(court)
                                    .setGuideListener(new GuideListener() {
                                        @Override
                                        public void onDismiss(View view) {
                                            new GuideView.Builder(getContext())
                                                    .setTitle(getString(R.string.guidematch_undo_title))
                                                    .setContentText(getString(R.string.guidematch_undo_desc))
                                                    .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                                                    .setDismissType(DismissType.anywhere)
                                                    .setTargetView(btnUndo)
                                                    .setGuideListener(new GuideListener() {
                                                        @Override
                                                        public void onDismiss(View view) {
                                                            new GuideView.Builder(getContext())
                                                                    .setTitle(getString(R.string.guidematch_save_title))
                                                                    .setContentText(getString(R.string.guidematch_save_desc))
                                                                    .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.auto)
                                                                    .setDismissType(DismissType.anywhere)
                                                                    .setTargetView(btnSave)
                                                                    .setGuideListener(new GuideListener() {
                                                                        @Override
                                                                        public void onDismiss(View view) {
                                                                            // apply() writes the flag asynchronously; the
                                                                            // in-memory preferences update at once, so a later
                                                                            // check in this activity already sees true.
                                                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                                                            editor.putBoolean("tutorial", true);
                                                                            editor.apply();
                                                                        }
                                                                    })
                                                                    .build().show();
                                                        }
                                                    })
                                                    .build().show();
                                        }
                                    })
                                    .build().show();
                        }
                    }).build().show();
        }
        return v;
    }

    /**
     * Rebuilds the overlay from scratch for the currently selected player, removing old icons and
     * adding one ImageView per stat. It is public so that code holding a reference to this
     * fragment can trigger a redraw.
     */
    public void drawAllStatistics() {
        // icon size scales with the court image height
        int d = ((38 * court.getHeight()) / 633);
        Log.d("STAT LAYOUT", statLayout.getWidth() + " - " + statLayout.getHeight());
        Log.d("COURT", court.getWidth() + " - " + court.getHeight());
        // Clearing first is what lets undo and player changes remove icons, since every call
        // re-adds the whole list.
        if (statLayout.getChildCount() > 0) {
            statLayout.removeAllViews();
        }
        for (Statistica s : adapterListaGiocatori.getSelected().getStats()) {
            ImageView iv = new ImageView(getContext());
            // Max width and height with adjustViewBounds cap each icon at d by d while keeping the
            // drawable's aspect ratio.
            iv.setMaxWidth(d);
            iv.setMaxHeight(d);
            iv.setAdjustViewBounds(true);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Types 0 to 7 each get their own icon, types 9, 10 and 11 share ic_ms, and every
            // other value, including 8 and negatives, falls through to ic_rd.
            if (s.getType() == 0) {
                iv.setImageResource(R.drawable.ic_ft);
            } else if (s.getType() == 1) {
                iv.setImageResource(R.drawable.ic_p2);
            } else if (s.getType() == 2) {
                iv.setImageResource(R.drawable.ic_p3);
            } else if (s.getType() == 3) {
                iv.setImageResource(R.drawable.ic_fd);
            } else if (s.getType() == 4) {
                iv.setImageResource(R.drawable.ic_fr);
            } else if (s.getType() == 5) {
                iv.setImageResource(R.drawable.ic_pp);
            } else if (s.getType() == 6) {
                iv.setImageResource(R.drawable.ic_pr);
            } else if (s.getType() == 7) {
                iv.setImageResource(R.drawable.ic_ro);
            } else if (s.getType() == 9 || s.getType() == 10 || s.getType() == 11) {
                iv.setImageResource(R.drawable.ic_ms);
            } else {
                iv.setImageResource(R.drawable.ic_rd);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins centre a d-sized box on the stat point. For example, with x=200, y=100,
            // d=38 and an overlay of 500 by 633, the margins are left 181, top 81, right 281 and
            // bottom 514. Points near an edge give negative margins.
            layoutParams.setMargins((int) s.getX() - (d / 2), ((int) s.getY() - (d / 2)), (int) (statLayout.getWidth() - (s.getX() + (d / 2))), (int) (statLayout.getHeight() - (s.getY() + (d / 2))));
            iv.setLayoutParams(layoutParams);
            statLayout.addView(iv);
        }
        // Forces a redraw of the overlay after its children have been replaced.
        statLayout.invalidate();
    }
}
