package vn.ralnetra.apps.media.helpers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads songs with the system DownloadManager into the output folder, and tells the listener
 * the file's path when a download that it enqueued completes.
 */
public class Mp3DownloaderV2 {
    private final Context context;
    private final DownloadManager downloadManager;
    /** The path of each download this downloader enqueued, by download id. */
    private final Map<Long, String> downloads = new ConcurrentHashMap<Long, String>();
    private File outputDir;
    private OnDownloadListener listener;

    /**
     * The system sends the completion broadcast for every download, including other apps'. Only
     * ids kept in downloads are reported, and remove() makes each one report at most once.
     */
    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String path = downloads.remove(id);
            // A failed download is still removed here, so its id is dropped without telling the
            // listener.
            if (path != null && listener != null && isSuccessful(id)) {
                listener.onFileDownloaded(path);
            }
        }
    };

    public Mp3DownloaderV2(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public void setListener(OnDownloadListener listener) {
        this.listener = listener;
    }

    public void removeCallback() {
        listener = null;
    }

    /**
     * Must pair with unregisterDownloader(). Downloads that finish while no receiver is registered
     * are never reported, and their entries stay in downloads.
     */
    public void registerDownloader() {
        context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterDownloader() {
        context.unregisterReceiver(completeReceiver);
    }

    /**
     * Enqueues the url to be saved as fileName in the output folder; the media scanner picks the
     * file up once it is saved.
     */
    public void downloadMp3(String url, String fileName) {
        // outputDir must be set before the first call. mkdirs() makes sure the destination's
        // folder exists; its result is ignored when the folder is already there.
        outputDir.mkdirs();
        File file = new File(outputDir, fileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setDestinationUri(Uri.fromFile(file));
        request.allowScanningByMediaScanner();
        // The id comes from enqueue(), so only downloads started here are ever reported.
        downloads.put(downloadManager.enqueue(request), file.getPath());
    }

    /**
     * ACTION_DOWNLOAD_COMPLETE is also sent for failed or cancelled downloads, so the stored
     * status decides. An id the system no longer knows gives an empty cursor and counts as failed.
     */
    private boolean isSuccessful(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            return cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            cursor.close();
        }
    }

    public interface OnDownloadListener {
        void onFileDownloaded(String resultPath);
    }
}
