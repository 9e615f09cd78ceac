/*
 * Lets the user search a remote music site and lists the results page by page. A search click
 * resets paging, builds the search URL from the typed query and starts a SearchTask. Scrolling
 * through the list triggers the next-page button, which builds a page URL and starts another task.
 * Each SearchTask fetches the page with OkHttp, parses it with Jsoup into Mp3DownloadItem rows and
 * appends them on the main thread to searchResults, which resultAdapter displays. query, site,
 * currentPage and lastPageReached carry paging state between these calls, and while started the
 * fragment also marks the result that a DownloadEvent says is playing.
 */
package com.quamelia.mp3musicplayer.fragments;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.google.android.gms.ads.AdView;
import com.wang.avi.AVLoadingIndicatorView;
import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;
import com.quamelia.mp3musicplayer.adapters.Mp3SearchResultAdapter;
import com.quamelia.mp3musicplayer.events.DownloadEvent;
import com.quamelia.mp3musicplayer.models.Mp3DownloadItem;
import com.quamelia.mp3musicplayer.models.MusicSource;
import com.quamelia.mp3musicplayer.utils.AppUtils;
import com.quamelia.mp3musicplayer.utils.EndlessScrollListener;
import com.quamelia.mp3musicplayer.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Mp3SearchFragment extends Fragment {


    public final String TAG = Mp3SearchFragment.class.getName();

    @BindView(R.id.editTextQ)
    EditText editTextQ;
    SearchView.OnQueryTextListener queryListener;
    @BindView(R.id.btnSearch)
    ImageButton btnSearch;

    @BindView(R.id.btnNextPage)
    Button btnNextPage;
    @BindView(R.id.recyclerViewSearchResult)
    RecyclerView recyclerViewSearchResult;
    Mp3SearchResultAdapter resultAdapter;


    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    @BindView(R.id.linearLayoutLoadingContainer)
    LinearLayout linearLayoutLoadingContainer;
    @BindView(R.id.relativeLayoutContainerSearch)
    RelativeLayout relativeLayoutContainerSearch;
    @BindView(R.id.bannerAdViewContainer)
    RelativeLayout bannerAdViewContainer;
    @BindView(R.id.layoutContainer)
    RelativeLayout layoutContainer;
    @BindView(R.id.imageViewLogo)
    ImageView imageViewLogo;
    @BindView(R.id.txtViewEmptyMessage)
    TextView txtViewEmptyMessage;
    @BindView(R.id.adView)
    AdView adView;

    /**
     * Handed to resultAdapter and filled from SearchTask on the main thread; holds null at
     * placeholder positions.
     */
    List<Mp3DownloadItem> searchResults = new ArrayList<>();


    /**
     * Set by each search click and reused by next-page clicks, so later pages keep the query of
     * the last search rather than the current text in the box.
     */
    String query;
    MusicSource site;
    /**
     * lastPageReached stops the scroll listener from loading more. currentPage is the last page
     * requested: a new search resets it to 0, and each SearchTask increments it.
     */
    boolean lastPageReached = false;
    int currentPage = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in options-menu callbacks such as onPrepareOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mp3_search, container, false);

        ButterKnife.bind(this, rootView);

        // Keeps the soft keyboard hidden when the window first gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        resultAdapter = new Mp3SearchResultAdapter(getActivity(), searchResults);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerViewSearchResult.setLayoutManager(layoutManager);
        recyclerViewSearchResult.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSearchResult.setAdapter(resultAdapter);
        // Each onLoadMore call simulates a next-page click unless the last page was reached.
        // performClick runs the button's listener even though showResults keeps the button GONE.
        recyclerViewSearchResult.setOnScrollListener(new EndlessScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onLoadMore() {
                if (!lastPageReached) btnNextPage.performClick();
            }

            @Override
            public void loadPage(int current_page) {

            }
        });

        // The keyboard's search action runs the same handler as the search button and is reported
        // as handled; other actions fall through to default handling.
        editTextQ.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    btnSearch.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        queryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Toast.makeText(getActivity().getApplicationContext(), newText, Toast.LENGTH_LONG).show();
                return false;
            }
        };

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    /**
     * The ViewBinding routes touches on layoutContainer here. Returning true consumes every touch
     * on that container.
     */
    @OnTouch
    public boolean onClickLayoutContainer(View v, MotionEvent event) {
        Log.i(TAG, "Any Clicked");
        return true;
    }

    /**
     * The ViewBinding wires btnSearch clicks to this method by id.
     */
    @OnClick
    public void onClickBtnSeach() {
        ((DownloaderMainActivity) getActivity()).showInterstitialAd(true);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayoutContainerSearch.getLayoutParams();
        // An anchor of 0 removes the CENTER_IN_PARENT rule, so the search box leaves the centre
        // once a search starts.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        relativeLayoutContainerSearch.setLayoutParams(params);
        imageViewLogo.setVisibility(View.GONE);

        // A missing network only shows a toast. The search still runs, and a failed request ends
        // the task with lastPageReached set.
        if (!AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            Toast.makeText(getActivity().getApplicationContext(), R.string.text_internet_connection_is_required, Toast.LENGTH_LONG).show();
        }

        // doInBackground increments this 0 to 1 for the first page. Clearing searchResults starts
        // the list afresh, and the adapter is told in showResults.
        currentPage = 0;

        lastPageReached = false;
        searchResults.clear();

        AppUtils.hideKeyboard(getActivity(), getActivity().getCurrentFocus());
        // doInBackground compares site by reference with this getSource() result and parses rows
        // only when the two match.
        site = MusicSource.MusicSourceKind.MP3PN.getSource();
        query = editTextQ.getText().toString();

        // The query text replaces "{q}" percent-encoded, so characters such as "#" or "/" stay in it.
        String url = MusicSource.MusicSourceKind.MP3PN.getSource().searchUrl.replace("{q}", Uri.encode(query));
        new SearchTask().execute(url);
    }

    @OnClick
    public void onClickBtnNextPage() {
        ((DownloaderMainActivity) getActivity()).showInterstitialAd(true);
        // Requests page currentPage + 1. For example, after the first search currentPage is 1, so
        // "{p}" becomes 2, and doInBackground then sets currentPage to 2.
        String url = MusicSource.MusicSourceKind.MP3PN.getSource().pageUrl.replace("{q}", Uri.encode(query)).replace("{p}", String.valueOf(currentPage + 1));
        new SearchTask().execute(url);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMp3DownloadItemEvent(DownloadEvent event) {
        try {
            if (event.event.equals("start_play_from_url")) {
                ((DownloaderMainActivity) getActivity()).showInterstitialAd(true);
                for (int i = 0; i < searchResults.size(); i++) {
                    Mp3DownloadItem mp3Item = searchResults.get(i);
                    if (mp3Item == null) continue;
                    if (event.mp3Item.guid.equals(mp3Item.guid)) {
                        mp3Item.isSelected = true;
                        searchResults.set(i, mp3Item);
                        resultAdapter.notifyItemChanged(i);
                    } else {
                        if (mp3Item.isSelected) {
                            mp3Item.isSelected = false;
                            searchResults.set(i, mp3Item);
                            resultAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one results page off the main thread and passes its rows back to the main thread.
     * onPreExecute shows the loading view, doInBackground fetches and parses, and onPostExecute
     * appends and refreshes. A new task is made per click because an AsyncTask instance executes
     * only once.
     */
    private class SearchTask extends AsyncTask<String, Void, Void> {
        /** This page's rows, added to searchResults on the main thread in onPostExecute. */
        List<Mp3DownloadItem> pageResults = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            linearLayoutLoadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = params[0];
            // The page counter advances before the request, so a failed page still counts as
            // requested.
            currentPage++;
            try {
                int totalPages = 1;
                // A new client is built per task, with 30-second connect and read timeouts; a
                // timeout surfaces as an IOException in the catch below.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();

                Request request = new Request.Builder()
                        .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36")
                        .addHeader("Connection", "keep-alive")
                        .url(url)
                        .build();
                Response response = client.newCall(request).execute();
                // The body is read fully into a string before parsing and then closed.
                Document doc = Jsoup.parse(response.body().string());
                response.body().close();

                if (site == MusicSource.MusicSourceKind.MP3PN.getSource()) {
                    // totalPages stays 1 when the page has no div.listalka block, so a result
                    // without that block is treated as the last page at once.
                    Element elemPageInfo = doc.select("div.listalka").first();
                    if (elemPageInfo != null) {
                        // The page count is the text of the first i element inside .listalka-page.
                        // Text that is not a number throws, and the catch below ends paging.
                        totalPages = Integer.valueOf(elemPageInfo.select(".listalka-page i").first().text());
                    }

                    Elements elems = doc.select("ul.mp3list li.cplayer-sound-item");

                    // For example, with 3 total pages, the third request brings currentPage to 3
                    // and stops further loads.
                    if (currentPage == totalPages) {
                        lastPageReached = true;
                    }

                    // i tracks each row's index in searchResults as it will be once this page is
                    // appended, so placeholder checks use list positions rather than page
                    // positions. For example, with 10 rows already shown, the first new row is
                    // checked at 10.
                    int i = searchResults.size();
                    for (Element elem : elems) {
                        // reserve a placeholder slot at positions the adapter fills itself
                        if (Mp3SearchResultAdapter.isPlaceholderPosition(i)) {
                            // At most one null is inserted before each parsed row, and i then
                            // moves past it.
                            pageResults.add(null);
                            i++;
                        }

                        // Each row's h4 holds at least two links, artist first and track second. A
                        // row with fewer links throws, which stops parsing at that row and marks
                        // the last page.
                        Elements elems2 = elem.select("h4 a");
                        Element aMusic = elems2.get(1);

                        Mp3DownloadItem mp3Item = new Mp3DownloadItem();
                        mp3Item.guid = FileUtils.generateGuid();
                        mp3Item.artistName = elems2.get(0).text();
                        mp3Item.musicName = aMusic.text();
                        // href is treated as a path appended to site.baseUrl.
                        mp3Item.pageUrl = site.baseUrl + aMusic.attr("href");
                        mp3Item.duration = elem.select(".cplayer-data-sound-time").first().text();

                        pageResults.add(mp3Item);

                        i++;
                    }
                }

            } catch (final IOException e) {
                e.printStackTrace();
                lastPageReached = true;
            } catch (final Exception e) {
                // Any failure, whether network or parsing, ends paging. Rows parsed before the
                // failure are still appended in onPostExecute.
                lastPageReached = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            searchResults.addAll(pageResults);
            showResults(aVoid);
        }

        /**
         * Toggles the empty message on the combined list, hides the loading view and refreshes the
         * whole list. The next-page button stays hidden, so scrolling is the way to load more.
         */
        protected void showResults(Void aVoid) {
            if (searchResults.size() == 0) {
                txtViewEmptyMessage.setVisibility(View.VISIBLE);
            } else {
                txtViewEmptyMessage.setVisibility(View.GONE);
            }
            linearLayoutLoadingContainer.setVisibility(View.GONE);
            resultAdapter.notifyDataSetChanged();
            btnNextPage.setVisibility(View.GONE);
        }
    }

}
