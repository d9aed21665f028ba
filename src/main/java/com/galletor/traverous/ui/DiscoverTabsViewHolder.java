/*
 * Renders a three-tab strip inside a RecyclerView row: a home icon, a suggestions button and a
 * more button. It keeps the strip's selected look in sync with the chosen tab. The constructor
 * applies the starting tab without posting anything. Later taps on home or suggestions go through
 * selectTab, which restyles all three buttons and posts a TokenHolder carrying the tab tag on the
 * default EventBus.
 */
package com.galletor.traverous.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import app.model.TokenHolder;
import com.galletor.traverous.activities.WebviewActivity;
import com.traverous.R;

public class DiscoverTabsViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{

    private ImageButton homeButton;
    private Button suggestionsButton, moreButton;
    private final View itemView;
    /**
     * Holds the same tag strings that selectTab and onClick compare against, but those places use
     * their own literals, so editing this array changes neither.
     */
    public String[] tabNames = {"home", "suggestions", "more"};


    private final Context context;

    public DiscoverTabsViewHolder(View view, String tabTag) {
        super(view);
        context = view.getContext();

        itemView = view;
        homeButton = itemView.findViewById(R.id.imgbtn_discover_home);
        suggestionsButton = itemView.findViewById(R.id.btn_discover_suggestions);
        moreButton = itemView.findViewById(R.id.btn_discover_more);


        homeButton.setOnClickListener(this);
        suggestionsButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Passes false, so binding a row only restyles the buttons and posts no tab-change event.
        selectTab(tabTag, false);
    }

    /**
     * Each known tag marks exactly one button as selected and gives it the highlighted style. The
     * home icon switches between its plain and accent drawables. The two text buttons turn white
     * when selected and take the accent color otherwise.
     */
    private void selectTab(String tabTag, boolean sendEvent){

        // tabTag must not be null. An unknown tag changes no views.
        if(tabTag.equals("home")){
            homeButton.setSelected(true);
            suggestionsButton.setSelected(false);
            moreButton.setSelected(false);

            homeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_discover_home));
            suggestionsButton.setTextColor(ContextCompat.getColor(context, R.color.appColorAccent));
            moreButton.setTextColor(ContextCompat.getColor(context, R.color.appColorAccent));
        }
        else if(tabTag.equals("suggestions")){
            homeButton.setSelected(false);
            suggestionsButton.setSelected(true);
            moreButton.setSelected(false);

            homeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_discover_home_accent));
            suggestionsButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            moreButton.setTextColor(ContextCompat.getColor(context, R.color.appColorAccent));
        }
        else if(tabTag.equals("more")){
            homeButton.setSelected(false);
            suggestionsButton.setSelected(false);
            moreButton.setSelected(true);

            homeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_discover_home_accent));
            suggestionsButton.setTextColor(ContextCompat.getColor(context, R.color.appColorAccent));
            moreButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        // This check runs after the if-chain, so an event is posted with the tag even when the tag
        // matched no branch.
        if(sendEvent){
            EventBus.getDefault().post(new TokenHolder(tabTag));
        }
    }

    @Override
    public void onClick(View view) {
        // Home and suggestions select their tabs. "more" opens a web page without changing the
        // selected tab.
        switch (view.getId()){
            case R.id.imgbtn_discover_home:
                selectTab("home", true);
                break;
            case R.id.btn_discover_suggestions:
                selectTab("suggestions", true);
                break;
            case R.id.btn_discover_more:
                Intent i = new Intent(context, WebviewActivity.class);
                i.putExtra(WebviewActivity.EXTRA_URL,"https://feedback.example/to/form");
                // Asks WebviewActivity to hide its title; the activity is started from the view's
                // own context.
                i.putExtra(WebviewActivity.EXTRA_SHOW_TITLE, false);
                context.startActivity(i);
                break;
        }
    }
}
