/*
 * Base screen that the app's activities extend. onCreate reads the display size, loads three
 * typefaces, and copies the saved country, radio, translation flag and liked/completed video ids
 * from the "sixmins" preferences into static fields. It also creates the shared interstitial and
 * native ad objects when they are still null. onStart binds and starts the audio and mp3 services,
 * guarded by static intents, and audio events come back through empty hook methods that subclasses
 * override. Static helpers keep the in-memory id lists and their comma-joined preference strings
 * in step, and loadFromServer runs a posted request behind a progress dialog.
 */
package com.norbelor.sixmins.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norbelor.sixmins.models.AppObj;
import com.norbelor.sixmins.models.AudioService;
import com.norbelor.sixmins.models.LessonObj;
import com.norbelor.sixmins.models.Mp3Service;
import com.norbelor.sixmins.models.VideoObj;
import com.norbelor.sixmins.server.ServerConfigs;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntry;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskEntryDelegate;
import com.norbelor.sixmins.utils.MessageUtil;
import com.norbelor.sixmins.utils.StringUtil;
import com.norbelor.sixmins.utils.animation.AnimationControl;
import com.norbelor.sixmins.views.DialogCountDown;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Most state is static, so every subclass screen reads and writes one shared copy. The instance
 * fields (dm, msgUtil, urlUtil, animationManager) are rebuilt by each onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    public static int countryID_selected;
    public static boolean IS_SHOW_RATING = true;
    public static boolean IS_NEW;
    public static String countryName_selected;
    public static Typeface font, fontBold, fontLight;
    public static int radio_id_selected = -1;
    /**
     * Filled from preferences by the first onCreate and kept in memory afterwards. The add methods
     * write the whole list back after each change. Both lists stay null until an onCreate has run.
     */
    public static ArrayList<Integer> arrVideoIDLiked, arrVideoIDCompleted;
    /**
     * numOpenApp is never assigned here. showAdsCountDown and the subclass banner listeners show
     * ads only once it is above 1, so at its default of 0 no ads appear.
     */
    public static int numOpenDetail = 1, numOpenApp;
    public static boolean isShowTranslate, isDetail, isMute, isRadioPlaying, isTranslated;
    /**
     * Placeholder sizes until onCreate overwrites both with the real display size in pixels.
     */
    public static int SCREEN_WIDTH = 480;
    public static int SCREEN_HEIGHT = 800;
    public static ArrayList<AppObj> arrAppShare = new ArrayList<>();

    // admob
    public static InterstitialAd mFullAdmob;
    // startApp
    public static StartAppAd mFullStartapp = null;
    // startApp NativeAd
    public static StartAppNativeAd startAppNativeAd = null;
    protected MessageUtil msgUtil = null;
    protected float DENSITY = 0;
    protected DisplayMetrics dm;
    /**
     * Reused by openApp's branch for a plain link.
     */
    protected Intent intent;
    protected String version;
    protected ServerConfigs urlUtil;
    protected AnimationControl animationManager;
    // music
    public static AudioService auService;
    public static Mp3Service mp3Service;
    /**
     * These intents stay non-null once onStart has used them. That null check is what stops later
     * screens from binding and starting the services again.
     */
    public static Intent mp3Intent;
    public static Intent playIntent;
    /**
     * Stores the audio service and sets its listener only if no earlier connection has done so.
     * Disconnects are ignored, so auService keeps its last value.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (auService == null) {
                auService = ((AudioService.MusicBinder) service).getService();
                auService.listener = musicListener;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Same pattern as musicConnection for the mp3 service, without a listener.
     */
    private ServiceConnection mp3Connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (mp3Service == null) {
                mp3Service = ((Mp3Service.MusicBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    protected static List<LessonObj> arrLesson;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs for the first activity started in the process. Calling startService as well as
        // bindService keeps the service running even when no screen is bound to it.
        if (playIntent == null) {
            playIntent = new Intent(this, AudioService.class);
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(playIntent);
        }
        if (mp3Intent == null) {
            mp3Intent = new Intent(this, Mp3Service.class);
            bindService(mp3Intent, mp3Connection, Context.BIND_AUTO_CREATE);
            startService(mp3Intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The metrics are read before super.onCreate; they need only the window manager.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // startApp
        StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", false);
        // Turns off the ad SDK's own splash screen.
        StartAppAd.disableSplash();
        // One automatic-mode interstitial for the whole process. Its load callbacks do nothing,
        // and showAds checks isReady before using it.
        if (mFullStartapp == null) {
            mFullStartapp = new StartAppAd(this);
            mFullStartapp.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {

                @Override
                public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

                }

                @Override
                public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

                }
            });
        }
        if (startAppNativeAd == null) {
            startAppNativeAd = new StartAppNativeAd(this);
        }
        // load native ads
        if (startAppNativeAd.getNativeAds().size() == 0) {
            // The native ad object is shared, so a new batch is requested only while it holds no
            // ads.
            loadStartAppNative();
        }
        // admob
        if (mFullAdmob == null) {
            // Created once per process. Each close calls closeAds, which requests the next
            // interstitial, so a fresh ad is loading after every show.
            mFullAdmob = new InterstitialAd(this);
            mFullAdmob.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            mFullAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    closeAds();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            requestNewInterstitial();
        }
        SCREEN_HEIGHT = dm.heightPixels;
        SCREEN_WIDTH = dm.widthPixels;
        DENSITY = dm.density;

        // super.onCreate runs after the display and ad setup. The helpers and fonts below come
        // after it.
        super.onCreate(savedInstanceState);

        urlUtil = new ServerConfigs();
        msgUtil = new MessageUtil();
        animationManager = new AnimationControl();
        version = "1.12";

        // typeFace
        font = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-regular.ttf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-light.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/helvetica-neue-bold.ttf");
        // preferences
        SharedPreferences preferences = getSharedPreferences("sixmins", Context.MODE_PRIVATE);
        // Without saved values, the country falls back to "United Kingdom" with id 12. The radio
        // falls back to -1, the same value the field starts with.
        countryName_selected = preferences.getString("country_name", "United Kingdom");
        countryID_selected = preferences.getInt("country_id", 12);
        radio_id_selected = preferences.getInt("radio_id", -1);
        isShowTranslate = preferences.getBoolean("isTranslate", false);

        // Parsed only while the static list is null, so after the first screen the in-memory list,
        // not the preference, is what the code reads. A stored "3,17,42" gives [3, 17, 42], and an
        // empty string gives an empty list. Integer.parseInt throws on a piece that isn't a
        // number.
        if (arrVideoIDLiked == null) {
            arrVideoIDLiked = new ArrayList<>();
            String idsLiked = preferences.getString("video_liked", "");
            if (idsLiked != null && idsLiked.length() > 0) {
                for (String idString : StringUtil.split(idsLiked, ",")) {
                    arrVideoIDLiked.add(Integer.parseInt(idString));
                }
            }
        }
        if (arrVideoIDCompleted == null) {
            arrVideoIDCompleted = new ArrayList<>();
            String idsCompleted = preferences.getString("video_completed", "");
            if (idsCompleted != null && idsCompleted.length() > 0) {
                for (String idString : StringUtil.split(idsCompleted, ",")) {
                    arrVideoIDCompleted.add(Integer.parseInt(idString));
                }
            }
        }
    }

    // load admob
    private void requestNewInterstitial() {
        // Each call builds a new request and starts loading the shared interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        mFullAdmob.loadAd(adRequest);

    }

    /**
     * The admob listener calls this after an ad closes. A subclass that overrides it must call
     * super, or no next interstitial is requested.
     */
    protected void closeAds() {
        requestNewInterstitial();
    }

    /**
     * Opens a countdown dialog started at 3 and shows an ad when it finishes. Returns without a
     * dialog while numOpenApp is 0 or 1.
     */
    public void showAdsCountDown() {
        if (numOpenApp <= 1) return;

        msgUtil.showDialogCountDown(this, 3, new DialogCountDown.ProcessDialogCountDown() {
            @Override
            public void countdown_finish() {
                showAds();
            }
        });
    }

    /**
     * Prefers the admob interstitial, falls back to the startApp one, and shows nothing if neither
     * is ready. It runs through runOnUiThread, so the countdown callback may call it from any
     * thread.
     */
    private void showAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFullAdmob.isLoaded()) {
                    mFullAdmob.show();
                } else if (mFullStartapp.isReady()) {
                    mFullStartapp.showAd();
                }
            }
        });
    }

    // load startapp Native
    protected void loadStartAppNative() {
        // On success, subclasses learn of the new ads through loadStartAdsNativeDone. Failures are
        // ignored, so the next onCreate retries while the ad list is still empty.
        AdEventListener nativeEventListener = new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                loadStartAdsNativeDone();
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

            }
        };

        NativeAdPreferences preferences = new NativeAdPreferences()
                .setAdsNumber(10)                // Load 10 Native Ads
                .setAutoBitmapDownload(true)     // Retrieve Images object
                .setPrimaryImageSize(1);

        startAppNativeAd.loadAd(preferences, nativeEventListener);
    }

    /**
     * Empty hook; screens that display native ads override it to use the loaded batch.
     */
    protected void loadStartAdsNativeDone() {

    }

    /**
     * Passes the touch on first. If focus was on an EditText and the finger lifts outside the
     * field that has focus after dispatch, the soft keyboard is hidden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the field's parent coordinates, so it can be
            // compared with getLeft and getRight. Example: a field at screen x 100 with left 20,
            // touched at raw x 90, gives 90 + 20 - 100 = 10. That is below 20, so the touch counts
            // as outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // hide the keyboard when the touch ends outside the focused text field
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

            }
        }
        return ret;
    }

    public void openApp(String appPackage, String urlLink) {
        if (appPackage.length() > 0) {
            Intent appIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(appPackage);
            if (appIntent == null) {
                appIntent = new Intent(Intent.ACTION_VIEW);
                appIntent.setData(Uri.parse("market://details?id=" + appPackage));
            }
            try {
                // NEW_TASK is added because the launch intent comes from the application context's
                // package manager.
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink)));
            }
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
            startActivity(intent);
        }
    }

    // music listener
    AudioService.AudioServiceListener musicListener = new AudioService.AudioServiceListener() {
        // Each service event is forwarded to an empty protected hook below. A screen reacts by
        // overriding callShowLoading, callHideLoading, callFinishAudio or callUpdateInfo.
        @Override
        public void showloading() {
            callShowLoading();
        }

        @Override
        public void hideloading() {
            callHideLoading();
        }

        @Override
        public void playFinish() {
            callFinishAudio();
        }

        @Override
        public void updateInfo() {
            callUpdateInfo();
        }
    };

    protected void callHideLoading() {

    }

    protected void callShowLoading() {

    }

    protected void callUpdateInfo() {

    }

    protected void callFinishAudio() {

    }

    /**
     * Linear scan of the shared list. It needs an onCreate to have run first, since the list is
     * null before that.
     */
    public static boolean checkVideoLiked(int videoId) {
        for (int id : arrVideoIDLiked) {
            if (id == videoId) return true;
        }
        return false;
    }

    /**
     * Updates the liked list to match videoObj.isLiked: 1 adds the id if it is absent, and any
     * other value acts only when the id is listed. The whole list is then written under
     * "video_liked" as a comma-joined string and committed synchronously. Example: [3, 17] plus a
     * liked video 42 is stored as "3,17,42".
     */
    public static void addVideoLiked(Context activity, VideoObj videoObj) {
        SharedPreferences preferences = activity.getSharedPreferences("sixmins", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String videoString;
        StringBuffer idList = new StringBuffer();
        if (videoObj.isLiked == 1) {
            if (!checkVideoLiked(videoObj.Id)) {
                arrVideoIDLiked.add(videoObj.Id);
            }
        } else if (checkVideoLiked(videoObj.Id)) {
            arrVideoIDLiked.remove(videoObj.Id);
        }
        for (int id : arrVideoIDLiked) {
            idList.append(id).append(",");
        }
        videoString = idList.toString();
        // Drops the trailing comma, so "3,17," becomes "3,17". An empty list stays "".
        if (videoString.length() > 0 && videoString.endsWith(",")) {
            videoString = videoString.substring(0, videoString.length() - 1);
        }
        editor.putString("video_liked", videoString);
        editor.commit();
    }

    public static boolean checkVideoCompleted(int videoId) {
        for (int id : arrVideoIDCompleted) {
            if (id == videoId) return true;
        }
        return false;
    }

    /**
     * Only ever adds. It returns at once unless isCompleted is 1 and the id is new, so completion
     * is never cleared here. The rewrite of "video_completed" then follows the same joining steps
     * as addVideoLiked.
     */
    public static void addVideoCompleted(Context activity, VideoObj videoObj) {
        if (videoObj.isCompleted != 1 || checkVideoCompleted(videoObj.Id)) return;
        arrVideoIDCompleted.add(videoObj.Id);

        SharedPreferences preferences = activity.getSharedPreferences("sixmins", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String videoString;
        StringBuffer idList = new StringBuffer();

        for (int id : arrVideoIDCompleted) {
            idList.append(id).append(",");
        }
        videoString = idList.toString();
        if (videoString.length() > 0 && videoString.endsWith(",")) {
            videoString = videoString.substring(0, videoString.length() - 1);
        }
        editor.putString("video_completed", videoString);
        editor.commit();
    }

    /**
     * Returns null if the asset can't be opened or decoding throws. Try-with-resources closes the
     * stream in both cases.
     */
    public static Bitmap getBitmapFromAssets(AssetManager assets, String filename) {
        try (InputStream bitmap = assets.open(filename)) {
            return BitmapFactory.decodeStream(bitmap);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The name carries the time in milliseconds, e.g. "you_1765968000457.mp3", so recordings
     * don't share a name. Files go to <external storage>/sixmins when that root exists, otherwise to
     * the app's files directory. mkdir creates only that one level.
     */
    public String getRecordFile(Context context) {
        File file = null;
        String fileName = "you_";
        fileName = fileName + Calendar.getInstance().getTimeInMillis() + ".mp3";
        if (Environment.getExternalStorageDirectory().exists()) {
            File path = new File(Environment.getExternalStorageDirectory() + "/sixmins");
            if (!path.exists()) {
                path.mkdir();
            }
            file = new File(Environment.getExternalStorageDirectory() + "/sixmins/" + fileName);
        } else {
            File path = new File(context.getFilesDir().getAbsolutePath() + "/sixmins");
            if (!path.exists()) {
                path.mkdir();
            }
            file = new File(context.getFilesDir().getAbsolutePath() + "/sixmins/" + fileName);
        }
        // Only a path is returned; the file itself is not created here.
        return file.getPath();
    }

    /**
     * Builds the target name like getRecordFile, with the given name as prefix, e.g.
     * "talk_1765968000612.mp3", then moves oldFile there.
     */
    public void replaceFileName(Context context, File oldFile, String name) {
        File file = null;
        String fileName = name + "_";
        fileName = fileName + Calendar.getInstance().getTimeInMillis() + ".mp3";
        if (Environment.getExternalStorageDirectory().exists()) {
            File path = new File(Environment.getExternalStorageDirectory() + "/sixmins");
            if (!path.exists()) {
                path.mkdir();
            }
            file = new File(Environment.getExternalStorageDirectory() + "/sixmins/" + fileName);
        } else {
            File path = new File(context.getFilesDir().getAbsolutePath() + "/sixmins");
            if (!path.exists()) {
                path.mkdir();
            }
            file = new File(context.getFilesDir().getAbsolutePath() + "/sixmins/" + fileName);
        }

        // The move target uses the same millisecond suffix as getRecordFile, so repeated saves
        // under one prefix get distinct names.
        oldFile.renameTo(file);
    }

    /**
     * Loads one answer from the server behind the "Loading" dialog, as the list screens do: offline
     * and a "-1" answer show their dialogs, a failure its toast, and any other answer goes to
     * process.
     */
    protected void loadFromServer(String url, final ProcessServerAnswer process) {
        // When offline, the dialog is shown and nothing is sent, so process is never called.
        if (!isNetworkAvailable()) {
            msgUtil.showDialogMessage(this, "You're offline", "Please check connection on your device.", false, true);
            return;
        }
        // The dialog is not cancelable, so it stays up until onSuccess or onFailure dismisses it.
        final Dialog dialogProgress = msgUtil.initCustomDialogProgress(this, "Loading", null);
        dialogProgress.setCancelable(false);
        // Every post carries fixed API-key and OS-type parameters, and request type 0. How they
        // are joined with url is up to AsyncTaskEntry.
        new AsyncTaskEntry(new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int type) {
                dialogProgress.show();
            }

            @Override
            public void onSuccess(int type, String value) {
                dialogProgress.dismiss();
                // "-1", compared ignoring case, is the error answer; it goes to the error dialog
                // instead of process.
                if (value.equalsIgnoreCase("-1"))
                    msgUtil.showDialogMessage(BaseActivity.this, "OOOppp!", "Something went wrong on server, please try again.", false, true);
                else
                    process.answer(value);
            }

            @Override
            public void onFailure(int type, String error) {
                dialogProgress.dismiss();
                msgUtil.showToast(BaseActivity.this, error);
            }
        }).executePost(0, url, "&key_api=YOUR_API_KEY&type_os=ANDROID");
    }

    /**
     * Receives the raw answer text. It is called only after the dialog is dismissed, and never for
     * "-1".
     */
    protected interface ProcessServerAnswer {
        void answer(String value);
    }

    /**
     * True if any network whose type name is WIFI or MOBILE reports connected. Networks with other
     * type names, such as ETHERNET, are not counted.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivity.getAllNetworkInfo();
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        for (NetworkInfo networkInfo : info) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected()) {
                    wifiConnected = true;
                }
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected()) {
                    mobileConnected = true;
                }
            }
        }
        return wifiConnected || mobileConnected;
    }
}
