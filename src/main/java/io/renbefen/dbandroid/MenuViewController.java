/*
 * Builds a settings menu screen in code: a title, a subtitle and a vertical column of animated
 * buttons, each placed by absolute margins inside the viewMenu RelativeLayout, plus a styled back
 * button. Each button's view id is its MenuType value, and the single onClick dispatches on that
 * id to change level, sound or language, open the profile, help or about screens, or list in-app
 * products. Setting changes go to Persistence and to DnbActivity's static state. An IabHelper
 * created in onCreate and disposed in onDestroy handles purchases, and a completed ad-free
 * purchase fades out the remove-ads button and rebuilds help and about in its slot.
 */
package io.renbefen.dbandroid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.asset.Font;
import io.renbefen.dbandroid.i18n.Lang;
import io.renbefen.dbandroid.i18n.Localize;
import io.renbefen.dbandroid.iab.IabHelper;
import io.renbefen.dbandroid.iab.IabListener;
import io.renbefen.dbandroid.iab.Purchase;
import io.renbefen.dbandroid.model.Game;
import io.renbefen.dbandroid.ui.DnBAlert;
import io.renbefen.dbandroid.ui.DnbBaseActivity;
import io.renbefen.dbandroid.ui.ListDialog;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class MenuViewController extends DnbBaseActivity implements View.OnClickListener {
    /**
     * Read from Persistence in the constructor and flipped by changeSoundState; it picks the sound
     * button's label in makeMenu.
     */
    Boolean soundOn;
    Boolean levelChanged ;
    Game game;
    /**
     * Copy of the game's level, set in the constructor and by modifyLevel; the analytics calls use
     * it as their label.
     */
    AI.Level level;
    private Button aboutButton, helpButton;
    private Button profileButton;
    private Button langButton;
    private Button levelButton;
    private Button soundButton;
    private Button undoButton;
    private FloatingActionButton backButton;
    Button removeAdsButton;
    IabHelper iabHelper;
    /**
     * Starts true for each instance; once the player confirms a level change in the alert, later
     * changes on this instance apply without asking.
     */
    private Boolean showAlert;

    /**
     * Overwritten from Persistence in onCreate before makeMenu runs, where it decides whether the
     * remove-ads button is created at all.
     */
    Boolean displayAds = true;

    int balance;

    Boolean gameInProgress;

    Boolean showButtonAnimation;

    /**
     * Purchase callbacks for iabHelper. Only the Adfree product changes this screen; other
     * products fall through to the empty default, and any IAB error shows the in-app error.
     */
    IabListener iabl =  new IabListener() {
        @Override
        public void onIabPurchaseComplete(@NonNull Purchase purchase) {
            switch(purchase.getProduct()) {
                case Adfree:
                    hideRemoveAdButton();
                    break;
                default:
                    break;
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
     * Runs before onCreate, so it only reads stored state and the shared game without touching
     * views; game.getLevel() needs DnbActivity.game to be non-null by the time this activity is
     * instantiated.
     */
    public MenuViewController() {
        super();
        soundOn = Persistence.loadSoundState();
        showAlert = true;
        game = DnbActivity.game;
        levelChanged = false;
        balance = 0;
        gameInProgress = false;
        showButtonAnimation = false;
        level = game.getLevel();
    }

    @Override
    protected int getLayoutResource()    {return R.layout.activity_menu_view_controller;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created and set up before the menu is built, so the purchase buttons
        // already have a live helper to pass to showInAppProducts.
        iabHelper = new IabHelper(this, iabl);
        iabHelper.setup();
        // Must be loaded before makeMenu, since the menu layout depends on it.
        displayAds = Persistence.loadDisplayAds();
        View v = findViewById(R.id.viewMenu);
        v.setBackgroundColor(Color.parseColor(Settings.getMenuViewBackgroundColour()));
        makeTitle();
        makeSubtitle();
        makeMenu();
        styleBackButton ();
    }

    /**
     * Ids compared here are the MenuType values that makeButton assigns, so ids outside that set,
     * such as the back button's, match no branch and do nothing.
     */
    @Override
    public void onClick (View view) {
        if (view.getId() == MenuType.MENULEVEL.getValue()) {
            changeLevel();
        } else if (view.getId() == MenuType.MENUSOUND.getValue()) {
            changeSoundState();
        } else if (view.getId() == MenuType.MENULANG.getValue()) {
            changeLanguage();
        } else if (view.getId() == MenuType.MENUPROFILE.getValue()) {
            showProfile(view);
        } else if (view.getId() == MenuType.MENUUNDO.getValue()) {
            showPurchaseCurrency();
        } else if (view.getId() == MenuType.MENUADS.getValue()) {
            showRemoveAds ();
        } else if (view.getId() == MenuType.MENUHELP.getValue()) {
            showHelp();
        } else if (view.getId() == MenuType.MENUABOUT.getValue()) {
            showAbout();
        }
    }

    /**
     * Shows every Lang in a list dialog. The picked index is used directly as an ordinal into
     * Lang.values(), so Lang.toArray must list languages in enum order.
     */
    private void changeLanguage() {
        ListDialog d = new ListDialog();

        d.setItems(Lang.toArray());

        d.setOnClick(new Function2<DialogInterface, Integer, Unit>() {
            @Override
            public Unit invoke(DialogInterface dialogInterface, Integer index) {
                Lang lang = Lang.values()[index];
                Localize.setLanguage(lang);

                GoogleAnalytics.trackEvent("Settings", "Change Language", lang.getDesc(), 1);

                // The activity is restarted only after the new language is set.
                restartActivity();

                return null;
            }
        });

        d.setCancelText(getString(R.string.alert_cancel));
        d.setCancelAction(new Function1<DialogInterface, Unit>() {
            @Override
            public Unit invoke(DialogInterface dialogInterface) {
                // Cancelling only records an analytics event; the language stays as it was.
                GoogleAnalytics.trackEvent("Settings", "Change Language", "Cancel", 1);

                return null;
            }
        });

        d.showImmersive(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released after the base teardown.
        iabHelper.dispose();
    }

    public void showHelp() {
        Intent intent = new Intent(this, HelpViewController.class);
        startActivity(intent);
    }

    /**
     * Centres a fixed-width label horizontally: xOffset = screenWidth/2 - width/2, so a 1080 wide
     * screen with 600 wide buttons gives a left margin of 240.
     */
    public void makeTitle() {
        TextView lTitle = new TextView(this);
        int labelWidth = Settings.menuButtonWidth;
        int xOffset = (Settings.screenWidth/2)-(labelWidth/2);

        Typeface tf = getTypeface(Font.Type.Play_Bold);
        lTitle.setTypeface(tf);
        lTitle.setTextSize(Settings.titleFontSize);
        lTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        RelativeLayout layout = findViewById(R.id.viewMenu);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( labelWidth, Settings.titleHeight);
        params.leftMargin = xOffset;
        params.topMargin = Settings.titleYOffset;

        lTitle.setLayoutParams(new  ViewGroup.LayoutParams(labelWidth, Settings.titleHeight));
        // The params given to addView replace the ones set just above, so the margins here are
        // what position the label.
        layout.addView(lTitle, params);

        lTitle.setText(R.string.dnb_title);
        lTitle.setTextColor(Color.parseColor(Settings.Colours.navy));
    }

    /**
     * Same centring as the title, with a different font, height, vertical offset and colour.
     */
    public void makeSubtitle() {
        TextView lSubtitle = new TextView(this);
        int labelWidth = Settings.menuButtonWidth;
        int xOffset = (Settings.screenWidth/2)-(labelWidth/2);

        Typeface tf = getTypeface(Font.Type.Orbitron_Regular);
        lSubtitle.setTypeface(tf);
        lSubtitle.setTextSize( Settings.subtitleFontSize);
        lSubtitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        RelativeLayout layout = findViewById(R.id.viewMenu);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(labelWidth, Settings.subtitleHeight);
        params.leftMargin = xOffset;
        params.topMargin = Settings.subtitleYOffset;

        lSubtitle.setLayoutParams(new  ViewGroup.LayoutParams(labelWidth, Settings.subtitleHeight));
        layout.addView(lSubtitle, params);

        lSubtitle.setText(R.string.dnb_subtitle);
        lSubtitle.setTextColor(Color.parseColor(Settings.Colours.darkRed));
    }

    /**
     * Returns the top of the next row, one button height plus padding below; with height 100 and
     * padding 20, y 300 gives 420.
     */
    int getNextY(int y) {
        int padding = Settings.menuButtonPadding;
        return y + Settings.menuButtonHeight +padding;
    }

    /**
     * Subtracts a height and adds padding, then getNextY adds height and padding again, so the
     * result is yOffset plus twice the padding; yOffset 525 with padding 20 gives 565.
     */
    int makeGetNextY (int yOffset) {
        int padding = Settings.menuButtonPadding;
        int y = yOffset-Settings.menuButtonHeight+padding;
        return getNextY(y);
    }

    /**
     * Lays buttons top to bottom, each row advancing by getNextY and each animation starting 60 ms
     * after the one before, which staggers their appearance.
     */
    public void makeMenu() {
        int delay = 0;
        int delayIncrement = 60;

        int buttonWidth = Settings.menuButtonWidth;
        int buttonHeight = Settings.menuButtonHeight;

        int xOffset = (Settings.screenWidth/2)-(buttonWidth/2);
        // Starts the column about four button heights above the screen centre, less a fixed 35; a
        // 1920 high screen with 100 high buttons gives 960 - 35 - 400 = 525.
        int yOffset = (Settings.screenHeight/2)-5-30-buttonHeight*4;

        int nextY = makeGetNextY(yOffset);

        //Level
        String levelButtonText;

        // Any level other than Easy or Hard is labelled ultimate.
        if(AI.Level.Easy == level) {
            levelButtonText = getString(R.string.level_easy);
        } else if (AI.Level.Hard == level) {
            levelButtonText = getString(R.string.level_hard);
        } else {
            levelButtonText = getString(R.string.level_ultimate);
        }

        levelButton = makeButton(levelButtonText.toUpperCase(), MenuType.MENULEVEL, xOffset, nextY, delay);
        levelButton.setOnClickListener(this);

        nextY = getNextY(nextY);
        delay += delayIncrement;

        //Sound
        String soundButtonText;

        if(soundOn) {
            soundButtonText = getString(R.string.sound_on);
        } else {
            soundButtonText = getString(R.string.sound_off);
        }

        soundButton = makeButton(soundButtonText.toUpperCase(),MenuType.MENUSOUND, xOffset, nextY, delay);
        soundButton.setOnClickListener(this);

        nextY = getNextY(nextY);
        delay = delay + delayIncrement;

        String langButtonText = Localize.getLanguage().getFullDesc();
        langButton  = makeButton(langButtonText.toUpperCase(),MenuType.MENULANG, xOffset, nextY, delay);
        langButton.setOnClickListener(this);

        nextY = getNextY(nextY);
        delay = delay + delayIncrement;

        profileButton  = makeButton(getString(R.string.profile).toUpperCase(),MenuType.MENUPROFILE, xOffset, nextY, delay);
        profileButton.setOnClickListener(this);

        nextY = getNextY(nextY);
        delay = delay + delayIncrement;

        undoButton = makeButton(getString(R.string.buy_undos).toUpperCase(), MenuType.MENUUNDO, xOffset, nextY, delay);
        undoButton.setOnClickListener(this);

        nextY = getNextY(nextY);
        delay = delay + delayIncrement;

        // Without ads the remove-ads row is skipped and neither y nor delay advances, so help and
        // about move up one slot.
        if(displayAds) {
            removeAdsButton = makeButton(getString(R.string.remove_ads).toUpperCase(), MenuType.MENUADS, xOffset, nextY, delay);
            removeAdsButton.setOnClickListener(this);
            nextY= getNextY(nextY);
            delay = delay + delayIncrement;
        }

        helpButton = makeButton(getString(R.string.howtoplay).toUpperCase(), MenuType.MENUHELP, xOffset, nextY, delay);
        helpButton.setOnClickListener(this);

        nextY = getNextY(nextY);
        delay = delay + delayIncrement;

        aboutButton = makeButton(getString(R.string.About).toUpperCase(), MenuType.MENUABOUT, xOffset, nextY, delay);
        aboutButton.setOnClickListener(this);

        // Reset here after the buttons are built; nothing else in this class reads it.
        showButtonAnimation = false;
    }

    /**
     * Creates a button whose view id is the MenuType value, which onClick relies on, adds it to
     * viewMenu at the given margins and starts its entry animation after the given delay.
     */
    public Button makeButton(String title, MenuType mt, int x, int y, int delay) {
        Button button = new Button(this);

        button.setTextColor(Color.parseColor(Settings.getMenuButtonTitleColour()));
        button.setText(title);
        // Removing the state list animator drops the default press and elevation animation, which
        // exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setStateListAnimator(null);
        }

        Pair<Typeface, Float> menuFont = Font.getMenuButtonFont();
        button.setTypeface(menuFont.getFirst());
        button.setTextSize(menuFont.getSecond());

        button.setGravity(Gravity.CENTER);
        button.setId(mt.getValue());
        button.setBackgroundResource(R.drawable.menubuttons_rounded_corners);
        // The cast requires the rounded-corners resource to inflate as a GradientDrawable; any
        // other drawable type would throw ClassCastException here.
        GradientDrawable drawable = (GradientDrawable) button.getBackground();
        drawable.setColor(Color.parseColor(Settings.getMenuButtonBackgroundColour()));

        RelativeLayout layout = findViewById(R.id.viewMenu);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Settings.menuButtonWidth, Settings.menuButtonHeight);
        params.leftMargin = x;
        params.topMargin = y;

        button.setLayoutParams(new  ViewGroup.LayoutParams(Settings.menuButtonWidth, Settings.menuButtonHeight));
        layout.addView(button, params);

        // Grows from 90% to full size around the button's centre while fading in from transparent,
        // both over 700 ms after the same delay.
        Animation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(700);
        scaleAnimation.setStartOffset(delay);
        scaleAnimation.setInterpolator(new BounceInterpolator());

        Animation alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setStartOffset(delay);

        // With false, each child keeps its own interpolator, so the bounce applies only to the
        // scale and the fade stays linear.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        button.startAnimation(animationSet);

        return  button;
    }

    /**
     * Applies a level everywhere this screen knows about: the local field, the shared game, the
     * button label, the persisted level ordinal with its changed flag, and the computer image
     * chosen by ordinal.
     */
    public void modifyLevel(AI.Level reqLevel) {
        level = reqLevel;
        game.setLevel(reqLevel);

        String levelBtnText;
        if(AI.Level.Easy == reqLevel){
            levelBtnText =  getString(R.string.level_easy);
        } else if (AI.Level.Hard == reqLevel) {
            levelBtnText =  getString(R.string.level_hard);
        } else {
            levelBtnText =  getString(R.string.level_ultimate);
        }

        levelButton.setText(levelBtnText.toUpperCase());

        Persistence.saveLevelChange(true);
        Persistence.saveLevelID(level.ordinal());
        DnbActivity.setComputerImage(level.ordinal());
    }

    /**
     * Cycles Easy to Hard to Ultimate and back to Easy; any other current level also goes to Easy.
     * The analytics label is the level before the change.
     */
    public void changeLevel() {
        AI.Level reqLevel;
        if (AI.Level.Easy == game.getLevel()){
            reqLevel = AI.Level.Hard;
        } else if (AI.Level.Hard == game.getLevel()) {
            reqLevel = AI.Level.Ultimate;
        } else {
            reqLevel = AI.Level.Easy;
        }

        GoogleAnalytics.trackEvent("Settings", "Change Level", level.toString(), 1);

        // Confirmation is asked only when showAlert is still true and a game is in progress;
        // otherwise the change applies at once.
        if(showAlert) {
            if(game.getInProgress()){
                DnBAlert alert = new DnBAlert();
                alert.setTitle(getString(R.string.alert_level_change_title));
                alert.setMessage(getString(R.string.alert_level_change_message));
                alert.setOkText(getString(R.string.alert_level_change_yes));
                alert.setCancelText(getString(R.string.alert_level_change_no));

                // The final local lets the anonymous callback capture the requested level; it
                // shadows the level field inside this block.
                final AI.Level level = reqLevel;
                alert.setOkAction(new Function1<DialogInterface, Unit>() {
                    @Override
                    public Unit invoke(DialogInterface dialog) {
                        modifyLevel(level);
                        dialog.dismiss();
                        // Only the confirm path clears showAlert, so cancelling the alert keeps
                        // the level and will ask again next time.
                        showAlert = false;
                        Persistence.saveLevelChange(true);

                        return null;
                    }
                });

                alert.showImmersive(this);
            } else {
                modifyLevel(reqLevel);
            }
        } else {
            modifyLevel(reqLevel);
        }
    }

    /**
     * Toggles sound, updates the label, logs the new state, then persists it and pushes it to
     * DnbActivity so both agree.
     */
    public void changeSoundState() {
        if (soundOn) {
            soundOn = false;
            soundButton.setText(getString(R.string.sound_off).toUpperCase());
        } else {
            soundOn = true;
            soundButton.setText(getString(R.string.sound_on).toUpperCase());
        }

        GoogleAnalytics.trackEvent("Settings",  soundOn ? "Sound On" : "Sound Off", level.toString(), 1);

        Persistence.saveSoundState(soundOn);

        DnbActivity.setSoundState(soundOn);
    }

    public void showProfile(View view) {
        GoogleAnalytics.trackEvent("Settings", "View Profile", level.toString(), 1);
        Intent intent = new Intent(this, ProfileViewController.class);
        startActivity(intent);
     }

     /**
      * Opens the undo product list through the same helper that receives purchase callbacks.
      */
     public void showPurchaseCurrency(){
         trackEvent("Settings", "Buy Undos", level.toString(), 1);
         showInAppProducts(DnBApp.getUndoSkus(), iabHelper);
     }

    /**
     * Lists the ad-removal products; a completed Adfree purchase comes back through iabl to
     * hideRemoveAdButton.
     */
    public void showRemoveAds(){
        trackEvent("Settings", "Remove Ads", level.toString(), 1);
        showInAppProducts(DnBApp.getAdSkus(), iabHelper);
    }

    public void showAbout() {
        GoogleAnalytics.trackEvent("Settings", "Show About", level.toString(), 1);
        Intent intent = new Intent(this, AboutViewController.class);
        startActivity(intent);
    }

    /**
     * Tints and recolours the floating back button; clicking it finishes this activity.
     */
    private void styleBackButton () {
        backButton = findViewById(R.id.profile_backButton);
        backButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Settings.getBackButtonBackgroundColour())));
        backButton.setColorFilter(Color.parseColor(Settings.Colours.white));
        backButton.setImageResource(R.drawable.ic_navigate_before);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack(v);
            }
        });
    }

    private void goBack (View view){ finish(); }

    /**
     * Every activity result goes to the base class first and then to iabHelper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        iabHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads displayAds from Persistence, then fades the remove-ads button out over 1000 ms
     * before the layout change.
     */
    private void hideRemoveAdButton() {
        displayAds = Persistence.loadDisplayAds();

        removeAdsButton.animate().alpha(0.0f)
                .setDuration(1000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Rebuild help and about buttons, moved up into the freed slot
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) removeAdsButton.getLayoutParams();
                        int xOffset = params.leftMargin;
                        int nextY = params.topMargin;

                        // The old three buttons are hidden rather than removed, so they stay in
                        // the layout as GONE views while the fields are pointed at new buttons.
                        removeAdsButton.setVisibility(View.GONE);
                        helpButton.setVisibility(View.GONE);
                        aboutButton.setVisibility(View.GONE);

                        int delay = 0;
                        int delayIncrement = 60;

                        // Help takes the freed remove-ads slot and about the row below it,
                        // replaying the staggered entry animation from a zero delay.
                        helpButton = makeButton(getString(R.string.howtoplay).toUpperCase(), MenuType.MENUHELP, xOffset, nextY, delay);
                        helpButton.setOnClickListener(MenuViewController.this);

                        nextY = getNextY(nextY);
                        delay = delay + delayIncrement;

                        aboutButton = makeButton(getString(R.string.About).toUpperCase(), MenuType.MENUABOUT, xOffset, nextY, delay);
                        aboutButton.setOnClickListener(MenuViewController.this);
                    }
                });
    }

    /**
     * Each value doubles as a view id, so the values must stay distinct for onClick to tell the
     * buttons apart.
     */
    public enum MenuType{
        MENULEVEL(1),
        MENUSOUND(2),
        MENUPROFILE(3),
        MENUUNDO(4),
        MENUADS(5),
        MENUHELP(6),
        MENUABOUT(7),
        MENULANG(8);

        private final int value;

        MenuType(int value) {this.value = value; }

        public int getValue() {return value;}
    }
}
