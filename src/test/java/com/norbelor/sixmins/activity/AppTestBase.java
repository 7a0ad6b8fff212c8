package com.norbelor.sixmins.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.start.AppHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertTrue;

/** Each test is a new process of the app: its statics as at a start, the host and server stand-in ready. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void newProcess() {
        BaseActivity.arrLesson = null;
        BaseActivity.auService = null;
        BaseActivity.mp3Service = null;
        BaseActivity.playIntent = null;
        BaseActivity.mp3Intent = null;
        BaseActivity.arrVideoIDLiked = null;
        BaseActivity.arrVideoIDCompleted = null;
        BaseActivity.arrAppShare = new ArrayList<>();
        BaseActivity.IS_NEW = false;
        BaseActivity.IS_SHOW_RATING = true;
        BaseActivity.isDetail = false;
        BaseActivity.isMute = false;
        BaseActivity.isRadioPlaying = false;
        BaseActivity.numOpenDetail = 1;
        ReflectionHelpers.setStaticField(MainActivity.class, "last_episode", 0);
        AppHost.server();
        AppHost.network(true);
        AppHost.provideServices();
    }

    /** MainActivity as the app starts it, with the server's lessons listed. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() > 0));
        return main;
    }

    static void click(View view) {
        assertTrue(view.performClick());
        AppHost.runUntil(() -> true);
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The showing message dialog with that title, or null. */
    static Dialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(R.id.dialog_title);
            if (dialog.isShowing() && titleView != null && title.equals(titleView.getText().toString())) return dialog;
        }
        return null;
    }

    /** The media player of the host plays the given address for the given milliseconds. */
    static void media(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }
}
