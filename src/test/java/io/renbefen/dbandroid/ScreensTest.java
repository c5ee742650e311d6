/*
 * Covers the secondary screens: result, profile, about and the first-run help intro. The
 * result-screen tests build a finished game by hand with finishedGame and open the screen with an
 * empty byteArray extra. They then check texts, the share flow with its one-time bonus, and the
 * rating and nudge flags. Other tests check the profile's stats and name saving, the about
 * screen's rate link with and without a store app, tablet window sizing across focus changes, and
 * the intro's language cycling. Persistence, Consumables and DnbActivity.game are static shared
 * state, and each test sets them up before building a screen.
 */
package io.renbefen.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.i18n.Localize;
import io.renbefen.dbandroid.model.Cell;
import io.renbefen.dbandroid.model.Consumables;
import io.renbefen.dbandroid.model.Game;
import io.renbefen.dbandroid.model.Player;
import io.renbefen.dbandroid.ui.DnBToast;

public class ScreensTest extends AppTest {

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /** A finished game on the game screen, won by the given player at the given level. */
    private static void finishedGame(AI.Level level, Player winner) {
        // Saving the level ID keeps the stored level in step with the game initialised just below.
        Persistence.saveLevelID(level.ordinal());
        Game game = DnbActivity.game;
        game.initialize(level, null);
        // Every cell is awarded by the parity of its id, and XOR flips the split for a computer
        // win. For a human win, an even id gives true ^ false = true, a human point, while an odd
        // id gives false, a computer point. For a computer win it is the other way round. In the
        // winning case the share text reads 18-17, so the winner gets the larger half.
        for (Cell cell : game.getGrid().getCell()) {
            if (cell.getId() % 2 == 0 ^ winner == Player.Computer) game.incrScoreHuman(); else game.incrScoreComputer();
        }
    }

    private static ActivityController<ResultViewController> result() {
        // The result screen is built from an explicit intent carrying an empty byteArray extra.
        // That is enough for it to set up in these tests.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultViewController.class)
                .putExtra("byteArray", new byte[0]);
        ActivityController<ResultViewController> controller = Robolectric.buildActivity(ResultViewController.class, intent).setup();
        // Work the screen posted during setup is run before its texts are read.
        AppHost.idle();
        return controller;
    }

