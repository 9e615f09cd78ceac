/*
 * Shows search results as rows built from item_mp3, with spacer rows wherever the list holds null.
 * Tapping a row sends the item to MusicService to be played. Its download button sends it to
 * Mp3MultiDownloadService with a new request id and the button's window position, and increments
 * AppConfig.downloadRequestCount, which the interstitial logic reads.
 */
package com.quamelia.mp3musicplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.app.AppConfig;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;
import com.quamelia.mp3musicplayer.services.Mp3MultiDownloadService;
import com.quamelia.mp3musicplayer.services.MusicService;
import com.quamelia.mp3musicplayer.utils.FileUtils;

import java.util.List;

/**
 * A row per search result: tapping it plays the track, its button downloads it. Every
 * PLACEHOLDER_INTERVAL-th position is a placeholder (null in the list), shown as a plain row.
 */
public class Mp3SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One position in every 6 is meant for a placeholder.
     */
    public static final int PLACEHOLDER_INTERVAL = 6;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_PLACEHOLDER = 1;

    private final Context context;
    private final List<Mp3DownloadItem> items;

    public Mp3SearchResultAdapter(Context context, List<Mp3DownloadItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * With an interval of 6, position % 6 == 5 holds for positions 5, 11, 17 and so on, the last
     * slot of each group of six.
     */
    public static boolean isPlaceholderPosition(int position) {
        return position % PLACEHOLDER_INTERVAL == PLACEHOLDER_INTERVAL - 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the entry is null, not on isPlaceholderPosition,
        // so the list itself must hold null wherever a placeholder goes.
        return items.get(position) == null ? TYPE_PLACEHOLDER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_PLACEHOLDER) {
            // A placeholder row is a bare empty View, with nothing to bind.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mp3, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Placeholder holders are skipped here, because they have no item and no views to fill.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends Mp3DownloadingItemAdapter.ViewHolder {
        final Button btnDownload;

        /**
         * Builds on the shared row holder and shows its download button.
         */
        ItemViewHolder(View view) {
            super(view);
            btnDownload = view.findViewById(R.id.btnDownload);
            btnDownload.setVisibility(View.VISIBLE);
        }

        void bind(final Mp3DownloadItem item) {
            txtTitle.setText(item.musicName);
            txtArtist.setText(item.artistName);
            txtInfo.setText(item.duration);
            // Holders are recycled, so the colour is set on every bind; 0 is transparent and
            // clears a highlight left by an earlier item.
            itemView.setBackgroundColor(item.isSelected ? ContextCompat.getColor(context, R.color.colorSelectedRow) : 0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MusicService.class);
                    intent.putExtra("mp3Item", item);
                    context.startService(intent);
                }
            });
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This counter goes up before the service starts, so the next interstitial
                    // check already sees the request.
                    AppConfig.downloadRequestCount++;
                    int[] buttonLocations = new int[2];
                    // Writes the window x and y of the pressed button into the two slots, for
                    // DownloadEvent.downloadButtonLocations.
                    v.getLocationInWindow(buttonLocations);
                    Intent intent = new Intent(context, Mp3MultiDownloadService.class);
                    // Each press gets a new guid, so two downloads of the same track are still
                    // told apart.
                    intent.putExtra("unique", FileUtils.generateGuid());
                    intent.putExtra("mp3Item", item);
                    intent.putExtra("download_button_locations", buttonLocations);
                    context.startService(intent);
                }
            });
        }
    }
}
