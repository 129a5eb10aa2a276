/*
 * Lets the user browse folders and pick one as the download folder. onCreate wires the list, the
 * up button and the choose button, then opens the saved folder, or the external storage root when
 * that path is not a directory. openDir is the one place that changes the shown folder: it sets
 * mDir, the path text and the list rows together, so each listener can read mDir as the folder on
 * screen.
 */
package vn.ralnetra.apps.media.helpers;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import vn.ralnetra.apps.media.R;

/**
 * Lists the folders of a folder: a tap opens one, "up" goes to the parent, "choose" saves the shown
 * folder as the download folder (PATH_FOLDER) and finishes with RESULT_OK.
 */
public class DirectoryPicker extends Activity {
    private File mDir;
    private TextView mPathText;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_picker);
        mPathText = (TextView) findViewById(R.id.dir_path);

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.dir_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds bare names, so the tapped name is resolved against mDir; with
                // mDir /sdcard and the item Music this opens /sdcard/Music.
                openDir(new File(mDir, mAdapter.getItem(position)));
            }
        });

        findViewById(R.id.dir_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root getParentFile returns null, so up does nothing there instead of
                // failing.
                if (mDir.getParentFile() != null) {
                    openDir(mDir.getParentFile());
                }
            }
        });
        findViewById(R.id.dir_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes at once, before finish, so the caller can read the new value as
                // soon as it gets RESULT_OK; the trailing slash turns /sdcard/Music into
                // /sdcard/Music/.
                PreferenceManager.getDefaultSharedPreferences(DirectoryPicker.this).edit()
                        .putString("PATH_FOLDER", mDir.getPath() + "/").commit();
                setResult(RESULT_OK);
                finish();
            }
        });

        File current = new File(AppHelper.getLocationPath(this));
        // A saved path that is missing or is a plain file falls back to external storage, so the
        // picker always opens on some folder.
        openDir(current.isDirectory() ? current : Environment.getExternalStorageDirectory());
    }

    private void openDir(File dir) {
        mDir = dir;
        mPathText.setText(dir.getPath());
        mAdapter.clear();
        // listFiles returns null for an unreadable folder; the list is then left empty rather than
        // failing.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Only visible subfolders are listed; plain files and hidden folders are skipped.
                if (child.isDirectory() && !child.isHidden()) {
                    mAdapter.add(child.getName());
                }
            }
        }
        // Sorted ignoring case, so alpha, Beta and gamma keep that order instead of Beta coming
        // first.
        mAdapter.sort(String.CASE_INSENSITIVE_ORDER);
    }
}
