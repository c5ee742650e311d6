/*
 * Runs a turn-based game on a grid. The human and the computer take turns closing edges between
 * corners. A box whose four edges are all closed goes to the player who closed its last edge, and
 * that player moves again. Taps on edge buttons and the computer's delayed moves both go through
 * playMove, which records the move in the shared static game, updates the model through
 * captureCells and repaints only the views it touches. drawBoard and undo instead rebuild the
 * whole board from the model and its log. Lifecycle callbacks start new games, relabel the panel
 * after a language change and show one-time prompts as flags in Persistence direct, and purchase
 * results come back through iabHelper to refresh the ad view or the undo badge.
 */
package io.renbefen.dbandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.asset.Font;
import io.renbefen.dbandroid.asset.Sound;
import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.i18n.Localize;
import io.renbefen.dbandroid.iab.IabHelper;
import io.renbefen.dbandroid.iab.IabListener;
import io.renbefen.dbandroid.iab.Product;
import io.renbefen.dbandroid.iab.Purchase;
import io.renbefen.dbandroid.model.Cell;
import io.renbefen.dbandroid.model.Consumables;
import io.renbefen.dbandroid.model.Corner;
import io.renbefen.dbandroid.model.Edge;
import io.renbefen.dbandroid.model.Game;
import io.renbefen.dbandroid.model.Grid;
import io.renbefen.dbandroid.model.Player;
import io.renbefen.dbandroid.model.Stats;
import io.renbefen.dbandroid.ui.DnBAlert;
import io.renbefen.dbandroid.ui.DnbBaseActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The game screen: the board of corners and edges built in code on R.id.viewGame, a control panel
 * with both players' pictures and scores, the menu and undo buttons, and the computer's moves.
 */
public class DnbActivity extends DnbBaseActivity implements View.OnClickListener {

    /**
     * View tags of the board's buttons.
     */
    public enum Tag { CORNER, EDGE }

    /**
     * The one game of the app. It exists before any screen reads it, and still holds the finished
     * game while the result screen shows.
     */
    public static Game game = new Game();

    /**
     * The computer's picture for each AI.Level, by ordinal.
     */
    private static final int[] computerImages = {
            R.drawable.ic_computer_easy, R.drawable.ic_computer_hard, R.drawable.ic_computer_ultimate};
    /**
     * Static so that the static setComputerImage can reach it. It holds the avatar made by the
     * last makeControlPanel call and stays null until one has run, which setComputerImage checks.
     */
    private static ImageView computerAvatar;

    /**
     * Each corner's view id is this offset plus the corner's id, and each edge's view id is its id
     * plus one. The two ranges stay apart while the board has fewer than 1000 edges, and onClick
     * and colourEdge reverse the same mapping.
     */
    private final int cornerElementTagOffset = 1000;
    private RelativeLayout board;
    private TextView humanScore, computerScore, undosLeft;
    private Button menuButton, undoButton;
    /**
     * The language the panel buttons were last labelled in. onResume compares it with Localize's
     * current language to decide whether to relabel them.
     */
    private Lang panelLanguage;
    /**
     * Pixel position of the board's top-left corner. drawBoard works it out and placeMarker reuses
     * it, so markers are only right once drawBoard has run for the current grid.
     */
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * Id of the edge closed by the last move, or -1 when there is none. That edge stays
     * highlighted in its player's colour until the next move turns it neutral.
     */
    private int prevClosedEdgeID = -1;
    private IabHelper iabHelper;

    /**
     * Buying the ad-free product hides the ad view. Any other completed purchase refreshes the
     * undo badge and button, and any store error shows the in-app error message.
     */
    IabListener iabl = new IabListener() {
        @Override
        public void onIabPurchaseComplete(Purchase purchase) {
            if (purchase.getProduct() == Product.Adfree) {
                renderAdview(false);
            } else {
                updateUndoButton();
            }
        }

        @Override
        public void onIabError(String error, Exception ex) {
            showInAppError();
        }

        @Override
        public void onIabPurchaseUpdated() {

        }
    };

    /**
     * AI.Level.get maps the given ordinal to a level, and that level's ordinal picks the picture.
     * The call does nothing before any panel exists.
     */
    static void setComputerImage(int levelOrdinal) {
        if (computerAvatar != null) {
            computerAvatar.setImageResource(computerImages[AI.Level.get(levelOrdinal).ordinal()]);
        }
    }

