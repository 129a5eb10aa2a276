/*
 * Supplies autocomplete suggestions for a search box by querying a remote suggestion service as
 * the user types. The Filter runs the query on its worker thread through AutoCompleteParse, then
 * swaps the results into the suggestions list on the UI thread. getCount, getItem and getView read
 * that list instead of the base ArrayAdapter's storage. sWord holds the last query that returned
 * suggestions, so repeating that query is skipped.
 */
package vn.ralnetra.apps.media.adapters;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.ralnetra.apps.media.R;

public class SearchAutoCompleteAdapter extends ArrayAdapter<SearchAutoCompleteAdapter.AutoCompleteItem> {

		
	protected static final String TAG = SearchAutoCompleteAdapter.class.getSimpleName();
	private Context mContext;
	private LayoutInflater vi;
	private String sWord;

	/**
	 * Backing list for every count, item and view lookup, replaced only in publishResults.
	 */
	private List<AutoCompleteItem> suggestions;

	public SearchAutoCompleteAdapter(Context context) {
		super(context, R.layout.search_autocomplete_item);

		mContext = context;
		vi = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		suggestions = new ArrayList<AutoCompleteItem>();
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public AutoCompleteItem getItem(int index) {
		return suggestions.get(index);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			AutoCompleteItem i = suggestions.get(position);
			if (i != null) {
				// A new row is inflated on every call, and the item is stored as the text view's
				// tag.
				v = vi.inflate(R.layout.search_autocomplete_item, null);

				TextView txtSuggest = (TextView) v.findViewById(R.id.text);

				if (txtSuggest != null) {
					txtSuggest.setText(i.getSuggest());
					txtSuggest.setTag(i);
				}
			}
		} catch (Exception e) {
		}
		return v;
	}

	@Override
	public Filter getFilter() {
		Filter myFilter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults filterResults = new FilterResults();
				// A query shorter than two characters, or equal to the last successful word
				// ignoring case, returns empty results with null values, which leave the current
				// list untouched and invalidate it.
				if (constraint != null
						&& !constraint.toString().equalsIgnoreCase(sWord)
						&& constraint.toString().length() >= 2) {
					
					AutoCompleteParse acp = new AutoCompleteParse();
					List<AutoCompleteItem> new_suggestions = acp.getAutoComplete(mContext, constraint.toString());
					
					// Only a non-empty answer is remembered, so a word that got nothing can be
					// queried again.
					if (new_suggestions.size() > 0){
						sWord = constraint.toString();
					}
					
					filterResults.values = new_suggestions;
					filterResults.count = new_suggestions.size();
				}
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence contraint,
					FilterResults results) {
				// A query's results replace the shared list here, on the UI thread that reads it.
				// Suggestions for a word of 2 or more characters refresh the list; anything else
				// invalidates it.
				if (results != null && results.values != null) {
					suggestions.clear();
					suggestions.addAll((List<AutoCompleteItem>) results.values);
				}
				if (contraint != null
						&& contraint.toString().length() >= 2
						&& results != null && results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}

			}

		};
		return myFilter;
	}
		
	public static class AutoCompleteItem{
		private String suggest;
		
		public AutoCompleteItem(String suggest){
			this.suggest = suggest;
		}

		public String getSuggest() {
			return suggest;
		}

		public void setSuggest(String suggest) {
			this.suggest = suggest;
		}
		
		public String toString(){
			return suggest;
		}
	}
	
	public class AutoCompleteParse{
		Context mContext;
		
		public List<AutoCompleteItem> getAutoComplete(Context context, String sWord){
			// Waits two seconds on the filter's worker thread before each request.
			SystemClock.sleep(2000);
			mContext = context;
			List<AutoCompleteItem> listData = new ArrayList<AutoCompleteItem>();
			try {
				// The word is URL-encoded as UTF-8 before it is appended to the query string.
				URL acUrl = new URL("http://ac.mp3.zing.vn/complete?type=song&num=20&query=" + URLEncoder.encode(sWord, "UTF-8"));
				URLConnection acConn = acUrl.openConnection();
				BufferedReader reader = new BufferedReader(new InputStreamReader(acConn.getInputStream()));
				
				StringBuffer html = new StringBuffer();
				String line;
				while ((line = reader.readLine()) != null) {
			        html.append(line);
			    }
			    
			    reader.close();
			    
			    // Expects a JSON object whose data array's first entry holds a song array with
			    // name and artist fields. Any network or parse failure is printed, and whatever
			    // was collected so far is returned.
			    JSONObject data = new JSONObject(html.toString());
			    JSONArray dataArray = data.getJSONArray("data");
			    JSONArray songs = dataArray.getJSONObject(0).getJSONArray("song");
			    for (int j = 0; j < songs.length(); j++){
			    	JSONObject song = songs.getJSONObject(j);
			    	
			    	// Skip song names that are already suggested
			    	boolean listed = false;
			    	// Each song adds its name once per distinct name and always adds name -
			    	// artist, e.g. two songs named Rain by A and B give Rain, Rain - A, Rain - B.
			    	for (AutoCompleteItem item : listData) {
			    		if (song.getString("name").equals(item.getSuggest())) {
			    			listed = true;
			    		}
			    	}
			    	if (!listed){
			    		listData.add(new AutoCompleteItem(song.getString("name")));
			    	}
			    	listData.add(new AutoCompleteItem(song.getString("name") + " - "+ song.getString("artist")));

			    }
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
					
			
			return listData;
		}
	}
	
}
