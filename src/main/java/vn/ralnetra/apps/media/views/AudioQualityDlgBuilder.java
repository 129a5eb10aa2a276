/*
 * Builds a dialog listing a song's quality keys. setLinkDownload has to run before build, which
 * turns the map's keys into the list items and, on a tap, passes the matching link to the
 * listener.
 */
package vn.ralnetra.apps.media.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Map;

import vn.ralnetra.apps.media.R;

/**
 * Lists a song's audio qualities, one choice each; the chosen quality's link goes to the listener.
 */
public class AudioQualityDlgBuilder extends AlertDialog.Builder {
    private final OnSelectListener mListener;
    private Map<String, String> mLinkDownload;

    public AudioQualityDlgBuilder(Context context, OnSelectListener listener) {
        super(context);
        mListener = listener;
    }

    public AudioQualityDlgBuilder setLinkDownload(Map<String, String> linkDownload) {
        mLinkDownload = linkDownload;
        return this;
    }

    public AudioQualityDlgBuilder build() {
        // The keys are copied to an array once, so the tapped index maps back to the same key the
        // list showed; with keys 128 and 320, tapping the second item sends the link stored under
        // 320.
        final String[] qualities = mLinkDownload.keySet().toArray(new String[0]);
        setTitle(R.string.choose_quality);
        setItems(qualities, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.onSelect(mLinkDownload.get(qualities[which]));
            }
        });
        return this;
    }

    public interface OnSelectListener {
        void onSelect(String mp3Link);
    }
}
