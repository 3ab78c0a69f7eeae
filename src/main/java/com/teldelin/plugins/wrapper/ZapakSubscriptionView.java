/*
 * Builds a full-screen white subscription page entirely in code. The page has a header with a logo
 * and two lines of configured text, and a footer with two tappable lines that open a web page.
 * Once the caller supplies store SKU details, it adds one button per item stacked under the
 * header. Sizes and margins are fixed design values scaled through ZapakWrapperUtil's height and
 * width factors, with separate landscape and portrait sets chosen at construction. Children are
 * positioned with RelativeLayout rules that refer to each other's ids, drawn from one per-instance
 * counter. updateProgressBar can be called from any thread; it lazily adds a spinner and status
 * text on the UI thread.
 */
package com.teldelin.plugins.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * View class for Subscription Page.
 */
public class ZapakSubscriptionView extends RelativeLayout {

    private TextView progressTextView;
    private ProgressBar progressBar;

    /**
     * Seed for child ids; each ++viewId yields the next value. When the logo loads, construction
     * gives the header layout 1589655, the logo 1589656, the two header texts 1589657 and 1589658,
     * and the terms link 1589659.
     */
    private int viewId = 1589654;

    private ZapakConfigData configData;

    private int topMarginZapakLogo, topMarginHeaderTxtViewFirst, topMarginHeaderTxtViewSecond;
    private int  topMarginButtonLayout, topMarginButton;
    private int buttonHeight, buttonWidth, zapakLogoHeight, zapakLogoWidth;

    private RelativeLayout buttonsLayout;
    private RelativeLayout headerLayout;

    /**
     * Margins must be computed before the header and footer are added, because those methods read
     * them. The header must exist before addButtons or addProgressBar, which align below it.
     */
    public ZapakSubscriptionView(Context context, ZapakConfigData config) {
        super(context);

        configData = config;
        initializeLayoutMargins();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        addHeaderViews();
        addFooterViews();
    }

    private void initializeLayoutMargins() {
        // Orientation is read once here, so rotating without recreating the view keeps the sizes
        // chosen at construction.
        boolean isOrientationLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        //Top Margin for ZAPAK Logo
        topMarginZapakLogo = getScaledHeight(isOrientationLandscape ? 50 : 100);

        // With a height factor of 1.5, portrait gives 15 → 22.5 + 0.5 → 23 px and 40 → 60.5 → 60
        // px after truncation.
        topMarginHeaderTxtViewFirst = getScaledHeight(isOrientationLandscape ? 10 : 15);
        topMarginHeaderTxtViewSecond = getScaledHeight(isOrientationLandscape ? 20 : 40);

        topMarginButtonLayout = getScaledHeight(isOrientationLandscape ? 40 : 60);
        topMarginButton = getScaledHeight(isOrientationLandscape ? 30 : 40);

        buttonHeight = getScaledHeight(isOrientationLandscape ? 65 : 80);
        // Width uses the width factor, so a factor of 2.0 makes a landscape button 1300 px wide
        // (650 × 2 + 0.5, truncated) against 1100 px in portrait.
        buttonWidth = getScaledWidth(isOrientationLandscape ? 650 : 550);

        //Width & Height of ZAPAK Logo
        zapakLogoHeight = getScaledHeight(isOrientationLandscape ? 110 : 150);
        zapakLogoWidth = getScaledWidth(isOrientationLandscape ? 330 : 380);
    }

    /**
     * headerLayout spans the width at the top and wraps its content; its id anchors the buttons
     * and the landscape progress bar.
     */
    public void addHeaderViews() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        headerLayout = new RelativeLayout(getContext());
        headerLayout.setId(++viewId);
        headerLayout.setLayoutParams(layoutParams);
        addView(headerLayout);

