/*
 * Shows the end-of-game result screen: a screenshot passed in the intent, a win or lose message, a
 * share text and a share button that offers an undo bonus. onCreate reads the scores from the
 * shared game and picks texts by level and outcome. It also updates persisted flags for a ratings
 * request and a nudge. Sharing runs store, then a chooser started for result; if no image could be
 * stored, storage permission is requested and a grant calls shareContent again. onPause and onStop
 * record whether the activity was fully hidden, which onActivityResult uses to decide on the
 * one-time bonus, and the back button deletes any stored screenshot.
 */
package io.renbefen.dbandroid;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import io.renbefen.dbandroid.ai.AI;
import io.renbefen.dbandroid.asset.Font;
import io.renbefen.dbandroid.model.Consumables;
import io.renbefen.dbandroid.model.Stats;
import io.renbefen.dbandroid.ui.DnBToast;
import io.renbefen.dbandroid.ui.DnbBaseActivity;

import kotlin.Pair;

public class ResultViewController extends DnbBaseActivity {

    private FloatingActionButton backButton;
    private ImageButton postButton;
    private TextView playerAddress;
    private TextView resultLabel;
    private TextView postMessage;
    private TextView sharePromptText;
    /**
     * Content URI string of the screenshot inserted into the media store; null until store
     * succeeds, and once set it stops store from inserting again.
     */
    private String filePath;
    /**
     * Set in onCreate to the win or lose message, shown in postMessage and sent as the share text.
     */
    private String textToShare;
    private ImageView screenshot;
    /**
     * Whether the share bonus was already paid; onCreate resets it to false, so each result screen
     * pays at most once.
     */
    private Boolean undosRewardedForSharing;
    private static final int SHARE_REQ_CODE = 101;
    /**
     * Cleared on every pause and set on every stop, so it is true only when the activity was fully
     * hidden after its last pause. onActivityResult takes that as a sign that a share client
     * opened.
     */
    private boolean shareClientOpened = false;
    private int scoreHuman;
    private int scoreComputer;
    /**
     * Set by the first tablet stretch so later focus changes do not enlarge the window again.
     */
    private boolean heightStretched;

