/*
 * Robolectric tests of the search screen. Each test opens DownloaderMainActivity through
 * startMain() from AppTestBase, starts a search, and checks what reaches the results RecyclerView,
 * the empty-message view and site's request log. A search is started from the search button, from
 * the keyboard's search action, or through the base class's search(). Paging is driven by
 * scrolling the list far past its end, then watching the adapter count and the requested page
 * paths. Results arrive only after background work and a main-thread post, so the tests use
 * waitFor with a condition or idle the main looper.
 */
package com.quamelia.mp3musicplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quamelia.mp3musicplayer.AppTestBase;
import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /**
     * Looks the results list up by id on each call, so it reflects the activity's current view
     * tree.
     */
    static RecyclerView results(DownloaderMainActivity activity) {
        return activity.findViewById(R.id.recyclerViewSearchResult);
    }

    @Test
    public void searchListsArtistTitleAndDurationFromTheSite() throws Exception {
        DownloaderMainActivity activity = startMain();
        search(activity, "love");

        RecyclerView list = results(activity);
        // page 1: ten tracks with a placeholder at position 5
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Love on the Pier", rowText(list, 0, R.id.txtTitle));
        assertEquals("Harbor Lights", rowText(list, 0, R.id.txtArtist));
        assertEquals("0:01", rowText(list, 0, R.id.txtInfo));
        assertEquals(View.GONE, activity.findViewById(R.id.txtViewEmptyMessage).getVisibility());
        // Exactly one request for the first page's path means the search made no second fetch of
        // it. Page 1 is asked for without a page segment, unlike /page/2/ for the next one.
        assertEquals(1, Collections.frequency(site.getRequestedPaths(), "/search/s/f/love/"));
    }

    @Test
    public void resultsReachTheListOnlyOnTheMainThread() throws Exception {
        DownloaderMainActivity activity = startMain();
        // AsyncTask work now runs inline on the test thread, so the fetch and parse finish inside
        // performClick. The result delivery still waits on the paused main looper, which lets the
        // next two asserts see the list before and after it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((EditText) activity.findViewById(R.id.editTextQ)).setText("love");
        activity.findViewById(R.id.btnSearch).performClick();
        // the page is already fetched and parsed; the adapter's list changes when the main thread runs
        assertEquals(0, results(activity).getAdapter().getItemCount());
        // Running the queued main-thread work delivers the page, giving page 1's 11 items.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, results(activity).getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageUntilTheLast() throws Exception {
        DownloaderMainActivity activity = startMain();
        search(activity, "love");
        final RecyclerView list = results(activity);

        // The offset is far beyond the list's height, so the list lands on its last row, where the
        // test expects the next page to load.
        list.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 14 is page 1's 11 items plus three more from page 2.
                return list.getAdapter().getItemCount() == 14;
            }
        });
        assertTrue(site.getRequestedPaths().contains("/search/s/f/love/page/2/"));

        // Request count once page 2 is in. The second scroll to the end must add no request, since
        // page 2 is the last.
        int requests = site.getRequestedPaths().size();
        list.scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Always true, so nothing is awaited; the call only passes through waitFor before
                // the count is compared.
                return true;
            }
        });
        assertEquals(requests, site.getRequestedPaths().size());
    }

    @Test
    public void nothingFoundShowsTheEmptyMessage() throws Exception {
        DownloaderMainActivity activity = startMain();
        EditText query = activity.findViewById(R.id.editTextQ);
        query.setText("zzz");
        // Fires the keyboard's search action instead of the button, so this entry point is covered
        // too.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final View empty = activity.findViewById(R.id.txtViewEmptyMessage);
        // The message becoming visible is taken as the sign that the search for a query with no
        // matches has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, results(activity).getAdapter().getItemCount());
    }

    @Test
    public void aFailingRequestEndsPaging() throws Exception {
        DownloaderMainActivity activity = startMain();
        search(activity, "love");
        // Stopping the site after page 1 makes the request for page 2 fail.
        site.stop();
        // Assumes the search fragment is the first one in the fragment manager; the cast throws
        // otherwise.
        final Mp3SearchFragment fragment = (Mp3SearchFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Page 1 alone doesn't end paging, so only the failing request can set this flag.
        assertFalse(fragment.lastPageReached);

        results(activity).scrollBy(0, 100000);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.lastPageReached;
            }
        });
        // The failure adds no rows, so the count stays at page 1's 11.
        assertEquals(11, results(activity).getAdapter().getItemCount());
    }
}
