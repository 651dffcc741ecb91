/*
 * Acts as the static gateway between the screens and Firebase. It holds the Realtime Database,
 * Auth and Storage handles, builds references under the "teams" node, and reads or writes teams,
 * players and match stats there. init must run before any other method, because every reference is
 * built from db. Player and match paths hang off Informazioni.teamName, so that value must be set
 * first. Writes are started without waiting, so callers learn only about exceptions thrown before
 * the calls return. Emails and passwords pass through cryptString and reach the database as
 * SHA-512 hex strings.
 */
package it.zaldetro.bbscout.database;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import it.zaldetro.bbscout.entita.Player;
import it.zaldetro.bbscout.entita.Statistica;
import it.zaldetro.bbscout.informazioni.Informazioni;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FirebaseManager {

    /**
     * Filled on first use by getReferenceTeams and not changed afterwards; the "teams" path does
     * not depend on the team name.
     */
    private static DatabaseReference referenceTeams;
    private static FirebaseAuth auth;
    private static FirebaseDatabase db;
    private static FirebaseStorage storage;

    /**
     * db is created only on the first call, while auth and storage are fetched again on every
     * call; for the default app getInstance hands back the same instances each time.
     */
    public static void init() {
        if (db == null)
            db = FirebaseDatabase.getInstance();
        auth = FirebaseAuth.getInstance();
        storage = FirebaseStorage.getInstance();
    }

    private static DatabaseReference getReferenceTeams() {
        if (referenceTeams == null) {
            referenceTeams = db.getReference().child("teams");
        }
        return referenceTeams;
    }

    /**
     * Built fresh on every call rather than cached, so it always points at the team currently
     * named in Informazioni.teamName.
     */
    private static DatabaseReference getReferenceTeamPlayers() {
        return db.getReference().child("teams").child(Informazioni.teamName).child("players");
    }

    /**
     * Same shape as the players reference, teams/<teamName>/partite, and likewise rebuilt on every
     * call.
     */
    private static DatabaseReference getReferencePartiteTeam() {
        return db.getReference().child("teams").child(Informazioni.teamName).child("partite");
    }

    public static void addLoginListener(ValueEventListener listener) {
        // Reads the whole "teams" node once; a single-value listener fires one time and then
        // detaches itself.
        getReferenceTeams().addListenerForSingleValueEvent(listener);
    }

    /**
     * Lets a caller cancel the single read on the teams node before it has delivered.
     */
    public static void removeLoginListener(ValueEventListener listener) {
        getReferenceTeams().removeEventListener(listener);
    }

    public static void addPlayersListListener(ValueEventListener listener) {
        // Unlike the other listeners, this one stays attached and fires again on every change
        // under the players node until it is removed.
        getReferenceTeamPlayers().addValueEventListener(listener);
    }

    public static void addPartiteTeamListener(ValueEventListener listener) {
        // One-time read of the team's match data under partite.
        getReferencePartiteTeam().addListenerForSingleValueEvent(listener);
    }

    /**
     * Writes the player under teams/<team>/players/<numero>, so adding a number that already
     * exists overwrites that player's fields. Returns true as soon as the writes, the account
     * creation and the upload have been started; their later outcome does not change the result.
     */
    public static boolean addPlayer(String nome, String cognome, final String numero, String email, Bitmap image) {
        try {
            getReferenceTeamPlayers().child(numero).child("nome").setValue(nome);
            getReferenceTeamPlayers().child(numero).child("cognome").setValue(cognome);
            // The email is hashed after the name fields are written, so if hashing throws, the
            // catch below removes the name fields already queued.
            getReferenceTeamPlayers().child(numero).child("email").setValue(cryptString(email));

            // Creates an Auth account for the raw email with the shared Informazioni.password; the
            // returned task is not awaited.
            auth.createUserWithEmailAndPassword(email, Informazioni.password);
            if (image != null) {
                // Example: nome "Ann", cognome "Bo", numero "7" and team "T" give the object path
                // players/T/AnnBo7.jpg; the same string goes into the image field on success.
                StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com")
                        .child("players/" + Informazioni.teamName + "/" + nome + cognome +numero + ".jpg");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The bitmap is compressed to JPEG at quality 100, the maximum, into memory, then
                // uploaded as raw bytes.
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] data = baos.toByteArray();
                UploadTask uploadTask = storageRef.putBytes(data);
                uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // A failed upload records "none", the same marker used when no image is
                        // given, so the image field holds either a storage path or "none".
                        getReferenceTeamPlayers().child(numero).child("image").setValue("none");
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        getReferenceTeamPlayers().child(numero).child("image").setValue("players/" + Informazioni.teamName + "/" + nome + cognome +numero + ".jpg");
                    }
                });
            } else {
                getReferenceTeamPlayers().child(numero).child("image").setValue("none");
            }
        }
        catch (Exception e) {
            // Only exceptions thrown before the calls return arrive here; the player's whole node
            // is removed so that no partial entry stays.
            e.printStackTrace();
            getReferenceTeamPlayers().child(numero).removeValue();
            return false;
        }
        return true;
    }

    /**
     * When numero equals oldNumero, the player is updated in place and the stored email is left
     * alone. With a new number, the fields are written under the new key, then the email is copied
     * from the old node and the old node is deleted. In both cases the image field is rewritten,
     * either to a new upload path or to "none".
     */
    public static boolean editPlayer(String nome, String cognome, String numero, String oldNumero, Bitmap image) {
        try {
            if(oldNumero.equals(numero)) {
                getReferenceTeamPlayers().child(numero).child("nome").setValue(nome);
                getReferenceTeamPlayers().child(numero).child("cognome").setValue(cognome);

                if (image != null) {
                    StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com")
                            .child("players/" + Informazioni.teamName + "/" + nome + cognome + numero +".jpg");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] data = baos.toByteArray();
                    UploadTask uploadTask = storageRef.putBytes(data);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            getReferenceTeamPlayers().child(numero).child("image").setValue("none");
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            getReferenceTeamPlayers().child(numero).child("image").setValue("players/" + Informazioni.teamName + "/" + nome + cognome + numero +".jpg");
                        }
                    });
                } else {
                    getReferenceTeamPlayers().child(numero).child("image").setValue("none");
                }
            }
            else {
                getReferenceTeamPlayers().child(numero).child("nome").setValue(nome);
                getReferenceTeamPlayers().child(numero).child("cognome").setValue(cognome);

                if (image != null) {
                    StorageReference storageRef = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com")
                            .child("players/" + Informazioni.teamName + "/" + nome + cognome + numero + ".jpg");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] data = baos.toByteArray();
                    UploadTask uploadTask = storageRef.putBytes(data);
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            getReferenceTeamPlayers().child(numero).child("image").setValue("none");
                        }
                    }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            getReferenceTeamPlayers().child(numero).child("image").setValue("players/" + Informazioni.teamName + "/" + nome + cognome + numero + ".jpg");
                        }
                    });
                } else {
                    getReferenceTeamPlayers().child(numero).child("image").setValue("none");
                }

                // The old node is removed only inside this callback, after its email has been
                // read, so the hash is copied before its source disappears. Example: changing 7 to
                // 12 writes nome, cognome and image under 12, copies players/7/email to
                // players/12/email, then removes players/7.
                getReferenceTeamPlayers().child(oldNumero).child("email").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        getReferenceTeamPlayers().child(numero).child("email").setValue(dataSnapshot.getValue());
                        getReferenceTeamPlayers().child(oldNumero).removeValue();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });

            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Removes whatever sits under numero; the node under oldNumero is not touched here.
            getReferenceTeamPlayers().child(numero).removeValue();
            return false;
        }
        return true;

    }

    /**
     * Creates teams/<nomeSquadra> with the hashed password, the hashed admin email and the plain
     * names; for an existing team of that name, these four fields are overwritten.
     */
    public static boolean register(String nome, String cognome, String email, String password, String nomeSquadra) {
        try {
            // cryptString runs before each write, so a hashing failure stops the sequence there,
            // and the catch then removes the whole team node.
            getReferenceTeams().child(nomeSquadra).child("password").setValue(cryptString(password));
            getReferenceTeams().child(nomeSquadra).child("adminemail").setValue(cryptString(email));
            getReferenceTeams().child(nomeSquadra).child("firstname").setValue(nome);
            getReferenceTeams().child(nomeSquadra).child("lastname").setValue(cognome);
        }
        catch (Exception e) {
            e.printStackTrace();
            getReferenceTeams().child(nomeSquadra).removeValue();
            return false;
        }
        return true;
    }

    /**
     * Stores every recorded stat of every player under teams/<team>/partite/<yyyy-MM-dd>/<numero>,
     * then empties each player's stat list so the next save starts fresh.
     */
    public static void saveMatch(int courtHeight) {
        Date data = Calendar.getInstance().getTime();
        // Locale.US keeps the date digits in ASCII whatever the device locale, so the date key has
        // one stable form.
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String strData = mdformat.format(data);


        for (Player p : Informazioni.players) {
            // cont numbers this player's stats from 0. Together with the single timestamp taken
            // above, it makes each key unique within the player's node.
            int cont = 0;
            for (Statistica stat :
                    p.getStats()) {
                // Example: a timestamp of 1000 ms and the second stat (cont 1) of type 3 at x
                // 12.5, y 40.0 with courtHeight 800 give the key "1000-1_3" and the value
                // "12.5_40.0_800".
                getReferenceTeams().child(Informazioni.teamName).child("partite").child(strData).child(p.getNumero()).child(data.getTime() + "-" + cont + "_" + stat.getType()).setValue(stat.getX() + "_" + stat.getY() + "_" + courtHeight);
                cont++;
            }
            // The list is cleared only after the loop over it has finished, so it is not modified
            // while being iterated.
            p.getStats().clear();
        }
    }

    public static void deletePlayer() {
        // Deletes the database node of Informazioni.clickedPlayer, which must be set before this
        // is called.
        getReferenceTeamPlayers().child(Informazioni.clickedPlayer.getNumero()).removeValue();
    }

    /**
     * Returns the SHA-512 digest of the string's bytes, taken in the platform default charset, as
     * lowercase hex: 128 characters for the 64-byte digest.
     */
    public static String cryptString(String pass) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        byte[] messageDigest = md.digest(pass.getBytes());

        StringBuilder hexString = new StringBuilder();
        for (byte aMessageDigest : messageDigest) {
            // & 0xFF turns the signed byte into 0..255 before conversion, so byte -1 becomes "ff"
            // rather than "-1". A value such as 10 gives "a", which the loop below pads to "0a" so
            // each byte takes two digits.
            String h = Integer.toString(aMessageDigest & 0xFF, 16);
            while (h.length() < 2) h = "0" + h;
            hexString.append(h);
        }
        return hexString.toString();
    }
}
