/*
 * Loads the groups for the default country on a background thread, stores them in the data
 * manager's cache and fills a spinner with them, then restores the spinner's last selected group.
 * onCreate binds an empty list to the adapter and starts the task. The task's onPostExecute
 * appends the fetched groups to that same list, so notifying the adapter is enough to show them.
 * The task object is built as a field initializer, so it already exists when onCreate runs and
 * executes it.
 */
package com.beldarex.core.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.beldarex.core.R;
import com.beldarex.core.adapters.GroupAdapter;
import com.beldarex.core.entities.GroupDC;
import com.beldarex.core.model.DataManager;
import com.beldarex.core.services.ServiceManager;

import java.util.ArrayList;

public class Test extends AppCompatActivity {
    Spinner spnGroups;
    DataManager myDataManager;

//Virtual groups
    GroupAdapter groupAdapter;
    ArrayList<GroupDC> lstGroups =null;
    /**
     * An AsyncTask instance can run only once, so this task is executed a single time in onCreate;
     * calling execute on it again would throw IllegalStateException.
     */
    AsyncTask<Void, Void, Object> tskGroups  = LoadGroups();
//EndVirtual Groups

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        myDataManager = new DataManager();

        spnGroups = findViewById(R.id.cboGroups);

        // The adapter keeps this list reference, so groups added to it later in onPostExecute
        // appear once notifyDataSetChanged is called.
        lstGroups = new ArrayList<>();
        groupAdapter = new GroupAdapter(this,lstGroups);
        spnGroups.setAdapter(groupAdapter);

        tskGroups.execute();

        spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private AsyncTask<Void, Void, Object> LoadGroups() {
        return new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    ServiceManager serviceManager = new ServiceManager(getApplicationContext());

                    ArrayList<GroupDC> groups = serviceManager.getGroupsByDefaultCountry();
                    myDataManager.setCacheGroups(groups);

                    return groups;

                } catch (Exception e) {
                    // Returning the exception instead of throwing it lets onPostExecute, which
                    // runs on the UI thread, tell failure from success by checking the result's
                    // type.
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    Toast.makeText(getApplicationContext(), "Error conectado al servidor", Toast.LENGTH_LONG).show();
                } else {
                    lstGroups.addAll((ArrayList<GroupDC>) result);
                    groupAdapter.notifyDataSetChanged();
                    int groupLastPosition = myDataManager.getGroupLastPosition();
                    // A negative stored position means there is nothing to restore; otherwise
                    // setSelection is attempted and any failure is only logged.
                    if (groupLastPosition>=0)
                    {
                        try{
                            spnGroups.setSelection(groupLastPosition);
                        }catch (Exception spin_selection_ex){
                            Log.e("spin_location_error", spin_selection_ex.getMessage());
                        }
                    }



                }
            }
        };
    }



}
