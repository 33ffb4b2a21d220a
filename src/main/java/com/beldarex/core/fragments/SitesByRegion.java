/*
 * Shows sites grouped by region: a spinner of groups fetched in the background through
 * ServiceManager, and a list of the chosen group's sites that opens a tapped site in an in-app
 * browser activity. onCreateView wires the ads, views and adapters, then runs LoadGroups. When the
 * groups arrive, the spinner reselects the position saved in DataManager. Each spinner selection,
 * including that restore, runs a fresh LoadSites task for the group's idGroup. Tapping a site
 * stores it as JSON in jsonSite, then either shows an interstitial whose close handler calls
 * LoadSite, or calls LoadSite directly.
 */
package com.beldarex.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.SimpleBrowserMMedia;
import com.beldarex.core.adapters.GroupAdapter;
import com.beldarex.core.adapters.SiteListAdapterWithVH;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.AppRater;
import com.beldarex.core.util.ViewUtils;

import java.util.ArrayList;

public class SitesByRegion extends Fragment {

    /**
     * These list objects are handed to the adapters in onCreateView, and background results are
     * copied into them before the adapters are notified, so the adapters and these fields share
     * the same lists.
     */
    ArrayList<GroupDC> lstGroups = null;
    ArrayList<SiteDC> lstSites = null;
    GroupAdapter groupAdapter;
    public SiteListAdapterWithVH siteAdapter;
    DataManager myDataManager;
    Spinner spnGroups;
    ListView lvwSites;
    /**
     * Created only when DataManager reports interstitials enabled; otherwise it stays null and the
     * click handler takes the branch that never touches it.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Built when the fragment is constructed. An AsyncTask can run only once, and this view can be
     * built again on the same fragment instance, so onCreateView runs a new LoadGroups task.
     */
    AsyncTask<Void, Void, Object> tskGroups = LoadGroups();
    /**
     * JSON of the most recently tapped site; it is set before any ad is shown so that LoadSite,
     * run later from onAdClosed, still sends the right site.
     */
    String jsonSite;

