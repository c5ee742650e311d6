/*
 * Builds the About screen: onCreate hands off to styleAbout, which finds each view in the layout,
 * applies fonts, sizes and colours from Settings, turns three text views into tappable HTML links
 * and wires up the rate and back buttons. getLayoutResource asks for a window with no title bar as
 * it returns the layout. On tablets, the first window focus change makes the window a fifth
 * taller. stripUnderlines swaps each link span for the inner URLSpanNoUnderline, so the links
 * still open but draw without an underline.
 */
package io.renbefen.dbandroid;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import io.renbefen.dbandroid.asset.Font;
import io.renbefen.dbandroid.ui.DnbBaseActivity;

public class AboutViewController extends DnbBaseActivity {

    private TextView madeBy;
    private ImageView logo;
    private TextView buttonLink;
    private TextView buttonCredits;
    private TextView buttonPrivacy;
    private TextView ratePrompt;
    private TextView buttonRate;
    public FloatingActionButton buttonBack;
    private boolean heightStretched;

    @Override
    protected int getLayoutResource()
    {
        // Window features must be requested before any content is set on the window.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.activity_about_view_controller;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleAbout();
    }

    /**
     * Runs on every focus gain and loss, not only when the screen first appears; the height is
     * stretched only on the first.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        View v = findViewById(R.id.viewAbout);
        // Resource qualifiers decide this flag, so the same code sees true or false depending on
        // the device's configuration.
        boolean isTablet = v.getContext().getResources().getBoolean(R.bool.isTablet);

        // The flag stops the growth from compounding: a 1000-pixel window becomes 1200, and
        // without the guard a later focus gain would make it 1440.
        if(isTablet && !heightStretched) {
            heightStretched = true;
            int width = getWindow().getDecorView().getWidth();
            int height = getWindow().getDecorView().getHeight();
            // Only the height changes; height * 0.2 is a double, so the sum is truncated back to
            // int, e.g. 1001 gives 1201.2, which becomes 1201.
            getWindow().setLayout(width, (int) (height + (height * 0.2)));
        }
    }

    private void styleAbout() {
        View v = findViewById(R.id.viewAbout);
        v.setBackgroundColor(Color.parseColor(Settings.getAboutViewBackgroundColour()));

        madeBy = findViewById(R.id.about_madeBy);
        madeBy.setTypeface(getTypeface(Font.Type.Play_Bold));
        madeBy.setTextSize(Settings.madeByFontSize);
        madeBy.setTextColor(Color.parseColor(Settings.Colours.black));

        logo = findViewById(R.id.about_logo);
        logo.setColorFilter(Color.parseColor(Settings.Colours.websiteBlue));

        buttonLink = findViewById(R.id.about_buttonLink);
        // The href comes from a string resource while the visible text stays fixed.
        buttonLink.setText(Html.fromHtml("<a href=\"" + this.getString(R.string.renbefen_url) + "\">www.appmaker.example</a>"));
        // This must follow setText, because stripUnderlines reads the link spans from the view's
        // current text.
        stripUnderlines(buttonLink);
        buttonLink.setTypeface(getTypeface(Font.Type.OpenSans_Semibold));
        buttonLink.setTextSize(Settings.defaultFontSize);
        buttonLink.setLinkTextColor(Color.parseColor(Settings.Colours.linkBlue));
        buttonLink.setBackgroundColor(Color.parseColor(Settings.Colours.white));

        buttonCredits = findViewById(R.id.about_buttonCredits);
        // Unlike buttonLink, this link gets no custom typeface, so it keeps the layout's font.
        buttonCredits.setText(Html.fromHtml("<a href=\"" + this.getString(R.string.credits_url) + "\">" + this.getString(R.string.Credits) + "</a>"));
        stripUnderlines(buttonCredits);
        buttonCredits.setTextSize(Settings.defaultFontSize);
        buttonCredits.setLinkTextColor(Color.parseColor(Settings.Colours.linkBlue));

        buttonPrivacy = findViewById(R.id.about_buttonPrivacy);
        buttonPrivacy.setText(Html.fromHtml("<a href=\"" + this.getString(R.string.privacy_url) + "\">" + this.getString(R.string.privacy_policy) + "</a>"));
        stripUnderlines(buttonPrivacy);
        buttonPrivacy.setTextSize(Settings.defaultFontSize);
        buttonPrivacy.setLinkTextColor(Color.parseColor(Settings.Colours.linkBlue));

        ratePrompt = findViewById(R.id.about_ratePrompt);
        ratePrompt.setTextSize(Settings.defaultFontSize);
        ratePrompt.setTextColor(Color.parseColor(Settings.Colours.black));

        buttonRate = findViewById(R.id.about_buttonRate);
        buttonRate.setText(this.getString(R.string.about_button_rate));
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStoreApp();
            }
        });
        buttonRate.setTextSize(Settings.defaultFontSize);
        buttonRate.setTextColor(Color.parseColor(Settings.Colours.pink700));

        this.styleBackButton();
    }


    private void styleBackButton() {
        buttonBack = findViewById(R.id.about_buttonBack);
        // A background tint list is used rather than a background colour, so the button keeps its
        // shape and only its fill changes.
        buttonBack.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Settings.getBackButtonBackgroundColour())));
        buttonBack.setColorFilter(Color.parseColor(Settings.Colours.white));
        buttonBack.setImageResource(R.drawable.ic_navigate_before);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view is passed on but unused; finish closes this activity.
                goBack(view);
            }
        });
    }


    private void goBack(View view) {
        finish();
    }

    // Replaces each link span with one that draws without an underline
    private void stripUnderlines(TextView textView) {
        // The copy is mutable, which lets spans be removed and re-added.
        SpannableString s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for(URLSpan span: spans) {
            // Start and end are read before removeSpan, because a span that is no longer attached
            // has no position in the text.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
        // Without LinkMovementMethod, the spans look like links but taps on them do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Keeps the URL and click handling of URLSpan and changes only how the link is drawn.
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // super sets the link colour and the underline, so the underline is cleared
            // afterwards.
            ds.setUnderlineText(false);
        }
    }
}
