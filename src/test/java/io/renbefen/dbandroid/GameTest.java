/*
 * Drives the game screen under Robolectric by tapping edge buttons and the undo button, and moves
 * the main looper's clock past the computer's delays. Each test then checks the shared
 * DnbActivity.game model, edge colours, sounds, statistics, the undo balance or the result screen
 * that was started. Tests shape the board either through set-up moves replayed by a restart or by
 * closing edges directly on the model. Persistence flags set before pause().resume() steer
 * onResume into starting a new game or showing prompts.
 */
package io.renbefen.dbandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.asset.Sound;
import io.renbefen.dbandroid.model.Cell;
import io.renbefen.dbandroid.model.Consumables;
import io.renbefen.dbandroid.model.Edge;
import io.renbefen.dbandroid.model.Game;
import io.renbefen.dbandroid.model.Grid;
import io.renbefen.dbandroid.model.Player;

public class GameTest extends AppTest {

    /**
     * Kept so that tests can pause and resume the same screen to restart its game.
     */
    private ActivityController<DnbActivity> screen;

    /** The game screen with the human to move first (the last game was the computer's start and is over). */
    private DnbActivity humanFirst(AI.Level level) {
        Persistence.saveLevelID(level.ordinal());
        Persistence.saveFirstPlayerID(Player.Computer.ordinal());
        Persistence.saveLastGameStatus(Game.Status.Complete.ordinal());
        screen = Robolectric.buildActivity(DnbActivity.class).setup();
        // Runs what the screen has posted without moving the clock, so no delayed computer move
        // fires.
        AppHost.idle();
        assertEquals(Player.Human, DnbActivity.game.getCurPlayer());
        return screen.get();
    }

    /** Starts a new game with the given set-up moves, as res/raw/game's "moves" would. */
    private void setUpMoves(Edge... edges) {
        StringBuilder moves = new StringBuilder();
        // Set-up moves are joined by spaces, each an "s" followed by the edge id; edges 0 and 40
        // give "s0 s40".
        for (Edge edge : edges) moves.append(moves.length() == 0 ? "s" : " s").append(edge.getId());
        DnbActivity.game.getBoardCfg().setInitMoves(moves.toString());
        // The same saved state as in humanFirst keeps the human first in the restarted game.
        Persistence.saveFirstPlayerID(Player.Computer.ordinal());
        Persistence.saveLastGameStatus(Game.Status.Complete.ordinal());
        Persistence.saveLevelChange(true);
        // Pause and resume make onResume see the level-change flag and start a new game, which
        // replays the set-up moves without logging them.
        screen.pause().resume();
    }

    private static void tap(Activity activity, Edge edge) {
        // Edge buttons use the edge id plus one as their view id, as DnbActivity assigns them.
        activity.findViewById(edge.getId() + 1).performClick();
    }

    private static int colour(Activity activity, Edge edge) {
        // setBackgroundColor leaves a ColorDrawable, whose colour is compared with the colour
        // strings from Settings.
        return ((ColorDrawable) activity.findViewById(edge.getId() + 1).getBackground()).getColor();
    }

    @Test
    public void humanAndComputerTakeTurns() {
        DnbActivity activity = humanFirst(AI.Level.Easy);
        Game game = DnbActivity.game;
        assertEquals(35, game.getGrid().getTotalCells());   // x: 5, y: 7 from res/raw/game
        Edge first = game.getGrid().getEdge(0);

        tap(activity, first);
        assertTrue(first.getClosed());
        // The edge just closed shows the human's colour while it is the latest move.
        assertEquals(Color.parseColor(Settings.getHumanEdgeColour()), colour(activity, first));
        assertTrue(Sound.INSTANCE.getVmPlayer().isPlaying());
        assertEquals(Player.Computer, game.getCurPlayer());

        // Moving the clock by exactly one delay lets the scheduled computer move run once.
        AppHost.pass(Settings.Delays.computerMoveDelay);
        assertEquals(2, game.getLog().size());
        Edge reply = game.getGrid().getEdge(Integer.parseInt(game.getLog().get(1).substring(1)));
        assertTrue(reply.getClosed());
        assertEquals(Color.parseColor(Settings.getComputerEdgeColour()), colour(activity, reply));
        // Once the computer has moved, the human's edge falls back to neutral.
        assertEquals(Color.parseColor(Settings.getNeutralEdgeColour()), colour(activity, first));
        assertEquals(Player.Human, game.getCurPlayer());

        // A second tap on a closed edge plays the invalid-move sound and records nothing.
        tap(activity, first);
        assertTrue(Sound.INSTANCE.getImPlayer().isPlaying());
        assertEquals(2, game.getLog().size());
    }

