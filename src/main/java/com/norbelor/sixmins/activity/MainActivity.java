/*
 * Shows the main lesson list, pages in stored lessons as the user scrolls, fetches newer lessons
 * from the server, and can swap the list for favourites, history or offline lessons. arrLesson is
 * the list the main adapter shows. arrLessonLoaded keeps every lesson loaded for the main view, so
 * switching back can restore it. Audio playback is tracked by indexObjSelect, an index into
 * arrLesson; the overridden player callbacks update that row's statusPlay and redraw just that
 * cell. A download or remove request stores the lesson in objectDown and goes through mHandler,
 * which either starts a DownloadTask after the storage permission check or asks to delete the
 * file. onCreate also counts app launches in preferences to decide when ads appear, and checks for
 * updates and for shared apps to list in the menu.
 */
package com.norbelor.sixmins.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.AppObj;
import com.norbelor.sixmins.models.LessonAdapter;
import com.norbelor.sixmins.models.LessonObj;
import com.norbelor.sixmins.models.MenuAdapter;
import com.norbelor.sixmins.models.MenuObj;
import com.norbelor.sixmins.server.ParserJsonData;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntry;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.sixmins.server.asyntasks.DownloadTask;
import com.norbelor.sixmins.server.asyntasks.DownloadTaskDelegate;
import com.norbelor.sixmins.views.CircularSeekBar;
import com.norbelor.sixmins.views.DialogDictionary;
import com.norbelor.sixmins.views.DialogMessage;
import com.norbelor.sixmins.views.EndlessScrollListener;
import com.norbelor.sixmins.views.MyListView;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Much of the state used here (arrLesson, auService, msgUtil, numOpenApp, isDetail, arrAppShare)
 * is inherited rather than declared in this class. The four protected call* overrides are the
 * hooks that react to player events.
 */
public class MainActivity extends BaseActivity {

    /**
     * Built lazily by initMenu on the first tap of the menu button, and reused after that.
     */
    private SlidingMenu menu = null;
    /**
     * Created once in setListview around arrLesson itself. Any change of the shown lessons must
     * therefore mutate arrLesson in place, not replace it.
     */
    private LessonAdapter adapter = null;

    private MyListView mListview = null;
    /**
     * Highest episode number seen so far, sent to the server as last_index. Because it is static,
     * it keeps its value across instances of this activity within the same process.
     */
    private static int last_episode = 0;

    /**
     * Position in arrLesson of the lesson whose audio is selected, or -1 when none is. Every
     * player callback returns early on -1.
     */
    private int indexObjSelect = -1;
    private int indexNext = 0;

    /**
     * Lesson last tapped to open its detail screen.
     */
    private LessonObj objectSelect = null;
    /**
     * Last page requested from LessonObj.getLesson. It is reset to 0 in onCreate and advanced by
     * onLoadMore.
     */
    private int page_index = 0;

    // UI page download
    private RelativeLayout layoutDownload;
    private CircularSeekBar downloadSeekbar;
    private TextView lblPercent;
    /**
     * Set by callDownload and used by the cancel button to stop the transfer.
     */
    private DownloadTask downloadTask;
    /**
     * Lesson and list position for the pending download or removal, set by click_down before
     * mHandler runs.
     */
    private LessonObj objectDown = null;
    private int indexDown = -1;

    private TextView title = null;

    // Data type: 1-Lesson|2-Favorite|3-History|4-Offline
    private int typeData = 1;

    // Search view
    private RelativeLayout modelSearch = null;
    private EditText edtSearch = null;
    private MyListView searchListView = null;
    private LessonAdapter searchListAdapter = null;
    private TextView txtNotfound = null;

    /**
     * Full set of lessons loaded for the main view (type 1). loadDataBy(1) copies it back into
     * arrLesson after another type has replaced the shown rows.
     */
    private List<LessonObj> arrLessonLoaded = null;

    private static float timePlay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Launch counter kept in private preferences. commit writes synchronously, so the new
        // count is stored before the ad decisions below use it.
        SharedPreferences pref = getSharedPreferences("sixmins", MODE_PRIVATE);
        numOpenApp = pref.getInt("numOpenApp", 0);
        numOpenApp++;
        SharedPreferences.Editor e = pref.edit();
        e.putInt("numOpenApp", numOpenApp);
        e.commit();
        // Return ads are enabled only from the second launch on, and only on launches whose count
        // is a multiple of 3. For example, launches 3, 6 and 9 enable them, while 1, 2 and 4 do
        // not.
        if (numOpenApp > 1) {
            if (numOpenApp % 3 == 0) StartAppSDK.enableReturnAds(true);
        }

