/*
 * Exercises the menu screen's buttons against the shared static game and the saved preferences.
 * Each test opens the game screen first, so that DnbActivity.game is set up, and then opens the
 * menu. A level change is checked on a fresh game, where it is stored and applied on the game
 * screen's next resume. It is also checked mid-game, where a confirm dialog must be accepted
 * first. Dialog lifetimes, sound muting and the buttons that open other screens are covered too.
 */
package io.renbefen.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import io.renbefen.dbandroid.MenuViewController.MenuType;
import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.asset.Sound;
import io.renbefen.dbandroid.model.Player;
import io.renbefen.dbandroid.ui.ListDialog;

public class MenuTest extends AppTest {

    /**
     * Menu buttons are looked up by the id that each MenuType's getValue() supplies, not by an
     * R.id.
     */
    private static Button button(MenuViewController menu, MenuType type) {
        return menu.findViewById(type.getValue());
    }

    @Test
    public void levelChangeStartsANewGameAtThatLevelWithItsPicture() throws Exception {
        ActivityController<DnbActivity> game = Robolectric.buildActivity(DnbActivity.class).setup();
        MenuViewController menu = start(MenuViewController.class);
        // With no moves recorded, the level switches at once without a dialog, from the default
        // Easy to Hard here. The button label shows the new level's name upper-cased.
        button(menu, MenuType.MENULEVEL).performClick();
        assertEquals(menu.getString(R.string.level_hard).toUpperCase(), button(menu, MenuType.MENULEVEL).getText().toString());
        assertEquals(AI.Level.Hard.ordinal(), Persistence.loadLevelID());
        // The saved level-change flag tells the game screen to start over on its next resume, and
        // that resume clears the flag.
        assertTrue(Persistence.loadLevelChange());

                // Pausing and resuming the stored controller runs the game screen's resume
                // handling, which reads the flag.
                game.pause().resume();
        assertEquals(AI.Level.Hard, DnbActivity.game.getLevel());
        assertFalse(Persistence.loadLevelChange());
        // An empty log shows that a new game was started, not just the level swapped on the old
        // one.
        assertTrue(DnbActivity.game.getLog().isEmpty());
        android.widget.RelativeLayout panel = game.get().findViewById(R.id.viewGame);
        boolean hardPicture = false;
        // The computer's picture is an ImageView among the panel's direct children. Robolectric's
        // drawable shadow records which resource each picture was created from, so the loop looks
        // for the hard-level one.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof android.widget.ImageView) {
                android.graphics.drawable.Drawable d = ((android.widget.ImageView) panel.getChildAt(i)).getDrawable();
                hardPicture |= shadowOf(d).getCreatedFromResId() == R.drawable.ic_computer_hard;
            }
        }
        assertTrue(hardPicture);
    }

    @Test
    public void levelChangeDuringAGameAsksFirst() throws Exception {
        start(DnbActivity.class);
        // One recorded human move makes a game in progress, and that is what makes the level
        // button ask for confirmation.
        DnbActivity.game.recordMove(Player.Human, 0);
        MenuViewController menu = start(MenuViewController.class);
        button(menu, MenuType.MENULEVEL).performClick();
        AlertDialog confirm = (AlertDialog) ((DialogFragment) menu.getFragmentManager().findFragmentByTag("Alert")).getDialog();
        // Opening the dialog alone changes nothing, and the old level is still in force.
        assertEquals(AI.Level.Easy, DnbActivity.game.getLevel());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Queued main-looper work is run, so that whatever the positive button set off is done
        // before the checks.
        AppHost.idle();
        assertEquals(AI.Level.Hard, DnbActivity.game.getLevel());
        assertEquals(AI.Level.Hard.ordinal(), Persistence.loadLevelID());
    }

    @Test
    public void dialogsCloseAfterTheirTimeAndWhenTheScreenIsRebuilt() throws Exception {
        start(DnbActivity.class);
        DnbActivity.game.recordMove(Player.Human, 0);
        ActivityController<MenuViewController> menu = Robolectric.buildActivity(MenuViewController.class).setup();
        // showImmersive with 1000 keeps the list dialog for that many milliseconds. Advancing
        // exactly 1000 ms of simulated time must remove its fragment.
        new ListDialog().showImmersive(menu.get(), 1000);
        AppHost.pass(1000);
        assertNull(menu.get().getFragmentManager().findFragmentByTag("ListDialog"));

        // Their texts and actions are not saved, so rebuilding the screen closes them.
        button(menu.get(), MenuType.MENULEVEL).performClick();
        // A move was recorded, so the level click opens the "Alert" confirm dialog, and the
        // language click opens the list. Both dialogs are therefore open before the screen is
        // recreated.
        button(menu.get(), MenuType.MENULANG).performClick();
        menu.recreate();
        AppHost.idle();
        assertNull(menu.get().getFragmentManager().findFragmentByTag("Alert"));
        assertNull(menu.get().getFragmentManager().findFragmentByTag("ListDialog"));
    }

    @Test
    public void soundTogglesAndTheOtherButtonsOpenTheirScreens() throws Exception {
        start(DnbActivity.class);
        MenuViewController menu = start(MenuViewController.class);
        // Sound starts unmuted, so one click mutes it, saves the off state and relabels the
        // button. A second click unmutes it again.
        button(menu, MenuType.MENUSOUND).performClick();
        assertTrue(Sound.getMute());
        assertFalse(Persistence.loadSoundState());
        assertEquals(menu.getString(R.string.sound_off).toUpperCase(), button(menu, MenuType.MENUSOUND).getText().toString());
        button(menu, MenuType.MENUSOUND).performClick();
        assertFalse(Sound.getMute());

        MenuType[] types = {MenuType.MENUPROFILE, MenuType.MENUHELP, MenuType.MENUABOUT};
        Class<?>[] screens = {ProfileViewController.class, HelpViewController.class, AboutViewController.class};
        // The two arrays run in parallel: index i pairs each button with the screen class its
        // click must start.
        for (int i = 0; i < types.length; i++) {
            button(menu, types[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // The menu's back control carries the id R.id.profile_backButton, and clicking it finishes
        // the menu.
        menu.findViewById(R.id.profile_backButton).performClick();
        assertTrue(menu.isFinishing());
    }
}
