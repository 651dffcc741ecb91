/*
 * Shows one player's profile and season statistics, taken from Informazioni.clickedPlayer.
 * onCreateView binds the views, shows the edit and delete controls only when Informazioni.status
 * is 1, loads the photo, and wires twelve stat cards that each open a PlayerStatGraph for one stat
 * code. It then registers a database listener that, for each match child, collects the player's
 * entries into partiteStats grouped by code and increments the matching counter field. After that
 * loop it writes totals, counts and integer percentages into the text views. The card listeners
 * read partiteStats, so a click sees whatever the listener has gathered by then.
 */
package it.zaldetro.bbscout.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import it.zaldetro.bbscout.MainActivity;
import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.database.FirebaseManager;
import it.zaldetro.bbscout.entita.Statistica;
import it.zaldetro.bbscout.informazioni.Informazioni;
import it.zaldetro.bbscout.ui.GlideApp;
import it.zaldetro.bbscout.ui.PlayerStatGraph;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentPlayer extends Fragment {

    TextView playerName, playerNumber;
    ImageView imgPlayer;
    CardView cvFT, cvP2, cvP3, cvFD, cvFR, cvST, cvTO, cvRO, cvRD, cvMSFT, cvMSP2, cvMSP3;
    TextView textFTtot, textP2tot, textP3tot, textFTperc, textP2perc, textP3perc, textFD, textFR, textST, textTO, textRO, textRD, textMSFT, textMSP2, textMSP3;
    LinearLayout layoutEditDelete;
    /**
     * Running counts per stat code: ft through msp3 correspond, in declaration order, to codes 0
     * through 11 as counted in onDataChange. Codes 0, 1 and 2 are paired with 9, 10 and 11 for the
     * totals and percentages.
     */
    int ft = 0, p2 = 0, p3 = 0, fd = 0, fr = 0, st = 0, to = 0, ro = 0, rd = 0, msft = 0, msp2 = 0, msp3 = 0;
    /**
     * Maps each top-level child key of the listened data to a SparseArray indexed by stat code.
     * Each value is the list of Statistica entries for this player under that code.
     */
    HashMap<String, SparseArray> partiteStats;

    public FragmentPlayer() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_player, container, false);

        playerName = RootView.findViewById(R.id.txt_nome_cognome);
        playerNumber = RootView.findViewById(R.id.txt_numero);
        imgPlayer = RootView.findViewById(R.id.img_player);
        layoutEditDelete = RootView.findViewById(R.id.layout_edit_delete);
        // Edit and delete controls exist only when Informazioni.status equals 1. Any other value
        // hides the whole row and leaves both buttons without listeners.
        if (!(Informazioni.status == 1)) {
            layoutEditDelete.setVisibility(View.GONE);
        } else {
            ImageButton btn_edit = RootView.findViewById(R.id.btn_edit);
            ImageButton btn_delete = RootView.findViewById(R.id.btn_delete);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(getString(R.string.delete_title))
                            .setMessage(getString(R.string.delete_desc))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The screen is left through onBackPressed as soon as
                                    // FirebaseManager.deletePlayer returns.
                                    FirebaseManager.deletePlayer();
                                    getActivity().onBackPressed();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Cancel only dismisses the dialog; nothing is changed.
                                    dialogInterface.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
            // The cast requires the hosting activity to be MainActivity; any other host throws
            // ClassCastException on click.
            btn_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity) getActivity()).goFragmentEdit();
                }
            });
        }
        // A null path or the literal "none" means there is no uploaded photo, so the bundled
        // default image is decoded instead. Any other value is used as a Firebase Storage path and
        // loaded through Glide.
        if (Informazioni.clickedPlayer.getImagePath() != null && !Informazioni.clickedPlayer.getImagePath().equals("none")) {
            StorageReference storageReference = FirebaseStorage.getInstance().getReference(Informazioni.clickedPlayer.getImagePath());
            GlideApp.with(getContext()).load(storageReference).into(imgPlayer);
        } else {
            Bitmap defaultImg = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.default_image);
            imgPlayer.setImageBitmap(defaultImg);
        }
        playerName.setText(Informazioni.clickedPlayer.getNome() + " " + Informazioni.clickedPlayer.getCognome());
        // getNumero is used as text here and also as the database child key in onDataChange.
        playerNumber.setText(Informazioni.clickedPlayer.getNumero());

        cvFT = RootView.findViewById(R.id.cv_ft);
        cvFT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each card passes its own stat code, 0 here up to 11 for cvMSP3, and these codes
                // match the tipo values counted in onDataChange. The shared partiteStats map is
                // passed along with the code.
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 0, partiteStats);
                dialog.show();
            }
        });
        cvP2 = RootView.findViewById(R.id.cv_p2);
        cvP2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 1, partiteStats);
                dialog.show();
            }
        });
        cvP3 = RootView.findViewById(R.id.cv_p3);
        cvP3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 2, partiteStats);
                dialog.show();
            }
        });
        cvFD = RootView.findViewById(R.id.cv_fd);
        cvFD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 3, partiteStats);
                dialog.show();
            }
        });
        cvFR = RootView.findViewById(R.id.cv_fr);
        cvFR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 4, partiteStats);
                dialog.show();
            }
        });
        cvST = RootView.findViewById(R.id.cv_st);
        cvST.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 5, partiteStats);
                dialog.show();
            }
        });
        cvTO = RootView.findViewById(R.id.cv_to);
        cvTO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 6, partiteStats);
                dialog.show();
            }
        });
        cvRO = RootView.findViewById(R.id.cv_ro);
        cvRO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 7, partiteStats);
                dialog.show();
            }
        });
        cvRD = RootView.findViewById(R.id.cv_rd);
        cvRD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 8, partiteStats);
                dialog.show();
            }
        });
        cvMSFT = RootView.findViewById(R.id.cv_msft);
        cvMSFT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 9, partiteStats);
                dialog.show();
            }
        });
        cvMSP2 = RootView.findViewById(R.id.cv_msp2);
        cvMSP2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 10, partiteStats);
                dialog.show();
            }
        });
        cvMSP3 = RootView.findViewById(R.id.cv_msp3);
        cvMSP3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerStatGraph dialog = new PlayerStatGraph(getActivity(), 11, partiteStats);
                dialog.show();
            }
        });

        textFTtot = RootView.findViewById(R.id.text_fttot);
        textP2tot = RootView.findViewById(R.id.text_p2tot);
        textP3tot = RootView.findViewById(R.id.text_p3tot);
        textFTperc = RootView.findViewById(R.id.text_ftperc);
        textP2perc = RootView.findViewById(R.id.text_p2perc);
        textP3perc = RootView.findViewById(R.id.text_p3perc);
        textFD = RootView.findViewById(R.id.text_fd);
        textFR = RootView.findViewById(R.id.text_fr);
        textST = RootView.findViewById(R.id.text_st);
        textTO = RootView.findViewById(R.id.text_to);
        textRO = RootView.findViewById(R.id.text_ro);
        textRD = RootView.findViewById(R.id.text_rd);
        textMSFT = RootView.findViewById(R.id.text_msft);
        textMSP2 = RootView.findViewById(R.id.text_msp2);
        textMSP3 = RootView.findViewById(R.id.text_msp3);

        // The map is assigned before any click can run. A click that comes before data arrives
        // therefore passes an empty map, never null.
        partiteStats = new HashMap<>();

        // The listener is registered every time the view is created. Its callback is the only
        // writer of partiteStats and of the counter fields.
        FirebaseManager.addPartiteTeamListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ft = p2 = p3 = fd = fr = st = to = ro = rd = msft = msp2 = msp3 = 0;

                // Each child is treated as one match keyed by its own key. Only the subtree under
                // the clicked player's numero is read, so a match without that child still stores
                // an empty SparseArray.
                for (DataSnapshot match : dataSnapshot.getChildren()) {
                    SparseArray<ArrayList<Statistica>> array = new SparseArray<>();

                    for (DataSnapshot entry : match.child(Informazioni.clickedPlayer.getNumero()).getChildren()) {
                        // Each entry key must have a stat code after its first underscore. Each
                        // value must be a string of three underscore-separated parts: x, y, court
                        // height. Example: key x_7 with value 2.5_4.0_633 gives tipo 7, x 2.5, y
                        // 4.0, height 633. A missing part or non-numeric text throws inside the
                        // callback.
                        int tipo = Integer.parseInt(entry.getKey().split("_")[1]);
                        float x = Float.parseFloat(((String) entry.getValue()).split("_")[0]);
                        float y = Float.parseFloat(((String) entry.getValue()).split("_")[1]);
                        int height = Integer.parseInt(((String) entry.getValue()).split("_")[2]);
                        // Lists are created lazily, so only codes that occur get an entry. A code
                        // outside 0 to 11 is still stored here but is counted by none of the
                        // branches below.
                        if (array.get(tipo) == null) {
                            array.put(tipo, new ArrayList<Statistica>());
                        }
                        array.get(tipo).add(new Statistica(x, y, tipo, height));
                        // Counters count entries: each entry adds exactly one.
                        if (tipo == 0) {
                            ft++;
                        } else if (tipo == 1) {
                            p2++;
                        } else if (tipo == 2) {
                            p3++;
                        } else if (tipo == 3) {
                            fd++;
                        } else if (tipo == 4) {
                            fr++;
                        } else if (tipo == 5) {
                            st++;
                        } else if (tipo == 6) {
                            to++;
                        } else if (tipo == 7) {
                            ro++;
                        } else if (tipo == 8) {
                            rd++;
                        } else if (tipo == 9) {
                            msft++;
                        } else if (tipo == 10) {
                            msp2++;
                        } else if (tipo == 11) {
                            msp3++;
                        }

                    }
                    partiteStats.put(match.getKey(), array);
                }

                try {
                    // Totals add each count to its paired code: 0 with 9, 1 with 10, 2 with 11.
                    // Example: ft 3 and msft 1 show 4.
                    textFTtot.setText(String.valueOf(ft + msft));
                } catch (NullPointerException e) {
                    textFTtot.setText("0");
                }
                try {
                    textP2tot.setText(String.valueOf(p2 + msp2));
                } catch (NullPointerException e) {
                    textP2tot.setText("0");
                }
                try {
                    textP3tot.setText(String.valueOf(p3 + msp3));
                } catch (NullPointerException e) {
                    textP3tot.setText("0");
                }
                // The percentage uses integer division, truncating: ft 2 and msft 1 give 200 / 3 =
                // 66%. With no entries for either code the text is a bare 0 without a percent
                // sign, and no division takes place.
                if (msft + ft > 0) {
                    textFTperc.setText(String.valueOf((ft * 100) / (msft + ft)) + "%");
                } else {
                    textFTperc.setText("0");
                }
                if (msp2 + p2 > 0) {
                    textP2perc.setText(String.valueOf((p2 * 100) / (msp2 + p2)) + "%");
                } else {
                    textP2perc.setText("0");
                }
                if (msp3 + p3 > 0) {
                    textP3perc.setText(String.valueOf((p3 * 100) / (msp3 + p3)) + "%");
                } else {
                    textP3perc.setText("0");
                }
                // Codes 3 to 8 are shown as plain counts.
                textFD.setText(String.valueOf(fd));
                textFR.setText(String.valueOf(fr));
                textST.setText(String.valueOf(st));
                textTO.setText(String.valueOf(to));
                textRO.setText(String.valueOf(ro));
                textRD.setText(String.valueOf(rd));
                // This is the share of the paired code, also truncated, so the two percentages can
                // sum to 99. Example: ft 2 and msft 1 show 66% above and 33% here.
                if (msft + ft > 0) {
                    textMSFT.setText(String.valueOf((msft * 100) / (msft + ft)) + "%");
                } else {
                    textMSFT.setText("0");
                }
                if (msp2 + p2 > 0) {
                    textMSP2.setText(String.valueOf((msp2 * 100) / (msp2 + p2)) + "%");
                } else {
                    textMSP2.setText("0");
                }
                if (msp3 + p3 > 0) {
                    textMSP3.setText(String.valueOf((msp3 * 100) / (msp3 + p3)) + "%");
                } else {
                    textMSP3.setText("0");
                }
            }

            // A cancelled read is ignored: no view is updated and no message is shown.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return RootView;
    }

}
