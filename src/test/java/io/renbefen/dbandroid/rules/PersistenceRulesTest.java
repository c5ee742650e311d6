/*
 * Checks that values written through Persistence reach the app's preferences file and read back
 * correctly, and how loading behaves when stored data cannot be understood. readFileAfresh builds
 * a second preferences object over the same file, so a test can compare what is on disk with what
 * is cached in memory. clear empties the preferences before each test.
 */
package io.renbefen.dbandroid.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import io.renbefen.dbandroid.Persistence;
import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.model.Stats;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class PersistenceRulesTest {

    @Before
    public void clear() {
        Persistence.getAppPref().edit().clear().commit();
    }

    /** A fresh read of the app's preferences file, as a new process would do it. */
    private static SharedPreferences readFileAfresh() throws Exception {
        // Reflection reads the implementation's mFile field and its (File, int) constructor to
        // make a new instance that loads the file again instead of reusing the cached map. This
        // relies on the implementation class having both members.
        SharedPreferences prefs = Persistence.getAppPref();
        Field file = prefs.getClass().getDeclaredField("mFile");
        file.setAccessible(true);
        Constructor<?> impl = prefs.getClass().getDeclaredConstructor(File.class, int.class);
        impl.setAccessible(true);
        return (SharedPreferences) impl.newInstance(file.get(prefs), 0);
    }

    @Test
    public void savedValuesSurviveANewProcess() throws Exception {
        // Five separate saves, including the Stats write done by incrementWins, must give exactly
        // five keys on disk.
        Persistence.saveBalance(42);
        Persistence.saveDisplayName("Ann");
        Persistence.saveSoundState(false);
        Persistence.saveAppLang(Lang.ChineseTraditional);
        new Stats().incrementWins(AI.Level.Hard);

        Map<String, Object> disk = new HashMap<>(readFileAfresh().getAll());
        Map<String, Object> memory = new HashMap<>(Persistence.getAppPref().getAll());
        assertEquals(5, disk.size());
        // the XML round trip indents the end of the Base64 text, which decoding skips
        assertEquals(memory.remove("STATS").toString().trim(), disk.remove("STATS").toString().trim());
        // With STATS removed from both maps, the other four entries must match between disk and
        // memory.
        assertEquals(memory, disk);
        // Persistence reads the same values back, including the one Hard win inside the stored
        // Stats.
        assertEquals(42, Persistence.loadBalance());
        assertEquals("Ann", Persistence.loadDisplayName());
        assertFalse(Persistence.loadSoundState());
        assertEquals(Lang.ChineseTraditional, Persistence.loadAppLang());
        assertEquals(1, Persistence.loadStats().getWins(AI.Level.Hard));
    }

    @Test
    public void unreadableStatsLoadAsEmpty() {
        // Valid stats are saved and then overwritten under STATS with text that cannot be decoded.
        // loadStats then returns an empty Stats, and getStats returns that same object afterwards.
        Persistence.saveStats(new Stats());
        Persistence.getAppPref().edit().putString("STATS", "%% not a Stats %%").commit();
        Stats stats = Persistence.loadStats();
        assertEquals(0, stats.getGamesPlayed());
        assertEquals(0, stats.getWins(AI.Level.Ultimate));
        assertSame(stats, Persistence.getStats());
    }

    @Test
    public void unknownStoredLanguageLoadsAsEnglish() {
        // A stored tag that matches no Lang loads as English instead of failing.
        Persistence.getAppPref().edit().putString("APP_LANG", "xx-YY").commit();
        assertEquals(Lang.English, Persistence.loadAppLang());
    }
}