    static void setSoundState(boolean soundOn) {
        Sound.setMute(!soundOn);
    }

    @Override
    protected int getLayoutResource() {
        // Android accepts window feature requests only before the content is set, and this
        // no-title request is made as the layout resource is supplied.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_dnb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = findViewById(R.id.viewGame);
        layout.setBackgroundColor(Color.parseColor(Settings.getGameViewBackgroundColour()));
        // The board sits behind the control panel and the ad view.
        board = new RelativeLayout(this);
        layout.addView(board, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        setSoundState(Persistence.loadSoundState());
        // The order matters here. The board configuration must be loaded before startNewGame reads
        // its size and set-up moves. makeControlPanel must create the score views and the computer
        // avatar before drawBoard updates the scores and setComputerImage sets the picture.
        game.getBoardCfg().loadFromResource();
        makeControlPanel(layout);
        startNewGame();

        iabHelper = new IabHelper(this, iabl);
        iabHelper.setup();

        // On a first run, the help screen opens on top of the game that has just started.
        if (Persistence.loadIsFirstRun()) {
            startActivity(new Intent(this, HelpViewController.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the result screen, or from the menu after a level change.
        if (game.getGrid().isGameOver() || Persistence.loadLevelChange()) {
            // The flag is cleared before the restart, so one level change starts only one new
            // game.
            Persistence.saveLevelChange(false);
            startNewGame();
        }
        // Back from the menu after a language change, or after ads were turned off.
        if (Localize.getLanguage() != panelLanguage) {
            // Copies the configuration of Localize's context onto this screen's resources, so that
            // getString in labelButtons returns texts in the newly chosen language.
            getResources().updateConfiguration(Localize.INSTANCE.getContext().getResources().getConfiguration(), getResources().getDisplayMetrics());
            labelButtons();
        }
        // The ad view and the undo badge are refreshed on every return, not only after a purchase.
        renderAdview(false);
        updateUndoButton();
        if (Persistence.loadShowRating()) {
            // Each flag is cleared before its dialog shows, so each prompt appears once per
            // setting of its flag, even when both are set on the same return.
            Persistence.saveShowRating(false);
            showRatingPrompt();
        }
        if (Persistence.loadShowNudge()) {
            Persistence.saveShowNudge(false);
            showNudge();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        iabHelper.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        iabHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts a game at the saved level, replays the configuration's set-up moves onto the new grid
     * and redraws the board. If the computer is to open, it also schedules the computer's move.
     */
    private void startNewGame() {
        // A computer move still waiting belongs to the game that ends here.
        mHandler.removeCallbacksAndMessages(null);
        game.initialize(AI.Level.get(Persistence.loadLevelID()), null);
        // Set-up moves only close edges on the grid and stay out of the move log, which is why
        // undo replays them separately.
        if (!game.getBoardCfg().getInitMoves().isEmpty()) {
            game.getGrid().playMoves(game.getBoardCfg().getInitMoves());
        }
        // Reset before drawBoard runs, because drawBoard would otherwise look up the last entry of
        // a log that is now empty.
        prevClosedEdgeID = -1;
        setComputerImage(game.getLevel().ordinal());
        drawBoard();
        if (game.getCurPlayer() == Player.Computer) {
            scheduleComputersTurn();
        }
    }

    /**
     * Builds the board's views from the model: open and closed edges, corners and the markers of
     * captured boxes. The last move keeps its player's colour.
     */
    private void drawBoard() {
        Grid grid = game.getGrid();
        // Every call clears all views and rebuilds the board from the model, so the id lookups in
        // colourEdge always find the views added just now.
        board.removeAllViews();
        // One step is an edge plus the corner before it, and the board adds one edgeBreadth for
        // the closing corner. For example, with edgeLength 100, edgeBreadth 20 and xLen 5, step is
        // 120 and gridWidth is 620, so on a 1080-pixel screen xOffset is 230.
        int step = Settings.edgeLength + Settings.edgeBreadth;
        int gridWidth = step * grid.getXLen() + Settings.edgeBreadth;
        int gridHeight = step * grid.getYLen() + Settings.edgeBreadth;
        xOffset = (Settings.screenWidth - gridWidth) / 2;
        yOffset = (Settings.screenHeight - gridHeight) / 2;

        for (Corner corner : grid.getCorner()) {
            // Corners are numbered row by row, with xLen + 1 corners per row. With xLen 5, corner
            // 7 lies at column 1, row 1.
            int i = corner.getId() % (grid.getXLen() + 1);
            int j = corner.getId() / (grid.getXLen() + 1);
            placeView(new Button(this), cornerElementTagOffset + corner.getId(), Tag.CORNER,
                    xOffset + step * i, yOffset + step * j, Settings.cornerWidth, Settings.cornerHeight);
        }
        for (Edge edge : grid.getEdge()) {
            Button edgeBtn = new Button(this);
            int id = edge.getId();
            // Horizontal edges take the first ids, numbered row by row with xLen per row. Each one
            // starts one edgeBreadth right of its left corner, so with xLen 5, edge 7 is column 2
            // of row 1.
            if (id < grid.getNumHorizontalEdges()) {
                int i = id % grid.getXLen();
                int j = id / grid.getXLen();
                placeView(edgeBtn, id + 1, Tag.EDGE, xOffset + Settings.edgeBreadth + step * i,
                        yOffset + step * j, Settings.edgeLength, Settings.edgeBreadth);
            } else {
                // Vertical edges come after the horizontal ones and are numbered column by column,
                // with yLen per column. With yLen 7, edge numHorizontalEdges + 9 lies in column 1,
                // row 2.
                int i = (id - grid.getNumHorizontalEdges()) / grid.getYLen();
                int j = (id - grid.getNumHorizontalEdges()) % grid.getYLen();
                placeView(edgeBtn, id + 1, Tag.EDGE, xOffset + step * i,
                        yOffset + Settings.edgeBreadth + step * j, Settings.edgeBreadth, Settings.edgeLength);
            }
            edgeBtn.setOnClickListener(this);
            // Closed edges are drawn neutral here. The last move's edge gets its highlight only
            // after the loop, so its corners end in its colour rather than in the colour of an
            // edge coloured later.
            colourEdge(edge, edge.getClosed() ? Settings.getNeutralEdgeColour() : Settings.getOpenEdgeColour());
        }
        for (Cell cell : grid.getCell()) {
            if (cell.getOwner() != Player.None) placeMarker(cell);
        }
        // The log's last entry tells whose move closed prevClosedEdgeID: an "h" prefix marks the
        // human's move, and any other prefix the computer's.
        if (prevClosedEdgeID != -1) {
            String last = game.getLog().get(game.getLog().size() - 1);
            colourEdge(grid.getEdge(prevClosedEdgeID), last.startsWith("h")
                    ? Settings.getLastHumanEdgeColour() : Settings.getLastComputerEdgeColour());
        }
        updateScores();
    }

    /**
     * Positions a view by its margins from the layout's top-left, and gives it the id that
     * colourEdge and onClick use to find it.
     */
    private void placeView(View view, int id, Tag tag, int x, int y, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        view.setId(id);
        view.setTag(tag);
        //Turn off button press animation on API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) view.setStateListAnimator(null);
        board.addView(view, params);
    }

    private void placeMarker(Cell cell) {
        ImageView image = new ImageView(this);
        int step = Settings.edgeLength + Settings.edgeBreadth;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Settings.markerWidth, Settings.markerHeight);
        // Centres the marker inside its box. With edgeLength 100 and markerWidth 60, the marker
        // sits 20 pixels in from the box's inner left edge.
        params.leftMargin = xOffset + cell.getX() * step + Settings.edgeBreadth + (Settings.edgeLength - Settings.markerWidth) / 2;
        params.topMargin = yOffset + cell.getY() * step + Settings.edgeBreadth + (Settings.edgeLength - Settings.markerHeight) / 2;
        image.setImageResource(R.drawable.ic_lens);
        image.setColorFilter(Color.parseColor(cell.getOwner() == Player.Human
                ? Settings.getHumanThemeColour() : Settings.getComputerThemeColour()));
        board.addView(image, params);
    }

    /**
     * Colours an edge and the corners at its ends.
     */
    private void colourEdge(Edge edge, String colour) {
        // Corners shared with other edges take this colour too, so whichever call ran most
        // recently decides a corner's colour.
        findViewById(edge.getId() + 1).setBackgroundColor(Color.parseColor(colour));
        for (Corner corner : edge.getAssocCorner()) {
            findViewById(cornerElementTagOffset + corner.getId()).setBackgroundColor(Color.parseColor(colour));
        }
    }

    /**
     * Closes the edge for the player in the model; each box it completes goes to that player.
     * Returns the boxes captured.
     */
    private int captureCells(Player player, Edge edge) {
        // The edge is closed in the model first, so the closed-edge counts of its boxes already
        // include it when they are checked below.
        edge.makeMove();
        int captured = 0;
        // A border edge has only one box, so the other entry can be null. An inner edge can
        // complete two boxes at once and return 2.
        for (Cell cell : edge.getAssocCell()) {
            if (cell != null && cell.getClosedEdges() == Edge.count) {
                cell.setOwner(player);
                game.getGrid().incClosedCells();
                if (player == Player.Human) game.incrScoreHuman(); else game.incrScoreComputer();
                captured++;
            }
        }
        return captured;
    }

    @Override
    public void onClick(View view) {
        // Only edge buttons register this listener. Taps wait while the computer moves.
        if (game.getCurPlayer() == Player.Human && !game.getGrid().isGameOver()) {
            // Subtracting one from the view id gives the edge's model id, reversing drawBoard's id
            // + 1.
            Edge edge = game.getGrid().getEdge(view.getId() - 1);
            if (edge.getClosed()) {
                playSound(Sound.Type.InValidMove);
            } else {
                playMove(Player.Human, edge);
            }
        }
    }

    private void playMove(Player player, Edge edge) {
        // The previous move's edge loses its highlight before the new move is recorded and
        // coloured, so only one edge is ever highlighted.
        if (prevClosedEdgeID != -1) colourEdge(game.getGrid().getEdge(prevClosedEdgeID), Settings.getNeutralEdgeColour());
        game.recordMove(player, edge.getId());
        int captured = captureCells(player, edge);
        prevClosedEdgeID = edge.getId();
        colourEdge(edge, player == Player.Human ? Settings.getLastHumanEdgeColour() : Settings.getLastComputerEdgeColour());
        playSound(Sound.Type.ValidMove);
        if (captured > 0) {
            // Only boxes captured by this move can match. Any box next to this edge was still open
            // before the move, so a complete box owned by this player must be a new capture.
            for (Cell cell : edge.getAssocCell()) {
                if (cell != null && cell.getOwner() == player && cell.getClosedEdges() == Edge.count) placeMarker(cell);
            }
            playSound(Sound.Type.CaptureCell);
            updateScores();
        }
        updateUndoButton();

        // The end check comes before any change of turn, so no computer move is scheduled after
        // the last box is taken.
        if (game.isOver()) {
            endGame();
            return;
        }
        // A capture gives the same player another move.
        if (captured == 0) {
            game.setCurPlayer(player == Player.Human ? Player.Computer : Player.Human);
        }
        // After a computer capture, the computer is still the current player and another delayed
        // move is scheduled. A run of captures therefore plays out as a chain of delayed moves.
        if (game.getCurPlayer() == Player.Computer) {
            scheduleComputersTurn();
        }
    }

    private void scheduleComputersTurn() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state is checked again when the delay ends. An undo in the meantime hands
                // the turn to the human, and startNewGame removes pending callbacks, so a stale
                // move is never played.
                if (game.getCurPlayer() == Player.Computer && !game.getGrid().isGameOver()) {
                    playMove(Player.Computer, game.getGrid().getEdge(game.makeAMove()));
                }
            }
        }, Settings.Delays.computerMoveDelay);
    }

    private void endGame() {
        // Wins, draws and losses are counted per level. Only wins at Hard and Ultimate add to the
        // undo balance; an Easy win adds nothing.
        Stats stats = Persistence.getStats();
        AI.Level level = game.getLevel();
        if (game.getScoreHuman() > game.getScoreComputer()) {
            stats.incrementWins(level);
            if (level == AI.Level.Hard) {
                Consumables.addToBalance(Consumables.getHardWinBonus());
            } else if (level == AI.Level.Ultimate) {
                Consumables.addToBalance(Consumables.getUltimateWinBonus());
            }
        } else if (game.getScoreHuman() == game.getScoreComputer()) {
            stats.incrementDraws(level);
        } else {
            stats.incrementLosses(level);
        }
        updateUndoButton();

        // The result screen starts after screenshotDelay and carries the screenshot bytes under
        // the "byteArray" extra.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(DnbActivity.this, ResultViewController.class);
                intent.putExtra("byteArray", screenshot());
                startActivity(intent);
            }
        }, Settings.Delays.screenshotDelay);
    }

    /**
     * Takes back the last human move and every move after it, and rebuilds the board from the
     * remaining log. With no undos left the store's undo packs are offered instead.
     */
    private void undo() {
        // With a zero or negative balance, the store is offered even if there is nothing to undo.
        // Otherwise an undo needs a move to take back and a game still running, and it spends
        // nothing unless both hold.
        if (Consumables.getBalance() <= 0) {
            showInAppProducts(DnBApp.getUndoSkus(), iabHelper);
        } else if (game.hasMovesToUndo() && !game.getGrid().isGameOver()) {
            game.undoMove();
            Consumables.decrementByOne();

            // The position is rebuilt rather than reversed. A fresh grid gets the set-up moves and
            // then each remaining log entry, whose first character names the player and whose
            // remainder is the edge id; "h12", for example, closes edge 12 for the human.
            Grid grid = new Grid(game.getBoardCfg().getXLen(), game.getBoardCfg().getYLen());
            game.setGrid(grid);
            if (!game.getBoardCfg().getInitMoves().isEmpty()) grid.playMoves(game.getBoardCfg().getInitMoves());
            prevClosedEdgeID = -1;
            // The replay uses captureCells, not playMove, so it adds no log entries, sounds or
            // turn changes. prevClosedEdgeID ends on the last replayed edge, or stays -1 when the
            // log is empty.
            for (String move : game.getLog()) {
                prevClosedEdgeID = Integer.parseInt(move.substring(1));
                captureCells(move.startsWith("h") ? Player.Human : Player.Computer, grid.getEdge(prevClosedEdgeID));
            }
            // The human always moves after an undo, so any computer move still waiting does
            // nothing when it fires.
            game.setCurPlayer(Player.Human);
            drawBoard();
            updateUndoButton();
        }
    }

    private void makeControlPanel(RelativeLayout layout) {
        // The avatars are squares of cpAvatarWidth pixels, placed at the left and right screen
        // edges.
        int size = Settings.cpAvatarWidth;
        int y = Settings.cpYOffset;

        ImageView humanAvatar = new ImageView(this);
        humanAvatar.setImageResource(R.drawable.ic_person);
        addToPanel(layout, humanAvatar, Settings.cpXOffset, y, size, size);
        // Each score sits just inward of its avatar: the human's one cpXOffset right of the human
        // avatar, the computer's at screenWidth minus twice (cpXOffset + avatar size).
        humanScore = makeScore(layout, Settings.getHumanScoreTextColour(), Settings.cpXOffset * 2 + size);

        computerAvatar = new ImageView(this);
        addToPanel(layout, computerAvatar, Settings.screenWidth - Settings.cpXOffset - size, y, size, size);
        computerScore = makeScore(layout, Settings.getComputerScoreTextColour(), Settings.screenWidth - (Settings.cpXOffset + size) * 2);

        // The menu and undo buttons sit side by side around the screen's centre, with a gap of
        // cpXOffset. On a 1080-pixel screen with cpXOffset 40 and cpButtonWidth 200, menu spans
        // 320 to 520 and undo spans 560 to 760.
        menuButton = makeButton(layout, Settings.screenWidth / 2 - Settings.cpXOffset / 2 - Settings.cpButtonWidth);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DnbActivity.this, MenuViewController.class));
            }
        });
        undoButton = makeButton(layout, Settings.screenWidth / 2 + Settings.cpXOffset / 2);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });

        undosLeft = new TextView(this);
        undosLeft.setGravity(Gravity.CENTER);
        undosLeft.setTextSize(Settings.undosLeftFontSize);
        undosLeft.setTextColor(Color.parseColor(Settings.getUndosLeftTextColour()));
        undosLeft.setBackgroundColor(Color.parseColor(Settings.getUndosLeftBackgroundColour()));
        // The badge is centred horizontally on the undo button's right edge and vertically on the
        // panel's top line, so half of it sits above.
        addToPanel(layout, undosLeft, Settings.screenWidth / 2 + Settings.cpXOffset / 2 + Settings.cpButtonWidth - Settings.cpUndosLeftWidth / 2,
                y - Settings.cpUndosLeftHeight / 2, Settings.cpUndosLeftWidth, Settings.cpUndosLeftHeight);
        labelButtons();
    }

    private void labelButtons() {
        // Recording the language here lets onResume skip relabelling when the language has not
        // changed.
        panelLanguage = Localize.getLanguage();
        menuButton.setText(getString(R.string.menu).toUpperCase());
        undoButton.setText(getString(R.string.undo).toUpperCase());
    }

    private void addToPanel(RelativeLayout layout, View view, int x, int y, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = x;
        // A negative top margin, such as the badge's half-height above a small cpYOffset, is
        // clamped to 0.
        params.topMargin = Math.max(y, 0);
        layout.addView(view, params);
    }

    private TextView makeScore(RelativeLayout layout, String colour, int x) {
        TextView score = new TextView(this);
        score.setGravity(Gravity.CENTER);
        score.setTypeface(getTypeface(Font.Type.Teko_Medium));
        score.setTextSize(Settings.scoreFontSize);
        score.setTextColor(Color.parseColor(colour));
        addToPanel(layout, score, x, Settings.cpYOffset, Settings.cpScoreWidth, Settings.cpScoreHeight);
        return score;
    }

    private Button makeButton(RelativeLayout layout, int x) {
        Button button = new Button(this);
        button.setTextSize(Settings.undosLeftFontSize);
        button.setTextColor(Color.parseColor(Settings.getControlPanelButtonTintColour()));
        button.setBackgroundColor(Color.parseColor(Settings.getControlPanelEnabledButtonBgColour()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) button.setStateListAnimator(null);
        button.setPadding(0, 0, 0, 0);
        addToPanel(layout, button, x, Settings.cpYOffset, Settings.cpButtonWidth, Settings.cpButtonHeight);
        return button;
    }

    private void updateScores() {
        humanScore.setText(String.valueOf(game.getScoreHuman()));
        computerScore.setText(String.valueOf(game.getScoreComputer()));
    }

    /**
     * Shows the undos left on the badge, which grows for two and three digits, and greys the undo
     * button while there is nothing to undo.
     */
    private void updateUndoButton() {
        int balance = Consumables.getBalance();
        undosLeft.setText(String.valueOf(balance));
        // The width grows with the number of digits. A balance of 7 keeps cpUndosLeftWidth, 42
        // adds undosLeftLabelGrowth10, and 150 adds undosLeftLabelGrowth100.
        undosLeft.getLayoutParams().width = Settings.cpUndosLeftWidth
                + (balance >= 100 ? Settings.undosLeftLabelGrowth100 : balance >= 10 ? Settings.undosLeftLabelGrowth10 : 0);
        // The layout params are changed in place, which does not itself trigger a new layout, so
        // one is requested here.
        undosLeft.requestLayout();
        // The greying follows only whether there are moves to undo. With a zero balance the button
        // still looks active, and a tap opens the store.
        boolean enabled = game.hasMovesToUndo();
        undoButton.setBackgroundColor(Color.parseColor(enabled
                ? Settings.getControlPanelEnabledButtonBgColour() : Settings.getControlPanelDisabledButtonBgColour()));
        undoButton.setTextColor(Color.parseColor(enabled
                ? Settings.getControlPanelButtonTintColour() : Settings.getNeutralThemeColour()));
    }

    private void showRatingPrompt() {
        DnBAlert alert = new DnBAlert();
        alert.setTitle(getString(R.string.rating_title));
        alert.setMessage(getString(R.string.rating_message));
        alert.setOkText(getString(R.string.rating_rate));
        // Rate closes the dialog and opens the store app, and "never" saves the ratings preference
        // as false. "Later" has only its text set, with no action.
        alert.setOkAction(new Function1<DialogInterface, Unit>() {
            @Override
            public Unit invoke(DialogInterface dialog) {
                dialog.dismiss();
                openPlayStoreApp();
                return null;
            }
        });
        alert.setCancelText(getString(R.string.rating_never));
        alert.setCancelAction(new Function1<DialogInterface, Unit>() {
            @Override
            public Unit invoke(DialogInterface dialog) {
                Persistence.saveRatingsPreference(false);
                dialog.dismiss();
                return null;
            }
        });
        alert.setNeutralText(getString(R.string.rating_later));
        alert.showImmersive(this);
    }

    /**
     * Suggests the next level, or sharing the win.
     */
    private void showNudge() {
        DnBAlert alert = new DnBAlert();
        alert.setTitle(getString(R.string.nudge_title));
        // Players at Easy are pointed to Hard, and players at any other level to Ultimate.
        alert.setMessage(getString(R.string.nudge_message, getString(AI.Level.Easy == game.getLevel()
                ? R.string.level_name_hard : R.string.level_name_ultimate)));
        alert.setOkText(getString(R.string.alert_ok));
        alert.setCancelText(null);
        alert.showImmersive(this);
    }
}
