/*
 * Searches sites on the server for the text passed in the "searchSite" extra, lists the results,
 * and opens a tapped site in a browser activity. onCreate starts the SearchSites task and then
 * builds the adapter over lstSites. The task's onPostExecute runs later on the UI thread, so the
 * adapter already exists when the results are copied into that list. A tap stores the site as JSON
 * in jsonSite, which LoadSite then hands to the browser. When interstitials are enabled, an ad may
 * be shown first, and LoadSite runs from the ad's close callback instead.
 */
package com.beldarex.core.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.adapters.SiteListSearchAdapterWithVH;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SearchDC;
import com.beldarex.core.entities.SearchResultsDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.ViewUtils;

import java.util.ArrayList;

public class SearchSiteResults extends AppCompatActivity {

    LinearLayout layResult;
    TextView txtBuscando;
    ListView lvwSites;

    MyApplication myApplication;
    DataManager myDataManager;
    /**
     * Backed by lstSites itself, so changes to that list appear once notifyDataSetChanged is
     * called.
     */
    public SiteListSearchAdapterWithVH siteAdapter;
    InterstitialAd mInterstitialAd;
    /**
     * Shared between the click handler and LoadSite, because LoadSite may run later from the ad
     * listener.
     */
    String jsonSite;

    ArrayList<SiteDC> lstSites = null;
    ListView lvwSitesGlobal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_site_results);
        myDataManager = new DataManager();

        layResult = (LinearLayout) findViewById(R.id.layResult);
        txtBuscando = (TextView) findViewById(R.id.txtBuscando);
        lvwSites = (ListView) findViewById(R.id.lvwSearchSitesLocal);
        lstSites = new ArrayList<>();

        getIntent();
        Bundle connectionValues = getIntent().getExtras();
        if (connectionValues != null) {
            String searchString = connectionValues.getString("searchSite");
            // The search text is added to the title in quotes, e.g. a search for news gives the
            // title text followed by "news" in quotes.
            this.setTitle(getApplicationContext().getString(R.string.title_search_sites).concat(" \"").concat(searchString).concat("\""));
            // Runs only when extras are present; otherwise no search starts and the list stays
            // empty.
            SearchSites().execute(searchString);
        }

        siteAdapter = new SiteListSearchAdapterWithVH(getApplicationContext(), R.layout.row_sites_search, lstSites);
        lvwSites.setAdapter(siteAdapter);

        //Si esta habilitado el banner interstitial, cargarlo.
        if (myDataManager.IsInterstitialEnabled()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    //Request new interstitial banner and load selected site.
                    requestNewInterstitial();

                    // A new ad is requested at once so the next tap can have one ready, and then
                    // the site stored in jsonSite is opened.
                    LoadSite();
                }
            });
            requestNewInterstitial();
        }

        lvwSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter, final View component, final int position, final long id) {
                SiteDC currentSite = (SiteDC) adapter.getItemAtPosition(position);

                //Pasar el objeto Site hacia el actividad que abre un sitio.
                Gson gson = new Gson();
                jsonSite = gson.toJson(currentSite);

                if (myDataManager.IsInterstitialEnabled()) {
                    // Because of the short-circuit, RequestInterstitial is consulted only when an
                    // ad has loaded. If no ad has loaded or it declines, the site opens directly.
                    if (mInterstitialAd.isLoaded() && myDataManager.RequestInterstitial()) {
                        //Mostrar el banner interstitial.
                        mInterstitialAd.show();

                    } else {
                        //Llamar la actividad que muestra el sitio seleccionado.
                        LoadSite();
                    }

                } else {
                    //Llamar la actividad que muestra el sitio seleccionado.
                    LoadSite();
                }
            }
        });
    }


    /**
     * The result type is Object so doInBackground can return either the SearchResultsDC or the
     * caught exception. onPostExecute tells them apart with instanceof.
     */
    private AsyncTask<String, Void, Object> SearchSites() {
        return new AsyncTask<String, Void, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                String searchString = params[0];

                try {
                    SearchDC mySearch = new SearchDC();
                    mySearch.idCountry = Integer.parseInt(getApplicationContext().getString(R.string.idCountry));
                    mySearch.SearchString = searchString;
                    mySearch.SplitResultsByCountryOrigin = true;
                    mySearch.applicationId = getPackageName();
                    mySearch.versionCode = 31;
                    mySearch.versionName = "3.1";

                    ServiceManager myServiceManager = new ServiceManager(getApplicationContext());
                    return myServiceManager.SearchSites(mySearch);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The exception is returned instead of thrown so the UI thread can show an
                    // error toast.
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(final Object value) {
                if (value instanceof java.lang.Exception) {
                    Toast.makeText(getApplicationContext(), R.string.text_user_site_send_error, Toast.LENGTH_LONG).show();
                } else {
                    // Local results are added before global ones, so a search with 2 local and 3
                    // global hits shows the 2 local sites in the first rows.
                    SearchResultsDC searchResults = (SearchResultsDC) value;
                    lstSites.clear();
                    lstSites.addAll(searchResults.ResultsLocal);
                    lstSites.addAll(searchResults.Results);
                    siteAdapter.notifyDataSetChanged();
                    // Called after notifyDataSetChanged so it works with the updated item count.
                    ViewUtils.setListViewHeightBasedOnItems(lvwSites);

                    if (lstSites.size() > 0) {
                        layResult.setVisibility(LinearLayout.VISIBLE);
                        txtBuscando.setVisibility(TextView.GONE);
                    } else {
                        // With no results the searching label stays visible and its text becomes
                        // the no-results message.
                        txtBuscando.setText(R.string.text_search_no_results);
                    }
                }
            }
        };
    }

    /**
     * The browser class is chosen by the mmedia_id resource: a non-empty id picks
     * SimpleBrowserMMedia, otherwise SimpleBrowser. Either one receives the site JSON in the
     * "site" extra.
     */
    public void LoadSite() {
        Intent connectionIntent;

        String mmediaId = getResources().getString(R.string.mmedia_id);
        if (mmediaId != null && !mmediaId.isEmpty())
            connectionIntent = new Intent(this, SimpleBrowserMMedia.class);
        else
            connectionIntent = new Intent(this, SimpleBrowser.class);

        connectionIntent.putExtra("site", jsonSite);
        startActivity(connectionIntent);
    }

    /**
     * Builds a plain request each time; mInterstitialAd must already exist, which holds only when
     * interstitials are enabled.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
}
