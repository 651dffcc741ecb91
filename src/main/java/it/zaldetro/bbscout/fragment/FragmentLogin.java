/*
 * Signs a user in with Firebase Authentication, then reads the team from the database to tell a
 * team admin from one of its players. The sign-in button checks the three fields, blocks touches
 * on the window and shows the loading card. On auth success it registers listenerLogin through
 * FirebaseManager.addLoginListener and saves or clears the remembered email and team name.
 * listenerLogin compares hashed email and password with the team node, fills the static
 * Informazioni fields and opens the admin or player fragment; each of its outcomes hides the
 * loading card, lifts the touch block and removes the listener. Until a tutorial guide is
 * dismissed, a dialog offers a coach or player walkthrough.
 */
package it.zaldetro.bbscout.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import it.zaldetro.bbscout.MainActivity;
import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.database.FirebaseManager;
import it.zaldetro.bbscout.entita.Player;
import it.zaldetro.bbscout.informazioni.Informazioni;

import java.security.NoSuchAlgorithmException;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class FragmentLogin extends Fragment {
    FirebaseAuth auth;
    /**
     * Activity-private preferences holding the remembered login and the tutorial flag.
     */
    SharedPreferences sharedPreferences;
    EditText email, teamName, password;
    Button signin, signup;
    CheckBox remember;
    CardView loading;
    /**
     * Built in onCreateView because it reads the text fields and the loading card created there.
     */
    ValueEventListener listenerLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login, container, false);

        // Receives a snapshot whose children are keyed by team name. Each branch must clear
        // FLAG_NOT_TOUCHABLE, set when sign-in started, and remove this listener; otherwise the
        // window stays unresponsive to touches.
        listenerLogin = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String passw = "", em = "";
                try {
                    // Stored emails and passwords are compared in hashed form, so the typed values
                    // go through the same FirebaseManager.cryptString before any comparison.
                    em = FirebaseManager.cryptString(email.getText().toString());
                    passw = FirebaseManager.cryptString(password.getText().toString());
                } catch (NoSuchAlgorithmException e) {
                    // Hashing failed, so the touch block is lifted here; the lookup below still
                    // runs.
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    e.printStackTrace();
                }

                // The typed team name must match a child key exactly, including case.
                if (dataSnapshot.hasChild(teamName.getText().toString())) {
                    // il team esiste
                    DataSnapshot team = dataSnapshot.child(teamName.getText().toString());
                    // The admin check comes first, so an email that is the team's adminemail takes
                    // the admin path even if it also appears among the players. A team node
                    // without adminemail or password makes getValue return null and this
                    // cast-and-compare throw.
                    if (((String) team.child("adminemail").getValue()).equals(em)) {
                        // utente amministratore
                        // controllo password
                        if (((String) team.child("password").getValue()).equals(passw)) {
                            // ok
                            // salva le informazioni
                            Informazioni.email = email.getText().toString();
                            // team.getKey() equals the typed name. Status 1 marks an admin and 2 a
                            // player, and only the admin path keeps the plain password in
                            // Informazioni.
                            Informazioni.teamName = team.getKey();
                            Informazioni.password = password.getText().toString();
                            Informazioni.status = 1;

                            Log.e("Auth", "OK");

                            // lancio fragment admin
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // fermo loading e vado al fragment amministratore
                                    loading.setVisibility(View.INVISIBLE);
                                    ((MainActivity) getActivity()).goFragmentAdmin();
                                }
                            });
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            // this is the anonymous listener itself, the same object that was
                            // registered as listenerLogin.
                            FirebaseManager.removeLoginListener(this);
                        } else {
                            // password errata
                            Log.e("Auth", "ERROR");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setVisibility(View.INVISIBLE);
                                    Toast.makeText(getContext(), R.string.errorlogin, Toast.LENGTH_LONG).show();
                                }
                            });
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            FirebaseManager.removeLoginListener(this);
                        }
                    } else if (team.hasChild("players")) {
                        // cerco email nei players
                        boolean found = false;
                        // controllo password
                        if (((String) team.child("password").getValue()).equals(passw)) {
                            Log.e("PASSWORD", "OK");
                            // Player nodes are keyed by shirt number, and the key becomes the
                            // Player's number below. A player node without an email child makes
                            // this equals throw.
                            for (DataSnapshot player : team.child("players").getChildren()) {
                                if (player.child("email").getValue().equals(em)) {
                                    // utente in player non admin
                                    found = true;
                                    Informazioni.email = email.getText().toString();
                                    Informazioni.teamName = team.getKey();
                                    Informazioni.status = 2;
                                    String nome = (String) player.child("nome").getValue();
                                    String cognome = (String) player.child("cognome").getValue();
                                    String urlPic = (String) player.child("image").getValue();
                                    String num = player.getKey();
                                    // Sets the same static that FragmentEdit prefills from; the
                                    // image value may be "none" when the player has no picture.
                                    Informazioni.clickedPlayer = new Player(nome, cognome, num, urlPic);

                                    Log.e("Auth", "OK");

                                    // lancio fragment player
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // fermo loading
                                            loading.setVisibility(View.INVISIBLE);
                                            ((MainActivity) getActivity()).goFragmentPlayer();
                                        }
                                    });
                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    FirebaseManager.removeLoginListener(this);
                                    // Stops at the first player whose email matches; later
                                    // duplicates are never considered.
                                    break;
                                }
                            }
                        }
                        // found stays false both for a wrong team password and for an email not
                        // listed among the players, so both give the same error.
                        if (!found) {
                            // password errata o utente non trovato
                            Log.e("Auth", "ERROR 1");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.setVisibility(View.INVISIBLE);
                                    Toast.makeText(getContext(), R.string.errorlogin, Toast.LENGTH_LONG).show();
                                }
                            });
                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            FirebaseManager.removeLoginListener(this);
                        }
                    } else {
                        // utente non trovato
                        Log.e("Auth", "ERROR");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.setVisibility(View.INVISIBLE);
                                Toast.makeText(getContext(), R.string.errorlogin, Toast.LENGTH_LONG).show();
                            }
                        });
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        FirebaseManager.removeLoginListener(this);
                    }
                } else {
                    // non esiste neanche il nome del team, impossibile che si è registrato
                    Log.e("Auth", "ERROR");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.INVISIBLE);
                            Toast.makeText(getContext(), R.string.errorlogin, Toast.LENGTH_LONG).show();
                        }
                    });
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    FirebaseManager.removeLoginListener(this);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.INVISIBLE);
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                });
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                FirebaseManager.removeLoginListener(this);
            }
        };

        email = v.findViewById(R.id.text_email);
        teamName = v.findViewById(R.id.text_team_name);
        password = v.findViewById(R.id.text_password);
        remember = v.findViewById(R.id.check_remember);
        signin = v.findViewById(R.id.button_sign_in);
        signup = v.findViewById(R.id.button_sign_up);
        loading = v.findViewById(R.id.loading);

        // Restores only email and team name; the password is never written to preferences.
        sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // carica se ricordato
        email.setText(sharedPreferences.getString("email", ""));
        teamName.setText(sharedPreferences.getString("teamname", ""));
        remember.setChecked(sharedPreferences.getBoolean("remember", false));

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // vado al fragment register
                ((MainActivity) getActivity()).goFragmentRegister();
            }
        });

        signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in order email, team, password, and only the first empty one
                // is reported.
                if (email.getText().toString().isEmpty())
                    Toast.makeText(getContext(), R.string.emailrequired, Toast.LENGTH_SHORT).show();
                else if (teamName.getText().toString().isEmpty())
                    Toast.makeText(getContext(), R.string.teamnamerequired, Toast.LENGTH_SHORT).show();
                else if (password.getText().toString().isEmpty())
                    Toast.makeText(getContext(), R.string.passwordrequired, Toast.LENGTH_SHORT).show();
                else {
                    // Blocks all touches, including a second tap on sign-in, until one of the
                    // result paths clears the flag.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    // animazione di caricamento
                    loading.setVisibility(View.VISIBLE);
                    // autenticazione su firebase
                    auth.signInWithEmailAndPassword(email.getText().toString(), password.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // login, se ricordato salvare informazioni
                                // cercare informazioni su database
                                FirebaseManager.addLoginListener(listenerLogin);
                                if (remember.isChecked()) {
                                    SharedPreferences.Editor ed = sharedPreferences.edit();
                                    ed.putString("email", email.getText().toString());
                                    ed.putString("teamname", teamName.getText().toString());
                                    ed.putBoolean("remember", true);
                                    ed.apply();
                                } else {
                                    // Unchecking remember removes all three keys, so the next
                                    // launch starts with empty fields and an unchecked box.
                                    SharedPreferences.Editor ed = sharedPreferences.edit();
                                    ed.remove("email");
                                    ed.remove("teamname");
                                    ed.remove("remember");
                                    ed.apply();
                                }
                            } else {
                                // errore
                                Log.e("Auth", "ERROR");
                                // Auth failed: the listener was never added, so only the UI and
                                // the touch block need resetting.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.setVisibility(View.INVISIBLE);
                                        Toast.makeText(getContext(), R.string.errorlogin, Toast.LENGTH_LONG).show();
                                    }
                                });
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        }
                    });
                }
            }
        });

        // Rereads the same activity preferences to decide whether the tutorial is still pending.
        sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        // tutorial_login is set only when a guide is dismissed, so closing the dialog without
        // choosing shows it again on the next visit.
        if (!sharedPreferences.getBoolean("tutorial_login", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
            builder.setMessage(getString(R.string.start_question));

            // Coach choice highlights the sign-up button; the player choice below highlights
            // sign-in instead.
            builder.setPositiveButton(getString(R.string.coach), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new GuideView.Builder(getContext())
                            .setTitle(getString(R.string.coach_register_title))
                            .setContentText(getString(R.string.coach_register_desc))
                            .setGravity(Gravity.auto) //optional
                            .setDismissType(DismissType.anywhere) //optional
                            .setTargetView(signup)
                            .setGuideListener(new GuideListener() {
                                @Override
                                public void onDismiss(View view) {
                                    SharedPreferences.Editor ed = sharedPreferences.edit();
                                    ed.putBoolean("tutorial_login", true);
                                    ed.apply();
                                }
                            })
                            .build().show();
                }
            });
            // Player choice, placed on the negative button, with the same dismiss handling as the
            // coach guide.
            builder.setNegativeButton(
                    R.string.player,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new GuideView.Builder(getContext())
                                    .setTitle(getString(R.string.player_login_title))
                                    .setContentText(getString(R.string.player_login_desc))
                                    .setGravity(Gravity.auto) //optional
                                    .setDismissType(DismissType.anywhere) //optional
                                    .setTargetView(signin)
                                    .setGuideListener(new GuideListener() {
                                        @Override
                                        public void onDismiss(View view) {
                                            SharedPreferences.Editor ed = sharedPreferences.edit();
                                            ed.putBoolean("tutorial_login", true);
                                            ed.apply();
                                        }
                                    })
                                    .build().show();
                        }
                    });

            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.show();
        }

        return v;
    }

}
