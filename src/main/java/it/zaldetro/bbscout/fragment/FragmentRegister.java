/*
 * Registers a team. The confirm button checks that all five fields are filled and that the team
 * name has no slash, then creates a FirebaseAuth account from the admin email and the team
 * password. If creation succeeds, FirebaseManager.register is called with all five values, and a
 * true result makes MainActivity switch to the login screen. If creation fails, the same
 * credentials are tried as a sign-in, and register runs only when that sign-in succeeds. A loading
 * card is shown when the request starts, and every outcome hides it again.
 */
package it.zaldetro.bbscout.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import it.zaldetro.bbscout.MainActivity;
import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.database.FirebaseManager;

public class FragmentRegister extends Fragment {

    Button confirm;
    EditText firstName;
    EditText lastName;
    EditText adminEmail;
    EditText teamPassword;
    EditText teamName;
    CardView loading;
    /**
     * Obtained in onCreate, which runs before onCreateView, so it is set before the button can be
     * clicked.
     */
    FirebaseAuth auth;

    public FragmentRegister() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_register, container, false);

        firstName = RootView.findViewById(R.id.text_first_name);
        lastName = RootView.findViewById(R.id.text_last_name);
        adminEmail = RootView.findViewById(R.id.text_admin_email);
        teamPassword = RootView.findViewById(R.id.text_team_password);
        teamName = RootView.findViewById(R.id.text_team_name);
        confirm = RootView.findViewById(R.id.button_confirm);
        // Made visible on a valid submit and hidden by whichever completion branch runs.
        loading = RootView.findViewById(R.id.loading);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every field must be non-empty. Text made only of spaces counts as filled, since
                // nothing is trimmed.
                if (!firstName.getText().toString().isEmpty() && !lastName.getText().toString().isEmpty() && !adminEmail.getText().toString().isEmpty() && !teamPassword.getText().toString().isEmpty() && !teamName.getText().toString().isEmpty()) {
                    // A slash anywhere in the team name is rejected before any network call is
                    // made.
                    if (teamName.getText().toString().contains("/")) {
                        Toast.makeText(getContext(), R.string.slashnotallowed, Toast.LENGTH_SHORT).show();
                    } else {
                        // Passing the same value as flag and mask turns on only the not-touchable
                        // bit and leaves other window flags as they are.
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                        loading.setVisibility(View.VISIBLE);
                        // Field values are read again inside each callback rather than captured at
                        // click time.
                        auth.createUserWithEmailAndPassword(adminEmail.getText().toString(), teamPassword.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    // register reports its result as a boolean. Only true
                                    // navigates to login; false hides the loading card and shows
                                    // the generic error.
                                    if (FirebaseManager.register(firstName.getText().toString(), lastName.getText().toString(), adminEmail.getText().toString(), teamPassword.getText().toString(), teamName.getText().toString())) {
                                        ((MainActivity) getActivity()).goFragmentLogin();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loading.setVisibility(View.INVISIBLE);
                                            }
                                        });
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loading.setVisibility(View.INVISIBLE);
                                                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                                    }
                                } else {
                                    //creazione fallita, allora vedo se la password è corretta tentando il login
                                    auth.signInWithEmailAndPassword(adminEmail.getText().toString(), teamPassword.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                        // Any creation failure reaches this path, not just an
                                        // email that already has an account. An existing account
                                        // can therefore register a new team as long as the typed
                                        // password signs in to it.
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                //password corretta, allora fa partire il register
                                                if (FirebaseManager.register(firstName.getText().toString(), lastName.getText().toString(), adminEmail.getText().toString(), teamPassword.getText().toString(), teamName.getText().toString())) {
                                                    ((MainActivity) getActivity()).goFragmentLogin();
                                                    // Same outcome handling as the direct-creation
                                                    // branch: navigate on true, otherwise hide the card
                                                    // and show the generic error.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loading.setVisibility(View.INVISIBLE);
                                                        }
                                                    });
                                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                } else {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            loading.setVisibility(View.INVISIBLE);
                                                            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_LONG).show();
                                                        }
                                                    });
                                                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                                }
                                            } else {
                                                //login fallito, allora mostro errore
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loading.setVisibility(View.INVISIBLE);
                                                        Toast.makeText(getContext(), R.string.errorsamepassword, Toast.LENGTH_LONG).show();
                                                    }
                                                });
                                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                } else {
                    // If any field is missing, only a short hint is shown and no request starts.
                    Toast.makeText(getContext(), R.string.inseriscitutto, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return RootView;
    }
}
