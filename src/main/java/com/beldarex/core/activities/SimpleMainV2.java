/*
 * Lists groups in a spinner and the sites of the selected group in a list, and opens a tapped site
 * in one of two browser activities. Both lists come from ServiceManager on background AsyncTasks
 * that return either the data or the caught exception. onPostExecute, on the UI thread, fills the
 * lists behind the adapters or shows an error toast. Choosing a group stores its spinner position
 * in DataManager and starts a fresh LoadSites task, and when groups arrive the stored position is
 * restored. Back asks for confirmation before finishing.
 */
package com.beldarex.core.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldarex.core.R;
import com.beldarex.core.adapters.GroupAdapter;
import com.beldarex.core.adapters.SiteListAdapterV2;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.AppRater;

import java.util.ArrayList;

public class SimpleMainV2 extends AppCompatActivity {

    DataManager myDataManager;
    Spinner spnGroups;
    ListView lvwSites;

    GroupAdapter groupAdapter;
    SiteListAdapterV2 siteAdapter;

    /**
     * Both lists are only changed in place, each change followed by notifyDataSetChanged on the
     * adapter built over it in onCreate.
     */
    ArrayList<GroupDC> lstGroups = null;
    ArrayList<SiteDC> lstSites = null;

    /**
     * Created with the activity instance and executed once at the end of onCreate, since an
     * AsyncTask instance runs only once.
     */
    AsyncTask<Void, Void, Object> tskGroups = LoadGroups();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_main_v2);

        myDataManager = new DataManager(this);

        // Rate Logic Start
        AppRater.app_launched(this);
        // Rate Logic End

        spnGroups = (Spinner)findViewById(R.id.cboGroups);
        lvwSites = (ListView) findViewById(R.id.lvwSites);

        lstGroups = new ArrayList<>();
        lstSites = new ArrayList<>();

        groupAdapter = new GroupAdapter(this, lstGroups);
        spnGroups.setAdapter(groupAdapter);

        // Rows use the list_row layout and the V2 adapter; the click handler still reads each row
        // back as a SiteDC.
        siteAdapter = new SiteListAdapterV2(this, R.layout.list_row, lstSites);
        lvwSites.setAdapter(siteAdapter);

        spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {

                GroupDC item = (GroupDC) parent.getItemAtPosition(position);
                // Each selection needs its own task instance; storing the position lets a later
                // launch reselect this group.
                LoadSites().execute(item.idGroup);
                myDataManager.setGroupLastPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        lvwSites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                final SiteDC item = (SiteDC) parent.getItemAtPosition(position);

                Intent myIntent;

                String mmedia_id = getResources().getString(R.string.mmedia_id);

                // A non-empty mmedia_id resource routes to SimpleBrowserMMedia, which requests an
                // ad with that id; otherwise the plain SimpleBrowser opens. Either way the site
                // goes as JSON under "site".
                if (mmedia_id == null || mmedia_id.isEmpty()) {
                    myIntent = new Intent(getApplicationContext(), SimpleBrowser.class);
                } else {
                    myIntent = new Intent(getApplicationContext(), SimpleBrowserMMedia.class);
                }

                myIntent.putExtra("site", new Gson().toJson(item));

                startActivity(myIntent);
            }
        });

        tskGroups.execute();
    }

    @Override
    public void onBackPressed() {
        // The dialog cannot be cancelled, so only the positive button finishes the activity; the
        // negative one just dismisses it.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.exit_question)
                .setCancelable(false)
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The background step returns the group list or the caught exception as one Object, and
     * onPostExecute separates the two with instanceof on the UI thread.
     */
    private AsyncTask<Void, Void, Object> LoadGroups()
    {
        return new AsyncTask<Void, Void, Object>(){

            @Override
            protected Object doInBackground(Void... params)
            {
                try
                {
                    ServiceManager serviceManager = new ServiceManager(getApplicationContext());
                    return serviceManager.getGroupsByDefaultCountry();
                }
                catch(Exception ex)
                {
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object result) {

                if(result instanceof Exception){
                    Toast.makeText(getApplicationContext(), "Error conectado al servidor", Toast.LENGTH_LONG).show();
                } else {

                    // Appending without a clear is enough because this task runs once per activity
                    // instance.
                    lstGroups.addAll((ArrayList<GroupDC>) result);

                    groupAdapter.notifyDataSetChanged();
                    int last_position = myDataManager.getGroupLastPosition();

                    // Negative stored positions are not restored; a failing setSelection is only
                    // logged.
                    if(last_position >= 0){
                        try {
                            spnGroups.setSelection(last_position);
                        }catch(Exception ex){
                            Log.e("spin_location_error", ex.getMessage());
                        }
                    }
                }
            }
        };
    }

    private AsyncTask<Integer, Void, Object> LoadSites()
    {
        return new AsyncTask<Integer, Void, Object>(){

            @Override
            protected Object doInBackground(Integer... params)
            {
                // Only the first argument given to execute is read.
                Integer idGroup = params[0];

                try
                {
                    ServiceManager serviceManager = new ServiceManager(getApplicationContext());
                    return serviceManager.getSitesByGroup(idGroup);
                }
                catch(Exception ex)
                {
                    return ex;
                }
            }

            @Override
            protected void onPostExecute(Object result) {

                if(result instanceof Exception){
                    Toast.makeText(getApplicationContext(), "Error conectado al servidor", Toast.LENGTH_LONG).show();
                } else {

                    // Clearing first makes the list hold exactly the sites of whichever group's
                    // load completed last.
                    lstSites.clear();
                    lstSites.addAll((ArrayList<SiteDC>) result);
                    siteAdapter.notifyDataSetChanged();
                }
            }
        };
    }
}
