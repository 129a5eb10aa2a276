package vn.ralnetra.apps.media.helpers;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolder {

    /**
     * Finds a child of a row view once and keeps it in the row's tag for the next bind.
     */
    @SuppressWarnings("unchecked")
    public static View getView(View view, int id) {
        // The row's tag is taken over by this cache, so a row whose tag holds anything else fails
        // here with ClassCastException.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }
        View child = holder.get(id);
        // A child that isn't found stores null, so it is looked up again on each call.
        if (child == null) {
            child = view.findViewById(id);
            holder.put(id, child);
        }
        return child;
    }
}