    /**
     * Set in LoadGroups' onPreExecute on the UI thread; the error toast in LoadSites reuses it, so
     * it depends on a LoadGroups task having started first.
     */
    private Activity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_sites_by_region, container, false);

        myDataManager = new DataManager();

        AppRater.app_launched(getContext());

        final AdView mAdView_ByCountry = (AdView)v.findViewById(R.id.adView);
        mAdView_ByCountry.setVisibility(View.VISIBLE);
        AdRequest adRequest_ByCountry = new AdRequest.Builder()
                .build();
        mAdView_ByCountry.loadAd(adRequest_ByCountry);

        if (myDataManager.IsInterstitialEnabled()) {
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter_id));
            // Closing the ad loads the next one for a later tap and then opens the pending site,
            // so the site opens after the ad rather than being skipped.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    LoadSite();
                }
            });

            // Preloads the first ad so isLoaded can already be true at the first tap.
            requestNewInterstitial();
        }

        spnGroups = (Spinner) v.findViewById(R.id.cboGroups);
        lvwSites = (ListView) v.findViewById(R.id.lvwSites);

        lstGroups = new ArrayList<>();
        lstSites = new ArrayList<>();

        groupAdapter = new GroupAdapter(getContext(), lstGroups);
        spnGroups.setAdapter(groupAdapter);

        siteAdapter = new SiteListAdapterWithVH(getContext(),R.layout.row_sites_v2, lstSites);
        lvwSites.setAdapter(siteAdapter);

        // The spinner also reports the selection made by setSelection in LoadGroups, so restoring
        // a saved position loads that group's sites with no user action.
        spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                GroupDC selected = (GroupDC)adapterView.getItemAtPosition(i);
                // An AsyncTask can run only once, so each selection builds a new one; overlapping
                // tasks each clear and refill lstSites in the order they finish.
                LoadSites().execute(selected.idGroup);
                // Saved so the next LoadGroups run can reselect this group.
                myDataManager.setGroupLastPosition(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        lvwSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SiteDC selected = (SiteDC)adapterView.getItemAtPosition(i);

                Gson gson = new Gson();
                jsonSite = gson.toJson(selected);


                // The ad shows only when it has finished loading and RequestInterstitial returns
                // true; in every other case the site opens at once, so an ad that is still loading
                // or failed does not stop navigation.
                if (myDataManager.IsInterstitialEnabled()) {
                    //presentar el intersticial
                    if (mInterstitialAd.isLoaded() && myDataManager.RequestInterstitial()) {
                        mInterstitialAd.show();
                    } else {
                        LoadSite();
                    }
                } else {
                    LoadSite();
                }
            }
        });

        LoadGroups().execute();

        return v;
    }

    /**
     * Fetches the default country's groups off the UI thread and caches them in DataManager; it
     * returns either the list or the caught exception as Object, and onPostExecute tells the two
     * apart with instanceof.
     */
    private AsyncTask<Void, Void, Object> LoadGroups() {
        return new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mActivity = getActivity();
            }

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    ServiceManager sv = new ServiceManager(getContext());
                    ArrayList<GroupDC> lst = sv.getGroupsByDefaultCountry();
                    myDataManager.setCacheGroups(lst);
                    return lst;
                } catch (Exception ex) {
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                try {
                    if (result instanceof Exception) {
                        Toast.makeText(mActivity, "Error conectado al servidor", Toast.LENGTH_LONG).show();
                    } else {
                        // The result is appended to the list the spinner adapter holds, then the
                        // adapter is told to redraw.
                        lstGroups.addAll((ArrayList<GroupDC>) result);
                        groupAdapter.notifyDataSetChanged();

                        // A negative value means no position was saved, so the spinner keeps its
                        // default; a saved 2, for example, reselects the third group and, through
                        // onItemSelected, loads its sites.
                        int lastPosition = myDataManager.getGroupLastPosition();
                        if (lastPosition >= 0) {
                            try {
                                spnGroups.setSelection(lastPosition);
                            } catch (Exception ex) {
                                Log.e("spin_location_error", ex.getMessage());
                            }
                        }
                    }
                }catch (Exception ex){
                    Log.e("spin_location_error", ex.getMessage());
                }
            }
        };
    }

    /**
     * Only the first argument is read, as the group id; the result is the site list or the caught
     * exception, told apart in onPostExecute the same way as in LoadGroups.
     */
    private AsyncTask<Integer, Void, Object> LoadSites() {
        return new AsyncTask<Integer, Void, Object>() {
            @Override
            protected Object doInBackground(Integer... integers) {
                Integer idGroup = integers[0];
                try {
                    ServiceManager sv = new ServiceManager(getContext());
                    return sv.getSitesByGroup(idGroup);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception){
                    Toast.makeText(mActivity, "Error conectado al servidor", Toast.LENGTH_LONG).show();
                }else {
                    // Clearing first makes the new group's sites replace the old ones instead of
                    // adding to them.
                    lstSites.clear();
                    lstSites.addAll((ArrayList<SiteDC>) result);
                    siteAdapter.notifyDataSetChanged();
                    // Recomputes the ListView height from its rows now that the item count has
                    // changed.
                    ViewUtils.setListViewHeightBasedOnItems(lvwSites);
                }
            }
        };
    }

    /**
     * Lets other code redraw the list and recompute its height after changing site data held by
     * siteAdapter.
     */
    public void UpdateDatasource(){
        siteAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeightBasedOnItems(lvwSites);
    }

    /**
     * A non-empty mmedia_id resource picks SimpleBrowserMMedia, otherwise SimpleBrowser; either
     * activity gets the tapped site's JSON under the extra "site".
     */
    public void LoadSite(){
        // Selección de activity para navegador web
        Intent intent;
        String mmediaId = getResources().getString(R.string.mmedia_id);
        if (mmediaId != null && !mmediaId.isEmpty()) {
            intent = new Intent(getContext(), SimpleBrowserMMedia.class);
        } else {
            intent = new Intent(getContext(), SimpleBrowser.class);
        }
        intent.putExtra("site", jsonSite);
        startActivity(intent);
    }

    /**
     * Called only from paths where DataManager reported interstitials enabled, which is when
     * mInterstitialAd was created.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
