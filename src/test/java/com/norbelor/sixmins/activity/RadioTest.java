/*
 * Covers the radio screen under Robolectric against the test server: channel listing for the saved
 * country, icon loading, play, pause, switching channels, mute, country choice and failure
 * dialogs. openRadio reaches the screen through the main menu's entry at position 8 and waits
 * until channel rows are laid out. The main field keeps the first MainActivity, so a second
 * openRadio call in the same test starts from that same screen. channel reads a RadioObj from the
 * adapter, while row takes a laid-out child, so its position must be visible. statusPlay is 2
 * while playing, 3 when paused and 0 when stopped.
 */
package com.norbelor.sixmins.activity;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.CountryObj;
import com.norbelor.sixmins.models.RadioObj;
import com.norbelor.sixmins.server.ServerConfigs;
import com.norbelor.sixmins.start.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadioTest extends AppTestBase {
    private MainActivity main;

    /** The radio as a user opens it: the menu's Radio entry, with the channels listed. */
    private RadioActivity openRadio() {
        if (main == null) main = startMain();
        click(main.findViewById(R.id.btnMenu));
        ListView menu = main.getWindow().getDecorView().findViewById(R.id.menu_list);
        click(menu.getAdapter().getView(8, null, menu));
        // Robolectric only records the started intent, so the radio activity is built from that
        // intent here.
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView channels = radio.findViewById(R.id.listview);
        // The adapter stays null until the channel request answers, so it is checked before asking
        // for child rows.
        assertTrue(AppHost.runUntil(() -> channels.getAdapter() != null && channels.getChildCount() > 0));
        return radio;
    }

    private static RadioObj channel(RadioActivity radio, int position) {
        return (RadioObj) ((ListView) radio.findViewById(R.id.listview)).getAdapter().getItem(position);
    }

    private static View row(RadioActivity radio, int position) {
        return ((ListView) radio.findViewById(R.id.listview)).getChildAt(position);
    }

    @Test
    public void opensOnTheSavedCountryWithItsChannelsAndCircularIcons() {
        RadioActivity radio = openRadio();
        // The progress dialog was shown while the channels loaded.
        assertTrue(ShadowDialog.getShownDialogs().contains(radio.dialogProgress));
        assertEquals("United Kingdom", text(radio, R.id.title));
        assertEquals(2, ((ListView) radio.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("London Talk", text(row(radio, 0), R.id.item_radio_name));
        assertTrue(AppHost.runUntil(() -> channel(radio, 0).appIcon != null && channel(radio, 1).appIcon != null));
        // An unsigned shift by 24 bits keeps only the alpha byte, so 0 at the top-left pixel means
        // the icon's corner is transparent, as a circular crop leaves it.
        assertEquals(0, channel(radio, 0).appIcon.getPixel(0, 0) >>> 24);
    }

    @Test
    public void aChannelPlaysPausesResumesMovesAndStartsAgainNextTime() {
        // A stream length of 600000 ms keeps playback running for the whole test.
        media(AppHost.server().url() + "media/radio.mp3", 600000);
        RadioActivity radio = openRadio();
        // performClick shows the loading spinner before any looper task runs. runUntil with a
        // constant true then runs the pending work, so playing starts.
        row(radio, 0).performClick();
        assertEquals(View.VISIBLE, row(radio, 0).findViewById(R.id.item_radio_loading).getVisibility());
        AppHost.runUntil(() -> true);
        assertEquals(2, channel(radio, 0).statusPlay);
        assertTrue(row(radio, 0).findViewById(R.id.item_radio_play).isSelected());
        assertTrue(BaseActivity.auService.isPlaying());

        // Tapping the playing row pauses it (3), and a second tap resumes it (2).
        click(row(radio, 0));
        assertEquals(3, channel(radio, 0).statusPlay);
        assertFalse(BaseActivity.auService.isPlaying());
        click(row(radio, 0));
        assertEquals(2, channel(radio, 0).statusPlay);

        // Tapping another channel stops the first one and saves the new channel's id, 1202, under
        // "radio_id".
        click(row(radio, 1));
        assertEquals(0, channel(radio, 0).statusPlay);
        assertEquals(2, channel(radio, 1).statusPlay);
        assertEquals(1202, radio.getSharedPreferences("sixmins", Context.MODE_PRIVATE).getInt("radio_id", -1));

        // After going back and opening the radio again, the channel at position 1 is playing again
        // without a tap.
        click(radio.findViewById(R.id.btnBack));
        RadioActivity again = openRadio();
        assertEquals(2, channel(again, 1).statusPlay);
        assertTrue(BaseActivity.auService.isPlaying());
    }

    @Test
    public void muteTogglesThePlayersVolumeAndTheRowShowsIt() {
        media(AppHost.server().url() + "media/radio.mp3", 600000);
        RadioActivity radio = openRadio();
        click(row(radio, 0));
        click(row(radio, 0).findViewById(R.id.item_radio_mute));
        // Mute sets the player's left volume to 0 and unmute sets it back to 1, and the button's
        // selected state mirrors this.
        assertEquals(0f, shadowOf(BaseActivity.auService.player).getLeftVolume(), 0);
        assertTrue(row(radio, 0).findViewById(R.id.item_radio_mute).isSelected());
        click(row(radio, 0).findViewById(R.id.item_radio_mute));
        assertEquals(1f, shadowOf(BaseActivity.auService.player).getLeftVolume(), 0);
        assertFalse(row(radio, 0).findViewById(R.id.item_radio_mute).isSelected());
    }

    @Test
    public void choosingAnotherCountrySavesItStopsThePlayAndListsItsChannels() {
        media(AppHost.server().url() + "media/radio.mp3", 600000);
        RadioActivity radio = openRadio();
        click(row(radio, 0));
        click(radio.findViewById(R.id.btnCountry));
        ListView countries = radio.getWindow().getDecorView().findViewById(R.id.country_list);
        assertTrue(countries.isShown());
        // The country list holds a header at position 0 followed by two countries.
        assertEquals(3, countries.getAdapter().getCount());
        // the header row, drawn in a country row's recycled view, chooses nothing
        assertFalse(countries.getAdapter().getView(0, countries.getAdapter().getView(2, null, countries), countries).performClick());
        // Country icons load asynchronously, so the test waits for the first country's icon before
        // choosing it.
        assertTrue(AppHost.runUntil(() -> ((CountryObj) countries.getAdapter().getItem(1)).appIcon != null));

        // Choosing the country already shown closes the list and leaves the title unchanged.
        click(countries.getAdapter().getView(1, null, countries));
        assertFalse(countries.isShown());
        assertEquals("United Kingdom", text(radio, R.id.title));

        click(radio.findViewById(R.id.btnCountry));
        // Choosing another country stops playback, saves its id, 14, under "country_id" and
        // reloads the channels for that country.
        click(countries.getAdapter().getView(2, null, countries));
        assertFalse(countries.isShown());
        assertEquals("Ireland", text(radio, R.id.title));
        assertFalse(BaseActivity.auService.isPlaying());
        assertEquals(14, radio.getSharedPreferences("sixmins", Context.MODE_PRIVATE).getInt("country_id", -1));
        ListView channels = radio.findViewById(R.id.listview);
        assertTrue(AppHost.runUntil(() -> channels.getAdapter().getCount() == 1));
        assertEquals("Dublin Voices", channel(radio, 0).name);
    }

    @Test
    public void backStopsThePlayOfflineAndServerErrorsShowTheirDialogs() {
        media(AppHost.server().url() + "media/radio.mp3", 600000);
        RadioActivity radio = openRadio();
        click(row(radio, 0));
        click(radio.findViewById(R.id.btnBack));
        // Back finishes the screen and stops playback.
        assertTrue(radio.isFinishing());
        assertFalse(BaseActivity.auService.isPlaying());

        AppHost.network(false);
        // With the network off, a fresh radio screen shows the offline dialog. With an unknown
        // server path it shows the error dialog instead.
        Robolectric.buildActivity(RadioActivity.class).setup();
        assertNotNull(dialog("You're offline"));

        AppHost.network(true);
        ServerConfigs.SERVER_URL = AppHost.server().url() + "unknown/";
        Robolectric.buildActivity(RadioActivity.class).setup();
        assertTrue(AppHost.runUntil(() -> dialog("OOOppp!") != null));
    }
}
