/*
 * Robolectric tests that start MainActivity from its launcher intent and drive it only through its
 * views: the nine number toggles, the sum and mul mode buttons, go, about and share. Then they
 * check the score, the targets, the dialogs, the countdown and the shared text. The answer helper
 * picks two toggles whose sum or product hits or misses the shown target and presses go, so most
 * tests depend on it. Each test gets a fresh activity from launch, so no score or mode carries
 * over between tests.
 */
package com.eldedex.summulchallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters: answer and the dealing test use these ids by index 0 to 8, matching the
     * indices of the n array.
     */
    private static final int[] TOGGLES = {R.id.toggleButton1, R.id.toggleButton2, R.id.toggleButton3,
            R.id.toggleButton4, R.id.toggleButton5, R.id.toggleButton6, R.id.toggleButton7,
            R.id.toggleButton8, R.id.toggleButton9};

    private MainActivity activity;

    @Before
    public void launch() {
        // The host's part: Robolectric plays no sound file unless it is told about it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.eldedex.summulchallenge/"
                + R.raw.ticktock), new ShadowMediaPlayer.MediaInfo(300, 0));
        // Resolving the launcher intent also checks the manifest: the next assertion fails if
        // another activity is the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.eldedex.summulchallenge");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so the welcome dialog is
        // already shown when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launchShowsWelcomeAndNineNumbers() {
        AlertDialog dialog = assertDialog(R.string.WELCOME, R.string.welcomemessage);
        assertEquals(activity.getString(R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Not cancelable, so the dialog can only be closed with its OK button.
        assertFalse(shadowOf(dialog).isCancelable());
        for (int id : TOGGLES) {
            int n = number(id);
            assertTrue(n >= 0 && n <= 99);
        }
    }

    @Test
    public void sumModeShowsSumTargetAndRestartsScore() {
        click(R.id.sum);
        assertEquals("0", text(R.id.Score));
        assertEquals(activity.summation, number(R.id.sumOf));
        assertEquals(activity.summation, number(R.id.nearNum));
        assertEquals("", text(R.id.mulOf));
        answer(R.id.sumOf, true);
        assertEquals("8", text(R.id.Score));

        // Pressing mul and then sum again must restart the score: the right answer below gives 8,
        // not 16.
        click(R.id.mul);
        click(R.id.sum);
        assertFalse(checked(R.id.mul));
        assertTrue(checked(R.id.sum));
        assertEquals(activity.summation, number(R.id.nearNum));
        answer(R.id.sumOf, true);
        assertEquals("8", text(R.id.Score));
    }

    @Test
    public void productModeShowsProductTarget() {
        click(R.id.mul);
        assertEquals("0", text(R.id.Score));

        // Sum and mul act as exclusive choices: pressing one unchecks the other.
        click(R.id.sum);
        click(R.id.mul);
        assertFalse(checked(R.id.sum));
        assertTrue(checked(R.id.mul));
        assertEquals(activity.multiplication, number(R.id.mulOf));
        assertEquals(activity.multiplication, number(R.id.nearNum));
        assertEquals("", text(R.id.sumOf));
    }

    @Test
    public void goInSumModeScoresRightAndDealsAgain() {
        click(R.id.sum);
        answer(R.id.sumOf, true);
        assertIcon(R.drawable.right);
        assertEquals("8", text(R.id.Score));
        // A right answer starts the countdown timer that countdownTicksThenEndsTheRound drives by
        // hand.
        assertTrue(shadowOf(activity.tim).hasStarted());
        assertEquals(activity.summation, number(R.id.sumOf));
        // Each go deals a new set of numbers and clears every toggle.
        for (int id : TOGGLES) assertFalse(checked(id));
        answer(R.id.sumOf, true);
        assertEquals("16", text(R.id.Score));

        // A wrong answer shows the wrong icon, keeps the score at 16 and still deals again.
        answer(R.id.sumOf, false);
        assertIcon(R.drawable.wrong);
        assertEquals("16", text(R.id.Score));
        assertEquals(activity.summation, number(R.id.sumOf));
        for (int id : TOGGLES) assertFalse(checked(id));
    }

    @Test
    public void goInProductModeScoresRightAndWrong() {
        click(R.id.mul);
        answer(R.id.mulOf, true);
        assertIcon(R.drawable.right);
        // A right product answer is expected to add 11, while a right sum adds 8.
        assertEquals("11", text(R.id.Score));
        assertEquals(activity.multiplication, number(R.id.mulOf));

        answer(R.id.mulOf, false);
        assertIcon(R.drawable.wrong);
        assertEquals("11", text(R.id.Score));
    }

    @Test
    public void goWithNoModeExplainsTheGame() {
        // With no mode chosen, go deals nothing and shows the game's idea instead.
        click(R.id.go);
        assertDialog(R.string.idea, R.string.welcomemessage);
        assertEquals("", text(R.id.sumOf));
        assertEquals("", text(R.id.mulOf));
        assertEquals("", text(R.id.nearNum));
    }

    @Test
    public void countdownTicksThenEndsTheRound() {
        click(R.id.sum);
        answer(R.id.sumOf, true);
        ProgressBar progress = activity.findViewById(R.id.progressBarT);

        // The timer is called with 7400 ms left. The label is expected to show 7400 / 1000 = 7
        // whole seconds, and the bar 7400 / 100 = 74.
        shadowOf(activity.tim).invokeTick(7400);
        assertEquals("sec 7", text(R.id.time));
        assertEquals(74, progress.getProgress());
        assertTrue(activity.mediaPlayer.isPlaying());

        // Finishing the countdown unchecks the mode and sets the bar to 5, but the last target
        // stays on screen.
        shadowOf(activity.tim).invokeFinish();
        assertEquals(activity.getString(R.string.waw), text(R.id.time));
        assertEquals(5, progress.getProgress());
        assertFalse(checked(R.id.sum));
        assertEquals(activity.summation, number(R.id.sumOf));
    }

    @Test
    public void aboutShowsTheDescription() {
        click(R.id.about);
        assertDialog(R.string.about, R.string.aboutDescription);
    }

    @Test
    public void shareSendsTheScore() {
        click(R.id.sum);
        answer(R.id.sumOf, true);
        click(R.id.share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The spaces around 8 make the check match the score as a separate word, not a digit
        // inside another number.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(" 8 "));
    }

    @Test
    public void everyDealHidesASumPairAndAProductPairAtFourPlaces() {
        // Each deal is random, so 300 rounds of update are used to catch a deal that lacks a
        // hidden pair.
        for (int round = 0; round < 300; round++) {
            activity.update();
            int[] n = new int[9];
            for (int i = 0; i < 9; i++) n[i] = number(TOGGLES[i]);
            assertTrue("round " + round, hasPairs(n, activity.summation, activity.multiplication));
        }
    }

    /**
     * Looks for one pair adding to sum and another pair, sharing no position with it, multiplying
     * to product. For example, with 3 and 5 at positions 0 and 1 and 2 and 4 at positions 6 and 7,
     * sum 8 and product 8 pass.
     */
    private static boolean hasPairs(int[] n, int sum, int product) {
        for (int a = 0; a < 9; a++)
            for (int b = a + 1; b < 9; b++)
                for (int c = 0; c < 9; c++)
                    for (int d = c + 1; d < 9; d++)
                        if (n[a] + n[b] == sum && n[c] * n[d] == product
                                && c != a && c != b && d != a && d != b) return true;
        return false;
    }

    /**
     * Checks two toggles whose sum (for sumOf) or product (for mulOf) makes the target that the label
     * shows when right is true, else misses it, and presses go.
     */
    private void answer(int target, boolean right) {
        for (int i = 0; i < 9; i++)
            for (int j = i + 1; j < 9; j++) {
                int a = number(TOGGLES[i]), b = number(TOGGLES[j]);
                // With right false, this takes the first pair, in index order, that misses the
                // target.
                if (((target == R.id.mulOf ? a * b : a + b) == number(target)) == right) {
                    click(TOGGLES[i]);
                    click(TOGGLES[j]);
                    click(R.id.go);
                    return;
                }
            }
        // Reached when no pair fits. For example, a miss is asked for but every pair makes the
        // target.
        throw new AssertionError("no pair for " + text(target));
    }

    private AlertDialog assertDialog(int title, int message) {
        // Only the newest dialog is checked, so an earlier dialog still on screen is ignored.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText());
        return dialog;
    }

    private void assertIcon(int drawable) {
        // Compares the resource id that the icon's background was loaded from, not the drawable
        // itself.
        assertEquals(drawable, shadowOf(activity.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean checked(int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    private String text(int id) {
        // Trimmed so a padded label still parses, and a blank label reads as "".
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    private int number(int id) {
        // parseInt throws on a blank label, so this is only used where a number is expected.
        return Integer.parseInt(text(id));
    }
}
