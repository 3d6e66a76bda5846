/*
 * Shows one tournament page from the server in a WebView, with optional pull-to-refresh. The
 * constructor stores the base URL, tournament id and refresh switch both in fields and in
 * arguments, and onCreateView restores them after a recreation. onCreateView then builds the page
 * address and configures the WebView. The WebView stays invisible until loading reaches 100
 * percent, when the progress bar goes away and any refresh spinner stops. A refresh reloads the
 * page only when the network check passes.
 */
package com.quaneno.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PagesTournamentFragment extends Fragment {

    WebView webView;
    String url = "";
    ProgressBar progressBar;
    SharedPreferences preferences;

    ExtraOperations operations = new ExtraOperations();

    SwipeRefreshLayout refreshLayout;

    /**
     * Defaults to false, so a page made by the no-argument constructor without arguments has swipe
     * refresh turned off.
     */
    boolean refreshEnabled = false;

    String baseUrl;

    String tournamentId;


    public PagesTournamentFragment() {
        // Required empty public constructor
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Made again by the system, it takes its values back from its arguments.
        if (savedInstanceState != null && getArguments() != null) {
            baseUrl = getArguments().getString("baseUrl", baseUrl);
            tournamentId = getArguments().getString("tournamentId", tournamentId);
            refreshEnabled = getArguments().getBoolean("refreshEnabled", refreshEnabled);
        }

        View rootView = inflater.inflate(R.layout.fragment_pages_tournament, container, false);

        preferences = getActivity().getSharedPreferences("tempData",Context.MODE_PRIVATE);


        progressBar = rootView.findViewById(R.id.progressBar);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        // The swipe gesture works only when the creator asked for it.
        if(refreshEnabled){
            refreshLayout.setEnabled(true);
        }
        else {
            refreshLayout.setEnabled(false);
        }

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.darkBlue),getResources().getColor(R.color.blueRandom),
                getResources().getColor(R.color.colorAccent));

        // For example, baseUrl "page.php" and tournamentId "42" give "page.php?tournament_id=42".
        // The id is appended as given, without encoding.
        url = baseUrl + "?tournament_id="+tournamentId;

        webView = rootView.findViewById(R.id.webView);
        webView.loadUrl(url);
        // Stays hidden until onProgressChanged reports 100, so no partly loaded page is shown.
        webView.setVisibility(View.INVISIBLE);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // LOAD_NO_CACHE makes every load and reload fetch the page from the network instead of the
        // HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setAppCacheEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(false);

        webSettings.setUseWideViewPort(true);

        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setVerticalScrollBarEnabled(false);


        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress reaches 100 on the first load and on each reload, so this also ends the
                // spinner that a swipe started.
                if(newProgress == 100){
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }

            }
        });


        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                return true;
            }
        });
        webView.setLongClickable(false);



        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(operations.haveNetworkConnection(getActivity())){
                    webView.reload();
                }
                else {
                    // With no connection no load will finish to clear the spinner, so it is
                    // stopped here directly.
                    Toast.makeText(getActivity(),"No internet connection. Connect to internet and retry!",Toast.LENGTH_SHORT).show();
                    refreshLayout.setRefreshing(false);
                }

            }
        });

        return rootView;
    }

    /**
     * The values are kept both in fields and in arguments so that onCreateView can read them after
     * a recreation.
     */
    public PagesTournamentFragment(String url, String tournamentIdString, boolean swipeEnabled) {
        baseUrl = url;
        refreshEnabled = swipeEnabled;
        tournamentId = tournamentIdString;
        // Kept as arguments too, so the system can make the page again after a restart.
        Bundle args = new Bundle();
        args.putString("baseUrl", baseUrl);
        args.putString("tournamentId", tournamentId);
        args.putBoolean("refreshEnabled", refreshEnabled);
        setArguments(args);
    }

}
