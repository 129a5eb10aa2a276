/*
 * Switches among three states by visibility alone: the constructor and loadBegin show the progress
 * bar, loadError shows the error text and retry button, and loadFinish hides the whole view. show
 * keeps the progress bar and the error pair mutually exclusive.
 */
package vn.ralnetra.apps.media.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import vn.ralnetra.apps.media.R;

/**
 * Stands where a list loads: a progress bar while loading, an error text with a retry button when
 * the load failed, nothing once it finished.
 */
public class LoadingView extends LinearLayout {
    private View mProgress;
    private View mErrorText;
    private View mRetryButton;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_loading, this);
        mProgress = findViewById(R.id.loading_progress);
        mErrorText = findViewById(R.id.loading_error_text);
        mRetryButton = findViewById(R.id.loading_retry);
        // The view starts in the loading state, so progress shows before the screen calls
        // loadBegin.
        show(false);
    }

    public void setBtnRetryListener(OnClickListener listener) {
        mRetryButton.setOnClickListener(listener);
    }

    public void loadBegin() {
        show(false);
    }

    public void loadFinish() {
        // Hides only the outer view; the children keep their last visibility until the next show
        // call sets them again.
        setVisibility(GONE);
    }

    public void loadError() {
        show(true);
    }

    private void show(boolean error) {
        setVisibility(VISIBLE);
        mProgress.setVisibility(error ? GONE : VISIBLE);
        mErrorText.setVisibility(error ? VISIBLE : GONE);
        mRetryButton.setVisibility(error ? VISIBLE : GONE);
    }
}
