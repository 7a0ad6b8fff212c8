/*
 * Shows the radio channels of the chosen country, plays one of them through the inherited audio
 * service, and offers a sliding menu for picking another country. onCreate sends two requests:
 * request 1 for the country list and request 0 for the channels. Each response passes through the
 * connectServer delegate into parserData, which fills arrChannel or arrCountry, builds the list
 * adapter or the menu, and starts an icon download for each item. The selected row is shared with
 * the static showloading and hideloading through static fields. The chosen country and channel are
 * saved in the "sixmins" preferences.
 */
package com.norbelor.sixmins.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.CountryAdapter;
import com.norbelor.sixmins.models.CountryObj;
import com.norbelor.sixmins.models.RadioAdapter;
import com.norbelor.sixmins.models.RadioObj;
import com.norbelor.sixmins.server.ParserJsonData;
import com.norbelor.sixmins.server.ServerConfigs;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmap;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmapDelegate;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntry;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.sixmins.utils.CircleImage;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RadioActivity extends BaseActivity {
	
    private TextView title = null;
	/**
	 * Static so that showloading and hideloading, which run without an instance, can reach the
	 * list view and the channel rows.
	 */
	private static ListView mListview;
	private RadioAdapter adapter = null;
	private SlidingMenu menu = null;
	private static ArrayList<RadioObj> arrChannel;
	private ArrayList<CountryObj> arrCountry;
	private CountryAdapter menuAdapter;
	/**
	 * Position in arrChannel of the channel being played, or -1 when there is none; onCreate
	 * resets it because a static value can outlive an earlier instance.
	 */
	private static int indexObjSelect = -1;
	
	Dialog dialogProgress = null;
	AsyncTaskEntry asynEntryTask = null;
	AsyncTaskBitmap asynBitmapTask = null;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_radio);
		
		AdView bAdView = (AdView)this.findViewById(R.id.banner_ads);
		bAdView.loadAd(new AdRequest.Builder().build());
		// The banner loads at once but is only made visible when numOpenApp is at least 1; until
		// then it keeps the visibility set in the layout.
		bAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (numOpenApp >= 1) {
                	bAdView.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
		});
		
		title = (TextView)findViewById(R.id.title);
		title.setTypeface(fontBold);
		
		title.setText(countryName_selected);
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(auService.isPlaying())
					{
					callPlayAudio(null, indexObjSelect);	
					auService.playUrlAudio("","");
					}
				
					
				// Leaving the screen always cancels the player and clears isRadioPlaying, so
				// playback does not carry on once the activity is finished.
				auService.cancelPlayer();
				
				isRadioPlaying = false;
				finish();
				overridePendingTransition(R.anim.slide_show_right,R.anim.slide_hide_right);
				
			}
		});
		
		ImageButton btnCountry = (ImageButton)findViewById(R.id.btnCountry);
		btnCountry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				if(menu != null)
				{
				menu.setMode(SlidingMenu.RIGHT);
				menu.toggle();	
				}
				
			}
		});
		
		indexObjSelect = -1;
		mListview = (ListView)findViewById(R.id.listview);
		// Countries (request 1) are asked for before channels (request 0); only request 0 shows
		// the blocking progress dialog.
		connectServer(1);	
		connectServer(0);	
	}
	
	private void setListview() {	
		
		// The adapter is created once and holds the arrChannel list itself, so later reloads
		// refill that same list and then only call notifyDataSetChanged.
		if(adapter == null)
			{
			adapter = new RadioAdapter(this, R.layout.item_radio, arrChannel, new RadioAdapter.RadioListener() {
				@Override
				public void click_item(RadioObj obj, int index) {
					
					// Rows with an ID above 90000 are native ads appended by loadStartAds, so
					// tapping them starts no stream.
					if(obj.ID <= 90000)
						callPlayAudio(obj, index);
				}

				@Override
				public void click_mute(RadioObj obj, int index) {
					// Flipping isMute sets both player channels to volume 0 or 1, then only this
					// row is redrawn so that its mute state updates.
					isMute = !isMute;	
					
					
					if(!isMute)	
						auService.player.setVolume(1, 1);
					else
						auService.player.setVolume(0, 0);
						
					
					updateOnlyCell(index);
				}
			});
			
			}
		
		if(mListview.getAdapter() == null)
			mListview.setAdapter(adapter);
		else
			adapter.notifyDataSetChanged();		
	}
	
	/**
	 * Redraws one row by passing its current on-screen child to getView as the convert view;
	 * children are numbered from the first visible row, so with first visible position 5,
	 * cellIndex 7 maps to child 2.
	 */
	private void updateOnlyCell(int cellIndex) {
		// Redraw just the row at cellIndex
		int firstPos = mListview.getFirstVisiblePosition();
		View wantedView = mListview.getChildAt(cellIndex - firstPos);
		mListview.getAdapter().getView(cellIndex, wantedView, mListview);	
		
	}
	
	/**
	 * Marks the selected row with statusPlay 1 and redraws it in place; hideloading below does the
	 * same with 2.
	 */
	public static void showloading() {
		if(radio_id_selected == -1)
			return;
		
		arrChannel.get(indexObjSelect).statusPlay = 1;
		int firstPos = mListview.getFirstVisiblePosition();	
	    View wantedView = mListview.getChildAt(indexObjSelect - firstPos);	
		mListview.getAdapter().getView(indexObjSelect, wantedView,mListview);			
	}
	
	public static void hideloading() {
		
		if(indexObjSelect == -1)
			return;
		
		arrChannel.get(indexObjSelect).statusPlay = 2;
		int firstPos = mListview.getFirstVisiblePosition();
		View wantedView = mListview.getChildAt(indexObjSelect - firstPos);
		
		mListview.getAdapter().getView(indexObjSelect, wantedView, mListview);			
	}
	
	/**
	 * Plays, pauses or resumes the channel at index; a null item does nothing.
	 */
	private void callPlayAudio(RadioObj item,int index)
	{
	if(item == null)
		return;
		
	isRadioPlaying = true;
	if(indexObjSelect != index)
	{
	// On a switch, the previous row goes back to statusPlay 0 and radio_id_selected is cleared
	// before the new channel is recorded, so only one row shows as active.
	if(indexObjSelect >= 0 )
	{
		arrChannel.get(indexObjSelect).statusPlay = 0;
		radio_id_selected = -1;
		updateOnlyCell(indexObjSelect);
	}
    indexObjSelect = index;
    
    RadioObj obj = arrChannel.get(indexObjSelect);
	obj.statusPlay = 1;
    radio_id_selected = obj.ID;
    
    // The chosen ID is saved under "radio_id"; when channels load again, parserData finds it and
    // calls here to start it again.
    SharedPreferences.Editor editor = getSharedPreferences("sixmins", MODE_PRIVATE).edit();
	editor.putInt("radio_id", radio_id_selected);
	editor.commit();
   
    updateOnlyCell(indexObjSelect);
    auService.playUrlAudio(obj.link, "");
	}
	else { 
		// Tapping the row already selected toggles it: statusPlay 3 when it pauses, 2 when it
		// resumes.
		RadioObj obj = arrChannel.get(indexObjSelect);
		if(auService.isPlaying())
		     {
		     obj.statusPlay = 3;
		     auService.pausePlayer();
		     }
		 else
		     {
		     obj.statusPlay = 2;
		     auService.go();
		     }
	     updateOnlyCell(indexObjSelect);    
	    }	
	}
	
	/**
	 * Builds the right-hand sliding menu over arrCountry; parserData calls it only once the
	 * country list has arrived.
	 */
	private void initMenu() {
		
	    menu = new SlidingMenu(this);
	    menu.setMode(SlidingMenu.RIGHT);
	    menu.setBehindOffset((int)getResources().getDimension(R.dimen.menu_offset));
	    menu.setFadeDegree(0.5f);
	    menu.attachToActivity(RadioActivity.this, SlidingMenu.SLIDING_CONTENT);	
	    menu.setMenu(R.layout.menu_country);
	    menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
			}
	    });
	    menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				
			}
		 });
		
	    ListView listMenu = (ListView) menu.getRootView().findViewById(R.id.country_list);
	    
	    menuAdapter = new CountryAdapter(this, R.layout.item_country, arrCountry, new CountryAdapter.CountryListener() {
				@Override
				public void click_item(CountryObj obj, int index) {
					// The placeholder ID -1 and the country already shown only close the menu.
					if(obj.ID == -1 || obj.ID == countryID_selected)
					    {
						menu.toggle();
						return;
					    }
					
					numOpenDetail++;
					
					// Switching country drops the channel selection, stops a playing stream, saves
					// the new country with radio_id -1 and reloads the channels with request 0.
					indexObjSelect = -1;
					radio_id_selected = -1;
					
					countryID_selected = obj.ID;
					countryName_selected = obj.name;
					title.setText(countryName_selected);	
					
					if(auService.player.isPlaying())
						    auService.cancelPlayer();
					
					SharedPreferences.Editor editor = getSharedPreferences("sixmins", MODE_PRIVATE).edit();
					editor.putInt("country_id", countryID_selected);	
					editor.putString("country_name", countryName_selected);
					editor.putInt("radio_id", radio_id_selected);
				    editor.commit();
				    
					connectServer(0);	
					
					menuAdapter.notifyDataSetChanged();	
					menu.toggle();	
				}			
			});
		
	    listMenu.setAdapter(menuAdapter);
	    menuAdapter.notifyDataSetChanged();	
	}
	
	/**
	 * REQUEST_ID 0 asks for the channels of countryID_selected and 1 for the country list; both
	 * POST "&name=value" pairs and hand a successful body to parserData.
	 */
	private void connectServer(final int REQUEST_ID)
	{
		// When offline, a message is shown and no request or progress dialog is made.
		if(!isNetworkAvailable())
		{
		msgUtil.showDialogMessage(this, "You're offline", "Please check connection on your device.",false, true);	
		return;
		}
			
		if(REQUEST_ID == 0)
		{
		dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading", null);
		dialogProgress.setCancelable(false);
		}	
		
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int id) {
				if(id == 0)
					dialogProgress.show();
			}
			
			@Override
			public void onSuccess(int id, String response) {
				// A body equal to "-1", in any letter case, is the server's error reply and shows
				// a message instead of being parsed.
				if(!response.equalsIgnoreCase("-1"))
					parserData(id, response);
				else
					msgUtil.showDialogMessage(RadioActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
				
				if(id == 0)
				    dialogProgress.dismiss();
			}
			
			@Override
			public void onFailure(int id, String message) {
				if(REQUEST_ID == 0)
					dialogProgress.dismiss();
				
				msgUtil.showToast(RadioActivity.this, message);	
			}
		};	
		
		String url = "";
		StringBuffer namedValuePairs = new StringBuffer();
		switch(REQUEST_ID)
		{
		case 0:
			url = urlUtil.getChannelOfID();
			namedValuePairs.append("&key_api=").append("YOUR_API_KEY");
			namedValuePairs.append("&country_id=").append(countryID_selected);
			namedValuePairs.append("&type_os=").append("ANDROID");	
			
			asynEntryTask = new AsyncTaskEntry(delegate);
		break;
		case 1:
			url = urlUtil.getCountry();
			namedValuePairs.append("&key_api=").append("YOUR_API_KEY");
			namedValuePairs.append("&app_version=").append(version);
			namedValuePairs.append("&type_os=").append("ANDROID");	
			
			asynEntryTask = new AsyncTaskEntry(delegate);
		    break;	
		}
	
		
	    // Any other REQUEST_ID leaves url empty, so nothing is sent.
	    if(url.length() > 0)
		 asynEntryTask.executePost(REQUEST_ID, url ,namedValuePairs.toString());
	}
	
	/**
	 * Turns a response into list data: id 0 fills the channels, id 1 the countries; encoding
	 * errors from the parser are only printed.
	 */
	private void parserData(int id,String response)
	{	
		try {		
		ParserJsonData parser = new ParserJsonData();
		
		switch(id)
		{
		case 0:		
			      List<RadioObj> arr = parser.parserRadio(this,response);
			      
			      // Clearing and refilling keeps the same list instance the adapter already holds.
			      if(arrChannel == null)
			    	  arrChannel = new ArrayList<RadioObj>(arr.size());
				  else
					  arrChannel.clear();
				 
				  arrChannel.addAll(arr);
				  setListview();
				  
				  int index = 0;
				  // Each channel without an icon gets a download; the one whose ID equals the
				  // saved radio_id_selected is passed to callPlayAudio, which takes the
				  // new-selection path because indexObjSelect was reset to -1 beforehand.
				  for(RadioObj obj : arrChannel)
				  {
					 if(obj.appIcon == null)
					  connectGetImage(id,obj.ID, obj.name,index, ServerConfigs.getMedia() + obj.image);
					 
					 if(obj.ID == radio_id_selected)
					    callPlayAudio(obj, index);	 
					  
				  index++;
				  }
				  
			// Ad rows are appended after the real channels, so they take the positions that
			// follow.
			loadStartAds();	  
		break;
		case 1:
			
		     // The country list is replaced by a new list on every response.
		     arrCountry = new ArrayList<CountryObj>(parser.parserCountry(this,response));
		    		
			
			    if(menu == null)
					initMenu();
				else
					menuAdapter.notifyDataSetChanged();
			
			      int i=0;  
		     for(CountryObj obj : arrCountry){
		        if(obj.appIcon == null)
			       connectGetImage(id,obj.ID, obj.name,i, ServerConfigs.getMedia() + obj.image);
		        i++;
		     }
			break;	

		}
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
	}
	
    /**
     * Downloads one image; type picks the list it belongs to (0 channels, 1 countries). On
     * success, the item with the matching ID gets the bitmap and its adapter is refreshed; channel
     * icons are cut to a circle first. Failures are ignored.
     */
    private void connectGetImage(final int type,final int id,String code,int index,final String url){
		
		AsyncTaskBitmapDelegate delegate = new AsyncTaskBitmapDelegate() {
			@Override
			public void onStart(int id,int index) {
			}
			
			@Override
			public void onSuccess(int uid,int idx,Bitmap appIcon,String name) {
			 try{
			 if(type == 0)
			 {
			 CircleImage circleImage = new CircleImage(RadioActivity.this); 
			 for(RadioObj item : arrChannel){
			    if(item.ID == uid) {
				item.appIcon = circleImage.transform(appIcon);
				adapter.notifyDataSetChanged();
				break;
				}
			   }
			 }
			 else if(type == 1)
			 {
			 for(CountryObj item : arrCountry){
			    if(item.ID == uid) {
				item.appIcon = appIcon;
				menuAdapter.notifyDataSetChanged();	
				break;
			   }
			}
			}
			
			}
			catch (Exception e) {
			 e.printStackTrace();	
			}
			}	
				
			@Override
			public void onFailure(int id,int index,String message) {
			}
		};

		
    asynBitmapTask = new AsyncTaskBitmap(delegate);
	asynBitmapTask.executeBitmap(id,index,url,"",code);
	}
	
	/**
	 * Appends each loaded native ad as a channel row, numbering IDs from 90001 (three ads become
	 * 90001, 90002 and 90003), so they stay above the 90000 limit that click_item checks; with no
	 * ads, nothing changes.
	 */
	private void loadStartAds(){
		
		if(startAppNativeAd.getNativeAds().size() > 0)
		{
		Integer iCountID = 90001;
		CircleImage circleImage = new CircleImage(RadioActivity.this); 
		for (NativeAdDetails nativeAd : startAppNativeAd.getNativeAds()) { // Get the Native Ads list
		RadioObj addItem = new RadioObj(iCountID,nativeAd.getTitle(),nativeAd.getInstalls(),nativeAd.getImageUrl());
		addItem.appIcon = circleImage.transform(nativeAd.getImageBitmap());
		addItem.item = nativeAd;
		arrChannel.add(addItem);
		iCountID++;
		}
		
		adapter.notifyDataSetChanged();	
		}
	}

}
