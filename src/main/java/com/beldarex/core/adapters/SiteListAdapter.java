/*
 * Array adapter for sites that inflates the given item layout inside a fresh LinearLayout wrapper
 * and shows each site's long text in its txtName view.
 */
package com.beldarex.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarex.core.R;
import com.beldarex.core.entities.SiteDC;

import java.util.ArrayList;

public class SiteListAdapter extends ArrayAdapter<SiteDC> {

    public final int itemResource;

    public SiteListAdapter(Context context, int textViewResourceId, ArrayList<SiteDC> objects) {
        super(context, textViewResourceId, objects);

        itemResource = textViewResourceId;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteDC site = getItem(position);

        LinearLayout  itemRowView;

        // New rows wrap the inflated item in a LinearLayout, while recycled rows are cast back to
        // LinearLayout, which relies on every convertView having come from this method.
        if (convertView == null) {
            itemRowView = new LinearLayout(getContext());

            LayoutInflater layoutInflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(itemResource, itemRowView, true);
        }
        else {
            itemRowView =(LinearLayout)convertView;
        }

        TextView txtView = (TextView)itemRowView.findViewById(R.id.txtName);
        txtView.setText(site.longText);

        return itemRowView;
    }
}
