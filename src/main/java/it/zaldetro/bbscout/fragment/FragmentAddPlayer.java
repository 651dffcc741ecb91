/*
 * Form screen for adding a player to the current team. Tapping the picture checks storage
 * permission and opens a cropper locked to a 133:170 ratio with a minimum of 133 by 170 pixels.
 * The cropped result is shown in the ImageView, and its content description switches from
 * "default" to mark that a photo was chosen. Confirm requires all four text fields, passes the
 * photo's bitmap or null to FirebaseManager.addPlayer, and returns to the previous screen.
 */
package it.zaldetro.bbscout.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.database.FirebaseManager;

public class FragmentAddPlayer extends Fragment {

    /**
     * These fields are read only when confirm is tapped; number becomes the player's key in the
     * database.
     */
    EditText firstName, lastName, email, number;
    Button confirm;
    CardView loading;
    ImageView img;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FragmentAddPlayer() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_player, container, false);
        firstName = v.findViewById(R.id.text_first_name);
        lastName = v.findViewById(R.id.text_last_name);
        email = v.findViewById(R.id.text_player_email);
        number = v.findViewById(R.id.text_player_number);
        confirm = v.findViewById(R.id.button_confirm);
        img = v.findViewById(R.id.player_img);
        loading = v.findViewById(R.id.loading);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permission is missing, askPermissions starts the request and returns false,
                // so the cropper is opened later from onRequestPermissionsResult instead of here.
                if (askPermissions())

                    CropImage.activity()
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setMinCropResultSize(133, 170)
                            .setAspectRatio(133, 170)
                            .start(getContext(), FragmentAddPlayer.this);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields must be non-empty; text made only of spaces still passes this
                // check.
                if (!(firstName.getText().toString().isEmpty()) && !(lastName.getText().toString().isEmpty()) &&
                        !(email.getText().toString().isEmpty()) && !(number.getText().toString().isEmpty())) {
                    // Blocks touches on the whole window while the add is issued; the flag is
                    // cleared at the end of this handler on every path.
                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    loading.setVisibility(View.VISIBLE);
                    // The content description works as a flag: "default" means no photo was
                    // picked, so null is passed; onActivityResult sets "no_default" after a crop.
                    if(img.getContentDescription().equals("default")) {
                          FirebaseManager.addPlayer(firstName.getText().toString(), lastName.getText().toString(), number.getText().toString(),
                                  email.getText().toString(), null);
                        // addPlayer returns once its writes are started, so the loading card is
                        // hidden and the back stack is popped without waiting for the upload.
                        loading.setVisibility(View.INVISIBLE);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    else {
                        // The bitmap of the drawable currently shown, which is the cropped photo,
                        // is what addPlayer compresses and uploads.
                        FirebaseManager.addPlayer(firstName.getText().toString(), lastName.getText().toString(), number.getText().toString(),
                                email.getText().toString(), ((BitmapDrawable) img.getDrawable()).getBitmap());
                        loading.setVisibility(View.INVISIBLE);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.inseriscitutto, Toast.LENGTH_SHORT).show();
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        });
        return v;
    }

    private boolean askPermissions() {
        // Checks WRITE_EXTERNAL_STORAGE; 112 is the request code matched in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reacts only to its own request code and a non-empty result; Android delivers empty
        // arrays when the request is interrupted.
        if (requestCode == 112 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setMinCropResultSize(133, 170)
                        .setAspectRatio(133, 170)
                        .start(getContext(), this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("IMG", "onActivityResult");
        // CropImage delivers its result to this fragment because start was given the fragment as
        // the caller.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError().printStackTrace();
            } else if (result != null) {
                Uri resultUri = result.getUri();
                // Clearing the URI first makes the ImageView reload even if the cropper returns
                // the same URI as the previous pick.
                img.setImageURI(null);
                img.setImageURI(resultUri);
                img.setContentDescription("no_default");
            }
        }
    }

}
