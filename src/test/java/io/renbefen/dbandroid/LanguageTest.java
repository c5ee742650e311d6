/*
 * Drives the language choice end to end under Robolectric. A game screen is built and stopped, and
 * the menu's language list picks Simplified Chinese. The test then checks the restarted menu, the
 * profile screen it opens, the resumed game screen and a fresh launch. The game screen's
 * controller is kept across the menu steps, so after it resumes the same Grid object can be
 * compared by identity. The last part sets the resource configuration back to English, so only the
 * saved choice can account for the Chinese labels.
 */
package io.renbefen.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.res.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.i18n.Localize;
import io.renbefen.dbandroid.model.Grid;

public class LanguageTest extends AppTest {

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void chosenLanguageShowsOnEveryScreenAndAfterARestart() throws Exception {
        ActivityController<DnbActivity> game = Robolectric.buildActivity(DnbActivity.class).setup();
        Grid grid = DnbActivity.game.getGrid();
        game.pause().stop();
        MenuViewController menu = start(MenuViewController.class);
        menu.findViewById(MenuViewController.MenuType.MENULANG.getValue()).performClick();
        // The list dialog lives in a fragment tagged "ListDialog". Clicking by the enum's ordinal
        // relies on the list holding the Lang values in declaration order.
        AlertDialog list = (AlertDialog) ((DialogFragment) menu.getFragmentManager().findFragmentByTag("ListDialog")).getDialog();
        shadowOf(list).clickOnItem(Lang.ChineseSimplified.ordinal());

        Activity restarted = AppHost.follow(menu);
        assertTrue(texts(restarted).contains("语言：中文（简体）"));
        assertTrue(texts(restarted).contains("个人资料"));
        restarted.findViewById(MenuViewController.MenuType.MENUPROFILE.getValue()).performClick();
        assertTrue(texts(AppHost.follow(restarted)).contains("个人资料"));

        // Back on the game screen underneath, the same game goes on under labels in the new language.
        game.restart().resume();
        assertTrue(texts(game.get()).containsAll(Arrays.asList("菜单", "悔棋")));
        // assertSame, not assertEquals: the resumed screen must keep the static game's grid object
        // rather than build a new one.
        assertSame(grid, DnbActivity.game.getGrid());

        // A new process starts with the device's language in the app's configuration.
        Configuration config = Localize.INSTANCE.getContext().getResources().getConfiguration();
        config.locale = Locale.ENGLISH;
        Localize.INSTANCE.getContext().getResources().updateConfiguration(config, null);
        Activity splash = AppHost.launch();
        AppHost.pass(Settings.Delays.toastDuration);
        assertTrue(texts(AppHost.follow(splash)).contains("菜单"));
        assertEquals(Lang.ChineseSimplified, Localize.getLanguage());
    }
}
