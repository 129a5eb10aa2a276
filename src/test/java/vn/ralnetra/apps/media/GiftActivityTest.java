/*
 * Tests the gift screen's campaign list. Rows come from the service's campaigns data, and a tap
 * starts either a Play Store link or a plain view intent. A Vietnamese default locale brings the
 * Vietnamese texts, an empty list shows the no-gift text, and the retry button reloads after a
 * failed request.
 */
package vn.ralnetra.apps.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.ServiceStandIn;

public class GiftActivityTest extends AppTestBase {
    private GiftActivity gifts;
    private ListView list;

    private void open() {
        gifts = Robolectric.buildActivity(GiftActivity.class).setup().get();
        list = gifts.findViewById(R.id.list_gifts);
    }

    private String title(int position) {
        // Builds a fresh row with no view to reuse, so the text comes from the adapter's own
        // binding.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.campaign_title)).getText().toString();
    }

    @Test
    public void listsCampaignsAndATapOpensMarketOrLink() {
        open();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(View.GONE, gifts.findViewById(R.id.text_no_gift).getVisibility());
        assertEquals("Block Garden", title(0));

        // The two rows lead to different intents: the first to a Play Store details page, the
        // second to its own http link.
        list.getAdapter().getView(0, null, list).performClick();
        Intent market = shadowOf(gifts).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", market.getDataString());
        list.getAdapter().getView(1, null, list).performClick();
        Intent link = shadowOf(gifts).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://apps.example/notes", link.getDataString());
    }

    @Test
    public void showsVietnameseTextsOnAVietnameseDevice() {
        Locale locale = Locale.getDefault();
        // The earlier default locale is put back in finally, so later tests keep their language.
        Locale.setDefault(new Locale("vi"));
        try {
            open();
            waitFor(() -> list.getAdapter().getCount() == 2);
            assertEquals("Khu vườn khối", title(0));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void showsNoGiftTextWhenThereIsNone() {
        JsonArray campaigns = ServiceStandIn.data().getAsJsonArray("campaigns");
        // Swaps in an empty campaigns array and puts the old one back in finally, so later tests
        // see the original list.
        ServiceStandIn.data().add("campaigns", new JsonArray());
        try {
            open();
            waitFor(() -> gifts.findViewById(R.id.text_no_gift).getVisibility() == View.VISIBLE);
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            ServiceStandIn.data().add("campaigns", campaigns);
        }
    }

    @Test
    public void retriesAfterAFailure() {
        serviceDown();
        open();
        View retry = gifts.findViewById(R.id.loading_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // By serviceDown's contract, requests are answered again once startService runs, so the
        // retry can load the list.
        startService();
        retry.performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A successful load hides the loading view entirely.
        assertEquals(View.GONE, gifts.findViewById(R.id.load_cam).getVisibility());
    }
}
