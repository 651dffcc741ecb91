/*
 * Team home screen: shows the team name, lists the team's players, and offers buttons that add a
 * player or start a match through MainActivity. A listener on the players node refills the shared
 * Informazioni.players list on every change. It then refreshes the RecyclerView adapter that
 * displays that same list.
 */
package it.zaldetro.bbscout.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import it.zaldetro.bbscout.MainActivity;
import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.database.FirebaseManager;
import it.zaldetro.bbscout.entita.Player;
import it.zaldetro.bbscout.informazioni.Informazioni;
import it.zaldetro.bbscout.ui.AdapterListaGiocatori;

import java.util.ArrayList;

public class FragmentAdmin extends Fragment {

    TextView teamName;
    Button newMatch, addPlayer;
    AdapterListaGiocatori adapterListaGiocatori;
    RecyclerView rvPlayers;

    public FragmentAdmin() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new list is made for each fragment instance. The adapter and the listener below share
        // this object, so it is cleared and refilled in place, never replaced, while the screen is
        // shown.
        Informazioni.players = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_admin, container, false);

        teamName = v.findViewById(R.id.text_team_name);
        teamName.setText(Informazioni.teamName);
        newMatch = v.findViewById(R.id.btn_new_match);
        addPlayer = v.findViewById(R.id.btn_new_player);
        rvPlayers = v.findViewById(R.id.rv_players);

        addPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).goFragmentAddPlayer();
            }
        });

        newMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is filled asynchronously, so it stays empty until the first snapshot
                // arrives, and stays empty if the team has no players.
                if (Informazioni.players.size() > 0) {
                    ((MainActivity)getActivity()).goFragmentMatch();
                } else
                    Toast.makeText(getContext(), getString(R.string.noplayers), Toast.LENGTH_SHORT).show();
            }
        });

        FirebaseManager.addPlayersListListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each snapshot holds the whole players node, so the list is emptied and rebuilt;
                // without this, every change would duplicate the players.
                Informazioni.players.clear();
                for (DataSnapshot snap :  dataSnapshot.getChildren()) {
                    // Child keys are player numbers, matching the layout addPlayer writes; the
                    // email field is not read.
                    String numero = snap.getKey();
                    String nome = (String) snap.child("nome").getValue();
                    String cognome = (String) snap.child("cognome").getValue();
                    // Holds either a storage path or "none", as written by addPlayer and
                    // editPlayer.
                    String imgAddress = (String) snap.child("image").getValue();
                    Informazioni.players.add(new Player(nome, cognome, numero, imgAddress));
                }
                // Runs after the list has been rebuilt, so the adapter redraws from the new
                // content.
                adapterListaGiocatori.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        rvPlayers.setLayoutManager(lm);
        adapterListaGiocatori = new AdapterListaGiocatori(Informazioni.players, getContext());
        rvPlayers.setAdapter(adapterListaGiocatori);

        return v;
    }
}
