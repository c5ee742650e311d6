package io.renbefen.dbandroid.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.ai.Chain;
import io.renbefen.dbandroid.model.Cell;
import io.renbefen.dbandroid.model.Edge;
import io.renbefen.dbandroid.model.Grid;

/**
 * Edge ids follow Grid: horizontal edges row by row, then vertical ones column by column. In an
 * n x 1 row, tops are 0..n-1, bottoms n..2n-1, and vertical edge 2n+i is left of cell i.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class AIRulesTest {

    private static Grid board(int x, int y, int... closed) {
        Grid g = new Grid(x, y);
        for (int id : closed) g.getEdge(id).close();
        return g;
    }

    private static int move(AI.Level level, Grid g) {
        return new AI(level).makeAMove(g);
    }

    private static Chain chain(Chain.Type type, Cell... cells) {
        return new Chain(new ArrayList<>(Arrays.asList(cells)), type);
    }

    @Test
    public void appendNeverOpensAChain() {
        Grid g = new Grid(4, 1);
        Cell a = g.getCell(0, 0), b = g.getCell(1, 0);
        Chain c = chain(Chain.Type.HalfClosed, a);
        c.append(chain(Chain.Type.HalfClosed, b));
        assertEquals(Chain.Type.FullClosed, c.getType());
        assertEquals(Arrays.asList(a, b), c.getCells());

        c = chain(Chain.Type.FullOpen, a);
        c.append(chain(Chain.Type.HalfClosed, b));
        assertEquals(Chain.Type.HalfClosed, c.getType());
        c.append(chain(Chain.Type.FullOpen, g.getCell(2, 0)));
        assertEquals(Chain.Type.HalfClosed, c.getType());
        assertEquals(3, c.getLen());
    }

    @Test
    public void onlyATwoByTwoBlockIsASquareChain() {
        Grid g = new Grid(3, 3);
        assertTrue(chain(Chain.Type.FullClosed, g.getCell(2, 2), g.getCell(1, 1), g.getCell(2, 1), g.getCell(1, 2)).isSquareChain());
        assertFalse(chain(Chain.Type.FullClosed, g.getCell(0, 0), g.getCell(1, 0), g.getCell(2, 0), g.getCell(0, 1)).isSquareChain());
        assertFalse(chain(Chain.Type.FullClosed, g.getCell(0, 0), g.getCell(1, 0), g.getCell(0, 1)).isSquareChain());
        Grid row = new Grid(4, 1);
        assertFalse(chain(Chain.Type.FullClosed, row.getCell(0, 0), row.getCell(1, 0), row.getCell(2, 0), row.getCell(3, 0)).isSquareChain());
    }

    /**
     * 5 x 1: cell 0 has 3 sides (open: 11 to cell 1), cell 1 has 2 (open: 11 and its top 1), so
     * they form a half-closed chain of 2. Cells 3-4 form a full-open chain of 2; cell 2 has 1 side.
     */
    private static Grid shortHalfClosedChain() {
        return board(5, 1, 0, 5, 10, 6, 12, 3, 8, 9, 15);
    }

    @Test
    public void easyTakesABoxElseAvoidsGivingOneAway() {
        assertEquals(11, move(AI.Level.Easy, shortHalfClosedChain()));
        // 2 x 1, cell 0 has 2 sides: its free edges 4 and 5 would give it away
        Grid g = board(2, 1, 0, 2);
        for (int i = 0; i < 20; i++)
            assertTrue(Arrays.asList(1, 3, 6).contains(move(AI.Level.Easy, g)));
        AI off = new AI(AI.Level.Easy);
        off.turnOff();
        assertEquals(0, off.makeAMove(shortHalfClosedChain()));
    }

    @Test
    public void hardTakesTheBoxOfTheShortestScorableChain() {
        // 5 x 1: half-closed chain [0, 1] (box edge 11) and lone cell 4 with 3 sides (box edge 4);
        // no full-open chain, so Ultimate is greedy too
        Grid g = board(5, 1, 0, 5, 10, 1, 6, 9, 14, 15);
        for (int i = 0; i < 20; i++) {
            assertEquals(4, move(AI.Level.Hard, g));
            assertEquals(4, move(AI.Level.Ultimate, g));
        }
    }

    @Test
    public void ultimateHandsOutAShortHalfClosedChainWhereHardTakesIt() {
        Grid g = shortHalfClosedChain();
        assertEquals(11, move(AI.Level.Hard, g));
        assertEquals(1, move(AI.Level.Ultimate, g)); // the least-scoring edge of the chain
    }

    private static String state(Grid g) {
        StringBuilder s = new StringBuilder();
        for (Edge e : g.getEdge()) s.append(e.getClosed() ? '1' : '0');
        for (Cell c : g.getCell()) s.append(c.getClosedEdges());
        return s.toString();
    }

    /**
     * 3 x 2 where every move gives boxes away: full-open chain (0,0)-(1,0) with free edges 9, 11, 1
     * (each hands over 2 boxes) and a full-open chain of 4 cells (each move hands over 4).
     */
    @Test
    public void whenEveryMoveGivesTheLeastGivingWinsAndUltimateBreaksTheTie() {
        Grid g = board(3, 2, 0, 3, 4, 13, 2, 16, 8, 7, 6);
        String before = state(g);
        // Hard keeps the first edge giving the least
        assertEquals(9, move(AI.Level.Hard, g));
        // Ultimate breaks a 2-2 tie toward the edge leaving the shorter chain: 11 splits the
        // pair into two single boxes
        assertEquals(11, move(AI.Level.Ultimate, g));
        assertEquals(before, state(g));
    }
}
