package io.renbefen.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.res.Configuration;

import org.junit.Test;

import java.util.List;
import java.util.Locale;

import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.i18n.Localize;

public class LanguageTest extends AppTest {

    private static List<String> texts(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void chosenLanguageShowsOnEveryScreenAndAfterARestart() throws Exception {
        start(DnbActivity.class);
        MenuViewController menu = start(MenuViewController.class);
        menu.findViewById(MenuViewController.MenuType.MENULANG.getValue()).performClick();
        AlertDialog list = (AlertDialog) ((DialogFragment) menu.getFragmentManager().findFragmentByTag("ListDialog")).getDialog();
        shadowOf(list).clickOnItem(Lang.ChineseSimplified.ordinal());

        Activity restarted = AppHost.follow(menu);
        assertTrue(texts(restarted).contains("语言：中文（简体）"));
        assertTrue(texts(restarted).contains("个人资料"));
        restarted.findViewById(MenuViewController.MenuType.MENUPROFILE.getValue()).performClick();
        assertTrue(texts(AppHost.follow(restarted)).contains("个人资料"));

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
