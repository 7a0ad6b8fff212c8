/*
 * Lists apps fetched from the server and opens an app's link when its row is tapped. onCreate sets
 * up a banner and the list, then connectServer issues a GET with page id 0. The answer goes to
 * parserData, which builds arrApps, uses icons already cached on the device, and starts a separate
 * bitmap download for each missing one. Each downloaded icon is set on its AppObj, redrawn through
 * updateOnlyCell and saved. The adapter gets a copy of the list but shares the AppObj objects, so
 * icons set later still reach it.
 */
package com.norbelor.sixmins.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.AppObj;
import com.norbelor.sixmins.models.MoreAppAdapter;
import com.norbelor.sixmins.server.ParserJsonData;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmap;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmapDelegate;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntry;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.sixmins.utils.ProcessBitmap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class MoreAppActivity extends BaseActivity {

    ListView listview = null;
    List<AppObj> arrApps = null;
    MoreAppAdapter adapter = null;
    Dialog dialogProgress = null;
    /**
     * Kept so the progress dialog's cancel listener can stop the request.
     */
    AsyncTaskEntry asynEntryTask = null;
    AsyncTaskBitmap asynBitmapTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapp);

        // admob
        final AdView bAdView = (AdView) findViewById(R.id.b_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bAdView.loadAd(adRequest);
        bAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Same rule as the other screens: the banner shows only when numOpenApp is above
                // 1.
                if (numOpenApp > 1) {
                    bAdView.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }

        });

        listview = (ListView) findViewById(R.id.more_listView);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                AppObj item = adapter.getItem(index);
                // An empty package makes openApp open the app's link directly.
                openApp("", item.appLink);
            }
        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.more_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreAppActivity.this.finish();
                MoreAppActivity.this.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        // connect
        connectServer(0);
    }

    private void connectServer(int pageID) {
        // The cancel listener would stop the request, but setCancelable(false) below keeps the
        // back key from cancelling the dialog.
        dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading...", new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (asynEntryTask != null)
                    asynEntryTask.cancel(true);
            }
        });
        dialogProgress.setCancelable(false);

        AsyncTaskEntryDelegate downloadDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int id) {
                dialogProgress.show();
            }

            @Override
            public void onSuccess(int id, String string) {
                // The list is parsed and built before the dialog is dismissed.
                parserData(id, string);
                dialogProgress.dismiss();
            }

            @Override
            public void onFailure(int id, String error) {
                dialogProgress.dismiss();
                msgUtil.showToast(MoreAppActivity.this, error);
            }
        };
        asynEntryTask = new AsyncTaskEntry(downloadDelegate);
        String url = urlUtil.loadapp("ANDROID");
        // pageID travels with the request and returns as id in onSuccess, where parserData uses it
        // to pick its branch.
        asynEntryTask.executeGet(pageID, url, "");

    }

    /**
     * Only page 0 is handled. A null or empty parse result returns early, leaving arrApps and the
     * list unchanged. An encoding exception is only printed.
     */
    private void parserData(int pageID, String result) {
        try {
            ParserJsonData parserUtil = new ParserJsonData();

            if (pageID == 0) {
                List<AppObj> result_list = parserUtil.parserApp(this, result);
                if (result_list == null || result_list.size() <= 0)
                    return;
                arrApps = new ArrayList<AppObj>();

                ProcessBitmap bitmapUtil = new ProcessBitmap();
                for (int index = 0; index < result_list.size(); index++) {
                    AppObj obj = result_list.get(index);
                    arrApps.add(obj);

                    String file = "app";
                    // For appID 7 the cached path key is "app" + "thumb7_7.png", giving
                    // "appthumb7_7.png".
                    String fileName = "thumb" + obj.appID + "_" + obj.appID + ".png";
                    String filePath = file + fileName;
                    File imageFile = bitmapUtil.checkImageOnLocal(this, filePath);
                    if (imageFile != null) {
                        obj.appIcon = BitmapFactory.decodeFile(imageFile.getPath());
                    } else {
                        // Index 0 is passed for every app. The download callback matches apps by
                        // appID, not by index.
                        connectGetImage(obj.appID, filePath, 0, obj.appLinkIcon);
                    }
                }
                // Runs once after the loop, before downloads finish. Icons that arrive later are
                // drawn through updateOnlyCell.
                reloadListview();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void reloadListview() {
        // A copy of arrApps is handed over, so later additions or removals in arrApps don't reach
        // the adapter. Changes to the AppObj objects themselves do.
        adapter = new MoreAppAdapter(this, R.layout.item_app, new ArrayList<AppObj>(arrApps));
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // get bitmap
    AsyncTaskBitmapDelegate downloadBitmapDelegate = new AsyncTaskBitmapDelegate() {
        @Override
        public void onStart(int appID, int index) {
        }

        // Sets the icon on the first app whose id matches and redraws that row, then saves the
        // bitmap under the fileName the task reports. Any exception is only printed.
        @Override
        public void onSuccess(int appID, int index, Bitmap bitmap, String fileName) {
            try {
                for (int num = 0; num < arrApps.size(); num++) {
                    AppObj obj = arrApps.get(num);
                    if (obj.appID == appID) {
                        obj.appIcon = bitmap;
                        updateOnlyCell(num);
                        break;
                    }
                }

                ProcessBitmap bitmapUtil = new ProcessBitmap();
                bitmapUtil.saveImage(MoreAppActivity.this, fileName, bitmap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A failed download leaves that app's icon unset.
        @Override
        public void onFailure(int appID, int index, String fileName) {
        }
    };

    private void connectGetImage(int id, String fileName, int index, String url) {
        asynBitmapTask = new AsyncTaskBitmap(downloadBitmapDelegate);
        asynBitmapTask.executeBitmap(id, index, url, "", fileName);
    }

    /**
     * Turns a list position into a child index by subtracting the first visible position: item 5
     * with first visible 3 is child 2. getView then rebinds that row view in place. For an item
     * that is off screen, getChildAt returns null, and the icon appears the next time the list
     * binds that row.
     */
    private void updateOnlyCell(int num) {
        int firstListItemPosition = listview.getFirstVisiblePosition();

        int index = num - firstListItemPosition;
        View view = listview.getChildAt(index);
        listview.getAdapter().getView(num, view, listview);
    }
}
