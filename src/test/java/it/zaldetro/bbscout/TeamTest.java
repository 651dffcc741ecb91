package it.zaldetro.bbscout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import it.zaldetro.bbscout.database.FirebaseManager;
import it.zaldetro.bbscout.fragment.FragmentAddPlayer;
import it.zaldetro.bbscout.fragment.FragmentAdmin;
import it.zaldetro.bbscout.fragment.FragmentEdit;
import it.zaldetro.bbscout.fragment.FragmentLogin;
import it.zaldetro.bbscout.fragment.FragmentPlayer;
import it.zaldetro.bbscout.fragment.FragmentRegister;

public class TeamTest extends AppTest {

    private View row(int position) {
        RecyclerView rv = view(R.id.rv_players);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int rowsShown() {
        return ((RecyclerView) view(R.id.rv_players)).getAdapter().getItemCount();
    }

    @Test
    public void registerTeam() throws Exception {
        String team = unique("Lions"), email = unique("ann") + "@club.it";
        start();
        click(R.id.button_sign_up);
        click(R.id.button_confirm);
        assertEquals(activity.getString(R.string.inseriscitutto), toast());
        fillRegister("Li/ons", email, "pw1");
        assertEquals(activity.getString(R.string.slashnotallowed), toast());
        assertNull(read("teams/Li"));

        fillRegister(team, email, "pw1");
        assertTrue(screen() instanceof FragmentLogin);
        assertEquals(FirebaseManager.cryptString("pw1"), read("teams/" + team + "/password"));
        assertEquals(FirebaseManager.cryptString(email), read("teams/" + team + "/adminemail"));

        String tigers = unique("Tigers");
        register(tigers, email, "other");
        assertEquals(activity.getString(R.string.errorsamepassword), toast());
        assertTrue(screen() instanceof FragmentRegister);
        assertNull(read("teams/" + tigers));
        // An existing account registers another team when its password signs in.
        fillRegister(tigers, email, "pw1");
        assertTrue(screen() instanceof FragmentLogin);
        assertEquals(FirebaseManager.cryptString(email), read("teams/" + tigers + "/adminemail"));
    }

    @Test
    public void adminLogsInAndIsRemembered() {
        String team = unique("Lions"), email = unique("ann") + "@club.it";
        start();
        register(team, email, "pw1");
        ((CheckBox) view(R.id.check_remember)).setChecked(true);
        login(email, team, "pw1");
        assertTrue(screen() instanceof FragmentAdmin);
        assertEquals(team, text(R.id.text_team_name));
        assertEquals(0, rowsShown());
        click(R.id.btn_new_match);
        assertEquals(activity.getString(R.string.noplayers), toast());

        start();
        assertEquals(email, text(R.id.text_email));
        assertEquals(team, text(R.id.text_team_name));
        assertEquals("", text(R.id.text_password));
    }

    @Test
    public void loginBranches() {
        String team = unique("Lions"), email = unique("ann") + "@club.it", playerEmail = unique("john") + "@club.it";
        String otherTeam = unique("Bulls"), otherEmail = unique("bea") + "@club.it";
        start();
        register(otherTeam, otherEmail, "pw1");
        admin(team, email, "pw1");
        addPlayer("John", "Doe", playerEmail, "7");
        start();

        login("", team, "pw1");
        assertEquals(activity.getString(R.string.emailrequired), toast());
        login(email, "", "pw1");
        assertEquals(activity.getString(R.string.teamnamerequired), toast());
        login(email, team, "");
        assertEquals(activity.getString(R.string.passwordrequired), toast());

        String error = activity.getString(R.string.errorlogin);
        login(email, team, "wrong");
        assertEquals(error, toast());
        login(email, unique("Nobody"), "pw1");
        assertEquals(error, toast());
        // Signs in, knows the team password, but is neither this team's admin nor one of its players.
        login(otherEmail, team, "pw1");
        assertEquals(error, toast());
        assertTrue(screen() instanceof FragmentLogin);
        assertEquals(View.INVISIBLE, view(R.id.loading).getVisibility());

        login(playerEmail, team, "pw1");
        assertTrue(screen() instanceof FragmentPlayer);
        assertEquals("John Doe", text(R.id.txt_nome_cognome));
        assertEquals(View.GONE, view(R.id.layout_edit_delete).getVisibility());
    }

    @Test
    public void addPlayersWithAndWithoutPhoto() throws Exception {
        admin(unique("Lions"), unique("ann") + "@club.it", "pw1");
        addPlayer("John", "Doe", unique("john") + "@club.it", "7");
        assertTrue(screen() instanceof FragmentAdmin);

        click(R.id.btn_new_player);
        click(R.id.button_confirm);
        assertEquals(activity.getString(R.string.inseriscitutto), toast());
        assertTrue(screen() instanceof FragmentAddPlayer);
        type(R.id.text_first_name, "Bob");
        type(R.id.text_last_name, "Roe");
        type(R.id.text_player_email, unique("bob") + "@club.it");
        type(R.id.text_player_number, "12");
        pickPhoto(Color.BLUE);
        assertEquals("no_default", view(R.id.player_img).getContentDescription());
        click(R.id.button_confirm);

        assertEquals(2, rowsShown());
        assertEquals("John Doe", rowText(0, R.id.text_nome_player));
        assertEquals("7", rowText(0, R.id.text_number_player));
        assertEquals("Bob Roe", rowText(1, R.id.text_nome_player));
        assertEquals("12", rowText(1, R.id.text_number_player));
        assertEquals(0xFF9E9E9E, centrePixel((ImageView) row(0).findViewById(R.id.player_img)));
        ImageView photo = row(1).findViewById(R.id.player_img);
        for (int i = 0; i < 100 && centrePixel(photo) == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        // The photo went through JPEG: blue, near enough.
        assertTrue(Color.blue(centrePixel(photo)) > 240 && Color.red(centrePixel(photo)) < 16);
    }

    private static int centrePixel(ImageView image) {
        if (image.getDrawable() == null) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Taps the photo, picks a one-colour picture in the crop activity and hands its result back. */
    private void pickPhoto(int colour) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.player_img);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(cropper.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();
    }
}
