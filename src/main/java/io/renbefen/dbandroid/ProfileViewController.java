/*
 * Shows the player's profile screen: display name, undo balance and a win/loss line for each of
 * three levels, all styled from Settings colours and Font pairs of typeface and size. onCreate
 * builds everything once. It starts with styleProfile for the background and back button, then
 * fills each view from Persistence and Consumables, and the labels are not refreshed while the
 * activity lives. Focus changes on the name field show or hide the keyboard through
 * toggleKeyboard, and the name is saved only when the keyboard's Done action fires.
 * buildStatsString and the two qualifier helpers turn stored stats into coloured HTML text, and
 * onWindowFocusChanged stretches the window on tablets.
 */
package io.renbefen.dbandroid;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.asset.Font;
import io.renbefen.dbandroid.model.Consumables;
import io.renbefen.dbandroid.model.Stats;
import io.renbefen.dbandroid.ui.DnbBaseActivity;

import kotlin.Pair;

public class ProfileViewController extends DnbBaseActivity {

    private FloatingActionButton backButton;
    private TextView balanceLabel;
    private TextView easyStatsLabel;
    private TextView hardStatsLabel;
    private TextView ultimateStatsLabel;
    private ImageView profilePic;
    private EditText displayName;
    private TextView profileTitle;
    /**
     * Snapshot of the undo count read from Consumables in onCreate and shown in balanceLabel; a
     * change made elsewhere while this screen is open does not appear.
     */
    private int balance = 0;
    /**
     * Set by the first tablet stretch so later focus changes do not keep growing the window; only
     * a new activity instance starts it as false again.
     */
    private boolean heightStretched;

