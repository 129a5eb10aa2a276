/*
 * Exercises the home screen: search by box and button, suggestions while typing, voice search, the
 * buttons that open other screens or links, the info dialog, and the back-press sequence with its
 * rating dialog. A fresh MainActivity is built before each test. nextScreen and latestToast pump
 * the main looper until an asynchronous result appears, while effects that happen at once are read
 * directly.
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {
    private MainActivity main;
    private AutoCompleteTextView box;

    @Before
    public void openHome() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        box = main.findViewById(R.id.edt_search_keyword);
    }

    private Intent nextScreen() {
        // peek leaves the intent queued, so the following get returns that same one.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private String latestToast() {
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void searchActionOpensResultsFromTheFirstPage() {
        box.setText("love");
        // The keyboard's search action follows the same path as the search button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent results = nextScreen();
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        // The first request asks for page 0 with the typed keyword as the query.
        assertEquals("http://api.app.example/media/search?query=love&page=0", results.getStringExtra("service"));
        // The dialog opened for the request was closed again before the next screen started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchButtonToastsWhenNothingIsFound() {
        box.setText("no such song");
        main.findViewById(R.id.text_search_button).performClick();

        assertEquals(main.getString(R.string.result_not_found), latestToast());
        // No results means a toast and no new screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void emptyBoxToastsAndSendsNoRequest() {
        main.findViewById(R.id.text_search_button).performClick();

        // Read without waiting: an empty box is rejected before any request, so no dialog was ever
        // created.
        assertEquals(main.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void searchToastsWhenTheServiceFails() {
        serviceDown();
        box.setText("love");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // A failed connection gives the service error toast and also closes the dialog.
        assertEquals(main.getString(R.string.service_error), latestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void typingFillsSuggestionsWithEachSongNameOnce() {
        box.setText("love song");

        ListAdapter adapter = box.getAdapter();
        // Suggestions arrive only after a request made while typing, so the looper is stepped 100
        // ms at a time.
        waitFor(Duration.ofMillis(100), () -> adapter.getCount() > 0);
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            suggestions.add(adapter.getItem(i).toString());
        }
        // Expected order: the bare song name once, then one title-and-artist entry for each song.
        assertEquals(Arrays.asList("Love Song", "Love Song - Tavi Renhart", "Love Song - Kessa Brightwater"),
                suggestions);
    }

    @Test
    public void voiceSearchSearchesTheFirstPhrase() {
        main.findViewById(R.id.voice_search_button).performClick();
        Intent recognizer = shadowOf(main).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());

        ArrayList<String> said = new ArrayList<>(Arrays.asList("paper love", "paper glove"));
        // receiveResult hands the recognizer's answer back as if the user had spoken; only the
        // first phrase of the list is used.
        shadowOf(main).receiveResult(recognizer, MainActivity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));

        assertEquals("paper love", box.getText().toString());
        // The space in the phrase reaches the URL as %2B, the encoded form of a plus sign.
        assertEquals("http://api.app.example/media/search?query=paper%2Blove&page=0",
                nextScreen().getStringExtra("service"));
    }

    @Test
    public void voiceSearchWithoutRecognizerToasts() {
        // With checkActivities on, starting an intent nothing resolves fails, just as on a device
        // with no speech recognizer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.voice_search_button).performClick();

        assertEquals("Error initializing speech to text engine.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        main.findViewById(R.id.btn_what_music_listen).performClick();
        Intent albums = nextScreen();
        assertEquals(RecommendAlbumActivity.class.getName(), albums.getComponent().getClassName());
        // The albums screen gets the album recommendation URL as its service extra.
        assertEquals("http://api.app.example/media/recommend?type=album", albums.getStringExtra("service"));

        main.findViewById(R.id.btn_list_downloaded).performClick();
        assertEquals(PlaylistActivity.class.getName(), nextScreen().getComponent().getClassName());
        main.findViewById(R.id.btn_box_setting).performClick();
        assertEquals(SettingPreferenceActivity.class.getName(), nextScreen().getComponent().getClassName());

        main.findViewById(R.id.btn_gift_box).performClick();
        Intent gift = nextScreen();
        assertEquals(Intent.ACTION_VIEW, gift.getAction());
        // The gift button opens a web link with ACTION_VIEW rather than a screen of the app.
        assertEquals("http://app.example:81/gift_redirect.html", gift.getDataString());

        main.findViewById(R.id.share_button).performClick();
        Intent share = nextScreen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoDialogShowsNameAndVersion() {
        main.findViewById(R.id.info_button).performClick();

        ShadowAlertDialog info = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(main.getString(R.string.app_name), info.getTitle().toString());
        // The version comes from the installed package's versionName, which is 1.0 here.
        assertEquals("Version 1.0", info.getMessage().toString());
    }

    /**
     * Runs pending main-looper work, expects the rating dialog on screen, then sends it a full
     * back key press, down and up, which reaches RatingDialog.onBackPressed and through it the
     * activity's.
     */
    private static AlertDialog backKeyToRatingDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        rating.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rating.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return rating;
    }

    @Test
    public void backShowsRatingThenSecondBackWithinTwoSecondsExits() {
        // The first back press shows the rating dialog and a toast but does not finish.
        main.onBackPressed();
        assertEquals(main.getString(R.string.back_press), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // More than two seconds pass, so the back press forwarded from the dialog counts as a
        // first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        AlertDialog first = backKeyToRatingDialog();
        // The dialog is closed, and because this was a first press the activity opens a new dialog
        // instead of finishing.
        assertFalse(first.isShowing());
        assertFalse(main.isFinishing());

        // The latest dialog is the new one; backing out of it within two seconds of the previous
        // press finishes the activity.
        assertFalse(backKeyToRatingDialog() == first);
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingDialogRatesNowInTheMarketOrClosesLater() {
        main.onBackPressed();
        // Rate now on the dialog from the first back press opens this package's market page and
        // leaves the activity running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent market = nextScreen();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().endsWith("details?id=vn.ralnetra.apps.media"));
        assertFalse(main.isFinishing());

        // Past the two-second window again, this back press counts as a first one and shows the
        // dialog; rate later then finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
