/*
 * Runs a first-launch intro and a "how to play" tutorial on a one-cell dots-and-boxes board. The
 * board is built from plain buttons placed by pixel margins, and the game model maps them to views
 * by ID: corners use 100 plus the corner ID, edges use the edge ID plus one. onCreate reads the
 * first-run flag and styles the static views. The first window focus then measures the screen and
 * draws the board, hidden in intro mode. doHelp starts a fixed four-move script: computer, human,
 * delayed computer, then the human closes the box. prevClosedEdgeID links the turn methods so each
 * move dims the one before it.
 */
package io.renbefen.dbandroid;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.asset.Font;
import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.i18n.Localize;
import io.renbefen.dbandroid.model.Cell;
import io.renbefen.dbandroid.model.Edge;
import io.renbefen.dbandroid.model.Game;
import io.renbefen.dbandroid.model.Grid;
import io.renbefen.dbandroid.model.Orientation;
import io.renbefen.dbandroid.model.Player;
import io.renbefen.dbandroid.ui.DnbBaseActivity;

import kotlin.Pair;

/**
 * Works as both the activity and the click listener for every edge button; corner buttons get no
 * listener.
 */
public class HelpViewController extends DnbBaseActivity
        implements View.OnClickListener {

    /**
     * The board is one cell wide and one tall, so it has four corners and four edges;
     * playHumansTurn counts on that edge total.
     */
    private static final int xLen = 1;
    private static final int yLen = 1;
    private Grid grid;
    private Game game;
    /**
     * Added to corner IDs so corner buttons never share an ID with edge buttons. With four corners
     * (100 to 103) and four edges (1 to 4) they stay apart. It is set in initialize, which must
     * run before any corner is placed or looked up.
     */
    private int cornerElementTagOffset;
    private FloatingActionButton backButton;
    private TextView helpPrompt;

    private TextView viewHeading;
    private Button langButton;

    /**
     * True while the first-run flag was set at creation. It is never cleared afterwards, so doHelp
     * still hides the intro views after the back button is tapped.
     */
    private Boolean isIntro = false;
    private Boolean isTablet = false;
    /**
     * Guards onWindowFocusChanged so the board is drawn only once.
     */
    private Boolean hasDrawn = false;

    /**
     * Measured size used for centring the board, button and labels; on tablets these values stay
     * at the size before the window is enlarged.
     */
    private int activityWidth = 0;
    private int activityHeight = 0;
    /**
     * Top-left pixel position of the board, shared by placeCorner, placeEdge and the completed-box
     * marker.
     */
    private int xOffset = 0;
    private int yOffset = 0;

    /**
     * Edge index of the last line drawn, or -1 when none is to be dimmed. Each turn resets it to
     * the move just made.
     */
    private int prevClosedEdgeID = 0;

    /**
     * The no-title request only takes effect before the content view is set, so it is made
     * alongside supplying the layout.
     */
    @Override
    protected int getLayoutResource() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_help_view_controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read only to reach resources for the tablet flag; the board views are added later to
        // this same layout.
        final View v = findViewById(R.id.viewHelp);

        isTablet = v.getContext().getResources().getBoolean(R.bool.isTablet);
        hasDrawn = false;
        if (Persistence.loadIsFirstRun()) {
            isIntro = true;
        } else {
            isIntro = false;
        }


        // Initialize members
        game = new Game(xLen, yLen, AI.Level.Easy);
        final Pair<Typeface, Float> vcFont = Font.getVCTitleFont();
        viewHeading = findViewById(R.id.help_title);
        viewHeading.setText(getString(R.string.howtoplay).toUpperCase());
        viewHeading.setTypeface(vcFont.getFirst());
        viewHeading.setTextSize(vcFont.getSecond());
        viewHeading.setTextColor(Color.parseColor(Settings.Colours.black));
        if (isIntro) {
            viewHeading.setVisibility(View.INVISIBLE);
        } else {
            viewHeading.setVisibility(View.VISIBLE);
        }
        // The back button's icon and action depend on isIntro, so it is styled after the flag is
        // known.
        styleBackButton();
    }

    /**
     * View sizes are only known once layout has happened, which is why drawing waits for window
     * focus rather than onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //make sure we dont draw twice
        if (!hasDrawn) {
            if (!isTablet) {
                this.activityWidth = Settings.screenWidth;
                this.activityHeight = Settings.screenHeight;
            } else {
                this.activityWidth = getWindow().getDecorView().getWidth();
                this.activityHeight = getWindow().getDecorView().getHeight();
                // Grows the tablet window to 1.2 times its measured height, for example 1000 to
                // 1200 pixels. The int cast drops any fraction.
                getWindow().setLayout(activityWidth, (int)(activityHeight + activityHeight * 0.2));
            }

            // In intro mode the board is drawn but hidden, with title, subtitle and language
            // button over it; otherwise the tutorial starts at once.
            if (isIntro) {
                initialize(false);
                makeTitle();
                makeSubtitle();
                makeLangSelectionButton();
            }
            else {
                initialize(true);
                doHelp();
            }

            hasDrawn = true;
        }
    }

    /**
     * Reached either straight from the first focus event, or from the back button during the
     * intro. langButton exists only on the intro path, which is why it is touched only when
     * isIntro is set.
     */
    private void doHelp() {
        if (isIntro) {
            //Hide the intro heading and language button, then reveal the grid
            viewHeading.setVisibility(View.INVISIBLE);
            langButton.setVisibility(View.INVISIBLE);

            makeButtonsVisible();
        }

        // The prompt label is created here, so updateHelpPrompt must not run before this point.
        styleHelp();
        makeHelpPrompt();
        updateHelpPrompt(getString(R.string.help_step0));

        //Allow computer to make a move.
        game.setCurPlayer(Player.Computer);
        playComputersTurn();
    }

    /**
     * Walks the same corner and edge index order as drawGrid and looks each button up by its
     * offset ID to reveal the board hidden during the intro.
     */
    private void makeButtonsVisible() {
        //Make corners visible
        for (int j = 0; j <= yLen; j++) {
            for (int i = 0; i <= xLen; i++) {
                int cornerID = cornerElementTagOffset + grid.getCorner(i + j * (xLen + 1)).getId();
                Button button = findViewById(cornerID);
                button.setVisibility(View.VISIBLE);
            }
        }

        //Make horizontal edges visible
        for (int j = 0; j <= yLen; j++) {
            for (int i = 0; i < xLen; i++) {
                Button button = findViewById(grid.getEdge(i + j * xLen).getId() + 1);
                button.setVisibility(View.VISIBLE);
            }
        }

        //Make vertical edges visible
        for (int i = 0; i <= xLen; i++) {
            for (int j = 0; j < yLen; j++) {
                Button button = findViewById(
                        grid.getEdge(grid.getNumHorizontalEdges() + (j + i * yLen)).getId() + 1);
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The button text is read after the language is reset, so it shows the language in force at
     * that moment.
     */
    private void makeLangSelectionButton() {
        Localize.resetLanguage();
        String langButtonText = Localize.getLanguage().getFullDesc();
        langButton = makeButton(langButtonText.toUpperCase());

        langButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLanguage(v);
            }
        });
    }

    /**
     * Cycles through Lang in declaration order, wrapping at the end. With three languages, ordinal
     * 2 gives (2 + 1) % 3 = 0.
     */
    private void changeLanguage(View view) {
        Lang[] langs = Lang.values();
        int nextIndex = (Localize.getLanguage().ordinal() + 1) % langs.length;
        Lang nextLang = langs[nextIndex];

        langButton.setText(nextLang.getFullDesc().toUpperCase());
        Localize.setLanguage(nextLang);
    }

    /**
     * Phones get a 40-pixel margin each side (width minus 80); tablets use the full width. The
     * local xOffset and yOffset hide the board-offset fields, so the board position is unaffected.
     */
    private Button makeButton(String title) {
        int padding = 40;
        int buttonWidth = activityWidth - 80;
        if (isTablet) {
            padding = 0;
            buttonWidth = activityWidth;
        }
        int xOffset = padding;
        // Centres the button vertically and nudges it down 10 pixels. With height 1920 and button
        // height 120 this gives 1800 / 2 + 10 = 910.
        int yOffset = (activityHeight - Settings.menuButtonHeight)/2 + 10;

        Button button = new Button(this);
        button.setTextColor(Color.parseColor(Settings.getMenuButtonTitleColour()));
        button.setText(title);

        //Turn off button press animation on API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setStateListAnimator(null);
        }

        Pair<Typeface, Float> menuFont = Font.getMenuButtonFont();
        button.setTypeface(menuFont.getFirst());
        button.setTextSize(menuFont.getSecond());
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.menubuttons_rounded_corners);
        // The cast needs the rounded-corner background resource to be a shape drawable; any other
        // drawable type throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setColor(Color.parseColor(Settings.getMenuButtonBackgroundColour()));

        RelativeLayout layout = findViewById(R.id.viewHelp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = xOffset;
        params.topMargin = yOffset;
        button.setWidth(buttonWidth);
        button.setHeight(Settings.menuButtonHeight);
        layout.addView(button, params);

        return button;
    }

    /**
     * Resets the model and draws a fresh board. isVisible decides whether the buttons start hidden
     * for the intro.
     */
    public void initialize(Boolean isVisible) {
        cornerElementTagOffset = 100;
        prevClosedEdgeID = -1;

        // Board size is one edge per cell plus one corner breadth at each end. With edgeLength 200
        // and edgeBreadth 20 it is 240 wide; on a 1080-wide screen xOffset is (1080 - 240) / 2 =
        // 420.
        int gridWidth = (Settings.edgeLength * xLen) + (Settings.edgeBreadth * 2);
        int gridHeight = (Settings.edgeLength * yLen) + (Settings.edgeBreadth * 2);
        xOffset = (activityWidth - gridWidth) / 2;
        yOffset = (activityHeight - gridHeight) / 2;

        if (isIntro && isTablet) {
            xOffset -= 30;
            yOffset += 150;
        }
        else if (!isIntro && isTablet) {
            xOffset -= 30;
            yOffset += 50;
        }

        //Reset structures
        game.initialize(AI.Level.Easy, Player.Computer);
        grid = game.getGrid();

        drawGrid(isVisible);
    }

    /**
     * Corners are numbered row by row with xLen + 1 per row, so on this board i + j * 2 gives 0 to
     * 3. Horizontal edges come first, row by row. Vertical edges follow, numbered column by column
     * and offset by the horizontal count.
     */
    void drawGrid(Boolean isVisible) {

        //Creates corners
        int cornerID;

        for (int j = 0; j <= yLen; j++) {
            for (int i = 0; i <= xLen; i++) {
                cornerID = grid.getCorner(i + j * (xLen + 1)).getId();
                placeCorner(i, j, cornerID, isVisible);
            }
        }

        //Creates horizontal edges
        int edgeID;

        for (int j = 0; j <= yLen; j++) {
            for (int i = 0; i < xLen; i++) {
                edgeID = grid.getEdge(i + j * xLen).getId();
                placeEdge(i, j, Orientation.Horizontal, edgeID, isVisible);
            }
        }

        //Creates vertical edges
        for (int i = 0; i <= xLen; i++) {
            for (int j = 0; j < yLen; j++) {
                edgeID = grid.getEdge(grid.getNumHorizontalEdges() + (j + i * yLen)).getId();
                placeEdge(i, j, Orientation.Vertical, edgeID, isVisible);
            }
        }
    }

    /**
     * Corners sit every edgeLength + edgeBreadth pixels. With the numbers above, the two columns
     * are at x = 420 and 640.
     */
    public void placeCorner(int i, int j, int cornerID, Boolean isVisible) {
        RelativeLayout layout = findViewById(R.id.viewHelp);

        Button cornerBtn = new Button(this);
        cornerBtn.setId(cornerElementTagOffset + cornerID);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Settings.cornerWidth,
                Settings.cornerHeight);
        params.leftMargin = xOffset + ((Settings.edgeLength + Settings.edgeBreadth) * i);
        params.topMargin = yOffset + ((Settings.edgeLength + Settings.edgeBreadth) * j);
        cornerBtn.setLayoutParams(new ViewGroup.LayoutParams(
                Settings.cornerWidth,
                Settings.cornerHeight));
        // Corners start in the open-edge colour and are recoloured along with the edges they end.
        cornerBtn.setTag(DnbActivity.Tag.CORNER);

        //Turn off button press animation on API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cornerBtn.setStateListAnimator(null);
        }

        layout.addView(cornerBtn, params);
        cornerBtn.setBackgroundColor(Color.parseColor(Settings.getOpenEdgeColour()));

        if (!isVisible) {
            cornerBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each edge starts one breadth past its corner, so it fills the gap between two corners. A
     * horizontal edge at i = 0 spans x = 440 to 640 in the example. Vertical edges shift the top
     * margin instead.
     */
    void placeEdge(int i, int j, Orientation orientation, int edgeID, Boolean isVisible) {
        RelativeLayout layout = findViewById(R.id.viewHelp);

        RelativeLayout.LayoutParams params;
        Button edgeBtn = new Button(this);
        if (Orientation.Horizontal == orientation) {
            params = new RelativeLayout.LayoutParams(
                    Settings.edgeLength,
                    Settings.edgeBreadth);
            params.leftMargin = xOffset + Settings.edgeBreadth + ((Settings.edgeLength + Settings.edgeBreadth) * i);
            params.topMargin = yOffset + ((Settings.edgeLength + Settings.edgeBreadth) * j);
            edgeBtn.setLayoutParams(new ViewGroup.LayoutParams(
                    Settings.edgeLength,
                    Settings.edgeBreadth));
        } else {
            params = new RelativeLayout.LayoutParams(
                    Settings.edgeBreadth,
                    Settings.edgeLength);
            params.leftMargin = xOffset + ((Settings.edgeLength + Settings.edgeBreadth) * i);
            params.topMargin = yOffset + Settings.edgeBreadth + ((Settings.edgeLength + Settings.edgeBreadth) * j);
            edgeBtn.setLayoutParams(new ViewGroup.LayoutParams(
                    Settings.edgeLength,
                    Settings.edgeBreadth));
        }
        // The plus one matches the lookups in playHumansTurn, playComputersTurn and
        // setPreviouslyClosedEdgeColour, which all subtract or add one.
        edgeBtn.setId(edgeID + 1);
        edgeBtn.setTag(DnbActivity.Tag.EDGE);
        edgeBtn.setBackgroundColor(Color.parseColor(Settings.getOpenEdgeColour()));
        edgeBtn.setOnClickListener(this);

        //Turn off button press animation on API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edgeBtn.setStateListAnimator(null);
        }

        layout.addView(edgeBtn, params);

        if (!isVisible) {
            edgeBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Taps are ignored unless it is the human's turn. The turn is handed to the computer before
     * the delay, so taps made while waiting do nothing; taps on closed edges are ignored too.
     */
    private void playHumansTurn(Button sender) {
        if (game.getCurPlayer() == Player.Human) {
            int edgeID = sender.getId() - 1;
            Edge edge = game.getGrid().getEdge(edgeID);
            if (!edge.getClosed()) {
                // Dims the computer's last edge before highlighting the new one, so only the
                // latest move stands out.
                setPreviouslyClosedEdgeColour();
                sender.setBackgroundColor(Color.parseColor(Settings.getHumanEdgeColour()));
                //Colour corners at ends of Human edge
                for (int i = 0; i < edge.getAssocCorner().size(); i++) {
                    Button c = findViewById(cornerElementTagOffset + edge.getAssocCorner(i).getId());
                    c.setBackgroundColor(Color.parseColor(Settings.getHumanEdgeColour()));
                }
                edge.setClosed(true);
                Boolean openEdgesRemain = false;
                // Checks the model's first four edges, which are all the edges of the one-cell
                // board.
                for (int j = 0; j < 4; j++) {
                    edge = game.getGrid().getEdge(j);
                    if (!edge.getClosed()) {
                        openEdgesRemain = true;
                    }
                }
                // In the scripted order the computer plays first, so this branch runs after the
                // human's first line, and the else branch after the human's second.
                if (openEdgesRemain) {
                    //Computer now has its turn
                    prevClosedEdgeID = edgeID;
                    game.setCurPlayer(Player.Computer);
                    updateHelpPrompt(getString(R.string.help_step1));

                    //Pause 2 seconds, and then call playComputersTurn.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playComputersTurn();
                            updateHelpPrompt(getString(R.string.help_step2));
                        }
                    }, Settings.Delays.helpStepDelay);
                }
                else {
                    // Dims the final edge straight away, so the finished board shows only neutral
                    // lines and the human-coloured marker.
                    prevClosedEdgeID = edgeID;
                    setPreviouslyClosedEdgeColour();
                    ImageView image = new ImageView(this);
                    Cell cell;
                    // Uses the first of the edge's two cell slots that holds a cell.
                    if (edge.getAssocCell()[0] != null) {
                        cell = edge.getAssocCell()[0];
                    } else {
                        cell = edge.getAssocCell()[1];
                    }

                    RelativeLayout layout = findViewById(R.id.viewHelp);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            Settings.markerHeight,
                            Settings.markerWidth);
                    // Centres the marker in the cell: origin, plus one breadth, plus half an edge,
                    // minus half the marker. With cell 0 and marker width 60 this is 420 + 20 +
                    // 100 - 30 = 510, so the marker is centred at 540.
                    params.leftMargin = xOffset + (cell.getX() * (Settings.edgeLength + Settings.edgeBreadth)) + Settings.edgeBreadth + (Settings.edgeLength / 2) - (Settings.markerWidth / 2);
                    params.topMargin = yOffset + (cell.getY() * (Settings.edgeLength + Settings.edgeBreadth)) + Settings.edgeBreadth + (Settings.edgeLength / 2) - (Settings.markerHeight / 2);
                    image.setLayoutParams(new ViewGroup.LayoutParams(
                            Settings.markerWidth,
                            Settings.markerHeight));
                    image.setId(edgeID);
                    image.setImageResource(R.drawable.ic_lens);
                    image.setColorFilter(Color.parseColor(Settings.getHumanThemeColour()));
                    layout.addView(image, params);
                    updateHelpPrompt(getString(R.string.help_step3));
                }
            }
        }
    }

    /**
     * Does nothing when prevClosedEdgeID is -1. Otherwise it recolours the edge button and each
     * corner it touches to the neutral colour.
     */
    private void setPreviouslyClosedEdgeColour(){
        if (prevClosedEdgeID != -1) {
            Button prevButton = findViewById(prevClosedEdgeID + 1);
            prevButton.setBackgroundColor(Color.parseColor(Settings.getNeutralEdgeColour()));
            Edge edge = game.getGrid().getEdge(prevClosedEdgeID);
            for (int i = 0; i < edge.getAssocCorner().size(); i++) {
                Button c = findViewById(cornerElementTagOffset + edge.getAssocCorner(i).getId());
                c.setBackgroundColor(Color.parseColor(Settings.getNeutralEdgeColour()));
            }
        }
    }

    /**
     * Runs only on the computer's turn. The model picks the edge; this method draws it, closes it
     * in the model and records it so the next move dims it. It then hands the turn to the human.
     */
    private void playComputersTurn() {
        if (game.getCurPlayer() == Player.Computer) {
            setPreviouslyClosedEdgeColour();
            int edgeID = game.makeAMove();
            int buttonID = edgeID + 1;
            Button button = findViewById(buttonID);
            button.setBackgroundColor(Color.parseColor(Settings.getComputerEdgeColour()));
            Edge edge = game.getGrid().getEdge(edgeID);
            //Colour corners at ends of Computer edge
            for (int i = 0; i < edge.getAssocCorner().size(); i++) {
                Button c = findViewById(cornerElementTagOffset + edge.getAssocCorner(i).getId());
                c.setBackgroundColor(Color.parseColor(Settings.getComputerEdgeColour()));
            }
            edge.setClosed(true);
            prevClosedEdgeID = edgeID;
            //Switch the turn back to Human
            game.setCurPlayer(Player.Human);
        }
    }

    private void styleHelp() {
        View v = findViewById(R.id.viewHelp);

        v.setBackgroundColor(Color.parseColor(Settings.getHelpViewBackgroundColour()));
    }

    /**
     * Tablets outside the intro raise the prompt 100 pixels. The local offsets hide the
     * board-offset fields.
     */
    private void makeHelpPrompt() {
        int padding = 0;
        int labelWidth = activityWidth;
        int xOffset = padding;
        int yOffset = Settings.helpPromptYOffset;
        if (isTablet && !isIntro) {
            yOffset = Settings.helpPromptYOffset - 100;
        }

        Typeface tf = getTypeface(Font.Type.OpenSans_SemiboldItalic);
        helpPrompt = new TextView(this);
        helpPrompt.setTypeface(tf);
        helpPrompt.setTextSize(Settings.helpPromptFontSize);
        helpPrompt.setGravity(Gravity.CENTER);
        helpPrompt.setTextColor(Color.parseColor(Settings.Colours.navy));

        RelativeLayout layout = findViewById(R.id.viewHelp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = xOffset;
        params.topMargin = yOffset;
        helpPrompt.setWidth(labelWidth);
        helpPrompt.setHeight(Settings.helpPromptHeight);
        layout.addView(helpPrompt, params);
    }

    /**
     * Needs helpPrompt to exist, which is only true after doHelp has called makeHelpPrompt.
     */
    private void updateHelpPrompt(String prompt) {
        helpPrompt.setText(prompt);
    }

    /**
     * Full-width centred label placed at a fixed y from Settings, shown only in intro mode.
     */
    private void makeTitle() {
        TextView lTitle = new TextView(this);
        int padding = 0;
        int labelWidth = activityWidth;
        int xOffset = padding;

        Typeface tf = getTypeface(Font.Type.Play_Bold);
        lTitle.setTypeface(tf);
        lTitle.setTextSize(Settings.titleFontSize);
        lTitle.setGravity(Gravity.CENTER);
        RelativeLayout layout = findViewById(R.id.viewHelp);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = xOffset;
        params.topMargin = Settings.titleYOffset;
        lTitle.setWidth(labelWidth);
        lTitle.setHeight(Settings.titleHeight);
        lTitle.setText(R.string.dnb_title);
        lTitle.setTextColor(Color.parseColor(Settings.Colours.navy));

        layout.addView(lTitle, params);
    }

    private void makeSubtitle() {
        TextView lSubtitle = new TextView(this);
        int padding = 0;
        int labelWidth = activityWidth;
        int xOffset = padding;

        Typeface tf = getTypeface(Font.Type.Orbitron_Regular);
        lSubtitle.setTypeface(tf);
        lSubtitle.setTextSize(Settings.subtitleFontSize);
        lSubtitle.setGravity(Gravity.CENTER);
        RelativeLayout layout = findViewById(R.id.viewHelp);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = xOffset;
        params.topMargin = Settings.subtitleYOffset;
        lSubtitle.setWidth(labelWidth);
        lSubtitle.setHeight(Settings.subtitleHeight);
        lSubtitle.setText(R.string.dnb_subtitle);
        lSubtitle.setTextColor(Color.parseColor(Settings.Colours.darkRed));

        layout.addView(lSubtitle, params);
    }

    /**
     * During the intro the button shows a "next" arrow; otherwise it shows "back".
     */
    private void styleBackButton() {
        backButton = findViewById(R.id.help_backButton);
        backButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Settings.getBackButtonBackgroundColour())));
        backButton.setColorFilter(Color.parseColor(Settings.Colours.white));

        if (isIntro) {
            backButton.setImageResource(R.drawable.ic_navigate_next_mod);
        }
        else {
            backButton.setImageResource(R.drawable.ic_navigate_before);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored flag, not isIntro, decides the action. The first tap during the intro
                // clears the flag and starts the tutorial on the same screen, and any later tap
                // closes the activity.
                if (Persistence.loadIsFirstRun()) {
                    Persistence.saveIsFirstRun(false);
                    doHelp();
                }
                else {
                    goBack(v);
                }
            }
        });
    }

    private void goBack(View view) {
        finish();
    }

    /**
     * Only edge buttons register this listener, so the view passed in is always an edge button,
     * looked up again by its ID.
     */
    @Override
    public void onClick(View view) {
        Button button = findViewById(view.getId());
        playHumansTurn(button);
    }
}
