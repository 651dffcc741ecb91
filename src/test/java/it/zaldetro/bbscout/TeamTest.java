/*
 * UI tests of a team from registration on. They cover the checks of the register form, and login
 * as admin or player along with its failures. They also cover adding, editing and deleting players
 * with and without a photo, keeping teams apart, the back key on each screen, and the stats screen
 * built from matches written straight to the database. Results are read on screen, in toasts and
 * through read, where the team password and the emails appear as FirebaseManager.cryptString of
 * what was typed.
 */
package it.zaldetro.bbscout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import it.zaldetro.bbscout.database.FirebaseManager;
import it.zaldetro.bbscout.fragment.FragmentAddPlayer;
import it.zaldetro.bbscout.fragment.FragmentAdmin;
import it.zaldetro.bbscout.fragment.FragmentEdit;
import it.zaldetro.bbscout.fragment.FragmentLogin;
import it.zaldetro.bbscout.fragment.FragmentPlayer;
import it.zaldetro.bbscout.fragment.FragmentRegister;

public class TeamTest extends AppTest {

    @Test
    public void registerTeam() throws Exception {
        String team = unique("Lions"), email = unique("ann") + "@club.it";
        start();
        click(R.id.button_sign_up);
        // Confirming an empty form gives the fill-everything toast.
        click(R.id.button_confirm);
        assertEquals(activity.getString(R.string.inseriscitutto), toast());
        // A slash in the team name is refused, and read("teams/Li") shows that nothing was written
        // using the name as a path.
        fillRegister("Li/ons", email, "pw1");
        assertEquals(activity.getString(R.string.slashnotallowed), toast());
        assertNull(read("teams/Li"));

        typeRegister(team, email, "pw1");
        // performClick without idle, so the request has not answered yet.
        view(R.id.button_confirm).performClick();
        // Touches stay blocked until the request has answered.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, touchBlock());
        idle();
        // idle lets the request answer, which clears the block.
        assertEquals(0, touchBlock());
        assertTrue(screen() instanceof FragmentLogin);
        // The password and the admin email are stored as cryptString of the typed text.
        assertEquals(FirebaseManager.cryptString("pw1"), read("teams/" + team + "/password"));
        assertEquals(FirebaseManager.cryptString(email), read("teams/" + team + "/adminemail"));

        String tigers = unique("Tigers");
        // The same email with a different password is refused: the form stays, touches are
        // unblocked and nothing is written.
        register(tigers, email, "other");
        assertEquals(activity.getString(R.string.errorsamepassword), toast());
        assertEquals(0, touchBlock());
        assertTrue(screen() instanceof FragmentRegister);
        assertNull(read("teams/" + tigers));
        // An existing account registers another team when its password signs in.
        fillRegister(tigers, email, "pw1");
        assertTrue(screen() instanceof FragmentLogin);
        assertEquals(FirebaseManager.cryptString(email), read("teams/" + tigers + "/adminemail"));
    }

    private int touchBlock() {
        // Keeps only the FLAG_NOT_TOUCHABLE bit: its value while set, 0 otherwise.
        return activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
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
        // A match needs players, so it is refused with a toast.
        assertEquals(activity.getString(R.string.noplayers), toast());

        start();
        // The new start restores the email and team but leaves the password empty.
        assertEquals(email, text(R.id.text_email));
        assertEquals(team, text(R.id.text_team_name));
        assertEquals("", text(R.id.text_password));
    }

