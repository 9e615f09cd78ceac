/*
 * Shows the downloaded tracks from app_file as selectable rows, filtered by the search text.
 * loadItems is the single way the list gets filled: it rebuilds downloadedItems from the database,
 * and the inner adapter reads that same list directly. It runs on creation, on each edit of the
 * search text, after a delete, and when the EventBus reports a finished download or a removed
 * file. Selection lives in the item objects themselves, so every reload clears it.
 */
package com.quamelia.mp3musicplayer.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdView;
import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.adapters.Mp3DownloadingItemAdapter;
import com.quamelia.mp3musicplayer.datasource.DownloadedItemQuery;
import com.quamelia.mp3musicplayer.events.DownloadEvent;
import com.quamelia.mp3musicplayer.models.FileItem;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;
import com.quamelia.mp3musicplayer.utils.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Lists the downloaded files of app_file, newest first, filtered by the text in editTextQ. Tapping a
 * row selects it; the delete button removes the selected rows and their files.
 */
public class Mp3DownloadedListFragment extends Fragment {
    @BindView(R.id.recyclerViewDownloadingList)
    RecyclerView recyclerViewDownloadingList;
    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;
    @BindView(R.id.editTextQ)
    EditText editTextQ;
    @BindView(R.id.fabDeleteSelectedItems)
    FloatingActionButton floatingActionButton;
    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;
    @BindView(R.id.adView)
    AdView adView;

    /**
     * This is shared with DownloadedItemAdapter, which reads it directly, so it must be changed
     * only on the main thread and followed by a notify.
     */
    List<Mp3DownloadItem> downloadedItems = new ArrayList<>();
    DownloadedItemAdapter adapter = new DownloadedItemAdapter();
    DownloadedItemQuery fileDataSource = new DownloadedItemQuery();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mp3_downloaded_list, container, false);
        ButterKnife.bind(this, rootView);

        recyclerViewDownloadingList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerViewDownloadingList.setAdapter(adapter);
        editTextQ.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                loadItems();
            }
        });
        // The first load happens here, once the bound views exist, because loadItems writes to
        // txtViewEmptyMessage.
        loadItems();
        return rootView;
    }

    /**
     * Each call opens its own DatabaseHelper and closes it at the end, clears the list, and builds
     * new items. For example, a row whose extra data has no music_name gets its file name as the
     * title and empty artist and duration.
     */
    void loadItems() {
        DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
        downloadedItems.clear();
        // The raw search text goes through findAll, so an empty box lists every file, newest
        // first.
        for (FileItem fileItem : fileDataSource.findAll(db, editTextQ.getText().toString())) {
            JSONObject extraData = fileItem.parseExtraData();
            Mp3DownloadItem item = new Mp3DownloadItem();
            item.fileItem = fileItem;
            item.fileId = fileItem.id;
            item.guid = fileItem.guid;
            // optString returns the given fallback for missing keys, so incomplete extra data
            // still gives a usable row.
            item.musicName = extraData.optString("music_name", fileItem.name);
            item.artistName = extraData.optString("artist_full_name", "");
            item.duration = extraData.optString("duration", "");
            downloadedItems.add(item);
        }
        db.close();
        // notifyDataSetChanged is needed because the list was rebuilt in place and rows were not
        // tracked one by one.
        adapter.notifyDataSetChanged();
        txtViewEmptyMessage.setVisibility(downloadedItems.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.fabDeleteSelectedItems)
    public void onClickFabDeleteSelectedItems() {
        DatabaseHelper db = new DatabaseHelper(getActivity().getApplicationContext());
        for (Mp3DownloadItem item : downloadedItems) {
            if (item.isSelected) {
                fileDataSource.deleteById(db, item.fileId);
                new File(item.fileItem.path).delete();
            }
        }
        db.close();
        loadItems();
    }

    @Override
    public void onStart() {
        // The fragment is registered only between onStart and onStop, so events posted while it is
        // stopped are not received here.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A finished download adds its row, a replaced file ("file_delete") loses its row: both are read
     * again from app_file.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent event) {
        // Other events, such as "progress", leave the list alone.
        if (event.event.equals("end") || event.event.equals("file_delete")) {
            // ThreadMode.MAIN makes this run on the UI thread, which loadItems needs because it
            // touches views.
            loadItems();
        }
    }

    /**
     * A row adapter over the fragment's downloadedItems, reusing the shared item_mp3 holder.
     */
    class DownloadedItemAdapter extends RecyclerView.Adapter<Mp3DownloadingItemAdapter.ViewHolder> {
        @Override
        public Mp3DownloadingItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Mp3DownloadingItemAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mp3, parent, false));
        }

        @Override
        public void onBindViewHolder(final Mp3DownloadingItemAdapter.ViewHolder holder, int position) {
            final Mp3DownloadItem item = downloadedItems.get(position);
            holder.txtTitle.setText(item.musicName);
            holder.txtArtist.setText(item.artistName);
            holder.txtInfo.setText(item.duration);
            // The colour is reset on every bind because holders are recycled; 0 clears the
            // highlight.
            holder.itemView.setBackgroundColor(item.isSelected ? ContextCompat.getColor(holder.itemView.getContext(), R.color.colorSelectedRow) : 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the item, not the row view; the position is read at click time
                    // through getAdapterPosition, since it may have changed since the bind.
                    item.isSelected = !item.isSelected;
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return downloadedItems.size();
        }
    }
}
