/*
 * Android service that takes one track per start command, adds it to a shared static queue, posts
 * a "start" event and runs a DownloadTask on a pool of ten threads. Each task loads the item's
 * page, scrapes the real download link and removes any earlier file with the same name from the
 * database and disk. It then streams the file with retries, posting "progress" events, inserts an
 * app_file row and posts "end" before asking the media scanner to index the file. Any failure
 * marks the item failed, deletes the partial file and still posts "end", so listeners always see a
 * terminal event. isRunning reflects the span between onCreate and onDestroy.
 */
package com.quamelia.mp3musicplayer.services;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.app.Service;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.quamelia.mp3musicplayer.datasource.DownloadedItemQuery;
import com.quamelia.mp3musicplayer.app.AppConfig;
import com.quamelia.mp3musicplayer.app.MyApplication;
import com.quamelia.mp3musicplayer.events.DownloadEvent;
import com.quamelia.mp3musicplayer.utils.DatabaseHelper;
import com.quamelia.mp3musicplayer.models.DownloadStatus;
import com.quamelia.mp3musicplayer.models.FileItem;
import com.quamelia.mp3musicplayer.models.FileType;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Mp3MultiDownloadService extends Service {
    public final String logTag = Mp3MultiDownloadService.class.getName();
    /**
     * Static and synchronized, so other components can read it while tasks run. Entries are the
     * same objects the tasks mutate, so their progress and status change in place.
     */
    public static List<Mp3DownloadItem> downloadQueue = Collections.synchronizedList(new ArrayList<Mp3DownloadItem>());
    /**
     * Static flag other code can check; set in onCreate and cleared in onDestroy.
     */
    public static boolean isRunning = false;
    /**
     * Overwritten by every start command; each DownloadTask keeps its own copy, so running tasks
     * are unaffected.
     */
    String uniqueId = "";
    /**
     * Ten threads means at most ten downloads run at once. Further tasks wait in the executor's
     * queue in submission order.
     */
    private ExecutorService downloadExecutor = Executors.newFixedThreadPool(10);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects non-null extras carrying "unique", "mp3Item" and "download_button_locations"; a
        // missing item makes the status assignment below throw.
        Bundle extras = intent.getExtras();
        //get action items
        uniqueId = extras.getString("unique");
        Mp3DownloadItem mp3Item = extras.getParcelable("mp3Item");
        int []downloadButtonLocations = extras.getIntArray("download_button_locations");


        // Status is set before queueing and posting, so "start" listeners and queue readers
        // already see DOWNLOADING.
        mp3Item.downloadStatus = DownloadStatus.DownloadState.DOWNLOADING.getStatus().id;
        downloadQueue.add(mp3Item);

        // Only this event carries the caller's unique id and button locations; later events from
        // the task carry just the item.
        DownloadEvent downloadEvent = new DownloadEvent(mp3Item, "start");
        downloadEvent.setUniqueId(uniqueId);
        downloadEvent.setDownloadButtonLocations(downloadButtonLocations);
        EventBus.getDefault().post(downloadEvent);

        downloadExecutor.execute(new DownloadTask(uniqueId, mp3Item,downloadButtonLocations));

        // NOT_STICKY: if the system kills the process, the service is not restarted and pending
        // downloads are not redelivered.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(logTag, "onCreate");
        super.onCreate();
        isRunning = true;
    }




    @Override
    public void onDestroy() {
        Log.i(logTag, "onDestroy");
        // shutdown stops new submissions but lets already queued and running tasks finish.
        downloadExecutor.shutdown();
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Runs one complete download for one item on a pool thread. The page fetch, scraping, file
     * write, database insert and events happen in this order inside a single try, so any exception
     * jumps to the failure path.
     */
    class DownloadTask implements Runnable {
        public final String logTag = DownloadTask.class.getName();
        Mp3DownloadItem item;
        String uniqueId = "";
        int[] buttonLocations;
        public DownloadTask(String uniqueId, Mp3DownloadItem mp3Item,int[]button_locations) {
            this.uniqueId = uniqueId;
            item = mp3Item;
            buttonLocations = button_locations;
        }

        @Override
        public void run() {
            Log.i(logTag, uniqueId + " >> Download Started");
            // Each task builds its own client with 30-second connect and read timeouts. The read
            // timeout applies to each read, so long downloads are not cut off by total duration.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS).build();

            Request request;

            ResponseBody responseBody = null;
            File targetFile = null;
            InputStream input = null;
            OutputStream output = null;

            // Every task opens its own helper and closes it on both the success and failure paths.
            DatabaseHelper db = new DatabaseHelper(getApplicationContext());
            DownloadedItemQuery fileDataSource = new DownloadedItemQuery();

            try {
                request = new Request.Builder()
                        .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36")
                        .addHeader("Connection", "keep-alive")
                        .url(item.pageUrl)
                        .build();

                Response response = client.newCall(request).execute();
                // The whole HTML page is read into memory and the body closed before parsing
                // results are used.
                String pageBody = response.body().string();
                Document doc = Jsoup.parse(pageBody);
                response.body().close();

                // first() returns null when no element matches, so a page without the download
                // button fails with an exception and lands in the failure path.
                Element downloadDomEl = doc.select(".onesongblock-btns .cplayer-ui-download").first();
                String downloadUrl = downloadDomEl.attr("href");
                item.downloadUrl = downloadUrl;

                String pathFolder = AppConfig.getAppFolderPath();
                File folder = new File(pathFolder);
                // The result of mkdirs is ignored; it also returns false when the folder already
                // exists.
                folder.mkdirs();

                String targetFileName = item.buildFileName();

                // An earlier row with the same built file name is replaced, so downloading the
                // same artist and title twice leaves one file.
                FileItem that_time_file = fileDataSource.findByName(db,targetFileName);
                if(that_time_file != null){

                    //delete old file if exist both from DB and Disk
                    fileDataSource.deleteById(db,that_time_file.id);
                    File that_time_file_obj = new File(that_time_file.path);
                    if(that_time_file_obj.exists()){
                        that_time_file_obj.delete();
                    }

                    //send deleted event to change button icon
                    DownloadEvent that_event = new DownloadEvent(item, "file_delete");
                    // For this event the unique id is the deleted row's database id, not the start
                    // command's id.
                    that_event.setUniqueId(String.valueOf(that_time_file.id));
                    EventBus.getDefault().post(that_event);
                }


                // Assigned only here, so failures before this point have no file to delete in the
                // catch block.
                targetFile = new File(folder, targetFileName);


                request = new Request.Builder()
                        .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36")
                        .addHeader("Connection", "keep-alive")
                        .url(item.downloadUrl)
                        .build();

                // Up to eleven attempts (retryCount 0 to 10). After each rejected attempt it waits
                // 1000 + 500 × (retryCount + 1) ms, so 1.5 s, 2 s, up to 6.5 s. That is 44 s in
                // total, including a wait after the last attempt.
                for(int retryCount=0;retryCount<=10;retryCount++){
                    response = client.newCall(request).execute();
                    responseBody = response.body();
                    // A known content length is required because the progress percentage divides
                    // by it.
                    if(response.isSuccessful() && responseBody != null && responseBody.contentLength() > -1) {
                        break;
                    }else{
                        response.close();
                        Thread.sleep(1000 + (500 * (retryCount+1)));
                    }
                }

                // After the loop, response still refers to the last attempt, so this re-check
                // decides whether all attempts failed.
                if (!response.isSuccessful() || responseBody == null || responseBody.contentLength() == -1) {
                    throw new Exception("Response Body null problem. << " + item.musicName + " >>");
                }

                input = new BufferedInputStream(responseBody.byteStream());
                output = new FileOutputStream(targetFile);

                // The byte total is also stored on the item and written to the file_size column.
                long totalByte = responseBody.contentLength();
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                int lastestProgress = 0;


                item.totalSize = totalByte;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // writing data to file
                    output.write(data, 0, count);

                    // Progress events are throttled to whole percentages divisible by 3, plus 100.
                    int grap_percent = 3;

                    // Example: totalByte 4,000,000 and total 120,000 give 3.0, so an event is
                    // posted. At 160,000 the value is 4 and no event is posted; the next one comes
                    // at 6.
                    item.progress = (float) total / totalByte * 100;
                    int currentProgress = (int) item.progress;

                    // lastestProgress stops repeat events while several 1 KB chunks fall within
                    // the same whole percentage.
                    if (((lastestProgress != currentProgress) && (currentProgress % grap_percent == 0)) || currentProgress == 100) {
                        EventBus.getDefault().post(new DownloadEvent(item, "progress"));
                        Log.i(logTag, "Progress" + " >> " + item.musicName + " /" + item.progress);
                        lastestProgress = currentProgress;
                    }
                }
                responseBody.close();
                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();

                // The item counts as DOWNLOADED once the stream ends; a byte-count mismatch below
                // is only logged.
                item.downloadStatus = DownloadStatus.DownloadState.DOWNLOADED.getStatus().id;

                if (total != item.totalSize) {
                    Log.i(logTag, "Download Error : " + item.musicName);
                }

                //insert database table
                String query = "INSERT INTO app_file(file_guid,file_type_id, file_path,file_name,file_mime_type,file_size,file_downloaded_size,file_download_status_id,insert_date,file_extra_data) VALUES(@file_guid,@file_type_id,@file_path,@file_name,@file_mime_type,@file_size,@file_downloaded_size,@file_download_status_id,@insert_date,@file_extra_data)";
                query = query.replace("@file_guid", DatabaseUtils.sqlEscapeString(item.guid));
                query = query.replace("@file_type_id", String.valueOf(FileType.FileTypeKind.MP3.getType().id));
                query = query.replace("@file_path", DatabaseUtils.sqlEscapeString(targetFile.getPath()));
                query = query.replace("@file_name", DatabaseUtils.sqlEscapeString(targetFileName));
                query = query.replace("@file_mime_type", DatabaseUtils.sqlEscapeString(URLConnection.guessContentTypeFromName(targetFileName)));
                query = query.replace("@file_size", String.valueOf(totalByte));
                query = query.replace("@file_downloaded_size", String.valueOf(total));
                query = query.replace("@file_download_status_id", String.valueOf(item.downloadStatus));
                // Milliseconds since the epoch.
                query = query.replace("@insert_date", String.valueOf(new Date().getTime()));

                //extra data json object converting to database extra field (file_extra_data)
                JSONObject fileExtraDataJsonObj = new JSONObject();
                fileExtraDataJsonObj.put("artist_full_name", item.artistName);
                fileExtraDataJsonObj.put("duration", item.duration);
                fileExtraDataJsonObj.put("page_url", item.pageUrl);
                fileExtraDataJsonObj.put("url", item.downloadUrl);
                fileExtraDataJsonObj.put("file_name", targetFileName);
                fileExtraDataJsonObj.put("music_name", item.musicName);
                query = query.replace("@file_extra_data", DatabaseUtils.sqlEscapeString(fileExtraDataJsonObj.toString()));

                // The new row id becomes the item's fileId, which "end" listeners receive.
                item.fileId = db.insertAndGetId(query);


                // indexOf uses equals, which this item type does not override, so the match is by
                // object identity.
                if (downloadQueue.indexOf(item) != -1) {
                    downloadQueue.set(downloadQueue.indexOf(item), item);
                }

                Log.i(logTag, uniqueId + " / downloaded /" + targetFileName);

                // The database is closed before the "end" event, so listeners cannot use this
                // helper.
                db.close();

                Thread.sleep(500);
                // Posted after a half-second pause; at this point status is DOWNLOADED and fileId
                // is set.
                EventBus.getDefault().post(new DownloadEvent(item, "end"));

                /*Download Media Scan*/

                try {
                    if(item.downloadStatus == DownloadStatus.DownloadState.DOWNLOADED.getStatus().id){
                        MyApplication.getInstance().trackEvent("Download", "DownloadedSuccessfully", "DownloadedSuccessfully_MUSIC");
                    }

                    // Asks the media scanner to index the new file so it shows up in the device's
                    // media library. Errors here are printed and do not fail the download.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(targetFile));
                    sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i(logTag, uniqueId + " >> Download End");

            } catch (Exception e) {
                // Failure path for any exception above, including a missing download link,
                // exhausted retries, I/O, SQL or JSON errors. It marks the item failed, closes
                // whatever streams were opened, closes the database, deletes the target file if
                // one was named, and posts "end" so listeners can reset.
                item.downloadStatus = DownloadStatus.DownloadState.DOWNLOAD_FAILED.getStatus().id;
                try {
                    // Close errors are swallowed so the cleanup and the "end" event still happen.
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (Exception e1) {}
                db.close();

                if (targetFile != null) targetFile.delete();
                EventBus.getDefault().post(new DownloadEvent(item, "end"));

                try{
                    MyApplication.getInstance().trackEvent("Download", "DownloadFailed", "DownloadFailed_MUSIC");
                }catch (Exception e1){}

                e.printStackTrace();
            }
        }
    }
}
