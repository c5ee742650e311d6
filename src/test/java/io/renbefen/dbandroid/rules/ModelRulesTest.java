/*
 * Checks the game model's rules under Robolectric: how Grid numbers and links its edges, cells and
 * corners, and how closing edges changes each cell's count and an edge's score. It also checks how
 * a Game picks its first player and undoes moves, and how Stats, Consumables and BoardConfig read,
 * change and save their values. clear resets preferences and the consumable balance before every
 * test, so nothing saved in one test leaks into the next. Within a single test, saved values do
 * carry over from call to call.
 */
package io.renbefen.dbandroid.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.renbefen.dbandroid.Persistence;
import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.model.BoardConfig;
import io.renbefen.dbandroid.model.Cell;
import io.renbefen.dbandroid.model.Consumables;
import io.renbefen.dbandroid.model.Corner;
import io.renbefen.dbandroid.model.Edge;
import io.renbefen.dbandroid.model.Game;
import io.renbefen.dbandroid.model.Grid;
import io.renbefen.dbandroid.model.Player;
import io.renbefen.dbandroid.model.Stats;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ModelRulesTest {

    @Before
    public void clear() {
        Persistence.getAppPref().edit().clear().commit();
        Consumables.addToBalance(Consumables.getInitBalance() - Consumables.getBalance());
    }

    /**
     * Maps edges to their ids so lists can be compared as plain integers.
     */
    private static List<Integer> ids(List<Edge> edges) {
        List<Integer> ids = new ArrayList<>();
        for (Edge e : edges) ids.add(e.getId());
        return ids;
    }

    @Test
    public void gridNumbersEdgesRowsFirstAndLinksThemToCellsAndCorners() {
        // A 3 x 2 grid has (2 + 1) x 3 = 9 horizontal edges, (3 + 1) x 2 = 8 vertical ones (17 in
        // all) and 4 x 3 = 12 corners. Cells number row by row, so (2, 1) is 1 x 3 + 2 = 5.
        Grid g = new Grid(3, 2);
        assertEquals(9, g.getNumHorizontalEdges());
        assertEquals(8, g.getNumVerticalEdges());
        assertEquals(17, g.getEdge().size());
        assertEquals(12, g.getCorner().size());
        assertEquals(5, g.getCell(2, 1).getId());
        // border edges: one cell each
        assertArrayEquals(new Cell[]{g.getCell(0, 0), null}, g.getEdge(0).getAssocCell());
        assertArrayEquals(new Cell[]{null, g.getCell(2, 1)}, g.getEdge(8).getAssocCell());
        assertArrayEquals(new Cell[]{g.getCell(0, 0), null}, g.getEdge(9).getAssocCell());
        assertArrayEquals(new Cell[]{null, g.getCell(2, 1)}, g.getEdge(16).getAssocCell());
        // inner edges: both cells, on the matching sides
        Edge h4 = g.getEdge(4), v11 = g.getEdge(11);
        assertSame(h4, g.getCell(1, 1).getTopEdge());
        assertSame(h4, g.getCell(1, 0).getBottomEdge());
        assertSame(v11, g.getCell(0, 0).getRightEdge());
        assertSame(v11, g.getCell(1, 0).getLeftEdge());
        // Corners number row by row with 4 per row, so edge 4 runs from corner 5 to 6 and edge 11
        // from 1 to 5. Comparing against new Corner objects passes only if Corner equality goes by
        // number.
        assertEquals(Arrays.asList(new Corner(5), new Corner(6)), h4.getAssocCorner());
        assertEquals(Arrays.asList(new Corner(1), new Corner(5)), v11.getAssocCorner());
        // Corner 5 meets edges 3, 4, 11 and 12 in ascending order, while corner 0, at the outer
        // corner, meets just 0 and 9.
        assertEquals(Arrays.asList(3, 4, 11, 12), ids(g.getCorner(5).getAssocEdges()));
        assertEquals(Arrays.asList(0, 9), ids(g.getCorner(0).getAssocEdges()));
    }

    @Test
    public void cellNeighboursAreNullAtTheBorder() {
        // Cell (1, 0) is on the top row and (2, 1) at the bottom right, so those sides have no
        // neighbour and give null.
        Grid g = new Grid(3, 2);
        Cell c = g.getCell(1, 0);
        assertNull(c.getUpCell());
        assertSame(g.getCell(1, 1), c.getDownCell());
        assertSame(g.getCell(0, 0), c.getLeftCell());
        assertSame(g.getCell(2, 0), c.getRightCell());
        Cell corner = g.getCell(2, 1);
        assertNull(corner.getRightCell());
        assertNull(corner.getDownCell());
        assertSame(g.getCell(2, 0), corner.getUpCell());
        assertSame(g.getCell(1, 1), corner.getLeftCell());
    }

    @Test
    public void closeAndOpenCountOnceInBothCells() {
        // Closing or opening an edge already in that state leaves both cells' counts unchanged, so
        // they stay at 1 and then at 0.
        Grid g = new Grid(3, 2);
        Edge e = g.getEdge(4);
        e.close();
        e.close();
        assertEquals(1, g.getCell(1, 0).getClosedEdges());
        assertEquals(1, g.getCell(1, 1).getClosedEdges());
        e.open();
        e.open();
        assertFalse(e.getClosed());
        assertEquals(0, g.getCell(1, 0).getClosedEdges());
        assertEquals(0, g.getCell(1, 1).getClosedEdges());
        // Through either cell, the shared edge counts for both.
        assertFalse(g.getCell(1, 0).closeEdge(Edge.Pos.Bottom));
        assertFalse(g.getCell(1, 1).closeEdge(Edge.Pos.Top));
        assertEquals(1, g.getCell(1, 0).getClosedEdges());
        assertEquals(1, g.getCell(1, 1).getClosedEdges());
    }

    @Test
    public void edgeScoreRanksTheMostClosedNeighbour() {
        // In a 1 x 1 grid edges 0 to 2 are top, bottom and left, closed one per step, while edge 3
        // stays open and its score is read each time.
        Grid g = new Grid(1, 1);
        Edge open = g.getEdge(3);
        int[] expected = {3, 2, 1, 4}; // 0, 1, 2, 3 sides closed
        for (int closed = 0; closed < 4; closed++) {
            assertEquals(expected[closed], open.getScore());
            if (closed < 3) g.getEdge(closed).close();
        }
        // a shared edge takes the higher count of its two cells: 2 closed beats 0
        Grid two = new Grid(2, 1);
        two.getEdge(0).close();
        two.getEdge(2).close();
        assertEquals(1, two.getEdge(5).getScore());
    }

    @Test
    public void playMovesDropsEachTokensFirstChar() {
        // Each token loses its first character and the rest is the edge id, so h3 and c5 close
        // edges 3 and 5 and nothing else.
        Grid g = new Grid(3, 2);
        g.playMoves("h3 c5");
        int closed = 0;
        for (Edge e : g.getEdge()) if (e.getClosed()) closed++;
        assertEquals(2, closed);
        assertTrue(g.getEdge(3).getClosed());
        assertTrue(g.getEdge(5).getClosed());
        // edge 3 is met twice (bottom of (0,0), top of (0,1)) but counted once per cell
        assertEquals(1, g.getCell(0, 0).getClosedEdges());
        assertEquals(1, g.getCell(0, 1).getClosedEdges());
        // A token whose remainder is not a number makes playMoves throw NumberFormatException.
        try {
            g.playMoves("h3 cx");
            throw new AssertionError("non-numeric move accepted");
        } catch (NumberFormatException expected) {
        }
    }

    /** Starts a game after a saved first player and last game status. */
    private static Game start(Player saved, Game.Status last, Player explicit) {
        // With a null saved player no first-player id is written, leaving whatever is already
        // stored.
        if (saved != null) Persistence.saveFirstPlayerID(saved.ordinal());
        Persistence.saveLastGameStatus(last.ordinal());
        Game game = new Game();
        // explicit may be null, which leaves the choice to the saved player and the last status.
        // Either way initialize records Incomplete as the last status, as the next check shows.
        game.initialize(AI.Level.Hard, explicit);
        assertEquals(AI.Level.Hard, game.getLevel());
        assertEquals(Game.Status.Incomplete.ordinal(), Persistence.loadLastGameStatus());
        return game;
    }

    @Test
    public void firstPlayerIsKeptUntilAGameCompletesThenSwitches() {
        // Preferences are cleared only before the test, so each start sees what the previous one
        // saved. With nothing saved, Computer goes first and is stored, and a saved None with
        // Complete gives Human. After a Complete game the saved player switches and the new one is
        // stored; after an Incomplete game it is kept.
        assertEquals(Player.Computer, start(null, Game.Status.Incomplete, null).getCurPlayer());
        assertEquals(Player.Computer.ordinal(), Persistence.loadFirstPlayerID());
        assertEquals(Player.Human, start(Player.None, Game.Status.Complete, null).getCurPlayer());
        assertEquals(Player.Human, start(Player.Human, Game.Status.Incomplete, null).getCurPlayer());
        assertEquals(Player.Computer, start(Player.Human, Game.Status.Complete, null).getCurPlayer());
        assertEquals(Player.Computer.ordinal(), Persistence.loadFirstPlayerID());
        assertEquals(Player.Human, start(Player.Computer, Game.Status.Complete, null).getCurPlayer());
        assertEquals(Player.Human.ordinal(), Persistence.loadFirstPlayerID());
        // an explicit first player is used but not saved
        assertEquals(Player.Computer, start(Player.Human, Game.Status.Incomplete, Player.Computer).getCurPlayer());
        assertEquals(Player.Human.ordinal(), Persistence.loadFirstPlayerID());
    }

    @Test
    public void undoDropsTheLastHumanMoveAndAllAfterIt() {
        // Undo removes the last entry starting with h and everything after it. From h3 c5 h7 c2 it
        // first drops h7 and c2, then h3 and c5, and a third undo on the empty log returns false.
        Game game = new Game();
        game.getLog().addAll(Arrays.asList("h3", "c5", "h7", "c2"));
        assertTrue(game.undoMove());
        assertEquals(Arrays.asList("h3", "c5"), game.getLog());
        assertTrue(game.undoMove());
        assertTrue(game.getLog().isEmpty());
        assertFalse(game.undoMove());

        // A log of only c entries has nothing to undo, so undoMove returns false and leaves the
        // log as it was; one h entry at the end makes an undo possible again.
        game.getLog().addAll(Arrays.asList("c1", "c2"));
        assertFalse(game.hasMovesToUndo());
        assertFalse(game.undoMove());
        assertEquals(Arrays.asList("c1", "c2"), game.getLog());
        game.getLog().add("h4");
        assertTrue(game.hasMovesToUndo());
    }

    @Test
    public void statsSumAllLevelsAndAreSavedOnEachIncrement() {
        // Four increments over three levels give 4 games played, and loadStats reads every one
        // back, so each increment is saved as it happens.
        Stats stats = new Stats();
        stats.incrementWins(AI.Level.Easy);
        stats.incrementDraws(AI.Level.Hard);
        stats.incrementLosses(AI.Level.Ultimate);
        stats.incrementLosses(AI.Level.Ultimate);
        assertEquals(4, stats.getGamesPlayed());
        Stats read = Persistence.loadStats();
        assertEquals(1, read.getWins(AI.Level.Easy));
        assertEquals(1, read.getDraws(AI.Level.Hard));
        assertEquals(2, read.getLosses(AI.Level.Ultimate));
        assertEquals(4, read.getGamesPlayed());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void statsFromAnOlderSaveArePaddedToEveryLevel() throws Exception {
        Stats old = new Stats();
        old.incrementWins(AI.Level.Easy);
        // Reflection shortens the private level list by one entry before serializing, giving a
        // saved Stats with fewer levels than AI.Level has.
        Field f = Stats.class.getDeclaredField("level");
        f.setAccessible(true);
        List<Object> levels = (List<Object>) f.get(old);
        levels.remove(levels.size() - 1); // saved before Ultimate existed
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(old);
        }
        Stats read;
        // After reading it back, Ultimate gives 0 wins and can be incremented without an index
        // error, and the earlier Easy win is kept, so games played becomes 2.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (Stats) in.readObject();
        }
        assertEquals(0, read.getWins(AI.Level.Ultimate));
        assertEquals(1, read.getWins(AI.Level.Easy));
        read.incrementLosses(AI.Level.Ultimate);
        assertEquals(2, read.getGamesPlayed());
    }

    @Test
    public void consumableChangesAreSaved() {
        // clear reset the balance to its initial value, and each call here writes the new balance
        // at once: start, then start + 5, then start + 4.
        int start = Consumables.getInitBalance();
        assertEquals(start, Persistence.loadBalance());
        Consumables.addToBalance(5);
        assertEquals(start + 5, Persistence.loadBalance());
        Consumables.decrementByOne();
        assertEquals(start + 4, Persistence.loadBalance());
        assertEquals(start + 4, Consumables.getBalance());
    }

    @Test
    public void boardConfigKeepsDefaultsForMissingKeysAndRejectsBadNumbers() {
        // An empty map gives the defaults: a 5 x 7 board, Computer first and no moves.
        BoardConfig empty = new BoardConfig(new HashMap<String, String>());
        assertEquals(5, empty.getXLen());
        assertEquals(7, empty.getYLen());
        assertEquals(Player.Computer, empty.getInitPlayer());
        assertEquals("", empty.getInitMoves());

        // Keys absent from the map keep their defaults, so y stays 7 while x, player and moves
        // come from the map.
        Map<String, String> m = new HashMap<>();
        m.put("x", "6");
        m.put("player", "Human");
        m.put("moves", "s1 s2");
        BoardConfig cfg = new BoardConfig(m);
        assertEquals(6, cfg.getXLen());
        assertEquals(7, cfg.getYLen());
        assertEquals(Player.Human, cfg.getInitPlayer());
        assertEquals("s1 s2", cfg.getInitMoves());

        // A non-numeric x makes the constructor throw NumberFormatException rather than fall back
        // to 5.
        m.put("x", "six");
        try {
            new BoardConfig(m);
            throw new AssertionError("non-numeric x accepted");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void boardConfigLoadsTheBundledGameFile() {
        // loadFromResource replaces both the 2 x 3 size and the s1 moves set just before it with
        // the values it reads: 5 x 7 and an empty move string.
        BoardConfig cfg = new BoardConfig(2, 3);
        cfg.setInitMoves("s1");
        cfg.loadFromResource();
        assertEquals(5, cfg.getXLen());
        assertEquals(7, cfg.getYLen());
        assertEquals(Player.Computer, cfg.getInitPlayer()); // no "player" line
        assertEquals("", cfg.getInitMoves());
    }
}