    @Test
    public void loginBranches() {
        String team = unique("Lions"), email = unique("ann") + "@club.it", playerEmail = unique("john") + "@club.it";
        String otherTeam = unique("Bulls"), otherEmail = unique("bea") + "@club.it";
        start();
        // A second team whose admin uses the same password, for the cross-team case below.
        register(otherTeam, otherEmail, "pw1");
        admin(team, email, "pw1");
        addPlayer("John", "Doe", playerEmail, "7");
        // A new activity, back on the login screen.
        start();

        // Each empty field has its own toast, checked in this order.
        login("", team, "pw1");
        assertEquals(activity.getString(R.string.emailrequired), toast());
        login(email, "", "pw1");
        assertEquals(activity.getString(R.string.teamnamerequired), toast());
        login(email, team, "");
        assertEquals(activity.getString(R.string.passwordrequired), toast());

        String error = activity.getString(R.string.errorlogin);
        // A wrong password and an unknown team give the same error.
        login(email, team, "wrong");
        assertEquals(error, toast());
        login(email, unique("Nobody"), "pw1");
        assertEquals(error, toast());
        // Signs in, knows the team password, but is neither this team's admin nor one of its players.
        login(otherEmail, team, "pw1");
        assertEquals(error, toast());
        assertTrue(screen() instanceof FragmentLogin);
        // The loading view is hidden again after the failed login.
        assertEquals(View.INVISIBLE, view(R.id.loading).getVisibility());

        // A player's email logs in to that player's own screen, without edit and delete.
        login(playerEmail, team, "pw1");
        assertTrue(screen() instanceof FragmentPlayer);
        assertEquals("John Doe", text(R.id.txt_nome_cognome));
        assertEquals(View.GONE, view(R.id.layout_edit_delete).getVisibility());
    }