        final AdView bAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bAdView.loadAd(adRequest);
        bAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // A loaded banner is made visible only when numOpenApp > 1, so on the first launch
                // this listener never reveals it.
                if (numOpenApp > 1) bAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(fontBold);
        title.setText("6 Minute English");

        ImageButton btnHelp = (ImageButton) findViewById(R.id.btnHelp);
        btnHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        ImageButton btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSearchView(true);
            }
        });

        ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Built on the first tap only. Later taps just reset the mode and toggle the same
                // menu.
                if (menu == null) initMenu();

                menu.setMode(SlidingMenu.LEFT);
                menu.toggle();
            }
        });

        layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
        layoutDownload.setVisibility(View.GONE);

        downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
        downloadSeekbar.setMax(100);

        ImageButton btnCancelDown = (ImageButton) findViewById(R.id.download_cancel);
        btnCancelDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancels using the same episode and ".mp3" suffix that callDownload passed to the
                // DownloadTask. The overlay is then hidden and the countdown ad shown, as after a
                // successful download.
                downloadTask.cancelDownload(objectDown.episode, ".mp3");
                downloadSeekbar.setVisibility(View.GONE);
                layoutDownload.setVisibility(View.GONE);
                showAdsCountDown();
                lblPercent.setText("");
            }
        });
        // Looked up after the cancel listener is set. The listener reads this field only when
        // clicked, and by then it is assigned.
        lblPercent = (TextView) findViewById(R.id.dowload_percel);

        final AdView dAdView = (AdView) this.findViewById(R.id.down_adView);
        AdRequest dAdRequest = new AdRequest.Builder().build();
        dAdView.loadAd(dAdRequest);
        dAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (numOpenApp > 1) dAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        // Both lists are created only when null. Page 0 of the stored lessons is then appended to
        // arrLesson.
        if (arrLessonLoaded == null) arrLessonLoaded = new ArrayList<LessonObj>();
        if (arrLesson == null) arrLesson = new ArrayList<LessonObj>();
        page_index = 0;
        arrLesson.addAll(LessonObj.getLesson(page_index));

        mListview = (MyListView) findViewById(R.id.listview);
        // Paging works only while the main list (typeData 1) is shown. Returning false for the
        // other types tells the scroll listener that nothing was loaded.
        mListview.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                if (typeData != 1) return false;
                // The page index advances even when every row on the new page is skipped as a
                // duplicate.
                page_index += 1;
                List<LessonObj> arr = new ArrayList<LessonObj>();
                for (LessonObj obj : LessonObj.getLesson(page_index)) {
                    // A stored lesson already listed (same Id), such as one the server just sent,
                    // is skipped.
                    if (isListed(arrLesson, obj.Id)) continue;
                    obj.decodeContent(MainActivity.this);
                    obj.loadThumb(MainActivity.this);
                    arr.add(obj);
                }
                // New rows go into both lists, so arrLessonLoaded stays a full copy for
                // loadDataBy(1).
                arrLesson.addAll(arr);
                arrLessonLoaded.addAll(arr);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        // Decodes each lesson and loads its thumbnail, and raises last_episode to the largest
        // episode number. For example, episodes "118" and "120" leave last_episode at 120.
        // parseInt throws NumberFormatException if an episode is not a whole number.
        for (LessonObj obj : arrLesson) {
            obj.decodeContent(this);
            obj.loadThumb(this);
            int episode_id = Integer.parseInt(obj.episode);
            if (last_episode < episode_id) last_episode = episode_id;
        }
        // Filled after decoding, so the saved copy holds the same decoded objects that the adapter
        // shows.
        arrLessonLoaded.addAll(arrLesson);
        setListview();

        // Request type 0 is the only type that parserData acts on.
        connectServer(0);

        final AdView sAdView = (AdView) this.findViewById(R.id.banner_ads);
        AdRequest sAdRequest = new AdRequest.Builder().build();
        sAdView.loadAd(sAdRequest);
        sAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (numOpenApp > 1) sAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });

        ImageButton btnCloseSearch = (ImageButton) findViewById(R.id.btnCloseSearch);
        btnCloseSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showSearchView(false);
            }
        });

        modelSearch = (RelativeLayout) findViewById(R.id.model_search_lesson);
        modelSearch.setVisibility(View.GONE);

        searchListView = (MyListView) findViewById(R.id.search_listview);

        edtSearch = (EditText) findViewById(R.id.edtSearch);
        edtSearch.setTypeface(font);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor action to the default handling.
                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit re-filters the search adapter with the trimmed text. This relies on
            // searchListAdapter, which initListSearch creates when the search view is opened.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strSearch = edtSearch.getText().toString().trim();
                if (strSearch == null) return;

                searchListAdapter.getFilter().filter(strSearch, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // With no matches the result list is hidden and the not-found label shows
                        // the raw, untrimmed query.
                        if (count > 0) {
                            searchListView.setVisibility(View.VISIBLE);
                        } else {
                            searchListView.setVisibility(View.GONE);
                            txtNotfound.setText("No results for \"" + edtSearch.getText() + "\"");
                        }
                    }
                });
            }
        });

        txtNotfound = (TextView) findViewById(R.id.search_notfound);
        txtNotfound.setVisibility(View.VISIBLE);

        // Runs as a separate GET request with type 1, independent of the lesson request made by
        // connectServer.
        checkUpdate();
    }

    /**
     * Swaps the shown rows for one data type: 1 main, 2 liked, 3 completed, 4 offline. Types 2 to
     * 4 are read from the store and decoded here. Type 1 reuses arrLessonLoaded, which is already
     * decoded.
     */
    private void loadDataBy(int type) {
        String strTitle = "";
        ArrayList<LessonObj> arr = new ArrayList<LessonObj>();
        switch (type) {
            case 1:
                strTitle = "6 Minute English";
                arr.addAll(arrLessonLoaded);
                break;
            case 2:
                strTitle = "موردعلاقه";
                arr.addAll(LessonObj.getLiked());
                for (LessonObj obj : arr) {
                    obj.decodeContent(this);
                    obj.loadThumb(this);
                }
                break;
            case 3:
                strTitle = "تاریخچه";
                arr.addAll(LessonObj.getCompleted());
                for (LessonObj obj : arr) {
                    obj.decodeContent(this);
                    obj.loadThumb(this);
                }
                break;
            case 4:
                strTitle = "آفلاین";
                arr.addAll(LessonObj.getOffline());
                for (LessonObj obj : arr) {
                    obj.decodeContent(this);
                    obj.loadThumb(this);
                }
                break;
        }
        // An empty result leaves arrLesson, typeData and the title unchanged and only shows a
        // dialog. Paging and parserData keep working against the list already shown.
        if (arr.size() > 0) {
            // The list is cleared and refilled in place rather than replaced, since the main
            // adapter was constructed with this list object.
            arrLesson.clear();
            arrLesson.addAll(arr);
            setListview();

            mListview.smoothScrollToPosition(0);
            // typeData changes only here, after the new rows are in place. onLoadMore and
            // parserData read it to decide which list to use.
            typeData = type;
            title.setText(strTitle);
        } else {
            // The dialog title defaults to the type 4 string, so type 1 with nothing loaded also
            // gets that title.
            String mTitle = "آفلاین";
            if (type == 2) mTitle = "موردعلاقه";
            else if (type == 3) mTitle = "تاریخچه";
            String strMsg = "At the moment, you have not lesson in" + mTitle;
            msgUtil.showDialogMessage(this, mTitle + " empty!", strMsg, false, true);
        }
    }

    /**
     * The adapter is created only once. The first call attaches it to the list view, and later
     * calls just notify it that arrLesson changed.
     */
    private void setListview() {
        if (adapter == null) {
            adapter = new LessonAdapter(this, R.layout.item_lesson, arrLesson, new LessonAdapter.LessonListener() {
                @Override
                public void click_item(LessonObj obj, int position) {
                    objectSelect = obj;
                    callActivity(objectSelect.Id);
                }

                @Override
                public void click_play_audio(LessonObj obj, int position) {
                    callPlayAudio(obj, position);
                }

                // Records which lesson and row to act on, then posts message 0 to mHandler.
                // mHandler chooses between starting a download and offering to delete the file.
                @Override
                public void click_down(LessonObj obj, int position) {
                    objectDown = obj;
                    indexDown = position;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                }

                @Override
                public void click_like(LessonObj obj, int position) {
                    // Toggles between 1 and 0, saves the new state through updateStatus, and
                    // redraws only that row.
                    obj.isLiked = obj.isLiked == 1 ? 0 : 1;
                    obj.updateStatus();
                    updateOnlyCell(position);
                }
            });
        }

        if (mListview.getAdapter() == null) mListview.setAdapter(adapter);
        else adapter.notifyDataSetChanged();
    }

    /**
     * Stops the player and sets isDetail, so the player callbacks forward to DetailActivity while
     * it is open. Request code 9 is the one onActivityResult checks to refresh the lists.
     */
    private void callActivity(int id) {
        auService.cancelPlayer();

        isDetail = true;
        intent = new Intent(MainActivity.this, DetailActivity.class);
        intent.putExtra("lesson_id", id);
        startActivityForResult(intent, 9);
        overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);

        // If the player still reports playing, callPlayAudio takes its same-index branch and
        // pauses. The row at indexObjSelect is then reset to idle and the selection cleared.
        if (auService.isPlaying()) {
            callPlayAudio(objectSelect, indexObjSelect);
            auService.playUrlAudio("", "");

            LessonObj obj = arrLesson.get(indexObjSelect);
            obj.statusPlay = 0;
            obj.timePlay = 0;
            updateOnlyCell(indexObjSelect);
            indexObjSelect = -1;
        }
    }

    /**
     * Builds the left sliding menu. Entries with ID -1 are separators that click_item ignores. IDs
     * of 1000 or more are shared apps. IDs 3, 4 and 5 map to loadDataBy types 2, 3 and 4.
     */
    private void initMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setBehindOffset((int) getResources().getDimension(R.dimen.menu_offset));
        menu.setFadeDegree(0.5f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_slide);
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
        View viewSlide = menu.getRootView();

        ArrayList<MenuObj> arrMenu = new ArrayList<MenuObj>();

        Bitmap iconAbout = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic);
        Bitmap iconHome = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_home);
        arrMenu.add(new MenuObj(1, "خانه", iconHome));
        arrMenu.add(new MenuObj(-1, "-----", null));
        Bitmap iconFav = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_fav);
        arrMenu.add(new MenuObj(3, "علایق", iconFav));
        Bitmap iconDown = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_history);
        arrMenu.add(new MenuObj(4, "تاریخچه", iconDown));
        Bitmap iconHis = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_sa_white);
        arrMenu.add(new MenuObj(5, "آفلاین", iconHis));
        arrMenu.add(new MenuObj(-1, "-----", null));
        Bitmap iconQuiz = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_quiz);
        arrMenu.add(new MenuObj(6, "آزمون انگلیسی", iconQuiz));
        Bitmap iconVideo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_video);
        arrMenu.add(new MenuObj(7, "کتابخانه ویدیو", iconVideo));
        Bitmap iconRadio = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_radio);
        arrMenu.add(new MenuObj(8, "رادیو آنلاین", iconRadio));

        // Add more app to share
        if (arrAppShare != null && arrAppShare.size() > 0) {
            arrMenu.add(new MenuObj(-1, "-----", null));
            for (AppObj obj : arrAppShare) {
                Bitmap iconApp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_app);
                // click_item subtracts the 1000 offset from this ID and uses the result as an
                // index into arrAppShare.
                arrMenu.add(new MenuObj(obj.appID + 1000, obj.appName, iconApp));
            }
        }

        arrMenu.add(new MenuObj(-1, "-----", null));
        Bitmap iconSetting = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_topic_setting);
        arrMenu.add(new MenuObj(99, "تنظیمات", iconSetting));
        arrMenu.add(new MenuObj(100, "راهنما", iconAbout));
        arrMenu.add(new MenuObj(101, "اپ های دیگر", iconAbout));

        ListView listview = (ListView) viewSlide.findViewById(R.id.menu_list);
        MenuAdapter mAdapter = new MenuAdapter(this, R.layout.item_menu, arrMenu, new MenuAdapter.MenuListener() {

            @Override
            public void click_item(MenuObj obj, int position) {
                if (obj.ID == -1) return;

                // Shared app entries use IDs offset by 1000
                if (obj.ID >= 1000) {
                    int index = obj.ID - 1000;
                    AppObj objShare = arrAppShare.get(index);
                    openApp(objShare.appLinkIcon, objShare.appLink);
                    return;
                }

                // Cases 1 to 8 fall through to the toggle after the switch. Cases 99 to 101 toggle
                // the menu and return themselves.
                switch (obj.ID) {
                    case 1:
                        loadDataBy(1);
                        break;
                    case 2:
                        msgUtil.showDialogDictionary(MainActivity.this, new DialogDictionary.ProcessDialogDictionary() {
                            @Override
                            public void click_close() {
                            }
                        });
                        break;
                    case 3:
                        loadDataBy(2);
                        break;
                    case 4:
                        loadDataBy(3);
                        break;
                    case 5:
                        loadDataBy(4);
                        break;
                    case 6:
                        intent = new Intent(MainActivity.this, QuizTabActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
                        break;
                    case 7:
                        intent = new Intent(MainActivity.this, VideoListActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
                        break;
                    case 8:
                        intent = new Intent(MainActivity.this, RadioActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_show_left, R.anim.slide_hide_left);
                        break;
                    case 99:
                        intent = new Intent(MainActivity.this, SettingActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                        menu.toggle();
                        return;
                    case 100:
                        intent = new Intent(MainActivity.this, HelpActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                        menu.toggle();
                        return;
                    case 101:
                        intent = new Intent(MainActivity.this, MoreAppActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                        menu.toggle();
                        return;
                }
                menu.toggle();
            }
        });
        listview.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws one row by asking the adapter to rebind into the child view at that position. Child
     * index is position minus the first visible position; for example, first visible 10 and
     * position 12 gives child 2. For a row off screen, getChildAt returns null.
     */
    private void updateOnlyCell(int index) {
        int firstListItemPosition = mListview.getFirstVisiblePosition();
        View view = mListview.getChildAt(index - firstListItemPosition);
        mListview.getAdapter().getView(index, view, mListview);
    }

    /**
     * Radio playback is checked first, then the detail screen. Otherwise the selected row is
     * marked as loading, statusPlay 1.
     */
    @Override
    protected void callShowLoading() {
        if (isRadioPlaying) {
            RadioActivity.showloading();
            return;
        }

        if (!isDetail) {
            if (indexObjSelect == -1) return;

            timePlay = 0;

            // statusPlay values in this class are 0 when idle or reset, 1 while a URL starts
            // loading, 2 once loading ends or playback resumes, and 3 when paused.
            LessonObj obj = arrLesson.get(indexObjSelect);
            obj.statusPlay = 1;
            updateOnlyCell(indexObjSelect);
        } else DetailActivity.showloading();
    }

    @Override
    protected void callHideLoading() {
        if (isRadioPlaying) {
            RadioActivity.hideloading();
            return;
        }

        if (!isDetail) {
            if (indexObjSelect == -1) return;

            // Loading has ended, so the row moves to status 2.
            LessonObj obj = arrLesson.get(indexObjSelect);
            obj.statusPlay = 2;
            updateOnlyCell(indexObjSelect);
        } else DetailActivity.hideloading();
    }

    @Override
    protected void callFinishAudio() {
        if (isRadioPlaying) return;

        if (!isDetail) {
            if (indexObjSelect == -1) return;

            // The finished row returns to idle with its time cleared, and the selection is
            // dropped, so the next play call is treated as a new lesson.
            LessonObj obj = arrLesson.get(indexObjSelect);
            obj.statusPlay = 0;
            obj.timePlay = 0;
            updateOnlyCell(indexObjSelect);
            indexObjSelect = -1;
        } else {
            DetailActivity.playAudioFinish();
        }

        // Shows the countdown ad whenever numOpenDetail is a multiple of 5, and that includes 0.
        if (numOpenDetail % 5 == 0) showAdsCountDown();
    }

    @Override
    protected void callUpdateInfo() {
        if (isRadioPlaying) return;

        // While playing, the row's progress is refreshed and this method reposts itself on handler
        // every second. The loop stops at the first tick where the player is not playing.
        if (!isDetail) {
            if (auService.isPlaying()) {
                LessonObj obj = arrLesson.get(indexObjSelect);
                // Percent of the track played. For example, position 90000 of duration 360000
                // gives 25.
                obj.playPercent = (int) ((float) auService.getPosn() / auService.getDur() * 100);
                obj.timePlay = auService.getPosn();
                updateOnlyCell(indexObjSelect);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        callUpdateInfo();
                    }
                };
                handler.postDelayed(runnable, 1000L);
            }
        } else DetailActivity.update();
    }

    /**
     * A tap on a different row resets the old row, marks the new one as loading and starts its
     * URL. A tap on the same row toggles between pause (status 3) and resume (status 2).
     */
    private void callPlayAudio(LessonObj obj, int index) {
        if (indexObjSelect != index) {
            if (indexObjSelect >= 0) {
                LessonObj oldObj = arrLesson.get(indexObjSelect);
                oldObj.statusPlay = 0;
                oldObj.playPercent = 0;
                oldObj.timePlay = 0;
                updateOnlyCell(indexObjSelect);
            }
            indexObjSelect = index;

            LessonObj newObj = arrLesson.get(indexObjSelect);
            newObj.statusPlay = 1;
            updateOnlyCell(indexObjSelect);

            auService.playUrlAudio(newObj.mp3, newObj.episode);
        } else {
            LessonObj playObj = arrLesson.get(indexObjSelect);
            if (auService.isPlaying()) {
                playObj.statusPlay = 3;
                auService.pausePlayer();
            } else {
                playObj.statusPlay = 2;
                auService.go();
            }
            updateOnlyCell(indexObjSelect);
        }
    }

    /**
     * Check internet connection and show message to user know, then load lessons from server.
     */
    private void connectServer(final int type_request) {
        // An empty arrLesson counts as offline. With no network, the user is told to connect only
        // in that case; otherwise the stored lessons simply stay.
        boolean isOffline = arrLesson.size() == 0;
        if (!isNetworkAvailable()) {
            // Without local data, tell the user to connect.
            if (isOffline) {
                msgUtil.showDialogMessage(this, "You're offline", "Please connect internet to load data in first time.", false, true);
            }
            return;
        }

        // The cancelable progress dialog is used only when there is nothing to show yet.
        // Cancelling it cancels the running entry task.
        if (isOffline) {
            dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading", new DialogInterface.OnCancelListener() {
                // kill asynctask
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (asynEntryTask != null) {
                        asynEntryTask.cancel(true);
                    }
                }
            });
            dialogProgress.setCancelable(true);
        }

        // Copied into a final local so the anonymous delegate can read it.
        final boolean isAdd = isOffline;
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int typeRequest) {
                if (isAdd) dialogProgress.show();
            }

            @Override
            public void onSuccess(int typeRequest, String value) {
                // A reply of "-1" is treated as a server error. Any other reply is parsed as
                // lesson data.
                if (!value.equalsIgnoreCase("-1")) {
                    parserData(typeRequest, value);
                } else {
                    msgUtil.showDialogMessage(MainActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
                }
                if (isAdd) dialogProgress.dismiss();
            }

            @Override
            public void onFailure(int typeRequest, String error) {
                // Failures are reported only when the progress dialog was in use. A background
                // refresh over existing lessons fails silently.
                if (isAdd) {
                    dialogProgress.dismiss();
                    msgUtil.showToast(MainActivity.this, error);
                }
            }
        };

        String url = urlUtil.getData();

        StringBuffer sb = new StringBuffer();
        sb.append("&type_os=").append("ANDROID");
        sb.append("&key_api=").append("YOUR_API_KEY");
        // last_index carries last_episode, the highest episode already held.
        sb.append("&last_index=").append(last_episode);

        asynEntryTask = new AsyncTaskEntry(delegate);
        asynEntryTask.executePost(type_request, url, sb.toString());
    }

    /**
     * Merges lessons from a type 0 reply. Other request types are ignored.
     */
    private void parserData(int type, String str) {
        try {
            // While favourites, history or offline lessons are listed, new lessons join the full
            // loaded list, which type 1 shows again.
            List<LessonObj> arrMain = typeData == 1 ? arrLesson : arrLessonLoaded;
            // Decides between appending and inserting before the loop starts.
            boolean isOffline = arrMain.size() == 0;
            ParserJsonData parser = new ParserJsonData();
            if (type == 0) {
                for (LessonObj obj : parser.parserLesson(this, str)) {
                    obj.decodeContent(this);
                    obj.loadThumb(this);
                    // Lessons already listed by Id are skipped. Into an empty list, new lessons
                    // are appended in reply order. Otherwise each one is inserted at the front.
                    // For example, with 120 listed and a reply of 122 then 121, the list becomes
                    // 121, 122, 120.
                    if (!isListed(arrMain, obj.Id)) {
                        if (isOffline || arrMain.size() == 0) arrMain.add(obj);
                        else arrMain.add(0, obj);

                        // Set last_episode
                        int episode_id = Integer.parseInt(obj.episode);
                        if (last_episode < episode_id) last_episode = episode_id;
                    }
                }
                // When the shown list received the new lessons, arrLessonLoaded is rebuilt from it
                // so the two stay equal.
                if (arrMain == arrLesson) {
                    arrLessonLoaded.clear();
                    arrLessonLoaded.addAll(arrLesson);
                }
                adapter.notifyDataSetChanged();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear scan by Id, so each lookup costs time in proportion to the list size.
     */
    private static boolean isListed(List<LessonObj> list, int id) {
        for (LessonObj obj : list) {
            if (obj.Id == id) return true;
        }
        return false;
    }

    /**
     * Fetches update and shared-app information. A reply of "-1" shows a toast. The rest is read
     * only when the JSON "type" field equals "1", ignoring case.
     */
    private void checkUpdate() {
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int typeRequest) {
            }

            @Override
            public void onSuccess(int typeRequest, String value) {
                if (value.compareToIgnoreCase("-1") == 0) {
                    msgUtil.showToast(MainActivity.this, "Can not connect to server, please check internet on your device.");
                } else {
                    try {
                        JSONObject job = new JSONObject(value);
                        int type = job.getString("type").compareToIgnoreCase("1");
                        if (type == 0) {
                            // The last character of "update" set to 1 sets IS_NEW, and the first
                            // character set to 1 offers the update. For example, "10" shows the
                            // dialog only, "01" only sets IS_NEW, and "11" does both.
                            String update = job.getString("update");
                            String link_update = job.getString("linkUpdate");
                            if (update.endsWith("1")) IS_NEW = true;
                            if (update.startsWith("1")) showUpdate(link_update);

                            JSONArray jArray = job.getJSONArray("apps");
                            // arrAppShare is replaced before the loop. A malformed entry throws a
                            // JSONException that is swallowed, leaving only the apps read before
                            // it.
                            arrAppShare = new ArrayList<AppObj>();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObj = jArray.getJSONObject(i);
                                String app_name = jObj.getString("app_name");
                                String app_link = jObj.getString("app_link");
                                String app_capt = jObj.getString("app_capt");
                                AppObj obj = new AppObj(i, app_name, app_link, app_capt);
                                arrAppShare.add(obj);
                            }
                        }
                    } catch (JSONException ex) {
                    }
                }
            }

            @Override
            public void onFailure(int typeRequest, String error) {
            }
        };
        String url_check = urlUtil.checkUpdate(version);
        AsyncTaskEntry asyncTask = new AsyncTaskEntry(delegate);
        asyncTask.executeGet(1, url_check, "");
    }

    private void showUpdate(final String url) {
        msgUtil.showDialogMessage(this, "New version", "At the moment, we have new version on PlayStore, Would you like to upgrade now to use new features?", true, true, "Update", "Later", new DialogMessage.ProcessDialogMessage() {
            @Override
            public void click_Ok() {
                // Opens the link from the update reply, passing an empty first argument to
                // openApp.
                openApp("", url);
            }

            @Override
            public void click_Cancel() {
            }
        });
    }

    private void showSearchView(boolean isShow) {
        if (isShow) {
            modelSearch.setVisibility(View.VISIBLE);
            // The search list is set up each time the view is shown.
            initListSearch();
        } else {
            modelSearch.setVisibility(View.GONE);
        }
    }

    private void initListSearch() {
        if (searchListAdapter == null) {
            // The search adapter gets its own copy of arrLesson, taken only when it is first
            // created. Later openings only notify it and do not take a new copy.
            searchListAdapter = new LessonAdapter(this, R.layout.item_lesson, new ArrayList<LessonObj>(arrLesson), new LessonAdapter.LessonListener() {
                @Override
                public void click_item(LessonObj obj, int position) {
                    objectSelect = obj;
                    callActivity(objectSelect.Id);
                }

                @Override
                public void click_play_audio(LessonObj obj, int position) {
                    callPlayAudio(obj, position);
                }

                @Override
                public void click_down(LessonObj obj, int position) {
                    objectDown = obj;
                    indexDown = position;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                }

                @Override
                public void click_like(LessonObj obj, int position) {
                    // Same toggle as the main list, but it redraws the row in the search list.
                    obj.isLiked = obj.isLiked == 1 ? 0 : 1;
                    obj.updateStatus();
                    updateOnlyCellSearch(position);
                }
            });
        }

        if (searchListView.getAdapter() == null) searchListView.setAdapter(searchListAdapter);
        else searchListAdapter.notifyDataSetChanged();
        searchListView.smoothScrollToPosition(0);
    }

    /**
     * Same redraw technique as updateOnlyCell, applied to the search list.
     */
    public void updateOnlyCellSearch(int index) {
        int firstListItemPosition = searchListView.getFirstVisiblePosition();
        View view = searchListView.getChildAt(index - firstListItemPosition);

        searchListView.getAdapter().getView(index, view, searchListView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 99:
                // Request 99 is the storage permission asked for in callDownload. When it is
                // granted, callDownload runs again, finds the permission in place and starts the
                // transfer.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        callDownload();
                    } else {
                        String msg = "App does not download this file because you have denied permission access SD-CARD.";
                        msgUtil.showDialogMessage(MainActivity.this, "Permission Denied", msg, false, true);
                    }
                    return;
                }
        }
    }

    private void callDownload() {
        // Runtime permission is checked only above API 22. Older versions start the download
        // directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Explain first, then request the permission when the user confirms.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.").setTitle("Permission required");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    });
                    builder.create().show();
                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                }
            } else {
                // Shows the overlay and downloads objectDown's mp3, saving it under its episode
                // with the ".mp3" suffix used by cancel.
                layoutDownload.setVisibility(View.VISIBLE);
                downloadTask = new DownloadTask(MainActivity.this, objectDown.Id, objectDown.episode, ".mp3", downloadDelegate);
                downloadTask.execute(objectDown.mp3);
            }
        } else {
            layoutDownload.setVisibility(View.VISIBLE);
            downloadTask = new DownloadTask(MainActivity.this, objectDown.Id, objectDown.episode, ".mp3", downloadDelegate);
            downloadTask.execute(objectDown.mp3);
        }
    }

    /**
     * Drives the download overlay. Progress percent goes straight to the seek bar, whose max was
     * set to 100.
     */
    private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {

        @Override
        public void onUpdate(int id, int episode_id, int percent) {
            downloadSeekbar.setProgress(percent);
            lblPercent.setText(percent + "%");
        }

        @Override
        public void onSuccess(int id, int episode_id, File file) {
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            showAdsCountDown();
            lblPercent.setText("");
            // Marks the lesson as offline, saves that through updateStatus, and redraws its row at
            // indexDown.
            objectDown.isOffline = 1;
            objectDown.updateStatus();
            updateOnlyCell(indexDown);
        }

        @Override
        public void onFailure(int id, int episode_id, String value) {
            // On failure the overlay is hidden without the countdown ad or any change to the
            // lesson.
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercent.setText("");
        }

        @Override
        public void onStart(int id, int episode_id) {
            downloadSeekbar.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Code 9 comes from callActivity. Both adapters are redrawn so the rows reflect the
            // current LessonObj fields.
            if (requestCode == 9) {
                // Update list item done.
                if (adapter != null && arrLesson.size() > 0) adapter.notifyDataSetChanged();
                if (modelSearch.getVisibility() == View.VISIBLE) searchListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives message 0 from click_down. A lesson not yet offline is downloaded. An offline one
     * gets a confirmation dialog, and on Ok its file is deleted, the flag is cleared and saved,
     * and the row is redrawn.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (objectDown.isOffline == 0) {
                callDownload();
            } else {
                msgUtil.showDialogMessage(MainActivity.this, "Remove file!", "Would you like to remove this file on your device?", true, true, "Yes, sure", "No thanks", new DialogMessage.ProcessDialogMessage() {
                    @Override
                    public void click_Ok() {
                        objectDown.removeFile(MainActivity.this);
                        objectDown.isOffline = 0;
                        objectDown.updateStatus();
                        updateOnlyCell(indexDown);
                    }

                    @Override
                    public void click_Cancel() {
                    }
                });
            }
        }
    };
    /**
     * Schedules the one-second progress polling in callUpdateInfo.
     */
    private final Handler handler = new Handler();
    /**
     * Created only in connectServer when the list is empty; otherwise it stays null.
     */
    Dialog dialogProgress = null;
    // AsynTask
    AsyncTaskEntry asynEntryTask = null;

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so this activity and its list
        // stay alive.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // The audio service is destroyed and cleared, and the service behind playIntent is
        // stopped, before the base class teardown.
        auService.onDestroy();
        auService = null;

        stopService(playIntent);
        super.onDestroy();
    }
}
