/*
 * Checks the settings screen and the help, rules and more-apps screens it opens, under
 * Robolectric. openSettings reaches settings through the lessons screen's btnHelp button. started
 * reads the next started intent as its component's class name or, when there is no component, as
 * its data string, so one comparison fits both app screens and links. The more-apps test also
 * points the static server URL at an unknown path and at a server it can't connect to, and checks
 * that the list gets no adapter in either case.
 */
package com.norbelor.sixmins.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.AppObj;
import com.norbelor.sixmins.server.ServerConfigs;
import com.norbelor.sixmins.start.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /** Settings as a user opens it: the title bar's button on the lessons screen. */
    private static SettingActivity openSettings() {
        MainActivity main = startMain();
        click(main.findViewById(R.id.btnHelp));
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Example: the rules row yields RulesActivity's class name, while the rating link, which
        // has no component, yields its URI string.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void ratingPromptsAndRowsOpenTheirScreens() {
        SettingActivity settings = openSettings();
        // The rating prompt takes two steps: the first OK turns it into the rating question, and
        // the second opens the store page and hides the prompt.
        click(settings.findViewById(R.id.alert_btnOK));
        assertEquals("How about a rating on the CHPlay Store, then?", text(settings, R.id.alert_content));
        assertEquals("Ok, sure", text(settings, R.id.alert_btnOK));
        click(settings.findViewById(R.id.alert_btnOK));
        assertEquals("https://play.google.com/store/apps/details?id=com.norbelor.sixmins", started(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.rating_layout).getVisibility());

        // IS_SHOW_RATING is static, and setting it makes a fresh instance show the prompt again.
        BaseActivity.IS_SHOW_RATING = true;
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The cancel path first asks for feedback, then hides the prompt without starting
        // anything, and a later instance keeps it hidden.
        click(settings.findViewById(R.id.alert_btnCancel));
        assertEquals("Would you mind giving us some feedback?", text(settings, R.id.alert_content));
        click(settings.findViewById(R.id.alert_btnCancel));
        assertEquals(View.GONE, settings.findViewById(R.id.rating_layout).getVisibility());
        assertNull(shadowOf(settings).getNextStartedActivity());
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.rating_layout).getVisibility());

        // Each row id is paired with the class name or link string that started must report for
        // it.
        Object[][] rows = {{R.id.btnHelp, HelpActivity.class.getName()}, {R.id.btnRules, RulesActivity.class.getName()},
                {R.id.btnVob, VocabularyActivity.class.getName()}, {R.id.btnMore, MoreAppActivity.class.getName()},
                {R.id.btnAboutUs, "https://www.facebook.com/sample.page/"}};
        for (Object[] row : rows) {
            click(settings.findViewById((Integer) row[0]));
            assertEquals(row[1], started(settings));
        }
        click(settings.findViewById(R.id.btnBack));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void helpShowsItsPage() {
        SettingActivity settings = openSettings();
        click(settings.findViewById(R.id.btnHelp));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Help loads its page from the app's assets.
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        click(help.findViewById(R.id.help_btn_back));
        assertTrue(help.isFinishing());
    }

    @Test
    public void rulesShowTheirPageWithTheSpinnerUntilLoaded() throws Exception {
        SettingActivity settings = openSettings();
        click(settings.findViewById(R.id.btnRules));
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        WebView page = rules.findViewById(R.id.rules_webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/5 Speaking Rules you need to know.html", url);
        // Opening the asset throws if the file is missing, so this line proves the loaded page
        // exists. The spinner stays visible until the page finishes.
        rules.getAssets().open(url.substring("file:///android_asset/".length())).close();
        assertEquals(View.VISIBLE, rules.findViewById(R.id.loading).getVisibility());
        // The test calls onPageFinished itself, since Robolectric's WebView loads nothing, and
        // this call is what hides the spinner.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.GONE, rules.findViewById(R.id.loading).getVisibility());
        click(rules.findViewById(R.id.rules_btn_back));
        assertTrue(rules.isFinishing());
    }

    /**
     * Native graphics mode makes the downloaded app icons decode into real bitmaps.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void moreAppsListsTheServersAppsCachesTheirIconsAndOpensOne() {
        SettingActivity settings = openSettings();
        click(settings.findViewById(R.id.btnMore));
        Intent open = shadowOf(settings).getNextStartedActivity();
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class, open).setup().get();
        // The list and the second app's icon arrive asynchronously, and that icon is also cached
        // under the files directory.
        assertTrue(AppHost.runUntil(() -> more.arrApps != null && more.arrApps.get(1).appIcon != null));
        assertEquals("Grammar Practice", text(((ListView) more.findViewById(R.id.more_listView)).getChildAt(0), R.id.item_app_name));
        assertTrue(new File(more.getFilesDir(), "images/appthumb2_2.png").exists());

        // A second instance from the same intent must end with every app's icon set.
        MoreAppActivity again = Robolectric.buildActivity(MoreAppActivity.class, open).setup().get();
        assertTrue(AppHost.runUntil(() -> again.arrApps != null));
        for (AppObj app : again.arrApps) assertNotNull(app.appIcon);
        ListView list = again.findViewById(R.id.more_listView);
        // performItemClick with position 1 and id 2 fires the list's item listener as a tap on the
        // second row, which opens that app's page.
        list.performItemClick(list.getChildAt(1), 1, 2);
        assertEquals(AppHost.server().url() + "media/cards.html", started(again));

        // An unknown server path leaves the list without an adapter once the progress dialog
        // closes.
        ServerConfigs.SERVER_URL = AppHost.server().url() + "unknown/";
        MoreAppActivity empty = Robolectric.buildActivity(MoreAppActivity.class, open).setup().get();
        AppHost.runUntil(() -> !empty.dialogProgress.isShowing());
        assertNull(((ListView) empty.findViewById(R.id.more_listView)).getAdapter());

        // A connection failure shows a toast, closes the progress dialog and also sets no adapter.
        ServerConfigs.SERVER_URL = "http://127.0.0.1:1/";
        MoreAppActivity failed = Robolectric.buildActivity(MoreAppActivity.class, open).setup().get();
        assertTrue(AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not connect to server"));
        assertFalse(failed.dialogProgress.isShowing());
        assertNull(((ListView) failed.findViewById(R.id.more_listView)).getAdapter());
    }
}