    @Test
    public void addPlayersWithAndWithoutPhoto() throws Exception {
        String team = unique("Lions");
        admin(team, unique("ann") + "@club.it", "pw1");
        addPlayer("John", "Doe", unique("john") + "@club.it", "7");
        assertTrue(screen() instanceof FragmentAdmin);

        click(R.id.btn_new_player);
        // On the default screen the form is taller than its space: it scrolls to show Confirm whole.
        View confirm = view(R.id.button_confirm);
        ((ScrollView) confirm.getParent().getParent()).fullScroll(View.FOCUS_DOWN);
        // Lets the scroll settle before the visible area is measured.
        idle();
        Rect shown = new Rect();
        // true means part of the button is on screen; matching heights mean none of it is clipped.
        assertTrue(confirm.getGlobalVisibleRect(shown));
        assertEquals(confirm.getHeight(), shown.height());
        // Nothing is typed yet, so it is refused and the form stays.
        click(R.id.button_confirm);
        assertEquals(activity.getString(R.string.inseriscitutto), toast());
        assertTrue(screen() instanceof FragmentAddPlayer);
        type(R.id.text_first_name, "Bob");
        type(R.id.text_last_name, "Roe");
        type(R.id.text_player_email, unique("bob") + "@club.it");
        type(R.id.text_player_number, "12");
        pickPhoto();
        // The picked photo replaces the default, which the content description marks as
        // no_default.
        assertEquals("no_default", view(R.id.player_img).getContentDescription());
        click(R.id.button_confirm);

        // Both players are listed in the order they were added.
        assertEquals(2, rowsShown());
        assertEquals("John Doe", rowText(0, R.id.text_nome_player));
        assertEquals("7", rowText(0, R.id.text_number_player));
        assertEquals("Bob Roe", rowText(1, R.id.text_nome_player));
        assertEquals("12", rowText(1, R.id.text_number_player));
        // John has no photo, so his row shows the default picture, checked by its centre colour.
        assertEquals(0xFF9E9E9E, centrePixel((ImageView) row(0).findViewById(R.id.player_img)));
        // The stored path is players/<team>/ plus first name, last name and number, ending in
        // .jpg, as in BobRoe12.jpg.
        assertEquals("players/" + team + "/BobRoe12.jpg", read("teams/" + team + "/players/12/image"));
        ImageView photo = row(1).findViewById(R.id.player_img);
        // Polls at most 100 times, 50 ms apart (about 5 seconds), because Glide loads off the main
        // thread and idle runs what it posts back.
        for (int i = 0; i < 100 && photo.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        // Loaded from storage, not the default picture.
        assertNotEquals(0xFF9E9E9E, centrePixel(photo));
    }

    @Test
    public void teamScreenFollowsTheLoggedInTeam() {
        String lions = unique("Lions"), bulls = unique("Bulls");
        admin(lions, unique("ann") + "@club.it", "pw1");
        addPlayer("John", "Doe", unique("john") + "@club.it", "7");
        String bea = unique("bea") + "@club.it";
        // A new start, to register and log in as a second team.
        start();
        register(bulls, bea, "pw2");
        login(bea, bulls, "pw2");
        // None of the first team's players show under the second team.
        assertEquals(0, rowsShown());
        addPlayer("Bob", "Roe", unique("bob") + "@club.it", "12");
        assertEquals(1, rowsShown());
        assertEquals("Bob Roe", rowText(0, R.id.text_nome_player));
        assertEquals("Roe", read("teams/" + bulls + "/players/12/cognome"));
        // Number 12 is written only under the team that added it.
        assertNull(read("teams/" + lions + "/players/12"));
    }

    @Test
    public void openEditAndDeletePlayers() throws Exception {
        String team = unique("Lions"), john = unique("john") + "@club.it";
        admin(team, unique("ann") + "@club.it", "pw1");
        addPlayer("John", "Doe", john, "7");
        addPlayer("Bob", "Roe", unique("bob") + "@club.it", "12");

        tap(row(0));
        assertTrue(screen() instanceof FragmentPlayer);
        assertEquals("John Doe", text(R.id.txt_nome_cognome));
        assertEquals("7", text(R.id.txt_numero));
        // No matches yet, so no free throws.
        assertEquals("0", text(R.id.text_fttot));
        // No photo yet, so the default picture shows.
        assertEquals(0xFF9E9E9E, centrePixel((ImageView) view(R.id.img_player)));

        click(R.id.btn_edit);
        assertTrue(screen() instanceof FragmentEdit);
        assertEquals("John", text(R.id.text_first_name));
        assertEquals("Doe", text(R.id.text_last_name));
        assertEquals("7", text(R.id.text_player_number));
        // The email cannot be changed from the edit form.
        assertEquals(View.GONE, view(R.id.text_player_email).getVisibility());
        type(R.id.text_first_name, "Johnny");
        // A new number, which moves the player's record.
        type(R.id.text_player_number, "8");
        pickPhoto();
        click(R.id.button_confirm);
        assertTrue(screen() instanceof FragmentAdmin);
        assertEquals("Johnny Doe", rowText(0, R.id.text_nome_player));
        assertEquals("8", rowText(0, R.id.text_number_player));
        // The image is stored under the new name and number.
        assertEquals("players/" + team + "/JohnnyDoe8.jpg", read("teams/" + team + "/players/8/image"));
        // The email moves with the player to key 8, still stored as cryptString.
        assertEquals(FirebaseManager.cryptString(john), read("teams/" + team + "/players/8/email"));
        // The record under the old number 7 is gone.
        assertNull(read("teams/" + team + "/players/7"));

        // Confirmed before the stored photo has loaded (a slow network): nothing is saved and the form stays.
        tap(row(0));
        // Paused so that the stored photo never loads before Confirm is pressed.
        Glide.with(activity).pauseRequests();
        click(R.id.btn_edit);
        type(R.id.text_first_name, "Jon");
        click(R.id.button_confirm);
        // An error toast appears, the form stays, and the stored first name is still Johnny.
        assertEquals(activity.getString(R.string.error), toast());
        assertTrue(screen() instanceof FragmentEdit);
        assertEquals("Johnny", read("teams/" + team + "/players/8/nome"));
        // Resumed so that later loads in this test run again.
        Glide.with(activity).resumeRequests();
        // Back with OK leaves the edit form for the team screen.
        back(true);

        tap(row(1));
        // Delete asks first, with delete_desc as the message.
        click(R.id.btn_delete);
        assertEquals(activity.getString(R.string.delete_desc), message(dialog()));
        confirm();
        assertTrue(screen() instanceof FragmentAdmin);
        // One row is left, and number 12 is removed from the database.
        assertEquals(1, rowsShown());
        assertNull(read("teams/" + team + "/players/12"));

        // The moved player still logs in, to their own stats and without edit and delete.
        activity.onBackPressed();
        // Back on the team screen asks to leave, and OK returns to the login screen.
        confirm();
        login(john, team, "pw1");
        assertTrue(screen() instanceof FragmentPlayer);
        // The player logs in under the changed number 8.
        assertEquals("8", text(R.id.txt_numero));
        assertEquals(View.GONE, view(R.id.layout_edit_delete).getVisibility());
    }

    @Test
    public void backKeyOnEachScreen() {
        String team = unique("Lions"), email = unique("ann") + "@club.it", john = unique("john") + "@club.it";
        start();
        click(R.id.button_sign_up);
        // Back from the register form returns to login without a dialog.
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof FragmentLogin);

        register(team, email, "pw1");
        login(email, team, "pw1");
        addPlayer("John", "Doe", john, "7");
        click(R.id.btn_new_player);
        // Back on the add-player form asks first, and OK goes back to the team screen.
        back(true);
        assertTrue(screen() instanceof FragmentAdmin);

        tap(row(0));
        click(R.id.btn_edit);
        // Cancel keeps the edit form open.
        back(false);
        assertTrue(screen() instanceof FragmentEdit);
        back(true);
        assertTrue(screen() instanceof FragmentAdmin);

        tap(row(0));
        // Back from a player's stats screen returns to the team screen with no dialog.
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof FragmentAdmin);