    @Test
    public void resultScreenCongratulatesSharesOnceForTheBonusAndSetsTheRatingFlag() {
        Persistence.saveDisplayName("Ann");
        finishedGame(AI.Level.Easy, Player.Human);
        ActivityController<ResultViewController> controller = result();
        ResultViewController screen = controller.get();
        List<String> texts = texts(screen);
        // The display name saved before the game selects the congratulations string with the name
        // in it.
        assertTrue(texts.contains(screen.getString(R.string.congrats_withname, "Ann")));
        assertTrue(texts.contains(screen.getString(R.string.resultLabel_win)));
        assertTrue(texts.contains(screen.getString(R.string.sharePrompt_win_easy, Consumables.getShareResultBonus())));
        // A win sets the rating flag and leaves the nudge flag off.
        assertTrue(Persistence.loadShowRating());
        assertFalse(Persistence.loadShowNudge());

        // Two rounds of sharing. The balance rises by the bonus only once, and the second round
        // shows a share notice instead of the bonus message.
        for (int share = 1; share <= 2; share++) {
            screen.findViewById(R.id.result_postButton).performClick();
            // Sharing starts a chooser for a result. The actual ACTION_SEND intent, with its text
            // and image stream, is wrapped in the chooser's EXTRA_INTENT.
            Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
            Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I won the Easy level 18-17"));
            assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
            // The result is delivered while the screen is stopped, and then the screen restarts,
            // as when the chooser covers it.
            controller.pause().stop();
            shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
            controller.restart().resume();
            // Both rounds are checked against the same total, so the second share adds nothing.
            assertEquals(Consumables.getInitBalance() + Consumables.getShareResultBonus(), Consumables.getBalance());
            // The toast is a dialog fragment with the empty tag, and its text view tells which
            // message was shown.
            android.app.DialogFragment toast = (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("");
            assertEquals(share == 1 ? screen.getString(R.string.alert_undo_bonus_message, Consumables.getShareResultBonus())
                    : screen.getString(R.string.alert_share_notification_message),
                    ((TextView) toast.getDialog().findViewById(R.id.dnb_toast_text)).getText().toString());
            // Simulated time moves on before the next share, so the two rounds' toasts do not
            // overlap.
            AppHost.pass(2000);
        }
        // A toast showing when the screen is rebuilt closes.
        DnBToast.show(screen, "toast", 1000);
        controller.recreate();
        AppHost.idle();
        // recreate builds a new activity instance, so the reference is refreshed before fragments
        // are looked up on it.
        screen = controller.get();
        assertNull(screen.getFragmentManager().findFragmentByTag(""));
        // One whose time runs out after the user has left the screen closes too.
        DnBToast.show(screen, "toast", 1000);
        // State is saved while the screen is stopped, and the toast's 1000 ms run out before it
        // comes back.
        controller.pause().stop().saveInstanceState(new Bundle());
        AppHost.pass(1000);
        controller.restart().resume();
        assertNull(screen.getFragmentManager().findFragmentByTag(""));
        screen.findViewById(R.id.result_backButton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resultScreenAfterALossAndTheNudgeAfterAWin() {
        // A Hard loss with no saved name gives the variant without a name and the loss share
        // prompt, and it leaves the rating flag off.
        finishedGame(AI.Level.Hard, Player.Computer);
        ResultViewController screen = result().get();
        assertTrue(texts(screen).contains(screen.getString(R.string.ohno_withoutname)));
        assertTrue(texts(screen).contains(screen.getString(R.string.sharePrompt_lose, Consumables.getShareResultBonus())));
        assertFalse(Persistence.loadShowRating());

        // With the rating preference off and one earlier Hard win recorded, another Hard win is
        // the setup under which the nudge flag must turn on.
        Persistence.saveRatingsPreference(false);
        Persistence.getStats().incrementWins(AI.Level.Hard);
        finishedGame(AI.Level.Hard, Player.Human);
        // Only building the screen is needed, since its setup sets the flag.
        result();
        assertTrue(Persistence.loadShowNudge());
    }

    @Test
    public void profileShowsUndosAndStatsAndSavesTheNameOnDone() throws Exception {
        // One win and two losses at Hard make the profile line "<hard> 1 <win>, 2 <losses>", built
        // from the localized words as asserted below.
        Persistence.getStats().incrementWins(AI.Level.Hard);
        Persistence.getStats().incrementLosses(AI.Level.Hard);
        Persistence.getStats().incrementLosses(AI.Level.Hard);
        ProfileViewController profile = start(ProfileViewController.class);
        List<String> texts = texts(profile);
        assertTrue(texts.contains(profile.getString(R.string.profile_undos_left, Consumables.getInitBalance())));
        assertTrue(texts.contains(profile.getString(R.string.profile_hard) + " 1 " + profile.getString(R.string.win)
                + ", 2 " + profile.getString(R.string.losses)));

        EditText name = profile.findViewById(R.id.profile_displayName);
        name.setText("Bob");
        // Typing alone stores nothing. The name is saved only when the Done editor action fires.
        assertEquals("", Persistence.loadDisplayName());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Bob", Persistence.loadDisplayName());
    }

    @Test
    public void aboutShowsItsLinksAndRatesInTheStoreOrOnTheWeb() throws Exception {
        AboutViewController about = start(AboutViewController.class);
        assertTrue(texts(about).contains(about.getString(R.string.Credits)));
        assertTrue(texts(about).contains(about.getString(R.string.privacy_policy)));
        TextView rate = about.findViewById(R.id.about_buttonRate);
        rate.performClick();
        // The rate button first targets the store app's market URI. Robolectric records the
        // started intent even with no app to handle it.
        assertEquals(Uri.parse("market://details?id=io.renbefen.dbandroid"), shadowOf(about).getNextStartedActivity().getData());

        // Without the store app, the web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no app resolves throws
        // ActivityNotFoundException. The market URI therefore fails, and only the web intent built
        // here, registered below with a made-up browser, can start.
        Intent web = about.getPlayApp("https://play.google.com/store/apps/details?id=io.renbefen.dbandroid");
        // A ResolveInfo with a package and class name is enough for the shadow package manager to
        // resolve the web intent.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        rate.performClick();
        assertEquals(web.getData(), shadowOf(about).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletsAboutProfileAndResultAreStretchedOnceHoweverOftenFocusChanges() throws Exception {
        finishedGame(AI.Level.Easy, Player.Human);
        // Each of the three screens is built from the same kind of intent with an empty byteArray
        // extra.
        for (Class<? extends Activity> type : Arrays.asList(AboutViewController.class, ProfileViewController.class, ResultViewController.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("byteArray", new byte[0]);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
            List<Integer> heights = new ArrayList<>();
            // The window height is read after focus is gained, lost and gained again. The first
            // height must be positive, so a height was set, and all three must be equal, so
            // repeated focus changes alter nothing.
            for (boolean focus : new boolean[]{true, false, true}) {
                // Laid out before each focus change, as on a device.
                AppHost.idle();
                screen.windowFocusChanged(focus);
                heights.add(screen.get().getWindow().getAttributes().height);
            }
            assertTrue(heights.get(0) > 0);
            assertEquals(Collections.nCopies(3, heights.get(0)), heights);
        }
    }

    @Test
    public void firstRunShowsTheIntroWhoseButtonsCycleLanguagesAndStartTheTutorial() throws Exception {
        Persistence.saveIsFirstRun(true);
        DnbActivity game = start(DnbActivity.class);
        // On a first run the game screen opens the help screen at once, and follow returns it.
        Activity help = AppHost.follow(game);
        assertTrue(help instanceof HelpViewController);
        assertTrue(texts(help).contains(help.getString(R.string.dnb_title)));

        TextView language = null;
        // One pass per language, so the clicks visit every Lang and end on the starting one. Each
        // pass finds the language button again by its text, the current language's full
        // description upper-cased, because each click changes that text.
        for (Lang lang : Lang.values()) {
            for (android.view.View v : help.findViewById(R.id.viewHelp).getTouchables()) {
                if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(Localize.getLanguage().getFullDesc().toUpperCase())) language = (TextView) v;
            }
            // The expected next language wraps round: from the last Lang the modulo gives index 0.
            Lang next = Lang.values()[(Localize.getLanguage().ordinal() + 1) % Lang.values().length];
            language.performClick();
            assertEquals(next, Localize.getLanguage());
            assertEquals(next.getFullDesc().toUpperCase(), language.getText().toString());
        }
        // The language is set back to English for the rest of the test.
        Localize.setLanguage(Lang.English);

        // On the intro the first back press does not leave. It clears the first-run flag and shows
        // tutorial step 0, and only the second press finishes the screen.
        help.findViewById(R.id.help_backButton).performClick();
        assertFalse(Persistence.loadIsFirstRun());
        assertTrue(texts(help).contains(help.getString(R.string.help_step0)));
        help.findViewById(R.id.help_backButton).performClick();
        assertTrue(help.isFinishing());
    }
}
