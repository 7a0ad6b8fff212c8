/*
 * Settings screen: a two-stage rating prompt plus rows that open the help, rules, vocabulary and
 * more-apps screens or an external page. The prompt's stage is read back from the button labels.
 * "Yes!" and "Not really" belong to the first question, and either answer calls
 * updateContentRating, which swaps in the second question with different labels. At the second
 * stage, either button hides the prompt and clears IS_SHOW_RATING, and Yes also opens the app's
 * store page. Once IS_SHOW_RATING is false, the prompt is hidden on creation.
 */
package com.norbelor.sixmins.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.sixmins.R;

public class SettingActivity extends BaseActivity {

	private RelativeLayout ratingLayout = null;
	private TextView ratingCaption = null;
	private Button ratingBtnYes = null;
	private Button ratingBtnNo = null;

	private RelativeLayout btnRemoveAds = null;
	private RelativeLayout btnTranslate = null;
    private TextView translateCaption = null;	
	private ToggleButton toggleTranslate = null;

	private RelativeLayout btnHelp = null;
	private RelativeLayout btnRules = null;
	private RelativeLayout btnVob = null;
	private RelativeLayout btnMore = null;
	private RelativeLayout btnAboutUs = null;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setTypeface(fontBold);

		AdView bAdView = (AdView)findViewById(R.id.banner_ads);
		bAdView.loadAd(new AdRequest.Builder().build());
		bAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // This screen shows the banner only when numOpenApp is above 1.
                if (numOpenApp > 1) {
                	bAdView.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
		});
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
		
		
		ratingLayout = (RelativeLayout)findViewById(R.id.rating_layout);	
		ratingCaption = (TextView)findViewById(R.id.alert_content);
		ratingCaption.setTypeface(font);
		ratingCaption.setText("Are you enjoying 6 Minute English?");
		
		ratingBtnYes = (Button)findViewById(R.id.alert_btnOK);	
		ratingBtnYes.setTypeface(font);
		ratingBtnYes.setText("Yes!");
		ratingBtnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				// The first-stage label sends the click to updateContentRating; any other label
				// means the second stage, where Yes opens the store page and ends the prompt.
				if(ratingBtnYes.getText().toString().compareToIgnoreCase("Yes!") == 0)
		            updateContentRating(true);
				else
					{
					IS_SHOW_RATING = false;
					ratingLayout.setVisibility(View.GONE);
					animationManager.runAnimations(SettingActivity.this, ratingLayout, R.anim.slide_up);
					openApp("","https://play.google.com/store/apps/details?id=com.norbelor.sixmins"); 
					}
			}
		});
		
		ratingBtnNo = (Button)findViewById(R.id.alert_btnCancel);	
		ratingBtnNo.setTypeface(font);
		ratingBtnNo.setText("Not really");
		ratingBtnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				// Same stage test for the negative button; at the second stage it only hides the
				// prompt.
				if(ratingBtnNo.getText().toString().compareToIgnoreCase("Not really") == 0)
		            updateContentRating(false);
				else
					{
					IS_SHOW_RATING = false;
					ratingLayout.setVisibility(View.GONE);
					animationManager.runAnimations(SettingActivity.this, ratingLayout, R.anim.slide_up);
					}
			}
		});
		
		// The prompt stays hidden once a second-stage answer has set IS_SHOW_RATING to false.
		if(!IS_SHOW_RATING)
			ratingLayout.setVisibility(View.GONE);
		
		btnHelp = (RelativeLayout)findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				// Each row reuses the inherited intent field and opens its screen with the
				// slide_up/slide_down transition.
				intent = new Intent(SettingActivity.this, HelpActivity.class);
		        startActivity(intent);
			    overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
		
		btnRules = (RelativeLayout)findViewById(R.id.btnRules);
		btnRules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				intent = new Intent(SettingActivity.this, RulesActivity.class);
		        startActivity(intent);
			    overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
		
		btnVob = (RelativeLayout)findViewById(R.id.btnVob);
		btnVob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				intent = new Intent(SettingActivity.this, VocabularyActivity.class);
		        startActivity(intent);
			    overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
		
		btnMore = (RelativeLayout)findViewById(R.id.btnMore);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				intent = new Intent(SettingActivity.this, MoreAppActivity.class);
		        startActivity(intent);
			    overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
		
		btnAboutUs = (RelativeLayout)findViewById(R.id.btnAboutUs);
		btnAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				openApp("","https://www.facebook.com/sample.page/"); 
			}
		});
		
	}
	
	/**
	 * Moves the prompt to its second stage: it hides the prompt with a slide-out, swaps the
	 * question, and shows it again with a slide-in. Both branches set the labels to "Ok, sure" and
	 * "No, thanks", which no longer match the first-stage labels, so the next click takes the else
	 * branches in onCreate.
	 */
	private void updateContentRating(boolean showLike) {	
		ratingLayout.setVisibility(View.GONE);	
		animationManager.runAnimations(this, ratingLayout, R.anim.slide_hide_right);
		
		if(showLike){
		ratingCaption.setText("How about a rating on the CHPlay Store, then?");	
		ratingBtnYes.setText("Ok, sure");
		ratingBtnNo.setText("No, thanks");
		}else{
        ratingCaption.setText("Would you mind giving us some feedback?");		
        ratingBtnYes.setText("Ok, sure");
        ratingBtnNo.setText("No, thanks");
		}
	  
		ratingLayout.setVisibility(View.VISIBLE);	
		animationManager.runAnimations(this, ratingLayout, R.anim.slide_show_left);	
	}
	
	/**
	 * Opens the vocabulary detail screen for the given vkey and waits for a result with request
	 * code 0.
	 */
	private void callVobTop(int vkey) {
		intent = new Intent(this, VocabularyDetailActivity.class);
		intent.putExtra("vkey", vkey);
	    startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
	}
}
