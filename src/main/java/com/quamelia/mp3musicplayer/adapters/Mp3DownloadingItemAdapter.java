/*
 * Turns the list it is given into rows showing title, artist and download progress. The list is
 * kept as passed, not copied, so whoever changes it must notify the adapter. Its ViewHolder is the
 * row holder for item_mp3 that the other lists in the app also use.
 */
package com.quamelia.mp3musicplayer.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;

import java.util.List;

/**
 * A row per queued download: title, artist and progress in percent.
 */
public class Mp3DownloadingItemAdapter extends RecyclerView.Adapter<Mp3DownloadingItemAdapter.ViewHolder> {
    private final Context context;
    private final List<Mp3DownloadItem> items;

    public Mp3DownloadingItemAdapter(Context context, List<Mp3DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Inflates with the adapter's context into parent without attaching; the RecyclerView attaches
     * the row itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mp3, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Mp3DownloadItem item = items.get(position);
        holder.txtTitle.setText(item.musicName);
        holder.txtArtist.setText(item.artistName);
        // The int cast drops any fraction, so a progress of 42.7 shows as "42%".
        holder.txtInfo.setText((int) item.progress + "%");
    }

    @Override
    public int getItemCount() {
        // Follows the shared list, so entries added or removed elsewhere show up after the next
        // notify.
        return items.size();
    }

    /** A row of item_mp3: title, artist and a third text; the app's lists share it. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView txtTitle;
        public final TextView txtArtist;
        public final TextView txtInfo;

        /**
         * The three views are looked up once here, so binding does not search the row again.
         */
        public ViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtArtist = view.findViewById(R.id.txtArtist);
            txtInfo = view.findViewById(R.id.txtInfo);
        }
    }
}
