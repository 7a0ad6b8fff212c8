/*
 * Tests DetailActivity through its user interface. Each test starts MainActivity with the server's
 * lessons, taps a row and builds DetailActivity from the intent MainActivity started. The checks
 * cover the HTML loaded into the WebView, streaming playback states, next/previous limits, likes
 * and downloads with the list refresh on return, the thumbnail resize on scroll, voice recording
 * and saving, and the dictionary. Timed behaviour is advanced with the main looper's idleFor.
 * Media durations and failures are registered with ShadowMediaPlayer before playback starts.
 */
package com.norbelor.sixmins.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.LessonObj;
import com.norbelor.sixmins.start.AppHost;
import com.norbelor.sixmins.views.DialogDictionary;
import com.norbelor.sixmins.views.DialogInput;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailActivityTest extends AppTestBase {
    /**
     * Kept so a test can reach MainActivity after opening a lesson, to grant permissions or to
     * hand the detail screen's result back.
     */
    private MainActivity main;

    /** Opens the lesson at that position of MainActivity's list, as a user does. */
    private DetailActivity open(int position) {
        main = startMain();
        ListView list = main.findViewById(R.id.listview);
        // Robolectric records the started activity instead of launching it. The intent is
        // therefore taken from the shadow and the activity is built from it by hand.
        click(list.getChildAt(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void openingShowsTheLessonStyledAndMarksItCompleted() {
        DetailActivity detail = open(1);
        String html = lessonShown(detail);
        assertTrue(html.contains("href=\"style.css\""));
        assertTrue(html.contains("<h3>Sleep and us</h3></p>2026-01-04<p>Two presenters talk about <b>sleep</b>"));
        assertEquals("06:01", text(detail, R.id.detail_duration));
        // The thumbnail loads asynchronously, so the looper runs until the lesson's bitmap is set.
        // The completed list should then hold only this lesson's episode.
        assertTrue(AppHost.runUntil(() -> BaseActivity.arrLesson.get(1).bmThumb != null));
        assertEquals(1, LessonObj.getCompleted().size());
        assertEquals("102", LessonObj.getCompleted().get(0).episode);
    }

    @Test
    public void playStreamsWithSpinnerThenPausesResumesAndResetsAtTheEnd() {
        DetailActivity detail = open(0);
        // A 3000 ms duration is registered for the lesson's stream address, so the host's player
        // can prepare and play it.
        media(AppHost.server().url() + "media/lesson.mp3", 3000);
        View play = detail.findViewById(R.id.detail_icon_play);
        play.performClick();
        // Right after the tap, preparation is still pending: the spinner shows and the play icon
        // is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_progress).getVisibility());
        assertEquals(View.INVISIBLE, play.getVisibility());
        // 1100 ms covers preparation plus one second of playback, so the position reads 00:01 and
        // the seek bar appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(play.isSelected());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_seekbar).getVisibility());
        assertEquals("00:01", text(detail, R.id.detail_duration));

        click(play);
        assertFalse(play.isSelected());
        assertFalse(BaseActivity.auService.isPlaying());
        click(play);
        assertTrue(BaseActivity.auService.isPlaying());
        // Going past the 3000 ms duration completes playback. The label returns to 06:00, the
        // button is deselected and the seek bar hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(play.isSelected());
        assertEquals("06:00", text(detail, R.id.detail_duration));
        assertEquals(View.GONE, detail.findViewById(R.id.detail_seekbar).getVisibility());

        // Playing again after completion goes through the spinner again and plays once the looper
        // is idle.
        play.performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_progress).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BaseActivity.auService.isPlaying());
        assertTrue(play.isSelected());

        // the next lesson's stream never prepares, and the host's player reports it failed
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.server().url() + "media/lesson.mp3"), new ShadowMediaPlayer.MediaInfo(3000, -1));
        click(detail.findViewById(R.id.btnNext));
        click(play);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_progress).getVisibility());
        // Firing the error listener by hand stands for the player's failure report. The screen
        // must bring back the play button and hide the spinner.
        shadowOf(BaseActivity.auService.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_progress).getVisibility());

        // the next lesson's stream can't be reached at all
        ShadowMediaPlayer.addException(DataSource.toDataSource(AppHost.server().url() + "media/lesson.mp3"), new IOException("unreachable"));
        // With an exception registered for the address, setting the data source fails, and the
        // screen must still return to the play button.
        click(detail.findViewById(R.id.btnNext));
        click(play);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.detail_progress).getVisibility());
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndStopAtItsEnds() {
        DetailActivity detail = open(0);
        View next = detail.findViewById(R.id.btnNext), previous = detail.findViewById(R.id.btnPre);
        // The first lesson has no predecessor, so Previous starts disabled.
        assertFalse(previous.isEnabled());
        click(next);
        assertTrue(lessonShown(detail).contains("Sleep and us"));
        assertTrue(previous.isEnabled());
        click(previous);
        assertTrue(lessonShown(detail).contains("Coffee and us"));
        // From the first lesson, 24 taps on Next end on the last lesson, and Next is then
        // disabled.
        for (int i = 0; i < 24; i++) click(next);
        assertFalse(next.isEnabled());
        assertTrue(lessonShown(detail).contains("Maps and us"));
    }

    private static String lessonShown(DetailActivity detail) {
        // Nothing is rendered, so the lesson body is read back from the last loadDataWithBaseURL
        // call on the WebView's shadow.
        return shadowOf((WebView) detail.findViewById(R.id.detail_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void likeAndDownloadAreStoredAndTheListShowsThemAfterBack() {
        DetailActivity detail = open(0);
        click(detail.findViewById(R.id.detail_btnLiked));
        // Storage permission is granted before the download tap. The download then finishes
        // asynchronously, so the looper runs until the button shows as selected.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail.findViewById(R.id.detail_btndownload));
        assertTrue(AppHost.runUntil(() -> detail.findViewById(R.id.detail_btndownload).isSelected()));
        File file = new File(Environment.getExternalStorageDirectory(), "sixmins/101.mp3");
        assertTrue(file.exists());

        click(detail.findViewById(R.id.btnBack));
        // Back must set RESULT_OK. The result is then delivered by hand to MainActivity for the
        // request it started, so its list redraws with the new like and download states.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppHost.runUntil(() -> true);
        View row = ((ListView) main.findViewById(R.id.listview)).getChildAt(0);
        assertTrue(row.findViewById(R.id.lesson_btnLiked).isSelected());
        assertTrue(row.findViewById(R.id.lesson_btndownload).isSelected());

        // A second detail screen, built straight from a lesson_id extra of 1, finds the file
        // present. Its download tap therefore asks, through the "Remove file!" message, to delete
        // it.
        DetailActivity again = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("lesson_id", 1)).setup().get();
        click(again.findViewById(R.id.detail_btndownload));
        click(dialog("Remove file!").findViewById(R.id.dialog_btnOK));
        assertFalse(file.exists());
        assertFalse(again.findViewById(R.id.detail_btndownload).isSelected());
    }

    @Test
    public void scrollingShrinksTheThumbnailAndTheTopGrowsItBack() {
        DetailActivity detail = open(0);
        View thumb = detail.findViewById(R.id.detail_thumb);
        // Scrolling the WebView down starts the thumbnail's shrink animation. runToEnd applies its
        // first and last frames so the final height can be checked.
        detail.findViewById(R.id.detail_webview).scrollTo(0, 200);
        runToEnd(thumb.getAnimation());
        // The collapsed height is 45 dp in pixels. The expanded height is a 16:9 box across the
        // screen width; for example, 1080 wide gives 1080 × 9 / 16 = 607.
        assertEquals((int) (45 * detail.getResources().getDisplayMetrics().density), thumb.getLayoutParams().height);
        detail.findViewById(R.id.detail_webview).scrollTo(0, 0);
        runToEnd(thumb.getAnimation());
        assertEquals(BaseActivity.SCREEN_WIDTH * 9 / 16, thumb.getLayoutParams().height);
    }

    private static void runToEnd(Animation animation) {
        // The call at time 0 fixes the animation's start, so the call at its duration falls on the
        // last frame.
        animation.getTransformation(0, new Transformation());
        animation.getTransformation(animation.getDuration(), new Transformation());
    }

    @Test
    public void voiceIsRecordedReplayedAndSavedUnderAName() throws Exception {
        DetailActivity detail = open(0);
        click(detail.findViewById(R.id.detail_btnrecord));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_record).getVisibility());
        View record = detail.findViewById(R.id.model_btnRecord);
        click(record);
        // Without the audio permission, the record tap asks for it with request code 100 instead
        // of recording.
        assertEquals(100, shadowOf(detail).getLastRequestedPermission().requestCode);
        click(record);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(record);
        // With the permission granted, recording starts, and 2100 ms of looper time moves the
        // timer label to 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00:02", text(detail, R.id.txtTime_record));
        click(record);
        // The recording path is held in a private static field. 100 bytes are written there so a
        // file exists to replay and to save.
        String recorded = ReflectionHelpers.getStaticField(DetailActivity.class, "mFileName");
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(new byte[100]);
        }
        View replay = detail.findViewById(R.id.model_btnReplay);
        assertTrue(replay.isEnabled());
        // Replay goes through the host's player, so a 2000 ms duration is registered for the file.
        // After 3100 ms, playback has ended and replay is deselected again.
        media(recorded, 2000);
        click(replay);
        assertTrue(replay.isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertFalse(replay.isSelected());
        // a recording that can't be read leaves replay ready for another try
        ShadowMediaPlayer.addException(DataSource.toDataSource(recorded), new IOException("unreadable"));
        click(replay);
        assertFalse(replay.isSelected());

        click(detail.findViewById(R.id.model_btnDone));
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save instanceof DialogInput);
        assertEquals("Save Record?", text(save.getWindow().getDecorView(), R.id.dialog_title));
        // OK with an empty name only shows a toast. The dialog stays up because DialogInput leaves
        // dismissing to its caller, so the same dialog takes the name next.
        click(save.findViewById(R.id.dialog_btnOK));
        assertEquals("Please enter your voice name", ShadowToast.getTextOfLatestToast());
        ((EditText) save.findViewById(R.id.dialog_input)).setText("talk");
        click(save.findViewById(R.id.dialog_btnOK));
        assertEquals("Finished, your voice has saved on your device", ShadowToast.getTextOfLatestToast());
        // After saving, the temporary recording is gone and the sixmins folder holds exactly one
        // file named talk_, then digits, then .mp3.
        assertFalse(new File(recorded).exists());
        String[] saved = new File(Environment.getExternalStorageDirectory(), "sixmins").list((dir, name) -> name.matches("talk_\\d+\\.mp3"));
        assertEquals(1, saved.length);
    }

    @Test
    public void dictionaryButtonOpensTheDictionary() {
        DetailActivity detail = open(0);
        click(detail.findViewById(R.id.btnDict));
        // Only two things are checked: that the latest dialog is the dictionary and that its
        // search field was inflated.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogDictionary);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dict_edtSearch));
    }
}
