/*
 * Lists the user's favourite sites from MyApplication's favManager and opens a tapped one in the
 * system browser or in an in-app browser activity, with the same interstitial gating as the region
 * list. A second, per-row click from the adapter opens a popup menu to remove the favourite or to
 * choose its browser. Both menu paths go through a dialog, write to favManager, read the
 * favourites back into lstSites and set hasChanges. LoadSite turns jsonSite back into a SiteDC to
 * read isExternalBrowser and URL, so a tap must set jsonSite before it runs.
 */
package com.beldarex.core.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.activities.SimpleBrowser;
import com.beldarex.core.activities.SimpleBrowserMMedia;
import com.beldarex.core.adapters.SiteListFavAdapterWithVH;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.util.ViewUtils;

import java.util.ArrayList;

public class SitesFav extends Fragment {

    ListView lvwSites;
    ArrayList<SiteDC> lstSites = null;
    public SiteListFavAdapterWithVH siteAdapter;
    MyApplication myApp;
    DataManager myDataManager;
    InterstitialAd mInterstitialAd;
    String jsonSite;
    /**
     * Set to true after a removal or a browser change is saved; nothing here sets it back to
     * false.
     */
    public boolean hasChanges = false;
    /**
     * Holds the dialog's current choice between a radio tap and Save; it is seeded from the stored
     * value so that Save with no tap keeps the old setting.
     */
    private boolean isExternalSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_sites_fav, container, false);

        myDataManager = new DataManager();
        myApp = MyApplication.getInstance();

        final AdView mAdView_ByFavs = (AdView)v.findViewById(R.id.adView);
        mAdView_ByFavs.setVisibility(View.VISIBLE);
        AdRequest adRequest_ByFavs = new AdRequest.Builder()
                .build();
        mAdView_ByFavs.loadAd(adRequest_ByFavs);

        if (myDataManager.IsInterstitialEnabled()) {
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    LoadSite();
                }
            });

            requestNewInterstitial();
        }

        lvwSites = (ListView) v.findViewById(R.id.lvwSites);

        // The adapter is built on this same list object returned by favManager.GetAll.
        lstSites = MyApplication.getInstance().favManager.GetAll();

        siteAdapter = new SiteListFavAdapterWithVH(getContext(),R.layout.row_sites_fav, lstSites);
        // This row-level listener from the adapter is separate from the ListView's item click
        // below and passes the site id to the popup menu.
        siteAdapter.setOnItemClickListener(new SiteListFavAdapterWithVH.OnItemClickListener() {
            @Override
            public void onItemClick(View target, long idSite) {
                showPopupMenu(target, idSite);
            }
        });
        lvwSites.setAdapter(siteAdapter);
        ViewUtils.setListViewHeightBasedOnItems(lvwSites);

        lvwSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SiteDC selected = (SiteDC)adapterView.getItemAtPosition(i);
                Gson gson = new Gson();
                jsonSite = gson.toJson(selected);

                // Same gating as the region list: the ad shows only if it is loaded and
                // RequestInterstitial agrees; otherwise the site opens directly.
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

        return v;
    }

    /**
     * The tapped site is rebuilt from jsonSite so this method works the same whether it is called
     * from the click or later from onAdClosed.
     */
    public void LoadSite(){
        SiteDC selected = new Gson().fromJson(jsonSite, SiteDC.class);
        if (selected.isExternalBrowser) {
            // ACTION_VIEW hands the site's URL to whichever app on the device handles it, outside
            // this app.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selected.URL));
            startActivity(intent);
        } else {
            // Selección de activity para navegador web
            Intent intent;
            // A non-empty mmedia_id resource picks SimpleBrowserMMedia, otherwise SimpleBrowser;
            // the JSON goes under the extra "site".
            String mmediaId = getResources().getString(R.string.mmedia_id);
            if (mmediaId != null && !mmediaId.isEmpty()) {
                intent = new Intent(getContext(), SimpleBrowserMMedia.class);
            } else {
                intent = new Intent(getContext(), SimpleBrowser.class);
            }
            intent.putExtra("site", jsonSite);
            startActivity(intent);
        }
    }

    public void UpdateDatasource(){
        siteAdapter.notifyDataSetChanged();
        ViewUtils.setListViewHeightBasedOnItems(lvwSites);
    }

    @Override
    public void onResume() {
        // Favourites are re-read only when the list exists and is empty; a non-empty list is left
        // as it is, and the height is recomputed after super.onResume in both cases.
        if(lstSites!=null) {
            if (lstSites.size() == 0) {
                lstSites = myApp.favManager.GetAll();
                siteAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
        ViewUtils.setListViewHeightBasedOnItems(lvwSites);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void showPopupMenu(View target, final long idSite) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), target);
        popupMenu.getMenuInflater().inflate(R.menu.menu_site_fav, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                // Remove returns true as handled; the browser option opens its dialog and then
                // falls through to return false.
                if (itemId == R.id.menu_remove) {
                    ShowRemoveSite(idSite);
                    return true;
                } else if (itemId == R.id.menu_select_browser) {
                    ShowSelectBrowser(idSite);
                }

                return false;
            }
        });
        popupMenu.show();
    }

    private void ShowRemoveSite(final long idSite) {
        // The dialog cannot be cancelled, so the user must answer; No closes it with nothing
        // changed.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(R.string.question_delete_fav)
                .setCancelable(false)
                .setPositiveButton(R.string.answer_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the favourite by id, reads the remaining favourites into
                        // lstSites, notifies the adapter and marks hasChanges.
                        myApp.favManager.RemoveSite(idSite);

                        lstSites = myApp.favManager.GetAll();
                        siteAdapter.notifyDataSetChanged();

                        hasChanges = true;
                    }
                })
                .setNegativeButton(R.string.answer_no, null)
                .show();
    }

    private void ShowSelectBrowser(final long idSite) {
        // Index 0 is the internal browser and 1 the external one, matching both the checked index
        // below and the switch in the choice listener.
        final CharSequence[] items = new CharSequence[2];

        items[0] = getResources().getString(R.string.text_browser_option_internal);
        items[1] = getResources().getString(R.string.text_browser_option_external);

        // Se busca el site en la bd local de favoritos
        final SiteDC fav = myApp.favManager.Get(idSite);
        // Starts from the stored setting, so with an external favourite the dialog opens on item 1
        // and Save alone keeps true.
        isExternalSelected = fav.isExternalBrowser;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.text_browser_select_title);

        // Se agrega el listado
        builder.setSingleChoiceItems(items, fav.isExternalBrowser ? 1 : 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap only updates the field; nothing is written until Save, so Cancel leaves
                // the stored setting untouched.
                switch (which) {
                    case 0:
                        isExternalSelected = false;
                        break;
                    case 1:
                        isExternalSelected = true;
                        break;
                }
            }
        });

        builder.setPositiveButton(R.string.answer_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stores the chosen value for this id; for example, tapping item 0 on an external
                // favourite and then Save stores false.
                myApp.favManager.UpdateExternalBrowser(idSite, isExternalSelected);

                lstSites = myApp.favManager.GetAll();
                siteAdapter.notifyDataSetChanged();
                hasChanges = true;
            }
        });

        builder.setNegativeButton(R.string.answer_cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
