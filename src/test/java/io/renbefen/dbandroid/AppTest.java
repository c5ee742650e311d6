package io.renbefen.dbandroid;

import android.content.Intent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.renbefen.dbandroid.asset.Sound;
import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.i18n.Localize;
import io.renbefen.dbandroid.model.Consumables;
import io.renbefen.dbandroid.model.Game;

/**
 * Screen tests on a phone-sized screen. Robolectric keeps one sandbox for the run, so the app's
 * objects keep the first test's preferences and context: each test starts them afresh, past the
 * first run, on its own screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public abstract class AppTest {

    @Before
    public void resetApp() {
        AppHost.install();
        Localize.INSTANCE.getContext().getResources().updateConfiguration(RuntimeEnvironment.getApplication().getResources().getConfiguration(), null);
        Persistence.getAppPref().edit().clear().commit();
        Persistence.saveIsFirstRun(false);
        Persistence.loadStats();
        Consumables.addToBalance(Consumables.getInitBalance() - Consumables.getBalance());
        Localize.setLanguage(Lang.English);
        Sound.setMute(false);
        DnBApp.getIabSkus().clear();
        DnbActivity.game = new Game();
    }

    static <T> T start(Class<T> type) throws Exception {
        return type.cast(AppHost.start(new Intent(RuntimeEnvironment.getApplication(), type)));
    }
}
