/*
 * Shows the shared download queue, Mp3MultiDownloadService.downloadQueue, in a list and keeps it
 * in step with DownloadEvent messages. onCreateView binds the views, hands the queue to the
 * adapter, and the fragment notifies the adapter after each change it makes to the queue. While
 * the fragment is started, onMessageEvent adds an item on "start", removes it on "end" and
 * refreshes its row on "progress". Each event also prunes entries that are no longer downloading
 * and toggles the empty-state text. onResume prunes too, so downloads that finished while the
 * fragment was stopped drop out.
 */
package com.quamelia.mp3musicplayer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;
import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.adapters.Mp3DownloadingItemAdapter;
import com.quamelia.mp3musicplayer.events.DownloadEvent;
import com.quamelia.mp3musicplayer.models.DownloadStatus;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;
import com.quamelia.mp3musicplayer.services.Mp3MultiDownloadService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Mp3DownloadingListFragment extends Fragment {
    @BindView(R.id.recyclerViewDownloadingList)
    RecyclerView recyclerViewDownloadingList;

    public final String TAG = Mp3DownloadingListFragment.class.getName();

    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;


    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;
    @BindView(R.id.adView)
    AdView adView;

    Mp3DownloadingItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mp3_downloading_list, container, false);
        ButterKnife.bind(this, rootView);



        // The onStart registration comes after onCreateView in the fragment lifecycle, so
        // onMessageEvent finds both adapter and txtViewEmptyMessage already set.
        adapter = new Mp3DownloadingItemAdapter(getActivity(), Mp3MultiDownloadService.downloadQueue);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewDownloadingList.setLayoutManager(layoutManager);
        recyclerViewDownloadingList.setItemAnimator(new DefaultItemAnimator());
        recyclerViewDownloadingList.setAdapter(adapter);
        updateEmptyMessage();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // DownloadEvent is delivered only between this register call and the unregister in onStop();
        // registering twice without unregistering throws.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onMessageEvent(DownloadEvent event) {
        if (event.event.equals("start")) {
            // indexOf relies on Mp3DownloadItem equality. -1 means the item is new, so a repeated
            // "start" for the same item does not add it twice.
            Integer pos = Mp3MultiDownloadService.downloadQueue.indexOf(event.mp3Item);
            if (pos == -1) {
                Mp3MultiDownloadService.downloadQueue.add(event.mp3Item);
            }
            // After the add, indexOf gives the new row's position; for example, an item appended
            // to a 3-item queue is inserted at index 3.
            adapter.notifyItemInserted(Mp3MultiDownloadService.downloadQueue.indexOf(event.mp3Item));
            removeFinishedDownloads();
        } else if (event.event.equals("end")) {
            // remove leaves the queue unchanged for an item that is not in it, so an "end" for an
            // unknown item only prunes and refreshes.
            Mp3MultiDownloadService.downloadQueue.remove(event.mp3Item);
            removeFinishedDownloads();

            adapter.notifyDataSetChanged();
        } else if (event.event.equals("progress")) {
            Integer pos = Mp3MultiDownloadService.downloadQueue.indexOf(event.mp3Item);
            // Only rows still in the queue are refreshed; progress for a pruned or unknown item is
            // ignored.
            if (pos > -1) {
                adapter.notifyItemChanged(Mp3MultiDownloadService.downloadQueue.indexOf(event.mp3Item));
            }

        }
        updateEmptyMessage();
    }


    /**
     * The empty text is visible exactly when the queue has no items.
     */
    private void updateEmptyMessage() {
        if (Mp3MultiDownloadService.downloadQueue.size() > 0) {
            txtViewEmptyMessage.setVisibility(View.GONE);
        } else {
            txtViewEmptyMessage.setVisibility(View.VISIBLE);
        }
    }


    private void removeFinishedDownloads() {
        // store items that should be removed in separate list
        ArrayList<Mp3DownloadItem> removingKeys = new ArrayList<Mp3DownloadItem>();
        for (int i = 0; i < Mp3MultiDownloadService.downloadQueue.size(); i++) {
            Mp3DownloadItem item = Mp3MultiDownloadService.downloadQueue.get(i);
            // An item stays only while its status equals the DOWNLOADING id and its progress, cast
            // to int, is not 100. For example, a progress of 99.7 would cast to 99 and stay.
            if (item.downloadStatus != DownloadStatus.DownloadState.DOWNLOADING.getStatus().id || (int) item.progress == 100) {
                removingKeys.add(item);
            }
        }

        // remove items from the download queue
        for (int i = 0; i < removingKeys.size(); i++) {
            Mp3DownloadItem item = removingKeys.get(i);
            Mp3MultiDownloadService.downloadQueue.remove(item);
        }

        // The queue is pruned even when adapter is null; only the list refresh is skipped and
        // logged.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            Log.i(TAG, "mp3DownloadingItemAdapter is null");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Prunes finished items each time onResume() runs; the adapter null check covers a call before
        // the view exists.
        removeFinishedDownloads();
    }


}
