/*
 * Base of the Robolectric UI tests: its helpers act on MainActivity as a user would. Clicks, taps,
 * dialog answers, start and read end with idle, which drains the main looper so that posted work
 * and database callbacks run before the next assertion. start builds a fresh activity and replaces
 * the activity field, so view, screen, row and the other instance helpers act on the latest one.
 * Dialogs, toasts and the guide overlay are read back through Robolectric's shadows. Glide is torn
 * down after each test so its state does not carry into the next one.
 */
package it.zaldetro.bbscout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/** Drives MainActivity the way a user does; the Firebase stand-in lives on across tests, so names are unique. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFdImageDecoder.class)
public abstract class AppTest {
    /**
     * Static and shared by every subclass, so each unique call in a run takes the next number.
     */
    private static int counter;
    protected MainActivity activity;

    protected static String unique(String name) {
        // Example: a first call unique("Lions") with nanoTime ending in 42731 gives Lions142731.
        // The counter keeps names apart within a run, and the time part keeps them apart across
        // runs.
        return name + (++counter) + System.nanoTime() % 100000;
    }

    @After
    public void tearDownGlide() {
        // Glide keeps a process-wide instance; tearing it down makes the next test's first load
        // build a new one through the app module.
        Glide.tearDown();
    }

    protected MainActivity start() {
        // setup takes the activity through create, start and resume and makes it visible, so its
        // first fragment is in place before idle runs the queued work.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs the tasks pending on the main looper, so work posted by clicks, and listener
        // callbacks, have happened by the time the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The value the Firebase stand-in holds at a path, as the app would read it. */
    protected static Object read(String path) {
        // A one-element array lets the anonymous listener pass its value out. It stays null if the
        // path holds nothing or the read is cancelled.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener is called back on the main looper, so value[0] is only filled once this has
        // run.
        idle();
        return value[0];
    }

    /** Registers a team and logs in as its admin: the team screen is shown. */
    protected void admin(String team, String email, String password) {
        start();
        register(team, email, password);
        login(email, team, password);
    }

    protected <T extends View> T view(int id) {
        // The return type is inferred from the caller, so asking for the wrong view type fails
        // with ClassCastException where the result is used.
        return activity.findViewById(id);
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static void tap(View view) {
        view.performClick();
        idle();
    }

    protected View row(int position) {
        RecyclerView rv = view(R.id.rv_players);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // itemView then throws NullPointerException, so only rows on screen can be reached.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    protected int rowsShown() {
        return ((RecyclerView) view(R.id.rv_players)).getAdapter().getItemCount();
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static String toast() {
        // Gives the latest toast of the test, so a step that shows no toast leaves the earlier
        // text to be read.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void answer(Dialog dialog, int which) {
        // Works with both the framework and the support AlertDialog; any other Dialog fails the
        // cast.
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    protected void confirm() {
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
    }

    /** The guide overlay shown over the activity, or null. */
    protected GuideView guide() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Only the decor view's last child is checked, so an overlay with another view added above
        // it is not found.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof GuideView ? (GuideView) last : null;
    }

    protected static String guideTitle(GuideView guide) {
        // Relies on the overlay's first child being a group whose first child is the title
        // TextView.
        return ((TextView) ((ViewGroup) guide.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** From the login screen, registers a team. */
    protected void register(String team, String email, String password) {
        click(R.id.button_sign_up);
        fillRegister(team, email, password);
    }

    protected void fillRegister(String team, String email, String password) {
        typeRegister(team, email, password);
        click(R.id.button_confirm);
    }

    /**
     * Fills the form without confirming, so a test can confirm on its own terms, for instance
     * without idling. The first and last names are always Ann Coach.
     */
    protected void typeRegister(String team, String email, String password) {
        type(R.id.text_first_name, "Ann");
        type(R.id.text_last_name, "Coach");
        type(R.id.text_admin_email, email);
        type(R.id.text_team_password, password);
        type(R.id.text_team_name, team);
    }

    protected void login(String email, String team, String password) {
        type(R.id.text_email, email);
        type(R.id.text_team_name, team);
        type(R.id.text_password, password);
        // The login and register forms share the text_team_name id, so this must run while the
        // login screen is showing.
        click(R.id.button_sign_in);
    }

    protected void addPlayer(String first, String last, String email, String number) {
        click(R.id.btn_new_player);
        type(R.id.text_first_name, first);
        type(R.id.text_last_name, last);
        type(R.id.text_player_email, email);
        type(R.id.text_player_number, number);
        click(R.id.button_confirm);
    }

    protected static int centrePixel(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // For a 300 by 200 bitmap this samples the pixel at (150, 100).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Taps the photo, picks a picture in the crop activity and hands its result back. */
    protected void pickPhoto() {
        // The permission is granted before the tap, so the flow goes straight on to the crop
        // activity that the next lines expect.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.player_img);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The intent the app started for a result is used to build a real CropImageActivity, and
        // that activity's own pick request is then answered.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // A 300 by 200 picture in one colour, PNG-encoded and registered as the content behind the
        // uri that the pick returns.
        picture.eraseColor(0xFF1565C0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        shadowOf(cropper.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's result is delivered to the app as if the crop activity had just finished.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();
    }

    /** The open PlayerStatGraph: its title, its spots on the court and the date of its chart's first point. */
    protected static void assertGraph(String title, int spots, String firstDate) {
        Dialog graph = dialog();
        assertEquals(title, ((TextView) graph.findViewById(R.id.text_title)).getText().toString());
        // The children of stat_layout are the spots drawn on the court.
        assertEquals(spots, ((ViewGroup) graph.findViewById(R.id.stat_layout)).getChildCount());
        XAxis axis = ((LineChart) graph.findViewById(R.id.chart)).getXAxis();
        // x value 0 is the chart's first point, so its label is that point's date.
        assertEquals(firstDate, axis.getValueFormatter().getFormattedValue(0, axis));
        graph.findViewById(R.id.btn_close).performClick();
        assertFalse(graph.isShowing());
    }
}
