/*
 * Lets the user edit the player held in Informazioni.clickedPlayer. Name, surname and number are
 * prefilled from it, the email row is hidden, and the photo is loaded from Firebase Storage or set
 * to a default drawable. Tapping the photo checks the storage write permission and starts a
 * 133:170 crop activity, whose result arrives in onActivityResult. The image view's content
 * description is a flag shared by loading, cropping and confirming: "default" sends a null bitmap
 * to FirebaseManager.editPlayer, and any other value sends the current bitmap. After the save the
 * activity returns to the admin fragment.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import it.zaldetro.bbscout.MainActivity;
import it.zaldetro.bbscout.R;
import it.zaldetro.bbscout.database.FirebaseManager;
import it.zaldetro.bbscout.informazioni.Informazioni;
import it.zaldetro.bbscout.ui.GlideApp;

public class FragmentEdit extends Fragment {
    Button confirm;
    EditText firstName, lastName, email, number;
    ImageView img;
    TextView labelEmail;
    /**
     * Card shown while a save is in progress and hidden again on every confirm path.
     */
    CardView loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_player, container, false);

        firstName = v.findViewById(R.id.text_first_name);
        // Informazioni.clickedPlayer must be set before this view is created, because each
        // prefilled field reads from it.
        firstName.setText(Informazioni.clickedPlayer.getNome());
        lastName = v.findViewById(R.id.text_last_name);
        lastName.setText(Informazioni.clickedPlayer.getCognome());
        email = v.findViewById(R.id.text_player_email);
        // The layout is the add-player one, reused here; email and its label are hidden, so
        // editing never touches the player's email.
        email.setVisibility(View.GONE);
        labelEmail = v.findViewById(R.id.label_email);
        labelEmail.setVisibility(View.GONE);
        number = v.findViewById(R.id.text_player_number);
        number.setText(Informazioni.clickedPlayer.getNumero());
        confirm = v.findViewById(R.id.button_confirm);
        img = v.findViewById(R.id.player_img);
        // "none" marks a player with no stored picture. Any other value is a Storage path that
        // Glide loads into the view asynchronously.
        if (!Informazioni.clickedPlayer.getImagePath().equals("none")) {
            StorageReference sr = FirebaseStorage.getInstance().getReference(Informazioni.clickedPlayer.getImagePath());
            GlideApp.with(getContext()).load(sr).into(img);
            // Content description doubles as the "has a real picture" flag read by the confirm
            // button.
            img.setContentDescription("no_default");
        } else {
            img.setImageResource(R.drawable.default_image);
            img.setContentDescription("default");
        }
        loading = v.findViewById(R.id.loading);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the permission is missing, askPermissions requests it and returns false, so
                // the crop is started later from onRequestPermissionsResult. The crop keeps a
                // 133:170 ratio and is at least 133x170.
                if (askPermissions())
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setMinCropResultSize(133, 170).setAspectRatio(133, 170).start(getContext(), FragmentEdit.this);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three visible fields are required; email is not checked because it is
                // hidden.
                if (!firstName.getText().toString().isEmpty() && !lastName.getText().toString().isEmpty() && !number.getText().toString().isEmpty()) {
                    loading.setVisibility(View.VISIBLE);
                    // With no picture a null bitmap is passed. The fourth argument is the player's
                    // current number, sent next to the possibly changed new one.
                    if (img.getContentDescription().equals("default")) {
                        FirebaseManager.editPlayer(firstName.getText().toString(), lastName.getText().toString(), number.getText().toString(), Informazioni.clickedPlayer.getNumero(), null);
                        // nascondo caricamento
                        loading.setVisibility(View.INVISIBLE);
                        // torno indietro
                        ((MainActivity) getActivity()).goFragmentAdmin();
                    } else if (img.getDrawable() instanceof BitmapDrawable) {
                        // The bitmap is read straight from the view: either the freshly cropped
                        // image or the one Glide has finished loading.
                        FirebaseManager.editPlayer(firstName.getText().toString(), lastName.getText().toString(), number.getText().toString(), Informazioni.clickedPlayer.getNumero(), ((BitmapDrawable) img.getDrawable()).getBitmap());
                        // nascondo caricamento
                        loading.setVisibility(View.INVISIBLE);
                        // torno indietro
                        ((MainActivity) getActivity()).goFragmentAdmin();
                    } else {
                        // the stored photo has not loaded yet: nothing to save it from
                        loading.setVisibility(View.INVISIBLE);
                        Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getContext(), R.string.inseriscitutto, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    /**
     * Returns true only when write access is already granted; otherwise it fires a request with
     * code 112, which onRequestPermissionsResult matches.
     */
    private boolean askPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
            return false;
        } else
            return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 112 must stay equal to the code used in askPermissions; a denial simply does nothing.
        switch (requestCode) {
            case 112:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Same crop settings as the photo click, so a granted permission continues
                    // exactly where the tap left off.
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setMinCropResultSize(133, 170).setAspectRatio(133, 170).start(getContext(), FragmentEdit.this);
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("IMG", "onActivityResult");
        // Only crop results are handled. An error result prints its stack trace, and a null result
        // leaves the picture as it was.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError().printStackTrace();
            } else if (result != null) {
                Uri resultUri = result.getUri();
                // cancella la prima immagine e inserisce quella corretta
                img.setImageURI(null);
                img.setImageURI(resultUri);
                // Marks the picture as real so confirm uploads it instead of passing null.
                img.setContentDescription("no_default");
            }
        }
    }
}
