/*
 * Drives the video list and quiz screens as a user would. Each test opens the main screen, taps
 * the menu button and a menu row, then builds the activity that tap tried to start, waiting with
 * AppHost.runUntil for loaded rows before asserting. The video test checks titles, thumbnails,
 * like toggles, playback and the completed mark, then reopens the list after newProcess to see
 * likes and completed state kept. The other tests point ServerConfigs.SERVER_URL at an "unknown/"
 * path to get the error dialog, and score a three-question quiz before checking the offline
 * dialog.
 */
package com.norbelor.sixmins.activity;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.VideoObj;
import com.norbelor.sixmins.server.ServerConfigs;
import com.norbelor.sixmins.start.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoQuizTest extends AppTestBase {

    /** A screen as a user opens it from the menu's entry at that position. */
    private static android.content.Intent fromMenu(int position) {
        MainActivity main = startMain();
        click(main.findViewById(R.id.btnMenu));
        ListView menu = main.getWindow().getDecorView().findViewById(R.id.menu_list);
        // The row view is built straight from the adapter for the given position; in the tests
        // below, position 7 leads to the videos and 6 to the quiz.
        click(menu.getAdapter().getView(position, null, menu));
        // Robolectric records the started intent without launching it, so each test builds that
        // activity itself from this intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private static VideoListActivity openVideos(android.content.Intent intent) {
        VideoListActivity videos = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        ListView list = videos.findViewById(R.id.listview);
        // runUntil must report that three rows were laid out, so this helper only fits a video
        // list of exactly three entries.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 3));
        return videos;
    }

    private static View videoRow(VideoListActivity videos, int position) {
        return ((ListView) videos.findViewById(R.id.listview)).getChildAt(position);
    }

    @Test
    public void videosListWithThumbnailsLikesAndWatchedStateThatLast() {
        android.content.Intent intent = fromMenu(7);
        VideoListActivity videos = openVideos(intent);
        assertEquals("Ordering food", text(videoRow(videos, 0), R.id.video_title));
        ListView list = videos.findViewById(R.id.listview);
        // Rows being shown doesn't prove thumbnails are set, so this waits until item 2's bmThumb
        // is non-null.
        assertTrue(AppHost.runUntil(() -> ((VideoObj) list.getAdapter().getItem(2)).bmThumb != null));
        assertEquals(View.GONE, videoRow(videos, 1).findViewById(R.id.video_completed).getVisibility());

        // Row 1 is liked once and row 2 twice, so only row 1 should stay liked, and the stored
        // value checked below is "2".
        click(videoRow(videos, 1).findViewById(R.id.video_btnLiked));
        click(videoRow(videos, 2).findViewById(R.id.video_btnLiked));
        click(videoRow(videos, 2).findViewById(R.id.video_btnLiked));
        assertTrue(videoRow(videos, 1).findViewById(R.id.video_btnLiked).isSelected());
        click(videoRow(videos, 1));
        // Tapping a row starts an intent whose data is the video's media URL on the server.
        assertEquals(AppHost.server().url() + "media/clip.mp3", shadowOf(videos).getNextStartedActivity().getDataString());
        // The completed mark, GONE on row 1 before, shows only after that tap.
        assertEquals(View.VISIBLE, videoRow(videos, 1).findViewById(R.id.video_completed).getVisibility());
        click(videos.findViewById(R.id.btnBack));
        assertTrue(videos.isFinishing());

        // The reopened list below can only show row 1 liked if this "sixmins" preference value
        // survives newProcess.
        assertEquals("2", videos.getSharedPreferences("sixmins", Context.MODE_PRIVATE).getString("video_liked", ""));
        newProcess();
        // Reusing the same menu intent in a new process means liked and completed state must come
        // from what was stored.
        VideoListActivity again = openVideos(intent);
        assertTrue(videoRow(again, 1).findViewById(R.id.video_btnLiked).isSelected());
        assertFalse(videoRow(again, 2).findViewById(R.id.video_btnLiked).isSelected());
        assertEquals(View.VISIBLE, videoRow(again, 1).findViewById(R.id.video_completed).getVisibility());
        assertEquals(View.GONE, videoRow(again, 0).findViewById(R.id.video_completed).getVisibility());
    }

    @Test
    public void videoServerErrorShowsItsDialog() {
        android.content.Intent intent = fromMenu(7);
        // The URL changes only after the main screen and menu are done, so just the video list's
        // requests hit the unknown path.
        ServerConfigs.SERVER_URL = AppHost.server().url() + "unknown/";
        Robolectric.buildActivity(VideoListActivity.class, intent).setup();
        assertTrue(AppHost.runUntil(() -> dialog("OOOppp!") != null));
    }

    @Test
    public void quizAsksEachQuestionScoresTheAnswersAndEndsWithTheScore() {
        QuizTabActivity quiz = Robolectric.buildActivity(QuizTabActivity.class, fromMenu(6)).setup().get();
        ListView choices = quiz.findViewById(R.id.quiz_choices);
        // Three choice rows mean the first question has loaded; Next stays disabled until a choice
        // is made.
        assertTrue(AppHost.runUntil(() -> choices.getChildCount() == 3));
        assertEquals("1. She ___ to work every day.", text(quiz, R.id.quiz_question));
        assertFalse(quiz.findViewById(R.id.btnNext).isEnabled());

        // Choice 1 is right for question 1, so the score becomes 1/3.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertEquals("Right!", text(quiz, R.id.quiz_result));
        assertEquals("Score: 1/3", text(quiz, R.id.quiz_score));
        click(quiz.findViewById(R.id.btnNext));
        AppHost.runUntil(() -> true);
        assertEquals("2. Which word means 'very tired'?", text(quiz, R.id.quiz_question));
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        // A wrong choice shows the right answer and leaves the score at 1/3.
        assertEquals("Wrong! The answer: exhausted", text(quiz, R.id.quiz_result));
        assertEquals("Score: 1/3", text(quiz, R.id.quiz_score));

        click(quiz.findViewById(R.id.btnNext));
        AppHost.runUntil(() -> true);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertEquals("Score: 2/3", text(quiz, R.id.quiz_score));
        click(quiz.findViewById(R.id.btnNext));
        // Next after the third question ends the quiz: the question view shows the final score and
        // the choices are hidden.
        assertEquals("Finished! Your score: 2/3", text(quiz, R.id.quiz_question));
        assertEquals(View.GONE, choices.getVisibility());
        click(quiz.findViewById(R.id.btnBack));
        assertTrue(quiz.isFinishing());

        // With the network off, a fresh quiz screen shows the "You're offline" dialog without any
        // runUntil.
        AppHost.network(false);
        Robolectric.buildActivity(QuizTabActivity.class).setup();
        assertNotNull(dialog("You're offline"));
    }
}
