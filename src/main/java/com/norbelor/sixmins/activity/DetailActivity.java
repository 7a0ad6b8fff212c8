/*
 * Shows one lesson from the inherited arrLesson list: its thumbnail, its HTML text in a WebView,
 * audio controls that go through the inherited auService, and buttons for liking, downloading and
 * recording the user's voice. onCreate finds the views and sets their listeners, then calls
 * reloadObj, which fills them for the lesson at index; Next and Previous move index and call
 * reloadObj again. Playback progress reaches the screen through static methods that use static
 * view fields, so those methods act on the views of the most recently created instance. Recording
 * writes to mFileName with a one-second counter, replay counts that time back down, and downloads
 * run a DownloadTask whose delegate drives a progress ring.
 */
package com.norbelor.sixmins.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.LessonObj;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmap;
import com.norbelor.sixmins.server.asyntasks.AsyncTaskBitmapDelegate;
import com.norbelor.sixmins.server.asyntasks.DownloadTask;
import com.norbelor.sixmins.server.asyntasks.DownloadTaskDelegate;
import com.norbelor.sixmins.utils.StringUtil;
import com.norbelor.sixmins.utils.animation.ResizeAnimation;
import com.norbelor.sixmins.views.CircularSeekBar;
import com.norbelor.sixmins.views.DialogDictionary;
import com.norbelor.sixmins.views.DialogInput;
import com.norbelor.sixmins.views.DialogMessage;
import com.norbelor.sixmins.views.MyWebView;

import java.io.File;
import java.io.IOException;

public class DetailActivity extends BaseActivity {
    private static final String LOG_TAG = "BBCEnglish";

    private MyWebView webView = null;
    private RelativeLayout layoutThumb = null;
    private ImageView imgThumb = null;
    private Button btnNext = null, btnPre = null;
    /**
     * Lesson currently shown, replaced by reloadObj; it is static so the static playback callbacks
     * can read its duration.
     */
    private static LessonObj object;
    /**
     * Handler on which update() posts itself again each second while audio plays.
     */
    private static Handler handler = new Handler();

    private static ImageButton btnPlay = null;
    private static ProgressBar progress, loading;
    private static SeekBar seekbar;
    private static TextView txtDuration;
    /**
     * Position of the shown lesson in arrLesson. Next and Previous change it before the range
     * check, so it can briefly sit outside the list.
     */
    private int index = 0;
    /**
     * Set once the current lesson's audio has been handed to the service, so that later Play
     * presses toggle pause and resume instead of starting it again. Cleared on every lesson change
     * and when playback finishes.
     */
    private static boolean is_initplay = false;

    private RelativeLayout layout_record = null;
    private ImageButton btnRecord = null;
    private ImageButton btnReplay = null;
    private Button btnDone = null;
    private TextView txtTimeRecord = null;
    /**
     * recordTime counts whole seconds of the latest recording; playTime starts from that value and
     * counts down during replay.
     */
    private Integer recordTime = 0, playTime = 0;
    DialogInput dialog = null;

    //download
    private CircularSeekBar downloadSeekbar;
    private TextView lblPercent;
    private RelativeLayout layoutDownload;
    private ImageButton btnVoice = null;
    private ImageButton btnDownload = null, btnLiked = null;

    //Download File
    private DownloadTask downloadTask;
    AsyncTaskBitmap asynBitmapTask = null;

    //record audio
    private static String mFileName = null;
    /**
     * Shared by the recording counter and the replay countdown, which both post one-second
     * runnables to it.
     */
    private final Handler handlerTimeRecord = new Handler();
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        AdView bAdView = findViewById(R.id.b_adView);
        bAdView.loadAd(new AdRequest.Builder().build());
        bAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // The banner loads straight away but is made visible only after it loads, and only
                // when numOpenApp is above 1.
                if(numOpenApp > 1)
                    bAdView.setVisibility(View.VISIBLE);

