/*
 * Checks the first starts: the login screen with all its fields, a wallet prompt shown first and
 * then a start question. OK on the question opens the coach registration guide and Cancel opens
 * the player login guide. Back on the login screen then finishes the activity.
 */
package it.zaldetro.bbscout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import it.zaldetro.bbscout.fragment.FragmentLogin;

public class StartTest extends AppTest {

    @Test
    public void startShowsLoginWalletPromptAndFirstStartGuides() {
        start();
        assertTrue(screen() instanceof FragmentLogin);
        for (int id : new int[]{R.id.text_email, R.id.text_team_name, R.id.text_password, R.id.check_remember,
                R.id.button_sign_in, R.id.button_sign_up}) {
            assertEquals(View.VISIBLE, view(id).getVisibility());
        }
        // Shown dialogs are kept in order, so index 0 is the first dialog of the test.
        Dialog wallet = ShadowDialog.getShownDialogs().get(0);
        assertTrue(message(wallet).contains("AppCoins"));
        assertEquals(activity.getString(R.string.start_question), message(dialog()));

        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.coach_register_title), guideTitle(guide()));

        // Not dismissed, so the next start asks again; the player's guide, once dismissed, ends it.
        start();
        answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.player_login_title), guideTitle(guide()));
        guide().performClick();
        assertNull(guide());

        int shown = ShadowDialog.getShownDialogs().size();
        start();
        // Only one new dialog appears, so the start question is no longer asked.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
