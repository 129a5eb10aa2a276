/*
 * Opens RecommendAlbumActivity with a title and a service URL, waits until two albums are listed,
 * then taps the first one. The started intent must target SearchResultActivity with a service URL
 * for that album's id. The test then builds SearchResultActivity from that same intent and checks
 * that it lists three songs under the album's title.
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RecommendAlbumActivityTest extends AppTestBase {

    @Test
    public void tappedAlbumOpensItsSongs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendAlbumActivity.class)
                .putExtra("title", "Hotest Albums")
                .putExtra("service", "http://api.app.example/media/recommend?type=album");
        RecommendAlbumActivity albums = Robolectric.buildActivity(RecommendAlbumActivity.class, intent).setup().get();
        ListView list = albums.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // getView with a null convertView builds a new row for position 0, so it does not depend
        // on the list's layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Harbor Lights", ((TextView) row.findViewById(R.id.album_title)).getText().toString());
        row.performClick();
        Intent songs = shadowOf(albums).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), songs.getComponent().getClassName());
        assertEquals("http://api.app.example/media/search?album=a1", songs.getStringExtra("service"));

        // Using the captured intent passes on exactly the extras RecommendAlbumActivity set.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, songs).setup().get();
        ListView songList = results.findViewById(R.id.list);
        waitFor(() -> songList.getAdapter().getCount() == 3);
        assertEquals("Harbor Lights", ((TextView) results.findViewById(R.id.title_bar_text)).getText().toString());
    }
}