                super.onAdLoaded();
            }
        });

        // Reset so that the first Play press on this screen starts the lesson's audio rather than
        // toggling an earlier one.
        is_initplay = false;
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (arrLesson != null) {
                    // Finds the list position of the lesson whose Id matches the lesson_id extra.
                    // If none matches, index ends equal to the list size and reloadObj's range
                    // check leaves the screen unfilled.
                    index = 0;
                    int id = extras.getInt("lesson_id");
                    for (LessonObj lObject : arrLesson) {
                        if (lObject != null && lObject.Id == id)
                            break;
                        index++;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        loading = (ProgressBar) findViewById(R.id.loading);
        webView = (MyWebView) findViewById(R.id.detail_webview);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        // The spinner that reloadObj shows is hidden when each page load finishes.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });

        webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int scrollX, int scrollY) {

                // At the top of the text the thumbnail grows back to 16:9 of the screen width,
                // e.g. 1080 * 9 / 16 = 607 px. Any other scroll shrinks it to 45 dp, e.g. 135 px
                // at DENSITY 3. Both cases pass the target and current heights to a one-second
                // ResizeAnimation.
                if (scrollY == 0) {
                    int cur_h = layoutThumb.getLayoutParams().height;
                    int target_h = SCREEN_WIDTH * 9 / 16;
                    ResizeAnimation resizeAnim = new ResizeAnimation(layoutThumb, target_h, cur_h);
                    resizeAnim.setDuration(1000);
                    layoutThumb.startAnimation(resizeAnim);
                } else {
                    int cur_h = layoutThumb.getLayoutParams().height;
                    int target_h = (int) (45 * DENSITY);
                    ResizeAnimation resizeAnim = new ResizeAnimation(layoutThumb, target_h, cur_h);
                    resizeAnim.setDuration(1000);
                    layoutThumb.startAnimation(resizeAnim);
                }
            }
        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If audio is playing, callPlayAudio pauses it through its toggle branch. The
                // service is then called with empty arguments and cancelled. Exceptions are
                // ignored, so the screen still finishes.
                try {
                    if (auService.isPlaying()) {
                        callPlayAudio(object);
                        auService.playUrlAudio("", "");
                    }
                    auService.cancelPlayer();
                } catch (Exception e) {
                }

                isDetail = false;
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
            }
        });

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // index moves first, and reloadObj runs only when the new value is still in range.
                index++;
                if (index < arrLesson.size())
                    reloadObj();
            }
        });
        btnPre = (Button) findViewById(R.id.btnPre);
        btnPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                index--;
                if (index >= 0)
                    reloadObj();
            }
        });

        layoutThumb = (RelativeLayout) findViewById(R.id.detail_thumb);
        // The thumbnail area starts expanded to the same 16:9 height that the scroll handler
        // restores.
        layoutThumb.getLayoutParams().height = SCREEN_WIDTH * 9 / 16;

        imgThumb = (ImageView) findViewById(R.id.thumb);
        txtDuration = (TextView) findViewById(R.id.detail_duration);

        btnPlay = (ImageButton) findViewById(R.id.detail_icon_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPlayAudio(object);
            }
        });
        progress = (ProgressBar) findViewById(R.id.detail_progress);
        seekbar = (SeekBar) findViewById(R.id.detail_seekbar);

        btnVoice = (ImageButton) findViewById(R.id.detail_btnrecord);
        btnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button toggles both its own selected state and the record panel,
                // sliding the panel up or down.
                btnVoice.setSelected(!btnVoice.isSelected());

                if (layout_record.getVisibility() == View.GONE) {
                    layout_record.setVisibility(View.VISIBLE);
                    animationManager.runAnimations(DetailActivity.this, layout_record, R.anim.slide_up);
                } else {
                    layout_record.setVisibility(View.GONE);
                    animationManager.runAnimations(DetailActivity.this, layout_record, R.anim.slide_down);
                }
            }
        });

        btnLiked = (ImageButton) findViewById(R.id.detail_btnLiked);
        btnLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (object == null)
                    return;

                // Flips the flag between 0 and 1 and stores it at once through updateStatus, then
                // mirrors it on the button.
                object.isLiked = (object.isLiked == 1) ? 0 : 1;
                object.updateStatus();

                btnLiked.setSelected(object.isLiked == 1);
            }
        });

        layoutDownload = (RelativeLayout) findViewById(R.id.layout_download);
        layoutDownload.setVisibility(View.GONE);

        downloadSeekbar = (CircularSeekBar) findViewById(R.id.download_seekbar);
        downloadSeekbar.setMax(100);

        btnDownload = (ImageButton) findViewById(R.id.detail_btndownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (object == null)
                    return;

                // A lesson that is not offline starts the permission and download flow. An offline
                // one asks for confirmation and then deletes the file, clears the flag and stores
                // the change.
                if (object.isOffline == 0) {
                    callDownload();
                } else {
                    msgUtil.showDialogMessage(DetailActivity.this, "Remove file!", "Would you like to remove this file on your device?", true, true, "Yes, sure", "No thanks"
                            , new DialogMessage.ProcessDialogMessage() {
                                @Override
                                public void click_Ok() {
                                    object.removeFile(DetailActivity.this);
                                    object.isOffline = 0;
                                    object.updateStatus();

                                    btnDownload.setSelected(false);
                                }

                                @Override
                                public void click_Cancel() {

                                }
                            });

                }
            }
        });

        ImageButton btnCancel = (ImageButton) findViewById(R.id.download_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the running task by episode name and extension, then hides the overlay
                // the same way a finished download does.
                downloadTask.cancelDownload(object.episode, ".mp3");
                downloadSeekbar.setVisibility(View.GONE);
                layoutDownload.setVisibility(View.GONE);
                showAdsCountDown();

                lblPercent.setText("");
            }
        });
        lblPercent = (TextView) findViewById(R.id.dowload_percel);

        layout_record = (RelativeLayout) findViewById(R.id.layout_record);
        layout_record.setVisibility(View.GONE);
        btnRecord = (ImageButton) findViewById(R.id.model_btnRecord);
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected state works as the recording flag: updateTimeRecord keeps counting
                // only while it is set, and Replay and Done stay disabled until recording stops.
                boolean selected = !btnRecord.isSelected();
                btnRecord.setSelected(selected);

                onRecord(selected);
                txtTimeRecord.setSelected(selected);

                if (selected) {
                    btnReplay.setEnabled(false);
                    btnDone.setEnabled(false);
                } else {
                    btnReplay.setEnabled(true);
                    btnDone.setEnabled(true);
                }
            }
        });
        btnReplay = (ImageButton) findViewById(R.id.model_btnReplay);
        btnReplay.setEnabled(false);
        btnReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second press pauses playback; the countdown in updateTimePlay then ends at its
                // next tick because it checks this selected state.
                boolean selected = !btnReplay.isSelected();
                btnReplay.setSelected(selected);
                onPlay(selected);
            }
        });
        btnDone = (Button) findViewById(R.id.model_btnDone);
        btnDone.setEnabled(false);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog = new DialogInput(DetailActivity.this, "Save Record?", "", true, true,
                        new DialogInput.ProcessDialogInput() {
                            @Override
                            public void click_Ok(String value) {
                                // A non-empty name renames the recording file, stops any replay
                                // and resets the counter. An empty name only shows a hint, and
                                // this code then leaves the dialog open.
                                if (value.length() > 0) {
                                    replaceFileName(DetailActivity.this, new File(mFileName), value);
                                    msgUtil.showToast(DetailActivity.this, "Finished, your voice has saved on your device");

                                    stopPlaying();
                                    recordTime = 0;
                                    txtTimeRecord.setText(StringUtil.getStringforTime(recordTime));
                                    dialog.dismiss();
                                } else {
                                    msgUtil.showToast(DetailActivity.this, "Please enter your voice name");
                                }

                                // The record panel is hidden and the voice button cleared in both
                                // branches.
                                layout_record.setVisibility(View.GONE);
                                btnVoice.setSelected(false);
                            }

                            @Override
                            public void click_Cancel() {
                                layout_record.setVisibility(View.GONE);
                                btnVoice.setSelected(false);
                            }
                        });
                dialog.show();
            }
        });
        txtTimeRecord = (TextView) findViewById(R.id.txtTime_record);

        ImageButton btnDict = (ImageButton) findViewById(R.id.btnDict);
        btnDict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msgUtil.showDialogDictionary(DetailActivity.this, new DialogDictionary.ProcessDialogDictionary() {
                    @Override
                    public void click_close() {

                    }
                });
            }
        });

        reloadObj();
    }

    /**
     * Shows the lesson at index, or does nothing if index is out of range or that entry is null.
     * It first pauses audio from the previous lesson, resets the play controls, marks the lesson
     * completed, and loads its cached thumbnail or fetches one. It then writes title, date and
     * body into the WebView and enables navigation by position.
     */
    private void reloadObj() {
        if (index < 0 || index >= arrLesson.size())
            return;

        object = arrLesson.get(index);
        if (object == null)
            return;

        seekbar.setVisibility(View.GONE);
        // object already holds the new lesson here, but with is_initplay still set callPlayAudio
        // only pauses the running playback.
        if (auService.isPlaying()) {
            callPlayAudio(object);
            auService.playUrlAudio("", "");
        }

        progress.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        btnPlay.setSelected(false);

        // Cleared after the pause above so that the next Play press starts the new lesson's audio.
        is_initplay = false;

        // The first open sets isCompleted to 1 and stores it; later opens change nothing.
        if (object.isCompleted == 0) {
            object.isCompleted = 1;
            object.updateStatus();
        }

        btnDownload.setSelected(object.isOffline == 1);
        btnLiked.setSelected(object.isLiked == 1);

        // A bitmap kept on the lesson is reused. Otherwise a placeholder is shown while
        // connectGetImage fetches the image.
        if (object.bmThumb != null)
            imgThumb.setImageBitmap(object.bmThumb);
        else {
            imgThumb.setImageResource(R.mipmap.bg_thumb);
            connectGetImage(object.Id, object.episode, index, object.image);
        }

        txtDuration.setText(StringUtil.getStringforTime(object.duration));
        loading.setVisibility(View.VISIBLE);

        String header = "<p><h3>" + object.title + "</h3></p>" + object.rdate;
        String content = object.data;
        // The asset base URL lets the relative style.css link load from the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", "<HTML><HEAD><LINK href=\"style.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" + header + content + "</body></HTML>", "text/html", "utf-8", null);

        // For example, with 3 lessons at index 0, Previous is disabled and Next enabled; at index
        // 2 it is the other way round.
        btnNext.setEnabled(index < arrLesson.size() - 1);
        btnPre.setEnabled(index > 0);

        // The counter grows on every shown lesson, and each fifth one (5, 10, 15…) shows the
        // countdown ad.
        numOpenDetail++;
        if(numOpenDetail%5 == 0)
            showAdsCountDown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_show_right, R.anim.slide_hide_right);
    }

    /**
     * Starts an asynchronous image download for one lesson, with the lesson Id passed as the first
     * value.
     */
    private void connectGetImage(int id, String episode, int idx, String url) {
        asynBitmapTask = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
            @Override
            public void onStart(int i, int t) {

            }

            @Override
            public void onSuccess(int i, int t, Bitmap bitmap, String filename) {
                try {
                    // Only a result whose first value equals the shown lesson's Id is applied,
                    // since object may have moved to another lesson by then. The bitmap is kept on
                    // the lesson for reloadObj to reuse.
                    if (i == object.Id) {
                        object.bmThumb = bitmap;
                        imgThumb.setImageBitmap(object.bmThumb);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, int t, String filename) {

            }
        });
        asynBitmapTask.executeBitmap(id, idx, url, "", episode);
    }

    /**
     * While audio prepares, the play button is hidden and the spinner takes its place; hideloading
     * reverses this and marks the button as playing.
     */
    public static void showloading() {
        btnPlay.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public static void hideloading() {
        btnPlay.setVisibility(View.VISIBLE);
        btnPlay.setSelected(true);
        progress.setVisibility(View.GONE);
    }

    /**
     * Resets the screen to its not-started state: the duration label goes back to the lesson's
     * full length, the seek bar is hidden, and the next press starts the audio again.
     */
    public static void playAudioFinish() {
        is_initplay = false;
        btnPlay.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        btnPlay.setSelected(false);
        txtDuration.setText(StringUtil.getStringforTime(object.duration));
        seekbar.setVisibility(View.GONE);
    }

    /**
     * While the service plays, this shows the position as a percentage and posts itself again one
     * second later; once playback stops, the chain ends. For example, position 30000 of 120000
     * gives 0.25 * 100 = 25. The float cast keeps the division from rounding down to 0.
     */
    public static void update() {
        if (auService.isPlaying()) {
            seekbar.setVisibility(View.VISIBLE);

            int p = (int) ((float) auService.getPosn() / auService.getDur() * 100);
            txtDuration.setText(StringUtil.timeToString(auService.getPosn()));
            seekbar.setProgress(p);

            Runnable r = new Runnable() {
                public void run() {
                    update();
                }
            };
            handler.postDelayed(r, 1000);
        }
    }

    /**
     * The first call for a lesson hands its mp3 and episode to the service. Later calls pause or
     * resume and keep the button's selected state in step.
     */
    private void callPlayAudio(LessonObj obj) {
        if (!is_initplay) {
            is_initplay = true;

            auService.playUrlAudio(obj.mp3, obj.episode);

        } else {
            if (auService.isPlaying()) {
                auService.pausePlayer();
                btnPlay.setSelected(false);
            } else {
                auService.go();
                btnPlay.setSelected(true);
            }
        }
    }

    private void onRecord(boolean start) {
        if (start) {
            // Above API 22 the microphone permission is checked at run time. If it is missing, a
            // request with code 100 is made, and onRequestPermissionsResult starts recording once
            // it is granted.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                } else
                    startRecording();
            } else
                startRecording();
        } else {
            stopRecording();
        }
    }

    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            pausePlaying();
        }
    }

    private void startPlaying() {
        // A new player is created for each replay; a paused one is released first. stopPlaying
        // releases it, also when the recording can't be read.
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
            // The countdown starts from the recorded length. For example, recordTime 5 ticks down
            // to 0 over five seconds, and the sixth tick stops the player.
            playTime = recordTime;
            updateTimePlay();
        } catch (IOException e) {
            stopPlaying();
        }
    }

    private void pausePlaying() {
        mPlayer.pause();
    }

    private void stopPlaying() {
        if (mPlayer != null)
            mPlayer.release();

        mPlayer = null;
        btnReplay.setSelected(false);
    }

    /**
     * Resets the counter, takes a new file path from getRecordFile, and records from the
     * microphone as MPEG-4 with AAC. The setter calls stay in this order, output format before
     * output file and encoder, because MediaRecorder throws when they are reordered.
     */
    private void startRecording() {
        try {
            recordTime = 0;
            txtTimeRecord.setText(StringUtil.getStringforTime(recordTime));

            btnReplay.setSelected(false);

            mFileName = getRecordFile(this);

            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(mFileName);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            mRecorder.prepare();
            mRecorder.start();
            updateTimeRecord();
        } catch (Exception e) {
            // the recorder is released and the button shows that nothing records
            stopRecording();
            btnRecord.setSelected(false);
            txtTimeRecord.setSelected(false);
        }
    }

    private void stopRecording() {
        try {
            mRecorder.stop();
        } catch (Exception e) {
        } finally {
            // stop throws for a recording of under a second or one that never started
            if (mRecorder != null)
                mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Posts a one-second tick that adds to recordTime and schedules the next tick. The chain stops
     * at the first tick after the record button is deselected.
     */
    private void updateTimeRecord() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (btnRecord.isSelected()) {
                    recordTime++;
                    txtTimeRecord.setText(StringUtil.getStringforTime(recordTime));
                    updateTimeRecord();
                }
            }
        };
        handlerTimeRecord.postDelayed(runnable, 1000);
    }

    /**
     * Counts playTime down once per second while Replay is selected. At 0 it deselects Replay and
     * releases the player, so playback stops after about the recorded length even if the file runs
     * longer.
     */
    private void updateTimePlay() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (btnReplay.isSelected()) {
                    if (playTime > 0) {
                        playTime--;
                        updateTimePlay();
                    } else {
                        btnReplay.setSelected(false);
                        stopPlaying();
                    }
                }
            }
        };
        handlerTimeRecord.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder and player if either still exists; any exception is ignored so
        // that super.onDestroy still runs.
        try {
            if (mRecorder != null) {
                stopRecording();
            }

            mRecorder = null;
            if (mPlayer != null)
                mPlayer.release();

            mPlayer = null;
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    //Download 99
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // An interrupted request delivers no results
            if (grantResults.length == 0)
                return;

            // Code 99 comes from callDownload's storage request and code 100 from onRecord's
            // microphone request.
            switch (requestCode) {
                case 99:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //Download File.
                        callDownload();
                    } else {
                        msgUtil.showDialogMessage(this, "Permission Denied", "App does not download this file because you have denied permission access SD-CARD.", false, true);
                    }
                    return;

                case 100:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startRecording();
                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // After a denial the system may allow asking again, and then the
                        // microphone request is repeated; otherwise a message explains that
                        // recording is not allowed.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                        } else {
                            msgUtil.showDialogMessage(this, "Permission Denied", "You don't allow app use record audio permission on device", false, true);
                        }
                    }
                    return;
            }
        }
    }

    /**
     * Above API 22, without the storage permission, the user first sees an explanation if the
     * system asks for one, and its OK button makes the request with code 99; otherwise the request
     * is made directly. With the permission, or below API 23, the overlay is shown and a
     * DownloadTask for the lesson's mp3 starts, reporting to downloadDelegate.
     */
    private void callDownload() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Permission to access the SD-CARD is required for this app to Download Audio.").setTitle("Permission required");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(DetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                }
            } else {
                layoutDownload.setVisibility(View.VISIBLE);
                downloadTask = new DownloadTask(this, object.Id, object.episode, ".mp3", downloadDelegate);
                downloadTask.execute(object.mp3);
            }
        } else {
            layoutDownload.setVisibility(View.VISIBLE);
            downloadTask = new DownloadTask(this, object.Id, object.episode, ".mp3", downloadDelegate);
            downloadTask.execute(object.mp3);
        }
    }

    /**
     * Receives download progress. The ring appears when the task starts, shows progress out of the
     * maximum of 100 set in onCreate, and disappears on success or failure.
     */
    private DownloadTaskDelegate downloadDelegate = new DownloadTaskDelegate() {
        @Override
        public void onStart(int i, int t) {
            downloadSeekbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUpdate(int i, int t, int percent) {
            downloadSeekbar.setProgress(percent);
            // The label shows the raw value, e.g. 42 becomes "42%".
            lblPercent.setText(percent + "%");
        }

        @Override
        public void onSuccess(int i, int t, File file) {
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            showAdsCountDown();

            lblPercent.setText("");

            btnDownload.setSelected(true);
            // Success selects the download button and stores the lesson as offline, so the next
            // press of that button offers removal instead.
            object.isOffline = 1;
            object.updateStatus();
        }

        @Override
        public void onFailure(int i, int t, String error) {
            downloadSeekbar.setVisibility(View.GONE);
            layoutDownload.setVisibility(View.GONE);
            lblPercent.setText("");
        }
    };
}
