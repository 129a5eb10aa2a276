/*
 * Keeps the row layout id given to either constructor alongside ArrayAdapter's own copy, so
 * subclasses can read it back through getResource when they inflate or bind rows.
 */
package vn.ralnetra.apps.media.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ArrayAdapter that keeps the row layout it was created with.
 */
public class BaseItemAdapter<T> extends ArrayAdapter<T> {
    /**
     * Assigned once by both constructors and never changed, so it always matches the layout handed
     * to ArrayAdapter.
     */
    private final int resource;

    public BaseItemAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    public BaseItemAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    public int getResource() {
        return resource;
    }
}
