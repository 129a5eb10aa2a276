/*
 * Binds campaign items into rows of the gift item layout. Each row shows an icon, plus a title and
 * a description picked by the device language, and a tap opens the campaign's download link either
 * in the app store or as a plain URL.
 */
package vn.ralnetra.apps.media.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import vn.ralnetra.apps.media.R;
import vn.ralnetra.apps.media.helpers.AppHelper;
import vn.ralnetra.apps.media.helpers.ImageLoader;
import vn.ralnetra.apps.media.helpers.ViewHolder;
import vn.ralnetra.apps.media.objects.Campaign;

public class CampaignAdapter extends BaseItemAdapter<Campaign> {

	public static final String LANG_VIETNAMESE = "vi";

	public CampaignAdapter(Context context) {
		super(context, R.layout.layout_gift_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.layout_gift_item, null);
		}
		final Campaign campaign = getItem(position);
		ImageView icon = (ImageView) ViewHolder.getView(convertView,
				R.id.campaign_icon);

		final TextView title = (TextView) ViewHolder.getView(convertView,
				R.id.campaign_title);
		final TextView desc = (TextView) ViewHolder.getView(convertView,
				R.id.campaign_desc);
		// Locale.getDefault().getLanguage() yields the lowercase language code, so only devices
		// set to Vietnamese get the Vi name and description; every other language gets the default
		// fields.
		if (Locale.getDefault().getLanguage().equals(LANG_VIETNAMESE)) {
			title.setText(campaign.getCamViAppName());
			desc.setText(campaign.getCamViAppDescription());
		} else {
			title.setText(campaign.getCamAppName());
			desc.setText(campaign.getCamAppDescription());
		}

		final String campaignService = campaign.getCamAppDownloadUrl();

		ImageLoader.displayImage(campaign.getAppIcon(), icon,
				ImageLoader.getCampaignOptionImageLoader());

		// The listener is set again on every bind, so a recycled row always opens the link of the
		// campaign it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Store links go to openMarket with only their id query parameter, e.g. a store
				// link whose query is id=com.example.app passes com.example.app; any other link
				// opens as a URL.
				if (campaignService.startsWith("market://") || campaignService.startsWith("https://play.google.com/")) {
					AppHelper.openMarket(getContext(), Uri.parse(campaignService).getQueryParameter("id"));
				} else {
					AppHelper.openURL(getContext(), campaignService);
				}
			}
		});

		return convertView;
	}

}
