/*
 * Array adapter for sites that binds each row through a view holder: the long text, a favicon or
 * default site icon, a favorites toggle, and a background chosen by how recently the site was
 * updated. The toggle listener is attached once per inflated row and finds its site by reading the
 * row position from the toggle's tag, which getView rewrites on every bind before syncing the
 * checked state. Rows updated within the configured number of days get the new-site color, a
 * border and a visible extras section; other rows get the normal color and hide it.
 */
package com.beldarex.core.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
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
import com.beldarex.core.util.DateUtil;
import com.beldarex.core.util.FavIconManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SiteListAdapterWithVH extends ArrayAdapter<SiteDC> {

    /**
     * The same list handed to the superclass, so a position valid for getItem is also valid here
     * while items are not removed.
     */
    private ArrayList<SiteDC> list;

    public final int itemResource;
    private MyApplication myApp;
    public SiteDC currentItem;

    public SiteListAdapterWithVH(Context context, int textViewResourceId, ArrayList<SiteDC> objects) {
        super(context, textViewResourceId, objects);

        itemResource = textViewResourceId;
        this.list = objects;
        myApp = MyApplication.getInstance();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteDC site = getItem(position);
        currentItem = site;

        MyViewHolder tempHolder = null;

        if (convertView == null) {
            LinearLayout  itemRowView = new LinearLayout(getContext());

            LayoutInflater layoutInflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            try{
                // With attachToRoot true, inflate returns the root, so convertView becomes the
                // LinearLayout wrapper and the holder's views are looked up inside it.
                convertView=layoutInflater.inflate(itemResource, itemRowView, true);

                tempHolder= new MyViewHolder();
                tempHolder.name = itemRowView.findViewById(R.id.txtLongText);
                tempHolder.isFavorite = convertView.findViewById(R.id.togFavorite);
                tempHolder.favIcon =  convertView.findViewById(R.id.favIcon);
                tempHolder.itemSite =  convertView.findViewById(R.id.itemSite);
                tempHolder.itemExtras =  convertView.findViewById(R.id.itemExtras);

                tempHolder.isFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The tag is the position stored by the latest bind of this row, so a
                        // recycled row acts on the site it now shows rather than the one it was
                        // created for.
                        int rowPosition = (Integer) buttonView.getTag();

                        try {
                            if (isChecked) {
                                //Add
                                MyApplication.getInstance().favManager.AddSite(list.get(rowPosition));
                                Log.d("FavManager", "Add ".concat(list.get(rowPosition).longText).concat(" ").concat(String.valueOf(list.get(rowPosition).idSite)));
                            }
                            else {
                                MyApplication.getInstance().favManager.RemoveSite(list.get(rowPosition).idSite);
                                Log.d("FavManager", "Remove ".concat(list.get(rowPosition).longText).concat(" ").concat(String.valueOf(list.get(rowPosition).idSite)));
                            }

                        }catch(IndexOutOfBoundsException ex){
                            // the row's position may no longer exist in the list
                        }
                    }
                });

                // The holder is the default tag read back for recycled rows; each view is also
                // stored under its own id key.
                convertView.setTag(tempHolder);
                convertView.setTag(R.id.txtLongText,tempHolder.name);
                convertView.setTag(R.id.togFavorite,tempHolder.isFavorite);
                convertView.setTag(R.id.favIcon,tempHolder.favIcon);
                convertView.setTag(R.id.itemSite,tempHolder.itemSite);
                convertView.setTag(R.id.itemExtras,tempHolder.itemExtras);

            }catch(Exception ex){
                Log.e("Error",ex.toString());
            }
        }
        else {
            // Recycled rows reuse the holder's views, and the listener attached at inflation stays
            // in place and reads the fresh position tag.
            tempHolder = (MyViewHolder)convertView.getTag();
        }

        Bitmap dr = FavIconManager.GetFavIcon(site.idSite);
        ImageView iv1=(ImageView)convertView.findViewById(R.id.favIcon);
        if (dr != null){
            iv1.setImageBitmap(dr);
        }
        else{
            iv1.setImageBitmap(BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_news_site));
        }

        tempHolder.name.setText(site.longText);

        //shut down state change temporarly
        myApp.favManager.noChanges = true;

        // The position tag must be set before setChecked, because setChecked fires the listener
        // when the state changes and the listener reads this tag.
        tempHolder.isFavorite.setTag(position);
        boolean isSelected = myApp.favManager.Exists(currentItem.idSite);
        tempHolder.isFavorite.setChecked(isSelected);
        //reset state change
        myApp.favManager.noChanges = false;

        tempHolder.favIcon = iv1;

        //check if changed recently
        int diffDaysForNew = Integer.parseInt(getContext().getString(R.string.config_diff_days_to_new));
        Date currentdate = Calendar.getInstance().getTime();
        Date updatedate = site.updateDate;
        long diffDays = DateUtil.getDateDiffInDays(updatedate, currentdate);

        if (diffDays < diffDaysForNew){

            // The color resource is read as a string and handed to Color.parseColor, which expects
            // a form such as #RRGGBB.
            ApplyColorAndBorderToRow(tempHolder.itemSite
                    , getContext().getResources().getString(R.color.row_new_site+0), true);

            tempHolder.itemExtras.setVisibility(View.VISIBLE);
        }
        else{
            ApplyColorAndBorderToRow(tempHolder.itemSite
                    , getContext().getResources().getString(R.color.row_normal_site+0), false);
            tempHolder.itemExtras.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void ApplyColorAndBorderToRow(LinearLayout layout, String stringColor, boolean addBorder){
        // Builds a solid single-color background; the stroke is 2 pixels of opaque black when
        // addBorder is true and width 0, so no visible border, otherwise.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(stringColor)); // Changes this drawbale to use a single color instead of a gradient

        gd.setStroke(addBorder ? 2 : 0, 0xFF000000);

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices fall back to
        // setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Until API Level 15 it used setBackgroundDrawable
            layout.setBackgroundDrawable(gd);
        } else {
            layout.setBackground(gd);
        }
    }


    /**
     * Caches a row's views so recycled rows skip repeated findViewById lookups; favIcon is also
     * reassigned to the looked-up icon on each bind.
     */
    static class MyViewHolder{

        protected TextView name;
        protected ToggleButton isFavorite;
        protected ImageView favIcon;
        protected LinearLayout itemSite;
        protected LinearLayout itemExtras;
    }
}
