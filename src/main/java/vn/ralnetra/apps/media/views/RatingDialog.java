package vn.ralnetra.apps.media.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import vn.ralnetra.apps.media.R;

/**
 * Asks the user to rate the app now or later.
 */
public class RatingDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private OnClick mListener;

    public RatingDialog(Context context) {
        super(context);
        // The context must be an Activity; any other Context fails here with ClassCastException.
        // The owner receives forwarded back presses.
        setOwnerActivity((Activity) context);
        setTitle(R.string.rating_title);
        setMessage(context.getString(R.string.rating_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.rate_now), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.rate_later), this);
    }

    public void setOnClickListener(OnClick listener) {
        mListener = listener;
    }

    /** A back press on the dialog closes it and counts as a back press on the screen below. */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The dialog is dismissed first; what the back press then does is left to the owner
        // screen.
        getOwnerActivity().onBackPressed();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A listener must be set before a button is pressed, or this throws. Any button other than
        // the positive one counts as "later".
        if (which == BUTTON_POSITIVE) {
            mListener.onRatedNowClicked();
        } else {
            mListener.onRateLaterClicked();
        }
    }

    public interface OnClick {
        void onRatedNowClicked();

        void onRateLaterClicked();
    }
}