        // On the team screen, back asks with exit_desc, and Cancel stays there.
        back(false);
        assertTrue(screen() instanceof FragmentAdmin);
        assertEquals(activity.getString(R.string.exit_desc), message(dialog()));
        // OK logs out to the login screen.
        back(true);
        assertTrue(screen() instanceof FragmentLogin);

        login(john, team, "pw1");
        // A player's own screen also asks, and OK returns to login.
        back(true);
        assertTrue(screen() instanceof FragmentLogin);
    }

    /** Back key, then OK or Cancel on the dialog it opens. */
    private void back(boolean ok) {
        activity.onBackPressed();
        idle();
        // Positive for OK and negative for Cancel, on the latest dialog.
        answer(dialog(), ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void playerStatsCountEveryMatch() {
        String team = unique("Lions");
        admin(team, unique("ann") + "@club.it", "pw1");
        addPlayer("John", "Doe", unique("john") + "@club.it", "7");
        // Matches are written straight under partite, in the layout that save uses.
        DatabaseReference matches = FirebaseDatabase.getInstance().getReference().child("teams/" + team + "/partite");
        // key: order_type, value: x_y_courtHeight; 0 made and 9 missed free throws, 1 and 10 two-pointers, 5 steals.
        matches.child("2026-03-08/7/0_1").setValue("60.0_70.0_200");
        matches.child("2026-03-08/7/1_10").setValue("65.0_75.0_200");
        matches.child("2026-03-01/7/0_0").setValue("100.0_50.0_200");
        matches.child("2026-03-01/7/1_0").setValue("110.0_50.0_200");
        matches.child("2026-03-01/7/2_9").setValue("100.0_50.0_200");
        matches.child("2026-03-01/7/3_5").setValue("30.0_40.0_200");
        // No player in this team has number 12, so this stat must count for no one.
        matches.child("2026-03-01/12/0_0").setValue("100.0_50.0_200");
        // Lets the writes land before the player screen reads them.
        idle();

        tap(row(0));
        // Worked example: number 7 has two made free throws and one missed, so 3 are tried, 2/3
        // shows as 66% and the miss as 33%.
        assertEquals("3", text(R.id.text_fttot));
        assertEquals("66%", text(R.id.text_ftperc));
        assertEquals("33%", text(R.id.text_msft));
        // One made and one missed two-pointer: 2 tried, 50% made and 50% missed.
        assertEquals("2", text(R.id.text_p2tot));
        assertEquals("50%", text(R.id.text_p2perc));
        assertEquals("50%", text(R.id.text_msp2));
        assertEquals("0", text(R.id.text_p3tot));
        // With none tried, the percentages read 0, not 0%.
        assertEquals("0", text(R.id.text_p3perc));
        assertEquals("0", text(R.id.text_msp3));
        // One steal (type 5) and no turnovers.
        assertEquals("1", text(R.id.text_st));
        assertEquals("0", text(R.id.text_to));

        click(R.id.cv_ft);
        // Each graph's spots are those of its own stat. Each chart's first point is a match that
        // holds that stat: free throws sit in one match and two-pointers in the other.
        assertGraph(activity.getString(R.string.freethrows), 2, "2026-03-01");
        click(R.id.cv_p2);
        assertGraph(activity.getString(R.string.points2), 1, "2026-03-08");
        click(R.id.cv_msp2);
        assertGraph(activity.getString(R.string.missedshotp2), 1, "2026-03-08");
    }
}