        View zapakLogo = addZapakLogo();
        addHeaderTextViews(zapakLogo);
    }

    /**
     * Returns null when opening, decoding or resizing the asset throws, because the catch runs
     * before the ImageView is created.
     */
    private View addZapakLogo() {
        ImageView zapakLogoIV = null;
        try {
            Bitmap zapakLogoBitmap = BitmapFactory.decodeStream(getContext().getAssets().open("zapak_wrapper_logo.png"));
            // The bitmap is resized by the height factor only, while the ImageView box is sized
            // separately from zapakLogoWidth and zapakLogoHeight.
            zapakLogoBitmap = ZapakWrapperUtil.resizeBitmap(zapakLogoBitmap, ZapakWrapperUtil.getScaleFactorForHeight(getContext()));

            RelativeLayout.LayoutParams zapakLogoLayoutParams = new RelativeLayout.LayoutParams(zapakLogoWidth, zapakLogoHeight);
            zapakLogoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            zapakLogoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            zapakLogoLayoutParams.topMargin = topMarginZapakLogo;

            zapakLogoIV = new ImageView(getContext());
            zapakLogoIV.setImageBitmap(zapakLogoBitmap);
            zapakLogoIV.setId(++viewId);
            zapakLogoIV.setLayoutParams(zapakLogoLayoutParams);
            headerLayout.addView(zapakLogoIV);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return zapakLogoIV;
    }

    /**
     * Stacks the main header text below the given view and the sub text below the main text, both
     * centred across the full width.
     */
    private void addHeaderTextViews(View viewToAlign) {
        //First Text View
        RelativeLayout.LayoutParams layoutParamsFirstTxtView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // BELOW resolves through viewToAlign's id, which addZapakLogo assigns.
        layoutParamsFirstTxtView.addRule(RelativeLayout.BELOW, viewToAlign.getId());
        layoutParamsFirstTxtView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsFirstTxtView.topMargin = topMarginHeaderTxtViewFirst;

        TextView headerTxtViewFirst = new TextView(getContext());
        headerTxtViewFirst.setId(++viewId);
        headerTxtViewFirst.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTxtViewFirst.setText(configData.headerMainText);
        headerTxtViewFirst.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        headerTxtViewFirst.setTypeface(null, Typeface.BOLD);
        headerTxtViewFirst.setTextColor(Color.argb(255, 85, 85, 85));

        headerTxtViewFirst.setLayoutParams(layoutParamsFirstTxtView);

        headerLayout.addView(headerTxtViewFirst);

        //Second Text View
        RelativeLayout.LayoutParams layoutParamsSecondTxtView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParamsFirstTxtView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Ties the sub text to the main text's id, so both must live in headerLayout.
        layoutParamsSecondTxtView.addRule(RelativeLayout.BELOW, headerTxtViewFirst.getId());
        layoutParamsSecondTxtView.topMargin = topMarginHeaderTxtViewSecond;

        TextView headerTxtViewSecond = new TextView(getContext());
        headerTxtViewSecond.setId(++viewId);
        headerTxtViewSecond.setGravity(Gravity.CENTER_HORIZONTAL);
        headerTxtViewSecond.setText(configData.headerSubText);
        headerTxtViewSecond.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        headerTxtViewSecond.setTextColor(Color.argb(255, 122, 122, 122));

        headerTxtViewSecond.setLayoutParams(layoutParamsSecondTxtView);
        headerLayout.addView(headerTxtViewSecond);
    }
    /**
     * Method to Add buttons depending on number of subscriptions and
     * how they are going to be configured via configData
     */
    public void addButtons(List<SkuDetails> skuDetailsList, OnClickListener listener) {
        // Relies on headerLayout from the constructor. An empty list still adds an empty
        // buttonsLayout. Calling this again adds a second buttons layout in the same position.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = topMarginButtonLayout;

        buttonsLayout = new RelativeLayout(getContext());
        buttonsLayout.setId(++viewId);
        buttonsLayout.setLayoutParams(layoutParams);

        View previousView = null;
        for(int i = 0; i < skuDetailsList.size(); i++) {
            // Each button after the first is placed below the previous one. The first has no BELOW
            // rule, so it sits at the top of buttonsLayout.
            View currentView = getButton(skuDetailsList.get(i), previousView);
            // Every button gets the same listener.
            currentView.setOnClickListener(listener);

            buttonsLayout.addView(currentView);
            previousView = currentView;
        }

        addView(buttonsLayout);
    }

    /**
     * Builds a button-like TextView labelled with the configured description and the store price.
     * For example, a description "Gold Pass (30 days)!" becomes "Gold Pass 30 days @ " followed by
     * SkuDetails' price string.
     */
    private View getButton(SkuDetails skuDetails, View previousViewSibling) {
        String sku = skuDetails.getSku();

        //Generate Description
        String description = configData.getDescriptionOfIAPItem(sku).replaceAll("[^a-zA-Z0-9_ ]", "").trim();

        TextView textView = new TextView(getContext());
        // getStateListSelectorForButton decodes both background bitmaps again on each call, so
        // this happens once per button.
        textView.setBackgroundDrawable(getStateListSelectorForButton());

        textView.setText(description + " @ " + skuDetails.getPrice());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The text turns white while pressed and grey otherwise, alongside the pressed background.
        textView.setTextColor(getTextColorSelector());
        textView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // This margin applies only between buttons; the gap between the header and the first
        // button comes from topMarginButtonLayout.
        if (previousViewSibling != null) {
            layoutParams.topMargin = topMarginButton;
            layoutParams.addRule(RelativeLayout.BELOW, previousViewSibling.getId());
        }

        textView.setLayoutParams(layoutParams);

        // The id is assigned before the next getButton call reads it for its BELOW rule.
        textView.setId(++viewId);

        return textView;
    }

    /**
     * Reached only through updateProgressBar on the UI thread. It sets progressTextView, which
     * updateProgressBar writes right after.
     */
    private void addProgressBar() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setId(++viewId);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // In landscape the spinner goes a scaled 50 px below the header; in portrait it is centred
        // in the whole view.
        if (isOrientationLandscape()) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = getScaledHeight(50);
            layoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        addView(progressBar, layoutParams);

        progressTextView = new TextView(getContext());
        progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        progressTextView.setTextColor(Color.argb(255, 85, 85, 85));
        progressTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, progressBar.getId());
        // These side margins are raw pixels, not scaled like the rest of the layout.
        layoutParams.leftMargin = 100;
        layoutParams.rightMargin = 100;

        addView(progressTextView, layoutParams);
    }

    /**
     * Pins the terms link to the bottom and places the main footer text directly above it, which
     * needs the terms link's id set first. Both open the same web page through an ACTION_VIEW
     * intent.
     */
    private void addFooterViews() {
        //Terms & CONDITION Link TextView
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Bottom gap: with a height factor of 2.0 this is 5 × 2 + 0.5 → 10 px.
        layoutParams.bottomMargin = getScaledHeight(5);
        TextView termsAndConditions = new TextView(getContext());
        termsAndConditions.setId(++viewId);
        termsAndConditions.setText(configData.footerSubText);
        termsAndConditions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        termsAndConditions.setTextColor(Color.argb(255, 122, 122, 122));
        termsAndConditions.setLayoutParams(layoutParams);
        termsAndConditions.setPaintFlags(termsAndConditions.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        termsAndConditions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( "https://cdn.wrapper.example/wrapper/index.html"));
                getContext().startActivity(browserIntent);
            }
        });

        addView(termsAndConditions);


        //Zapak Brand Link TextView
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ABOVE, termsAndConditions.getId());
        TextView zapakFooterTextView = new TextView(getContext());

        zapakFooterTextView.setText(configData.footerMainText);
        termsAndConditions.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
        zapakFooterTextView.setTextColor(Color.argb(255, 122, 122, 122));
        zapakFooterTextView.setLayoutParams(layoutParams);
        zapakFooterTextView.setTypeface(null, Typeface.BOLD);

        zapakFooterTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( "https://cdn.wrapper.example/wrapper/index.html"));
                getContext().startActivity(browserIntent);
            }
        });

        addView(zapakFooterTextView);
    }

    /**
     * Posts the work with runOnUiThread, so the view's context must be an Activity or the cast
     * throws. The first call adds the spinner and text; later calls only change the message.
     */
    public void updateProgressBar(final String message) {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar == null) {
                    addProgressBar();
                }
                progressTextView.setText(message);
            }
        });
    }

    /**
     * StateListDrawable uses the first state set that matches, and the empty set matches every
     * state. The pressed entry therefore has to be added first.
     */
    public StateListDrawable getStateListSelectorForButton(){
        Bitmap normalBtn = null, pressedBtn = null;
        try {
            normalBtn = BitmapFactory.decodeStream(getContext().getAssets().open("bg_zapak_wrapper_button.png"));
            pressedBtn = BitmapFactory.decodeStream(getContext().getAssets().open("bg_zapak_wrapper_button_pressed.png"));
        } catch (Exception e) {
            //Handle exception here if decoding of bitmap fails.
            e.printStackTrace();
        }

        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{ android.R.attr.state_pressed}, new BitmapDrawable( getResources(), pressedBtn));
        selector.addState(new int[]{}, new BitmapDrawable( getResources(), normalBtn));

        return selector;
    }

    /**
     * The same first-match rule holds here: pressed comes before the empty catch-all, giving white
     * text when pressed and grey in every other state.
     */
    public ColorStateList getTextColorSelector() {
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},
                new int[] { }
        };

        int[] colors = new int[] {
                Color.WHITE,
                Color.argb(255, 85, 85, 85)
        };

        return new ColorStateList(states, colors);
    }

    /**
     * Rounds to the nearest pixel for non-negative results by adding 0.5 before truncating. For
     * example, 50 with a factor of 1.25 gives 62.5 + 0.5 → 63.
     */
    private int getScaledHeight(int heightValue) {
        float scaleFactor = ZapakWrapperUtil.getScaleFactorForHeight(getContext());
        return (int) (heightValue * scaleFactor + 0.5f);
    }

    private int getScaledWidth(int widthValue) {
        float scaleFactor = ZapakWrapperUtil.getScaleFactorForWidth(getContext());

        return (int) (widthValue * scaleFactor + 0.5f);
    }

    /**
     * Checked at call time, unlike the sizes fixed in initializeLayoutMargins.
     */
    private boolean isOrientationLandscape() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}
