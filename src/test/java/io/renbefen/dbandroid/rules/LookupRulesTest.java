/*
 * Checks the lookups that turn language tags, locales, names and numeric codes into enum
 * constants, and what each one returns for input it does not know. Runs as a plain JUnit test,
 * without Robolectric or preferences.
 */
package io.renbefen.dbandroid.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Locale;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.iab.BillingResponse;
import io.renbefen.dbandroid.iab.Product;
import io.renbefen.dbandroid.model.Player;

public class LookupRulesTest {

    @Test
    public void langByTagIgnoresCaseAndFallsBackToEnglish() {
        // Tag matching ignores case, so ZH-tw finds traditional Chinese; an unlisted tag such as
        // fr-FR gives English.
        assertEquals(Lang.ChineseTraditional, Lang.Companion.get("ZH-tw"));
        assertEquals(Lang.English, Lang.Companion.get("fr-FR"));
    }

    @Test
    public void langByLocaleMatchesLanguageAndCountry() {
        // A locale must match both language and country: en-IN gives English and ml-IN Malayalam,
        // while Chinese with no country falls back to English.
        assertEquals(Lang.English, Lang.Companion.get(new Locale("en", "IN")));
        assertEquals(Lang.ChineseTraditional, Lang.Companion.get(Locale.TRADITIONAL_CHINESE));
        assertEquals(Lang.Malayalam, Lang.Companion.get(new Locale("ml", "IN")));
        assertEquals(Lang.English, Lang.Companion.get(Locale.CHINESE)); // no country
    }

    @Test
    public void langSplitsItsTagAndListsNamesInOrder() {
        // Each tag splits into language and country; a tag with no country part, as for English,
        // gives an empty country.
        assertEquals("ml", Lang.Malayalam.getLanguage());
        assertEquals("IN", Lang.Malayalam.getCountry());
        assertEquals("en", Lang.English.getLanguage());
        assertEquals("", Lang.English.getCountry());
        // toArray gives the display names in this fixed order: simplified Chinese, traditional
        // Chinese, English, Malayalam.
        assertArrayEquals(new String[]{"中文（简体）", "中文（繁體）", "English", "മലയാളം"}, Lang.toArray());
    }

    @Test
    public void lookupsFallBackOnUnknownKeys() {
        // Null and a wrong-case name both give Computer, while the exact name Human gives Human.
        assertEquals(Player.Computer, Player.Companion.get(null));
        assertEquals(Player.Computer, Player.Companion.get("human")); // names are case-sensitive
        assertEquals(Player.Human, Player.Companion.get("Human"));

        // Product ids match ignoring case, but an unknown id gives null rather than a default.
        assertEquals(Product.Undo50, Product.get("IO.RENBEFEN.DBANDROID.UNDO50"));
        assertNull(Product.get("io.renbefen.dbandroid.undo10"));

        // Response codes map by number: 7 is ITEM_ALREADY_OWNED and 9 gives DEVELOPER_ERROR.
        assertEquals(BillingResponse.ITEM_ALREADY_OWNED, BillingResponse.get(7));
        assertEquals(BillingResponse.DEVELOPER_ERROR, BillingResponse.get(9));

        // Level 2 is Ultimate; out-of-range numbers on either side, 3 and -1, give Easy.
        assertEquals(AI.Level.Ultimate, AI.Level.get(2));
        assertEquals(AI.Level.Easy, AI.Level.get(3));
        assertEquals(AI.Level.Easy, AI.Level.get(-1));
    }
}