    @Override
    protected int getLayoutResource() {
        // Window features must be requested before the content view is set, and this hook is where
        // the no-title request is made.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        return R.layout.activity_profile_view_controller;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        styleProfile();

        // Each Font getter returns a typeface paired with a size; setTextSize(float) applies the
        // size in scaled pixels.
        final Pair<Typeface, Float> vcFont = Font.getVCTitleFont();
        profileTitle = findViewById(R.id.profile_title);
        profileTitle.setText(getString(R.string.profile).toUpperCase());
        profileTitle.setTypeface(vcFont.getFirst());
        profileTitle.setTextSize(vcFont.getSecond().floatValue());
        profileTitle.setTextColor(Color.parseColor(Settings.Colours.black));

        profilePic = findViewById(R.id.profile_profilePic);
        profilePic.setColorFilter(Color.parseColor(Settings.getHumanThemeColour()));

        final String name = Persistence.loadDisplayName();
        displayName = findViewById(R.id.profile_displayName);
        displayName.setHint(getString(R.string.enter_your_name));
        // Shows whatever name Persistence holds; an empty name leaves the hint visible.
        displayName.setText(name);
        final Pair<Typeface, Float> dnFont = Font.getDisplayNameFont();
        displayName.setTypeface(dnFont.getFirst());
        displayName.setTextSize(dnFont.getSecond().floatValue());
        displayName.setTextColor(Color.parseColor(Settings.Colours.black));

        displayName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                toggleKeyboard(v, hasFocus);
            }
        });
        // Only IME_ACTION_DONE saves the text and closes the keyboard; returning true marks it
        // handled, while any other action returns false so default handling still runs.
        displayName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Reads the live field text rather than the name loaded at creation, so
                    // clearing the field and pressing Done saves an empty name.
                    final String name = displayName.getText().toString();
                    Persistence.saveDisplayName(name);
                    toggleKeyboard(v, false);
                    return true;
                }
                return false;
            }
        });

        balance = Consumables.getBalance();
        final Pair<Typeface, Float> bFont = Font.getBalanceLabelFont();
        balanceLabel = findViewById(R.id.profile_balanceLabel);
        // The balance fills the format argument of the string resource.
        balanceLabel.setText(getString(R.string.profile_undos_left, balance));
        balanceLabel.setTypeface(bFont.getFirst());
        balanceLabel.setTextSize(bFont.getSecond().floatValue());
        balanceLabel.setTextColor(Color.parseColor(Settings.Colours.black));

        final Pair<Typeface, Float> sFont = Font.getStatsFont();
        easyStatsLabel = findViewById(R.id.profile_easyStatsLabel);
        easyStatsLabel.setTypeface(sFont.getFirst());
        easyStatsLabel.setTextSize(sFont.getSecond().floatValue());
        easyStatsLabel.setTextColor(Color.parseColor(Settings.Colours.black));
        // The three stats labels share one font pair and colour; only the level passed to
        // buildStatsString differs.
        easyStatsLabel.setText(buildStatsString(AI.Level.Easy));

        hardStatsLabel = findViewById(R.id.profile_hardStatsLabel);
        hardStatsLabel.setTypeface(sFont.getFirst());
        hardStatsLabel.setTextSize(sFont.getSecond().floatValue());
        hardStatsLabel.setTextColor(Color.parseColor(Settings.Colours.black));
        hardStatsLabel.setText(buildStatsString(AI.Level.Hard));

        ultimateStatsLabel = findViewById(R.id.profile_ultimateStatsLabel);
        ultimateStatsLabel.setTypeface(sFont.getFirst());
        ultimateStatsLabel.setTextSize(sFont.getSecond().floatValue());
        ultimateStatsLabel.setTextColor(Color.parseColor(Settings.Colours.black));
        ultimateStatsLabel.setText(buildStatsString(AI.Level.Ultimate));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every window focus change, gaining or losing. On tablets, the first time,
        // it makes the window 20% taller than the current decor view; for example, a height of
        // 1000 px becomes 1200.
        View v = findViewById(R.id.viewProfile);
        boolean isTablet = v.getContext().getResources().getBoolean(R.bool.isTablet);
        if (isTablet && !heightStretched) {
            heightStretched = true;
            int width = getWindow().getDecorView().getWidth();
            int height = getWindow().getDecorView().getHeight();
            getWindow().setLayout(width, (int) (height + 0.2 * height));
        }
    }

    /**
     * Builds one line: level label, wins in the human theme colour, losses in the computer theme
     * colour. For 1 win and 3 losses it gives the label, a coloured 1, the singular win word, a
     * comma, a coloured 3 and the plural loss word. Stats are read on every call, so the three
     * labels read them three times.
     */
    private Spanned buildStatsString(AI.Level level) {
        final Stats stats = Persistence.getStats();
        final int wins = stats.getWins(level);
        final String winsQualifier = getWinsQualifier(wins);
        final int losses = stats.getLosses(level);
        final String lossesQualifier = getLossesQualifier(losses);
        // Stays empty for any level other than the three handled, and the line then starts with a
        // space.
        String levelString = "";
        if (AI.Level.Easy == level) {
            levelString = getString(R.string.profile_easy);
        } else if (AI.Level.Hard == level) {
            levelString = getString(R.string.profile_hard);
        } else if (AI.Level.Ultimate == level) {
            levelString = getString(R.string.profile_ultimate);
        }
        // Html.fromHtml turns the font tags into coloured spans; the theme colour strings go into
        // the color attribute exactly as Settings returns them.
        return Html.fromHtml(levelString + " <font color=\"" + Settings.getHumanThemeColour() + "\">" + wins + "</font> " + winsQualifier + ", <font color=\"" + Settings.getComputerThemeColour() + "\">" + losses + "</font> " + lossesQualifier);
    }

    /**
     * Singular only for exactly 1; 0 and every other count take the plural, as in "0 wins".
     */
    private String getWinsQualifier(int wins) {
        if (wins == 1) {
            return getString(R.string.win);
        } else {
            return getString(R.string.wins);
        }
    }

    /**
     * Same rule as getWinsQualifier: singular only when losses is exactly 1.
     */
    private String getLossesQualifier(int losses) {
        if (losses == 1) {
            return getString(R.string.loss);
        } else {
            return getString(R.string.losses);
        }
    }


    private void styleProfile() {
        final View v = findViewById(R.id.viewProfile);
        v.setBackgroundColor(Color.parseColor(Settings.getProfileViewBackgroundColour()));
        styleBackButton();
    }

    private void styleBackButton() {
        backButton = findViewById(R.id.profile_backButton);

        backButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Settings.getBackButtonBackgroundColour())));
        backButton.setColorFilter(Color.parseColor(Settings.Colours.white));

        backButton.setImageResource(R.drawable.ic_navigate_before);

        // Back only finishes the activity, so a name typed without pressing Done is not saved.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack(view);
            }
        });
    }

    private void goBack(View view) {
        finish();
    }

}
