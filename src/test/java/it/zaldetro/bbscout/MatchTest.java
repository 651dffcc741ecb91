/*
 * Tests the match screen. An admin's team is built, a match is opened and its guide clicked away.
 * The court is then touched to open the stat menu, and stats are recorded, undone, switched
 * between players in the strip and saved. Checks read the in-memory lists of Informazioni.players
 * and the icons under stat_layout. They also read what save writes under
 * teams/<team>/partite/<date>/<number>, where each key is order_type and each value is
 * x_y_courtHeight. Touches use the court's own coordinates, so stored x and y equal the tap's,
 * except for free throws.
 */
package it.zaldetro.bbscout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import it.zaldetro.bbscout.entita.Player;
import it.zaldetro.bbscout.entita.Statistica;
import it.zaldetro.bbscout.fragment.FragmentAdmin;
import it.zaldetro.bbscout.fragment.FragmentMatch;
import it.zaldetro.bbscout.informazioni.Informazioni;
import it.zaldetro.bbscout.ui.StatLegendDialog;

public class MatchTest extends AppTest {
    private String team;

    /** An admin whose team has these players (numbered from 1), on the match screen past its guide. */
    private void match(int players) {
        team = unique("Lions");
        admin(team, unique("ann") + "@club.it", "pw1");
        for (int i = 1; i <= players; i++) {
            // Numbers run from 1, so player i sits at list index i-1 and is saved under i.
            addPlayer("P" + i, "Doe", unique("p") + "@club.it", String.valueOf(i));
        }
        click(R.id.btn_new_match);
        // Each click on the overlay moves it to the next step or removes it, so the loop ends once
        // the guide is done.
        while (guide() != null) {
            guide().performClick();
        }
    }

    private View court() {
        return view(R.id.court);
    }

