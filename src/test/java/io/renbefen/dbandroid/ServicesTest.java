/*
 * Checks that menu actions are reported to the tracker and that menu choices survive a simulated
 * new process. Tracker hits are read back from Robolectric's log under the tag "Tracker" as
 * query-style parameter strings.
 */
package io.renbefen.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import io.renbefen.dbandroid.MenuViewController.MenuType;
import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.asset.Sound;
import io.renbefen.dbandroid.model.Game;

public class ServicesTest extends AppTest {

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Every message logged under the tag so far is returned in order, including hits from
        // earlier in the same test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) hits.add(item.msg);
        return hits;
    }

    @Test
    public void screenViewsAndEventsGoToTheTracker() throws Exception {
        start(DnbActivity.class);
        MenuViewController menu = start(MenuViewController.class);
        menu.findViewById(MenuType.MENUSOUND.getValue()).performClick();
        List<String> hits = hits();
        // The whole hit list serves as the failure message, so a failed match shows what was
        // actually sent.
        assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("&cd=activity_menu_view_controller") && h.contains("&t=screenview")));
        assertTrue(hits.toString(), hits.stream().anyMatch(h -> h.contains("&ec=Settings") && h.contains("&ea=Sound Off")));
    }

    @Test
    public void choicesMadeInTheMenuHoldAfterARestart() throws Exception {
        start(DnbActivity.class);
        MenuViewController menu = start(MenuViewController.class);
        menu.findViewById(MenuType.MENUSOUND.getValue()).performClick();
        menu.findViewById(MenuType.MENULEVEL.getValue()).performClick();

        // A new process: the app's objects start afresh and read what was saved.
        Sound.setMute(false);
        DnbActivity.game = new Game();
        start(DnbActivity.class);
        assertTrue(Sound.getMute());
        assertEquals(AI.Level.Hard, DnbActivity.game.getLevel());
    }
}
