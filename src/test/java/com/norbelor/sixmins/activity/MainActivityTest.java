/*
 * Exercises the lesson list screen under Robolectric against the test server. It covers first and
 * later starts, network and server failures, paging, search, likes, downloads, streamed playback,
 * the side menu, the update offer and navigation. row maps an adapter position to a laid-out child
 * by subtracting the first visible position. menuRow opens the menu and builds a fresh row through
 * its adapter, so that row's click listener can be fired. Some tests change the static server URL
 * or the network state, and newProcess sits between two starts so that the second start reads what
 * the first one stored.
 */
package com.norbelor.sixmins.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.LessonObj;
import com.norbelor.sixmins.server.ServerConfigs;
import com.norbelor.sixmins.start.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private static View row(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.listview);
        // Example: if position 20 is the first visible one, position 21 maps to child 1, while a
        // position off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static View menuRow(MainActivity main, int position) {
        click(main.findViewById(R.id.btnMenu));
        ListView menu = main.getWindow().getDecorView().findViewById(R.id.menu_list);
        // A null convertView lets off-screen positions be reached, and the row comes with the
        // adapter's click listener.
        return menu.getAdapter().getView(position, null, menu);
    }

    @Test
    public void firstStartLoadsAndStoresLessonsLaterStartAsksOnlyForNewer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress dialog shows "Loading" while lessons load and must be dismissed once rows
        // appear.
        Dialog progress = main.dialogProgress;
        assertTrue(ShadowDialog.getShownDialogs().contains(progress));
        assertEquals("Loading", text(progress.getWindow().getDecorView(), R.id.progress_text));
        ListView list = main.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0));
        assertFalse(progress.isShowing());
        assertEquals("2026-01-01", text(row(main, 0), R.id.lesson_desc));
        assertEquals("06:00", text(row(main, 0), R.id.lesson_duration));
        // After the first load, getLastID reports 25.
        assertEquals(25, LessonObj.getLastID());

        // After the simulated restart the list holds one page of 20 rather than all 25.
        newProcess();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView laterList = later.findViewById(R.id.listview);
        assertEquals(20, laterList.getAdapter().getCount());
        assertEquals("Maps and us", text(row(later, 0), R.id.lesson_title));
        // This runUntil is used as a one-second wall-clock wait, giving any request for newer
        // lessons time to add rows. Counts that stay at 20 and 25 show that none were added.
        long waited = System.currentTimeMillis() + 1000;
        AppHost.runUntil(() -> System.currentTimeMillis() > waited);
        assertEquals(20, laterList.getAdapter().getCount());
        assertEquals(25, LessonObj.getLastID());
    }

    @Test
    public void offlineFailedRequestAndServerErrorAreHandled() {
        // With the network off, starting the screen shows the offline dialog instead of loading.
        AppHost.network(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(dialog("You're offline"));

        AppHost.network(true);
        // A server URL the request can't connect to ends in a "Can not connect to server" toast,
        // with the progress dialog closed.
        ServerConfigs.SERVER_URL = "http://127.0.0.1:1/";
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not connect to server"));
        assertFalse(failed.dialogProgress.isShowing());

        // An unknown path on the test server yields an error answer, shown as the "OOOppp!"
        // dialog.
        ServerConfigs.SERVER_URL = AppHost.server().url() + "unknown/";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppHost.runUntil(() -> dialog("OOOppp!") != null));
    }

    @Test
    public void scrollingToTheEndAddsTheNextStoredPage() {
        ListView first = startMain().findViewById(R.id.listview);
        // On the first start all 25 lessons are already in the adapter, so selecting the last one
        // adds nothing. runUntil with a constant true just runs the pending tasks.
        first.setSelection(24);
        AppHost.runUntil(() -> true);
        assertEquals(25, first.getAdapter().getCount());
        newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        assertEquals(20, list.getAdapter().getCount());
        // Selecting position 19, the last row of the first page of 20, loads the next stored page.
        // That brings the count to 25, with "Coffee and us" last.
        list.setSelection(19);
        AppHost.runUntil(() -> list.getAdapter().getCount() == 25);
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Coffee and us", ((LessonObj) list.getAdapter().getItem(24)).title);
    }

    @Test
    public void searchFiltersTheLessonsAndSaysWhenNothingMatches() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.btnSearch));
        View panel = main.findViewById(R.id.model_search_lesson);
        assertEquals(View.VISIBLE, panel.getVisibility());
        EditText search = main.findViewById(R.id.edtSearch);
        ListView results = main.findViewById(R.id.search_listview);

        search.setText("zzz");
        // Filtering runs asynchronously, and a query with no match hides the results list and
        // shows the not-found text.
        AppHost.runUntil(() -> results.getVisibility() == View.GONE);
        assertEquals("No results for \"zzz\"", text(main, R.id.search_notfound));

        search.setText("coffee");
        AppHost.runUntil(() -> results.getAdapter().getCount() == 1);
        assertEquals("Coffee and us", ((LessonObj) results.getAdapter().getItem(0)).title);
        assertEquals(View.VISIBLE, results.getVisibility());
        // the results cover the not-found text
        assertTrue(results.getTop() <= main.findViewById(R.id.search_notfound).getTop());
        assertNotNull(results.getBackground());

        click(main.findViewById(R.id.btnCloseSearch));
        assertEquals(View.GONE, panel.getVisibility());
        // Closing search leaves the main list with all 25 lessons.
        assertEquals(25, ((ListView) main.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void likeIsStoredAndListedUnderFavourites() {
        MainActivity main = startMain();
        // Menu position 2 lists liked lessons, and while none are liked it shows an empty dialog
        // instead.
        click(menuRow(main, 2));
        assertNotNull(dialog("موردعلاقه empty!"));

        // Liking the second row selects its button and stores exactly one liked lesson.
        click(row(main, 1).findViewById(R.id.lesson_btnLiked));
        assertTrue(row(main, 1).findViewById(R.id.lesson_btnLiked).isSelected());
        assertEquals(1, LessonObj.getLiked().size());

        click(menuRow(main, 2));
        ListView list = main.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sleep and us", ((LessonObj) list.getAdapter().getItem(0)).title);
        // Listing the liked lessons also sets the screen title to the same name used in the empty
        // dialog.
        assertEquals("موردعلاقه", text(main, R.id.title));
    }

    @Test
    public void downloadAsksPermissionStoresTheFileCancelLeavesNoneAndRemoveDeletesIt() {
        MainActivity main = startMain();
        File file = new File(Environment.getExternalStorageDirectory(), "sixmins/101.mp3");
        click(row(main, 0).findViewById(R.id.lesson_btndownload));
        // Without storage permission the button only requests it, with request code 99.
        assertEquals(99, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // performClick is used so that the looper can be stepped one task at a time, stopping as
        // soon as the download panel shows. The cancel therefore lands while the download is under
        // way.
        row(main, 0).findViewById(R.id.lesson_btndownload).performClick();
        View panel = main.findViewById(R.id.layout_download);
        while (panel.getVisibility() != View.VISIBLE) shadowOf(Looper.getMainLooper()).runOneTask();
        click(main.findViewById(R.id.download_cancel));
        long waited = System.currentTimeMillis() + 1000;
        // A one-second wall-clock wait gives the cancelled download time to act, after which
        // neither the file nor an offline entry may exist.
        AppHost.runUntil(() -> System.currentTimeMillis() > waited);
        assertFalse(file.exists());
        assertEquals(0, LessonObj.getOffline().size());

        // An uncancelled download stores the file, records one offline lesson, hides the panel and
        // selects the button.
        click(row(main, 0).findViewById(R.id.lesson_btndownload));
        assertTrue(AppHost.runUntil(() -> LessonObj.getOffline().size() == 1));
        assertTrue(file.exists());
        assertEquals(View.GONE, main.findViewById(R.id.layout_download).getVisibility());
        assertTrue(row(main, 0).findViewById(R.id.lesson_btndownload).isSelected());

        // On a downloaded lesson the same button asks to remove the file, and confirming deletes
        // both the file and its offline entry.
        click(row(main, 0).findViewById(R.id.lesson_btndownload));
        assertNotNull(dialog("Remove file!"));
        click(dialog("Remove file!").findViewById(R.id.dialog_btnOK));
        assertFalse(file.exists());
        assertEquals(0, LessonObj.getOffline().size());
    }

    @Test
    public void playOnARowStreamsPausesResumesMovesAndResetsAtTheEnd() {
        MainActivity main = startMain();
        String mp3 = AppHost.server().url() + "media/lesson.mp3";
        // The stream is given a length of 3000 ms, so the 4000 ms idle below runs past its end.
        media(mp3, 3000);
        LessonObj first = BaseActivity.arrLesson.get(0), second = BaseActivity.arrLesson.get(1);

        // statusPlay is 2 while playing and 3 when paused, and each tap toggles between them.
        // While playing, the duration label shows elapsed time, for example 00:01 after 1100 ms.
        click(row(main, 0).findViewById(R.id.icon_play));
        assertEquals(2, first.statusPlay);
        assertTrue(BaseActivity.auService.isPlaying());
        assertTrue(row(main, 0).findViewById(R.id.icon_play).isSelected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:01", text(row(main, 0), R.id.lesson_duration));

        click(row(main, 0).findViewById(R.id.icon_play));
        assertEquals(3, first.statusPlay);
        assertFalse(BaseActivity.auService.isPlaying());
        click(row(main, 0).findViewById(R.id.icon_play));
        assertEquals(2, first.statusPlay);

        // Starting another row stops the first one, setting its statusPlay back to 0.
        click(row(main, 1).findViewById(R.id.icon_play));
        assertEquals(0, first.statusPlay);
        assertEquals(2, second.statusPlay);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(0, second.statusPlay);
        // Once the stream ends, the second row returns to 0 and its label stops showing elapsed
        // time.
        assertEquals("06:01", text(row(main, 1), R.id.lesson_duration));
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        MainActivity main = startMain();
        // Pairs of menu position and the activity class that entry must start.
        Object[][] entries = {{6, QuizTabActivity.class}, {7, VideoListActivity.class}, {8, RadioActivity.class},
                {13, SettingActivity.class}, {14, HelpActivity.class}, {15, MoreAppActivity.class}};
        for (Object[] entry : entries) {
            click(menuRow(main, (Integer) entry[0]));
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Each entry also closes the menu after starting its screen.
            assertFalse(main.getWindow().getDecorView().findViewById(R.id.menu_list).isShown());
        }
        // an entry drawn in a separator's recycled view shows its name
        ListView menu = main.getWindow().getDecorView().findViewById(R.id.menu_list);
        // Position 2 is drawn into the view the adapter built for position 1. Its name view must
        // still come out visible, although that view was made for another kind of row.
        View entry = menu.getAdapter().getView(2, menu.getAdapter().getView(1, null, menu), menu);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.item_menu_name).getVisibility());
        click(menuRow(main, 10));
        // Position 10 fires an ACTION_VIEW intent rather than starting an app screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        click(menuRow(main, 3));
        // Positions 3 and 4 show empty dialogs while their lists have nothing in them.
        assertNotNull(dialog("تاریخچه empty!"));
        click(menuRow(main, 4));
        assertNotNull(dialog("آفلاین empty!"));
    }

    @Test
    public void updateCheckOffersTheNewVersionAndSharesTheServersApps() {
        MainActivity main = startMain();
        // After start the update check offers a new version, sets IS_NEW and fills arrAppShare
        // with the server's two shared apps.
        assertTrue(AppHost.runUntil(() -> dialog("New version") != null));
        assertTrue(BaseActivity.IS_NEW);
        assertEquals(2, BaseActivity.arrAppShare.size());
        click(dialog("New version").findViewById(R.id.dialog_btnOK));
        Intent update = shadowOf(main).getNextStartedActivity();
        // Confirming the offer opens the update page under the test server's media path.
        assertEquals(AppHost.server().url() + "media/update.html", update.getDataString());
    }

    @Test
    public void tappingALessonOpensItAndTheTitleBarOpensSettings() {
        MainActivity main = startMain();
        click(row(main, 0));
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("lesson_id", -1));
        // The tap must start exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        // On this screen the btnHelp id leads to settings, not to help.
        click(main.findViewById(R.id.btnHelp));
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