    @Test
    public void completedBoxIsCapturedAndTheSamePlayerMovesAgain() {
        DnbActivity activity = humanFirst(AI.Level.Easy);
        Cell box = DnbActivity.game.getGrid().getCell(0, 0);
        setUpMoves(box.getTopEdge(), box.getLeftEdge(), box.getBottomEdge());
        // Fetched again, because the Cell taken before the restart belongs to the previous grid.
        box = DnbActivity.game.getGrid().getCell(0, 0);
        assertEquals(3, box.getClosedEdges());

        // The fourth side completes the box for the human.
        tap(activity, box.getRightEdge());
        assertEquals(Player.Human, box.getOwner());
        assertEquals(1, DnbActivity.game.getScoreHuman());
        assertEquals(1, DnbActivity.game.getGrid().getClosedCells());
        assertTrue(Sound.INSTANCE.getCcPlayer().isPlaying());
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("1"));
        // After a capture the human keeps the turn, so a full delay passes without a computer
        // move. The set-up moves are not logged, which leaves one entry.
        AppHost.pass(Settings.Delays.computerMoveDelay);
        assertEquals(Player.Human, DnbActivity.game.getCurPlayer());
        assertEquals(1, DnbActivity.game.getLog().size());
    }

    @Test
    public void tapsDuringTheComputersTurnChangeNothing() {
        // The computer opens here. Its move is only scheduled and the clock never moves, so the
        // tap arrives during the computer's turn.
        Persistence.saveFirstPlayerID(Player.Computer.ordinal());
        DnbActivity activity = Robolectric.buildActivity(DnbActivity.class).setup().get();
        Edge edge = DnbActivity.game.getGrid().getEdge(10);
        tap(activity, edge);
        assertFalse(edge.getClosed());
        assertTrue(DnbActivity.game.getLog().isEmpty());
    }

    /** Every box but the last goes to the given player; the last has its right side open. */
    private static Cell lastBoxOpen(Player owner) {
        Game game = DnbActivity.game;
        Grid grid = game.getGrid();
        // Box (4, 6) is the last box on the 5 by 7 board. Closing every other edge and handing the
        // other 34 boxes to the owner leaves one move that ends the game.
        Cell last = grid.getCell(4, 6);
        for (Edge edge : grid.getEdge()) if (edge != last.getRightEdge()) edge.close();
        for (Cell cell : grid.getCell()) {
            if (cell == last) continue;
            cell.setOwner(owner);
            grid.incClosedCells();
            if (owner == Player.Human) game.incrScoreHuman(); else game.incrScoreComputer();
        }
        return last;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hardWinIsCountedRewardedAndOpensTheResultWithAScreenshot() {
        // Native graphics renders the screenshot into real image bytes, whose first four must be
        // the PNG signature.
        DnbActivity activity = humanFirst(AI.Level.Hard);
        // Taking the last box makes the score 35 to 0 for the human, a win at Hard that adds the
        // Hard bonus to the balance.
        tap(activity, lastBoxOpen(Player.Human).getRightEdge());
        assertEquals(1, Persistence.getStats().getWins(AI.Level.Hard));
        assertEquals(Consumables.getInitBalance() + Consumables.getHardWinBonus(), Consumables.getBalance());

        AppHost.pass(Settings.Delays.screenshotDelay);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultViewController.class.getName(), result.getComponent().getClassName());
        byte[] png = result.getByteArrayExtra("byteArray");
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void lossIsCountedWithoutBonus() {
        DnbActivity activity = humanFirst(AI.Level.Ultimate);
        // Here the human takes only the last box and loses 1 to 34, so a loss is counted and the
        // balance stays at its initial value.
        tap(activity, lastBoxOpen(Player.Computer).getRightEdge());
        assertEquals(1, Persistence.getStats().getLosses(AI.Level.Ultimate));
        assertEquals(Consumables.getInitBalance(), Consumables.getBalance());
    }

    @Test
    public void undoTakesBackTheLastHumanMoveAndEverythingAfterIt() {
        DnbActivity activity = humanFirst(AI.Level.Easy);
        Cell box = DnbActivity.game.getGrid().getCell(0, 0);
        // Two sides of box (0, 0) are closed before the game starts, so the human's tap on its
        // bottom leaves three sides closed for the computer to finish.
        setUpMoves(box.getTopEdge(), box.getLeftEdge());
        Grid grid = DnbActivity.game.getGrid();
        String before = state();
        TextView badge = undosLeftBadge(activity);
        assertEquals(String.valueOf(Consumables.getInitBalance()), badge.getText().toString());

        tap(activity, grid.getCell(0, 0).getBottomEdge());   // the computer takes the box, and moves again
        // Four delays allow up to four chained computer moves to run.
        AppHost.pass(Settings.Delays.computerMoveDelay * 4);
        assertEquals(1, DnbActivity.game.getScoreComputer());

        // Undo takes back the human's tap and every computer move after it, so the whole model
        // must match the position before the tap.
        undoButton(activity).performClick();
        assertEquals(before, state());
        assertEquals(Player.Human, DnbActivity.game.getCurPlayer());
        assertEquals(Consumables.getInitBalance() - 1, Consumables.getBalance());
        // The badge found earlier shows the new balance, because updateUndoButton rewrites that
        // same view.
        assertEquals(String.valueOf(Consumables.getInitBalance() - 1), badge.getText().toString());
        Edge right = DnbActivity.game.getGrid().getCell(0, 0).getRightEdge();
        // The rebuilt board shows the box's right side open again.
        assertEquals(Color.parseColor(Settings.getOpenEdgeColour()), colour(activity, right));
    }

    @Test
    public void undoWithNothingToUndoSpendsNothing() {
        DnbActivity activity = humanFirst(AI.Level.Easy);
        // With an empty log the undo branch is skipped, so no credit is spent.
        undoButton(activity).performClick();
        assertEquals(Consumables.getInitBalance(), Consumables.getBalance());
    }

    /** The model's whole position: closed edges, owners, scores and the log. */
    private static String state() {
        Game game = DnbActivity.game;
        StringBuilder s = new StringBuilder(game.getLog().toString());
        for (Edge edge : game.getGrid().getEdge()) s.append(edge.getClosed() ? '1' : '0');
        // Each box adds its owner's ordinal and its closed-edge count, so both a box's sides and
        // its owner are compared.
        for (Cell cell : game.getGrid().getCell()) s.append(cell.getOwner().ordinal()).append(cell.getClosedEdges());
        return s.append(game.getScoreHuman()).append(':').append(game.getScoreComputer())
                .append(':').append(game.getGrid().getClosedCells()).toString();
    }

    static TextView undoButton(Activity activity) {
        return findText(activity, activity.getString(R.string.undo).toUpperCase());
    }

    private static TextView undosLeftBadge(Activity activity) {
        return findText(activity, String.valueOf(Consumables.getBalance()));
    }

    private static TextView findText(Activity activity, String text) {
        android.view.ViewGroup layout = activity.findViewById(R.id.viewGame);
        // The search runs from the last child, so it reaches the panel views added last first. The
        // undo badge is therefore found before a score that shows the same number.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (layout.getChildAt(i) instanceof TextView && ((TextView) layout.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void returningShowsTheRatingPromptAndTheNudgeOnceAndStartsANewGame() {
        humanFirst(AI.Level.Easy);
        Game finished = DnbActivity.game;
        // A logged move on the current game lets the test confirm that the resume started a new
        // game with an empty log.
        finished.recordMove(Player.Human, 3);
        Persistence.saveShowRating(true);
        Persistence.saveShowNudge(true);
        Persistence.saveLevelChange(true);
        // One resume handles all three flags: it restarts the game, shows the dialogs under the
        // fragment tag "Alert", and clears each flag.
        screen.pause().resume();
        assertNotNull(screen.get().getFragmentManager().findFragmentByTag("Alert"));
        assertFalse(Persistence.loadShowRating());
        assertFalse(Persistence.loadShowNudge());
        assertFalse(Persistence.loadLevelChange());
        assertTrue(DnbActivity.game.getLog().isEmpty());
    }
}