    /** Taps the court and chooses a stat in the menu (none with -1). */
    private void record(int choice, float x, float y) {
        // Only an ACTION_DOWN is sent, at (x, y) relative to the court, and the stat menu is
        // expected to be the latest dialog once idle has run.
        court().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        Dialog menu = dialog();
        ((RadioGroup) menu.findViewById(R.id.stats_group)).check(choice);
        menu.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private View strip(int position) {
        return ((RecyclerView) view(R.id.rv_players)).findViewHolderForAdapterPosition(position).itemView;
    }

    private int icons() {
        return ((ViewGroup) view(R.id.stat_layout)).getChildCount();
    }

    private static String today() {
        // Same yyyy-MM-dd form as the date keys under partite.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static List<Statistica> stats(int player) {
        // Returns the live list of the player at this index, in the order the players were added.
        return Informazioni.players.get(player).getStats();
    }

    @Test
    public void recordAndSaveAMatch() {
        team = unique("Lions");
        admin(team, unique("ann") + "@club.it", "pw1");
        addPlayer("John", "Doe", unique("john") + "@club.it", "7");
        addPlayer("Bob", "Roe", unique("bob") + "@club.it", "12");
        addPlayer("Tim", "Poe", unique("tim") + "@club.it", "23");
        click(R.id.btn_new_match);
        assertTrue(screen() instanceof FragmentMatch);
        assertEquals(3, ((RecyclerView) view(R.id.rv_players)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, strip(0).findViewById(R.id.selected).getVisibility());
        assertEquals(View.INVISIBLE, strip(1).findViewById(R.id.selected).getVisibility());
        // The four guide steps appear in this order, and each is dismissed by a click.
        for (int title : new int[]{R.string.guidematch_selectplayer_title, R.string.guidematch_insertstat_title,
                R.string.guidematch_undo_title, R.string.guidematch_save_title}) {
            assertEquals(activity.getString(title), guideTitle(guide()));
            guide().performClick();
        }
        assertNull(guide());

        float w = court().getWidth(), h = court().getHeight();
        // Three free throws, one of them missed, then a steal and a turnover, all for the first
        // player, John.
        record(R.id.freethrowsleft, w / 4, h / 3);
        record(R.id.freethrowsleft, w / 4, h / 3);
        record(R.id.missedshotft, w / 4, h / 3);
        record(R.id.steal, w / 2, h / 2);
        record(R.id.turnover, w / 2, h / 2);
        assertEquals(5, icons());
        click(R.id.btn_undo);
        assertEquals(4, icons());
        // Checking Bob shows his spots, none yet, and clears John's check mark.
        tap(strip(1));
        assertEquals(0, icons());
        assertEquals(View.INVISIBLE, strip(0).findViewById(R.id.selected).getVisibility());
        record(R.id.points3, w / 5, h / 5);
        assertEquals(1, icons());

        click(R.id.btn_legend);
        assertTrue(dialog() instanceof StatLegendDialog);
        TextView steals = findText((ViewGroup) dialog().getWindow().getDecorView(), activity.getString(R.string.stealP));
        assertTrue(steals.getCompoundDrawablesRelative()[0] != null);
        dialog().findViewById(R.id.btn_close).performClick();

        click(R.id.btn_save);
        confirm();
        assertTrue(screen() instanceof FragmentAdmin);
        String today = today();
        // John, number 7, keeps four stats after the undo: two made free throws, one missed free
        // throw and the steal.
        assertEquals(4, ((Map<?, ?>) read("teams/" + team + "/partite/" + today + "/7")).size());

        tap(row(0));
        // Worked example: 3 free throws tried and 2 made, so 2/3 shows as 66%, cut rather than
        // rounded, and the miss shows as 33%. The undone turnover leaves 0 turnovers.
        assertEquals("3", text(R.id.text_fttot));
        assertEquals("66%", text(R.id.text_ftperc));
        assertEquals("33%", text(R.id.text_msft));
        assertEquals("1", text(R.id.text_st));
        assertEquals("0", text(R.id.text_to));
        click(R.id.cv_ft);
        // Two spots for the two made free throws, and the chart starts at today's match.
        assertGraph(activity.getString(R.string.freethrows), 2, today);

        // The guide was seen: the next match starts without it.
        activity.onBackPressed();
        idle();
        click(R.id.btn_new_match);
        assertNull(guide());
    }

    /**
     * Depth-first search for a TextView with exactly this text, returning the first in child
     * order, or null. A match inside a nested group is searched twice: once to find it and once to
     * return it.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            } else if (child instanceof ViewGroup && findText((ViewGroup) child, text) != null) {
                return findText((ViewGroup) child, text);
            }
        }
        return null;
    }

    @Test
    public void eachMenuChoiceStoresItsType() {
        match(1);
        float w = court().getWidth(), h = court().getHeight();
        // Each menu id is paired with the type number it stores; 0 and 9, the free throws, are
        // checked below.
        int[][] choices = {{R.id.points2, 1}, {R.id.points3, 2}, {R.id.fouldone, 3}, {R.id.foulreceived, 4},
                {R.id.steal, 5}, {R.id.turnover, 6}, {R.id.reboundoffensive, 7}, {R.id.rebounddefensive, 8},
                {R.id.missedshotp2, 10}, {R.id.missedshotp3, 11}};
        for (int[] choice : choices) {
            record(choice[0], 30, 40);
            Statistica last = stats(0).get(stats(0).size() - 1);
            assertEquals(choice[1], last.getType());
            assertEquals(30, last.getX(), 0);
            assertEquals(40, last.getY(), 0);
            // The stored height is the court's height in whole pixels at the time of recording.
            assertEquals((int) h, last.getHeight());
        }
        // No choice records nothing, so the count stays at one stat per choice.
        record(-1, 30, 40);
        assertEquals(choices.length, stats(0).size());

        // Free throws sit on the marks, whatever the tap; a miss on the mark of the tapped half.
        stats(0).clear();
        record(R.id.freethrowsleft, 5, 5);
        record(R.id.freethrowsright, 5, 5);
        // w/2 counts as the left half and w/2 + 1 as the right half, so the two misses land on
        // different marks.
        record(R.id.missedshotft, w / 2, 5);
        record(R.id.missedshotft, w / 2 + 1, 5);
        // With a court width of 1667, the marks sit at x 454 and x 1210.
        float left = w * 454 / 1667, right = w * 1210 / 1667;
        // Pairs of expected x and type, in order: made left, made right, missed left, missed
        // right.
        float[][] expected = {{left, 0}, {right, 0}, {left, 9}, {right, 9}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], stats(0).get(i).getX(), 0.01);
            assertEquals(h / 2, stats(0).get(i).getY(), 0.01);
            assertEquals((int) expected[i][1], stats(0).get(i).getType());
        }
        assertEquals(4, icons());
    }

    @Test
    public void undoTakesTheCheckedPlayersLastStat() {
        match(2);
        record(R.id.steal, 10, 10);
        record(R.id.turnover, 20, 20);
        // The second player is now checked, so the next stat goes to them.
        tap(strip(1));
        record(R.id.points2, 30, 30);
        click(R.id.btn_undo);
        assertEquals(0, stats(1).size());
        // With the checked player's list empty, undo does nothing and leaves the first player's
        // two stats alone.
        click(R.id.btn_undo);
        assertEquals(0, stats(1).size());
        assertEquals(2, stats(0).size());
        tap(strip(0));
        // Removes the turnover, leaving the steal (type 5) and one spot.
        click(R.id.btn_undo);
        assertEquals(1, stats(0).size());
        assertEquals(5, stats(0).get(0).getType());
        assertEquals(1, icons());
    }

    @Test
    public void saveWritesEveryPlayersStats() {
        match(2);
        float h = court().getHeight();
        record(R.id.points2, 10, 20);
        record(R.id.missedshotp3, 30, 40);
        tap(strip(1));
        record(R.id.rebounddefensive, 50, 60);
        click(R.id.btn_save);
        confirm();
        String partite = "teams/" + team + "/partite/" + today();
        // Worked example: points2 at (10, 20) is saved with the value 10.0_20.0_h under a key
        // ending in _1, and it reads back as 1=10.0_20.0_h.
        assertEquals(Arrays.asList("1=10.0_20.0_" + (int) h, "11=30.0_40.0_" + (int) h), saved(partite + "/1"));
        assertEquals(Arrays.asList("8=50.0_60.0_" + (int) h), saved(partite + "/2"));
        for (Player p : Informazioni.players) {
            assertEquals(0, p.getStats().size());
        }

        // A second match on the same day keeps the first one's stats.
        click(R.id.btn_new_match);
        record(R.id.points2, 70, 80);
        click(R.id.btn_save);
        confirm();
        // The new stat comes after the first match's two stats rather than replacing them.
        assertEquals(Arrays.asList("1=10.0_20.0_" + (int) h, "11=30.0_40.0_" + (int) h, "1=70.0_80.0_" + (int) h),
                saved(partite + "/1"));
    }

    /** A player's saved stats under a match date, as type=value in the order they were recorded. */
    private static List<String> saved(String path) {
        List<String> stats = new ArrayList<>();
        for (Map.Entry<?, ?> stat : ((Map<?, ?>) read(path)).entrySet()) {
            // Keys are order_type, so split("_")[1] takes the type: key 1_11 with value
            // 30.0_40.0_h reads as 11=30.0_40.0_h.
            stats.add(stat.getKey().toString().split("_")[1] + "=" + stat.getValue());
        }
        return stats;
    }

    @Test
    public void pickedPlayerStaysCheckedWhenTheStripScrolls() {
        match(12);
        tap(strip(1));
        RecyclerView rv = view(R.id.rv_players);
        // Scrolling to the end and back recycles row views, so the checked player has to survive
        // the rebinding.
        rv.scrollToPosition(11);
        idle();
        rv.scrollToPosition(0);
        idle();
        record(R.id.steal, 10, 10);
        assertEquals(1, stats(1).size());
        assertEquals(0, stats(0).size());
    }
}
