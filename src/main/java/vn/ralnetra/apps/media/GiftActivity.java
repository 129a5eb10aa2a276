/*
 * Lists gift campaigns fetched from the ads endpoint through a campaign adapter. A loading view
 * shows progress and errors, and its retry button repeats the same request. A text is shown
 * instead when the service returns no campaigns.
 */
package vn.ralnetra.apps.media;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import vn.ralnetra.apps.media.adapters.CampaignAdapter;
import vn.ralnetra.apps.media.helpers.RequestHelper;
import vn.ralnetra.apps.media.objects.BaseResponse;
import vn.ralnetra.apps.media.objects.ServiceResponse;
import vn.ralnetra.apps.media.views.LoadingView;

public class GiftActivity extends BaseActivity {
	
	private ImageButton btnBack;
	private ListView mListGift;
	private LoadingView mLoadingView;
	private TextView mTextNoGift;
	private CampaignAdapter campaignAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_gift);
		btnBack = (ImageButton) findViewById(R.id.back_button);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTextNoGift = (TextView) findViewById(R.id.text_no_gift);
		
		mLoadingView = (LoadingView) findViewById(R.id.load_cam);
		mListGift = (ListView) findViewById(R.id.list_gifts);
		campaignAdapter = new CampaignAdapter(this);
		// Starting the request before the adapter is attached causes no gap, since results arrive
		// in a later callback and go into this same adapter.
		loadData();
		mListGift.setAdapter(campaignAdapter);
		
		// Retry reuses loadData, which resets the loading state and requests again; any campaigns
		// received are appended to the adapter.
		mLoadingView.setBtnRetryListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	private void loadData() {
		mLoadingView.loadBegin();

        RequestHelper.doGet(AppConfig.SERVICE_SMARTADS, new RequestParams(),
                new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String serviceResponseString) {
                try {
                	// The loading indicator is cleared before parsing; if parsing then throws,
                	// loadError replaces it with the error state.
                	mLoadingView.loadFinish();
                    ServiceResponse serviceResponse = ServiceResponse.from(serviceResponseString);
                    BaseResponse.ListCampaigns listItems = new Gson().fromJson(serviceResponse.getDataString(),
                            BaseResponse.ListCampaigns.class);

                    // A null or empty campaign list shows the no-gift text; otherwise the text is
                    // hidden and the campaigns are appended to the adapter.
                    if (listItems.getListCampaigns() != null && listItems.getListCampaigns().size() > 0) {
                    	mTextNoGift.setVisibility(View.GONE);
                    	
                    	campaignAdapter.addAll(listItems.getListCampaigns());
                    } else {
                    	mTextNoGift.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                	mLoadingView.loadError();
                }
            }
            
            @Override
            public void onFailure(int httpStatusCode, String serviceResponseString) {
            	// An HTTP failure ends in the same error state as a failed parse.
            	mLoadingView.loadError();
            }

        });
	}
}
