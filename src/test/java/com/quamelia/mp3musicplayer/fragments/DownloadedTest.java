/*
 * Downloads two search results through the service. It then checks that the Downloaded tab lists
 * them, filters them as text is typed, and deletes a selected row from both the list and the app
 * folder. A second test checks the empty message. Both find the tab's fragment among the
 * activity's fragments.
 */
package com.quamelia.mp3musicplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quamelia.mp3musicplayer.AppTestBase;
import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;
import com.quamelia.mp3musicplayer.app.AppConfig;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadedTest extends AppTestBase {

    static View downloadedView(DownloaderMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Mp3DownloadedListFragment) return fragment.getView();
        }
        // Returns null when no Mp3DownloadedListFragment is attached, which fails the test at its
        // first findViewById.
        return null;
    }

    @Test
    public void downloadedTracksAreListedFilteredAndDeleted() throws Exception {
        DownloaderMainActivity activity = startMain();
        View downloaded = downloadedView(activity);
        final RecyclerView list = downloaded.findViewById(R.id.recyclerViewDownloadingList);
        search(activity, "love");
        pressDownload(activity, 0);
        pressDownload(activity, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals(View.GONE, downloaded.findViewById(R.id.txtViewEmptyMessage).getVisibility());

        EditText filter = downloaded.findViewById(R.id.editTextQ);
        filter.setText("Summer");
        // Filtering takes effect without waiting: only one of the two downloaded tracks matches
        // Summer.
        assertEquals(1, list.getAdapter().getItemCount());
        filter.setText("");
        assertEquals(2, list.getAdapter().getItemCount());

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A view holder for row 1 means both rows are laid out, which rowText and the
                // click on row 0 need.
                return list.findViewHolderForAdapterPosition(1) != null;
            }
        });
        String selected = rowText(list, 0, R.id.txtTitle);
        // Clicking a row selects it for the delete button.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        downloaded.findViewById(R.id.fabDeleteSelectedItems).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        String kept = rowText(list, 0, R.id.txtTitle);
        assertFalse(kept.equals(selected));
        File folder = new File(AppConfig.getAppFolderPath());
        // Exactly one file remains only if the folder held no other files before this test.
        assertEquals(1, folder.list().length);
        assertTrue(folder.list()[0].endsWith(kept + ".mp3"));
    }

    @Test
    public void nothingDownloadedShowsTheEmptyMessage() {
        View downloaded = downloadedView(startMain());
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.txtViewEmptyMessage).getVisibility());
    }
}
