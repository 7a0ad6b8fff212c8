/*
 * Drives the dictionary dialog, the word history and the vocabulary screens end to end under
 * Robolectric, against the server reached through AppHost. openDictionary goes from the lesson
 * list into the first lesson and taps its dictionary button. search types a query and waits until
 * the dialog leaves its searching state. row builds a fresh adapter row whose click listeners can
 * then be fired. The tests check the listed words, the detail shown on a tap, that a repeated
 * lookup is kept once, the audio states of a word row, and how kept words appear in the vocabulary
 * list.
 */
package com.norbelor.sixmins.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norbelor.sixmins.R;
import com.norbelor.sixmins.models.LMWordObj;
import com.norbelor.sixmins.start.AppHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DictionaryTest extends AppTestBase {

    /** The dictionary as a user opens it: from a lesson's dictionary button. */
    private static Dialog openDictionary() {
        MainActivity main = startMain();
        // Tapping the first lesson row only records an intent, so the next line builds
        // DetailActivity from that intent; Robolectric does not launch started activities itself.
        click(((ListView) main.findViewById(R.id.listview)).getChildAt(0));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        click(detail.findViewById(R.id.btnDict));
        // The dialog is taken as the most recent one shown, so nothing else may open a dialog
        // between the tap and this call.
        return ShadowDialog.getLatestDialog();
    }

    private static ListView search(Dialog dictionary, String word) {
        ((EditText) dictionary.findViewById(R.id.dict_edtSearch)).setText(word);
        click(dictionary.findViewById(R.id.dict_btnSearch));
        // The not-found label reads "Searching..." while the lookup runs, so waiting for any other
        // text covers both a result list and a no-match message. Asserting the wait's result fails
        // the test if the search never ends.
        assertTrue(AppHost.runUntil(() -> !text(dictionary.getWindow().getDecorView(), R.id.dict_notfound).equals("Searching...")));
        return dictionary.findViewById(R.id.dict_listview);
    }

    private static View row(ListView list, int position) {
        // With no convertView the adapter builds a fresh row, so any position can be reached
        // whether or not it is laid out, and clicking that row fires the listeners the adapter
        // attaches.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void lookUpListsTheServersWordsShowsOneAndCloses() {
        Dialog dictionary = openDictionary();
        ListView words = search(dictionary, "hab");
        // The prefix "hab" brings two words from the server, and the first row's title joins the
        // word with its part of speech.
        assertEquals(2, words.getAdapter().getCount());
        assertEquals("habit   (noun)", text(row(words, 0), R.id.word_title));

        // Tapping a row fills the dialog's detail views with that word's spelling and meaning.
        click(row(words, 0));
        View root = dictionary.getWindow().getDecorView();
        assertEquals("/ˈhæb.ɪt/", text(root, R.id.dict_spelling));
        assertEquals("Something you do often and regularly.", text(root, R.id.dict_content));

        // A search with no match reuses the same ListView, so the earlier words reference sees the
        // adapter emptied.
        search(dictionary, "zzz");
        assertEquals("No word found for \"zzz\"", text(root, R.id.dict_notfound));
        assertEquals(0, words.getAdapter().getCount());

        click(dictionary.findViewById(R.id.dict_btnClose));
        assertFalse(dictionary.isShowing());
    }

    @Test
    public void aLookedUpWordIsKeptOnce() {
        Dialog dictionary = openDictionary();
        ListView words = search(dictionary, "habit");
        click(row(words, 0));
        // A second tap on the same word must not add a second history entry.
        click(row(words, 0));
        assertEquals(1, LMWordObj.getHis(1).size());
        LMWordObj kept = LMWordObj.getHis(1).get(0);
        // The kept entry's code is not the plain "habit_n" until decodeContent runs; after that
        // both code and content read as plain text.
        assertFalse("habit_n".equals(kept.code));
        assertEquals(1, kept.isCompleted);
        kept.decodeContent();
        assertEquals("habit_n", kept.code);
        assertEquals("Something you do often and regularly.", kept.content);
    }

    @Test
    public void aWordsAudioPlaysFromTheServersMediaWithLoadingAndWave() {
        Dialog dictionary = openDictionary();
        ListView words = search(dictionary, "hab");
        // The second word's audio button starts disabled, unlike the first word's.
        assertFalse(row(words, 1).findViewById(R.id.btnAudio).isEnabled());
        LMWordObj habit = (LMWordObj) words.getAdapter().getItem(0);
        // The URL is the server's media path plus the word's title_audio, and it is given a length
        // of 1000 ms, which the 1100 ms idle below runs past.
        media(AppHost.server().url() + "media/" + habit.title_audio, 1000);

        // Before the main looper is idled the row is loading (statusPlay 1, spinner shown). Idling
        // moves it to playing (2, wave shown), and running past the clip's end returns it to 0
        // with the button visible.
        row(words, 0).findViewById(R.id.btnAudio).performClick();
        assertEquals(1, habit.statusPlay);
        assertEquals(View.VISIBLE, row(words, 0).findViewById(R.id.loading).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, habit.statusPlay);
        assertEquals(View.VISIBLE, row(words, 0).findViewById(R.id.image_animation).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, habit.statusPlay);
        assertEquals(View.VISIBLE, row(words, 0).findViewById(R.id.btnAudio).getVisibility());

        // the word's audio can't be reached: the row shows its button again
        ShadowMediaPlayer.addException(DataSource.toDataSource(AppHost.server().url() + "media/" + habit.title_audio), new IOException("unreachable"));
        // The exception is registered for this same data source, so setting the player's source
        // throws, and after idling statusPlay falls back to 0.
        row(words, 0).findViewById(R.id.btnAudio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, habit.statusPlay);
    }

    @Test
    public void vocabularyListsKeptWordsNewestFirstFiltersAndOpensOne() throws Exception {
        Dialog dictionary = openDictionary();
        // Vocabulary is opened from settings before any lookup, and its intent is kept so that
        // fresh instances can be built from it later.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings.findViewById(R.id.btnVob));
        Intent open = shadowOf(settings).getNextStartedActivity();
        VocabularyActivity empty = Robolectric.buildActivity(VocabularyActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.vocabulary_empty).getVisibility());

        click(row(search(dictionary, "habit"), 0));
        // More than a second between the two lookups gives them distinct kept times. Newest-first
        // order then puts "everyday", from the "every" search, ahead of "habit".
        Thread.sleep(1100);
        click(row(search(dictionary, "every"), 0));
        // A new instance from the same intent is set up so that it reads the words kept since the
        // empty one was shown.
        VocabularyActivity vocabulary = Robolectric.buildActivity(VocabularyActivity.class, open).setup().get();
        ListView list = vocabulary.findViewById(R.id.listview);
        assertEquals(View.GONE, vocabulary.findViewById(R.id.vocabulary_empty).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("everyday", ((LMWordObj) list.getAdapter().getItem(0)).word);

        ((EditText) vocabulary.findViewById(R.id.edtSearch)).setText("hab");
        // Filtering applies asynchronously, so the test waits for a single remaining row, and the
        // next assertion confirms which word it is.
        AppHost.runUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("habit", ((LMWordObj) list.getAdapter().getItem(0)).word);

        click(row(list, 0));
        Intent detail = shadowOf(vocabulary).getNextStartedActivity();
        // The opened word travels as the "vkey" extra, here 1.
        assertEquals(1, detail.getIntExtra("vkey", -1));
        VocabularyDetailActivity word = Robolectric.buildActivity(VocabularyDetailActivity.class, detail).setup().get();
        assertEquals("habit", text(word, R.id.title));
        assertEquals("/ˈhæb.ɪt/", text(word, R.id.word_spelling));
        assertEquals("Something you do often and regularly.", text(word, R.id.word_content));
    }
}
