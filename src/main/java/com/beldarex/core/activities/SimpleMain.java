/*
 * Lists groups in a spinner and the sites of the selected group in a list, and opens a tapped site
 * in SimpleBrowser. Both lists are fetched from ServiceManager on background AsyncTasks, each of
 * which hands back either the data or the caught exception. onPostExecute, on the UI thread, then
 * fills the adapter-backed lists or shows an error toast. Choosing a group saves its spinner
 * position in DataManager and starts a fresh LoadSites task, and once groups arrive the saved
 * position is restored. Back asks for confirmation before finishing.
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
import com.beldarex.core.adapters.SiteListAdapter;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;
import com.beldarex.core.util.AppRater;

import java.util.ArrayList;

public class SimpleMain extends AppCompatActivity {

    DataManager myDataManager;
    Spinner spnGroups;
    ListView lvwSites;

    GroupAdapter groupAdapter;
    SiteListAdapter siteAdapter;

    /**
     * The code updates these lists in place and then calls notifyDataSetChanged on the adapters
     * built over them.
     */
    ArrayList<GroupDC> lstGroups = null;
    ArrayList<SiteDC> lstSites = null;

    /**
     * Built when the activity instance is constructed and run once at the end of onCreate, since
     * an AsyncTask instance can be executed only once.
     */
    AsyncTask<Void, Void, Object> tskGroups = LoadGroups();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_main);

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

        siteAdapter = new SiteListAdapter(this, R.layout.site_listview_item, lstSites);
        lvwSites.setAdapter(siteAdapter);

        spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {

                GroupDC item = (GroupDC) parent.getItemAtPosition(position);
                // A new task per selection, since each AsyncTask instance can run only once; the
                // position is stored so a later launch can restore this group.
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

                // The SiteDC travels as JSON under "site", the extra that the browser activities
                // decode with Gson.
                Intent myIntent = new Intent(getApplicationContext(), SimpleBrowser.class);
                myIntent.putExtra("site", new Gson().toJson(item));

                startActivity(myIntent);
            }
        });

        tskGroups.execute();

    }

    @Override
    public void onBackPressed() {
        // Non-cancelable, so the activity finishes only through the positive button; the negative
        // button just dismisses the dialog.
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
     * doInBackground returns either the group list or the caught exception as one Object, so
     * onPostExecute can tell them apart with instanceof on the UI thread.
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

                    // Appends without clearing, which is enough because this task runs once per
                    // activity instance.
                    lstGroups.addAll((ArrayList<GroupDC>) result);

                    groupAdapter.notifyDataSetChanged();
                    int last_position = myDataManager.getGroupLastPosition();

                    // Only a non-negative stored position is restored; any exception from
                    // setSelection is logged rather than thrown.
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
                // Takes the group id passed to execute; only the first argument is used.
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

                    // Replaces the whole list, so it shows only the sites of the group whose load
                    // completed last.
                    lstSites.clear();
                    lstSites.addAll((ArrayList<SiteDC>) result);
                    siteAdapter.notifyDataSetChanged();
                }
            }
        };
    }
}
