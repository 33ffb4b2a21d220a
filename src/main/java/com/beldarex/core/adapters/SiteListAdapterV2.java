/*
 * Array adapter for sites that shows each site's long text, its cached favicon or a default link
 * icon, and a toggle that adds the site to or removes it from the application's favorites manager.
 * Each row's toggle is set from the manager's Exists check, with the manager's noChanges flag
 * raised only while that set happens.
 */
package com.beldarex.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.beldarex.core.R;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.util.FavIconManager;

import java.util.ArrayList;

public class SiteListAdapterV2 extends ArrayAdapter<SiteDC> {

    public final int itemResource;
    private MyApplication myApp;
    /**
     * Holds the item most recently bound by getView, which is the row being drawn, not a user
     * selection.
     */
    public SiteDC currentItem;
    

    public SiteListAdapterV2(Context context, int textViewResourceId, ArrayList<SiteDC> objects) {
        super(context, textViewResourceId, objects);

        itemResource = textViewResourceId;
        myApp = MyApplication.getInstance();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SiteDC site = getItem(position);
        currentItem = getItem(position);

        LinearLayout  itemRowView;

        if (convertView == null) {
            itemRowView = new LinearLayout(getContext());

            LayoutInflater layoutInflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(itemResource, itemRowView, true);
        }
        else {
            itemRowView =(LinearLayout)convertView;
        }

        TextView txtView = itemRowView.findViewById(R.id.txtLongText);
        ToggleButton tog= itemRowView.findViewById(R.id.togFavorite);
        // A new listener is attached on every bind, before setChecked below, so it captures this
        // row's site and a recycled toggle never keeps the listener of the site it showed before.
        tog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    //Add
                    MyApplication.getInstance().favManager.AddSite(site);
                }
                else {
                    MyApplication.getInstance().favManager.RemoveSite(site.idSite);
                }
            }
        });


        txtView.setText(site.longText);

        Bitmap dr = FavIconManager.GetFavIcon(site.idSite);
        ImageView iv1=(ImageView)itemRowView.findViewById(R.id.favIcon);
        // A null bitmap from GetFavIcon falls back to the bundled link drawable.
        if (dr != null){
            iv1.setImageBitmap(dr);
        }
        else{
            iv1.setImageBitmap(BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_action_link));
        }

        //Fav
        myApp.favManager.noChanges = true;
        // setChecked fires the listener whenever the state changes, so noChanges is set to true
        // just before syncing the toggle to the stored favorite state and back to false right
        // after.
        boolean isSelected = myApp.favManager.Exists(currentItem.idSite);
        tog.setChecked(isSelected);
        myApp.favManager.noChanges = false;

        return itemRowView;
    }
}