    @Override
    protected int getLayoutResource() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        return R.layout.activity_result_view_controller;
    }

    @Override
    protected void onPause() {
        super.onPause();
        shareClientOpened = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stop always follows a pause, so this overrides the reset in onPause only when the
        // window becomes fully hidden.
        shareClientOpened = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        undosRewardedForSharing = false;
        final View v = findViewById(R.id.viewResult);
        v.setBackgroundColor(Color.parseColor(Settings.getResultViewBackgroundColour()));

        // Scores come from the static game object in DnbActivity, so that game must still be set
        // when this screen opens.
        scoreHuman = DnbActivity.game.getScoreHuman();
        scoreComputer = DnbActivity.game.getScoreComputer();

        // The screenshot view is filled only when the caller passed the bytes; store later decodes
        // the same extra again.
        if (getIntent().hasExtra("byteArray")) {
            screenshot = findViewById(R.id.result_resultScreenshot);
            byte[] byteArrays = getIntent().getByteArrayExtra("byteArray");
            Bitmap bm = BitmapFactory.decodeByteArray(byteArrays, 0, byteArrays.length);
            screenshot.setImageBitmap(bm);
        }

        // The level here comes from the persisted level ID, while shareContent reads it from the
        // game object.
        final AI.Level level = AI.Level.get(Persistence.loadLevelID());

        playerAddress = findViewById(R.id.result_playerAddress);
        final Typeface tf = getTypeface(Font.Type.OpenSans_Semibold);
        playerAddress.setTypeface(tf);
        playerAddress.setTextSize(20);
        playerAddress.setGravity(Gravity.CENTER);

        resultLabel = findViewById(R.id.result_resultLabel);
        final Pair<Typeface, Float> rlFont = Font.getResultLabelFont();
        resultLabel.setTypeface(rlFont.getFirst());
        resultLabel.setTextSize(rlFont.getSecond().floatValue());
        resultLabel.setGravity(Gravity.CENTER);

        sharePromptText = findViewById(R.id.result_sharePromptText);
        final Pair<Typeface, Float> sFont = Font.getSharePromptFont();
        sharePromptText.setTypeface(sFont.getFirst());
        sharePromptText.setTextSize(sFont.getSecond().floatValue());
        sharePromptText.setTextColor(Color.parseColor(Settings.Colours.darkRed));
        sharePromptText.setGravity(Gravity.CENTER);

        postMessage = findViewById(R.id.result_postMessage);
        postMessage.setGravity(Gravity.CENTER);
        postMessage.setTextSize(14f);

        postMessage.setTextColor(Color.parseColor(Settings.Colours.black));
        postMessage.setBackgroundResource(R.drawable.postmessage_rounded_corners);
        // The cast needs the background to inflate as a GradientDrawable, as a shape drawable
        // does; any other drawable type throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) postMessage.getBackground();
        drawable.setColor(Color.parseColor(Settings.getOpenEdgeColour()));

        textToShare = "";
        // The win prompt depends on level: Easy passes only the share bonus, while Hard and
        // Ultimate also pass their win bonus. A loss replaces this prompt below.
        if (AI.Level.Easy == level) {
            sharePromptText.setText(getString(R.string.sharePrompt_win_easy, Consumables.getShareResultBonus()));
        } else if (AI.Level.Hard == level) {
            sharePromptText.setText(getString(R.string.sharePrompt_win_hard, Consumables.getHardWinBonus(), Consumables.getShareResultBonus()));
        } else if (AI.Level.Ultimate == level) {
            sharePromptText.setText(getString(R.string.sharePrompt_win_ultimate, Consumables.getUltimateWinBonus(), Consumables.getShareResultBonus()));
        }

        // The result screenshot is saved only if the player hits the share button


        String displayName = Persistence.loadDisplayName();
        // Only a strictly higher human score counts as a win; a tie takes the losing branch, with
        // the lose message, lose prompt and generic share text.
        if (scoreHuman > scoreComputer) {
            if (displayName.isEmpty()) {
                playerAddress.setText(getString(R.string.congrats_withoutname));
            } else {
                playerAddress.setText(getString(R.string.congrats_withname, displayName));
            }
            resultLabel.setText(getString(R.string.resultLabel_win));
            textToShare = "I won the " + level.name() + " level " + scoreHuman + "-" + scoreComputer + " in Dots & Boxes Ultimate! Can you? Get the game at: https://game.example/get";
            postMessage.setText(textToShare);
        } else {
            if (displayName.isEmpty()) {
                playerAddress.setText(getString(R.string.ohno_withoutname));
            } else {
                playerAddress.setText(getString(R.string.ohno_withname, displayName));
            }
            resultLabel.setText(getString(R.string.resultLabel_lose));
            sharePromptText.setText(getString(R.string.sharePrompt_lose, Consumables.getShareResultBonus()));
            textToShare = "I had fun playing Dots & Boxes Ultimate! Get the game at: https://game.example/get";
            postMessage.setText(textToShare);
        }


        styleBackButton();
        styleShareButton();

        //Setting flag for asking for ratings
        final Stats stats = Persistence.loadStats();
        // A rating request is considered only after a win and only while the stored rating
        // preference is true.
        if (scoreHuman > scoreComputer) {
            final int games_played = stats.getGamesPlayed();
            final int last_asked = Persistence.loadLastRatingsAsked();
            final boolean ratings_pref = Persistence.loadRatingsPreference();

            if (ratings_pref) {
                // Within the first five games, ask once if never asked (last_asked is 0).
                // Otherwise ask when more than five games have passed since the last ask: last
                // asked at 10 and 16 played gives 10 < 11, so it asks and saves 16, while at 15
                // played, 10 < 10 is false.
                if (games_played <= 5 && last_asked == 0) {
                    Persistence.saveShowRating(true);
                    Persistence.saveLastRatingsAsked(games_played);
                } else if (last_asked < games_played - 5) {
                    Persistence.saveShowRating(true);
                    Persistence.saveLastRatingsAsked(games_played);
                }
            }
        }

        //Setting flag for nudging users
        final boolean ratingShown = Persistence.loadShowRating();
        // The flag is read after the rating step, so a rating flagged on this screen, or one still
        // set from earlier, blocks the nudge.
        if (ratingShown == false) {
            // Nudges after an Easy or Hard win when that level's win count is 1 or a multiple of 5
            // (1, 5, 10 …); no branch covers Ultimate.
            if ((AI.Level.Easy == level) && (scoreHuman > scoreComputer) && (stats.getWins(AI.Level.Easy) % 5 == 0 || stats.getWins(AI.Level.Easy) == 1)) {
                Persistence.saveShowNudge(true);
            } else if ((AI.Level.Hard == level) && (scoreHuman > scoreComputer) && (stats.getWins(AI.Level.Hard) % 5 == 0 || stats.getWins(AI.Level.Hard) == 1)) {
                Persistence.saveShowNudge(true);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        View v = findViewById(R.id.viewResult);
        boolean isTablet = v.getContext().getResources().getBoolean(R.bool.isTablet);
        // On tablets the window is made 20% taller once, on the first focus change.
        if (isTablet && !heightStretched) {
            heightStretched = true;
            int width = getWindow().getDecorView().getWidth();
            int height = getWindow().getDecorView().getHeight();
            getWindow().setLayout(width, (int) (height + 0.2 * height));
        }
    }

    /**
     * Inserts the screenshot from the intent into the media store, once only, and skips the insert
     * while filePath is set. Any failure, including a missing byte extra, is logged and leaves
     * filePath null, which shareContent answers with a storage permission request.
     */
    public void store(String fileName) {
        if (filePath == null) {
            try {
                byte[] byteArrays = getIntent().getByteArrayExtra("byteArray");
                Bitmap bm = BitmapFactory.decodeByteArray(byteArrays, 0, byteArrays.length);
                filePath = MediaStore.Images.Media.insertImage(
                        getContentResolver(), bm, fileName, null);
            } catch (Exception ex) {
                w("Can't create the PNG screenshot.", ex);
            }
        }
    }

    private void styleBackButton() {
        backButton = findViewById(R.id.result_backButton);

        backButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Settings.getBackButtonBackgroundColour())));
        backButton.setColorFilter(Color.parseColor(Settings.Colours.white));

        backButton.setImageResource(R.drawable.ic_navigate_before);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the image inserted for sharing before the screen closes.
                deleteScreenshot();
                goBack(view);
            }
        });
    }

    private void goBack(View view) {
        finish();
    }

    private void styleShareButton() {
        postButton = findViewById(R.id.result_postButton);
        postButton.setColorFilter(Color.parseColor(Settings.getShareButtonTitleColour()));
        postButton.setBackgroundResource(R.drawable.postbutton_rounded_corners);
        GradientDrawable drawable = (GradientDrawable) postButton.getBackground();
        drawable.setColor(Color.parseColor(Settings.getShareButtonBackgroundColour()));

        postButton.setImageResource(R.drawable.ic_share);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareContent();
            }
        });
    }

    private void shareContent() {
        // Repeat shares reuse the first stored image because store inserts only once.
        store("resultscreen");
        if (filePath != null) {
            Uri screenshotUri = Uri.parse(filePath);
            AI.Level level = DnbActivity.game.getLevel();
            final int scoreHuman = DnbActivity.game.getScoreHuman();
            final int scoreComputer = DnbActivity.game.getScoreComputer();
            // The event records the outcome, the level and the human score as its value.
            GoogleAnalytics.trackEvent("Sharing", (scoreHuman > scoreComputer) ? " Human Won" : "Human Lost", level.toString(), scoreHuman);

            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("image/png");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
            shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            try {
                // Started for result with SHARE_REQ_CODE so onActivityResult can match it and
                // decide on the bonus.
                startActivityForResult(Intent.createChooser(shareIntent, "Share using "), SHARE_REQ_CODE);
            } catch (ActivityNotFoundException ex) {
                w("Can't start the Share activity", ex);
            }
        } else {
            // With no stored image, the permission check is posted to the handler; a grant comes
            // back through onRequestPermissionsResult and repeats the share.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    verifyStoragePermission();
                }
            });
        }
    }

    /**
     * Only a grant for the storage permission request retries the share. A denial does nothing,
     * so no screenshot is shared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry of grantResults is checked, so the storage request is taken to hold
        // a single permission.
        if (requestCode == STORAGE_PERM_REQ_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            shareContent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; the bonus depends only on shareClientOpened.
        if (requestCode == SHARE_REQ_CODE) {
            if (shareClientOpened) {
                String alertText;
                // The first qualifying share adds getShareResultBonus to the balance and reports
                // the amount in the toast; later shares on this screen show only the notification
                // text.
                if (!undosRewardedForSharing) {
                    Consumables.addToBalance(Consumables.getShareResultBonus());
                    undosRewardedForSharing = true;
                    alertText = getString(R.string.alert_undo_bonus_message, Consumables.getShareResultBonus());
                } else {
                    alertText = getString(R.string.alert_share_notification_message);
                }
                DnBToast.show(this, alertText, Settings.Delays.shareMessageToastDuration);
            }
        }
    }

    private void deleteScreenshot() {
        // If store never succeeded, nothing was inserted and there is nothing to delete.
        if (filePath != null) {
            getContentResolver().delete(Uri.parse(filePath), null, null);
        }
    }

}
