/*
 * Binds SiteDC search results to list rows. Each row shows a favicon or generic icon, a flag
 * drawable named by the site, a region label and a favorite toggle. getView builds a MyViewHolder
 * for each new row and reads it back from the tag of a recycled one. Toggling the favorite adds or
 * removes the site through the application's favManager, and the site is found in the backing list
 * by the position kept in the toggle's tag. On each bind the toggle is set from favManager.Exists,
 * with favManager.noChanges held true only for the length of that call.
 */
package com.beldarex.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.beldarex.core.util.FavIconManager;

import java.util.ArrayList;

public class SiteListSearchAdapterWithVH extends ArrayAdapter<SiteDC> {
	
	/**
	 * Caches a row's child views; stored as the row's default tag so a recycled row skips the
	 * lookups.
	 */
	static class MyViewHolder {
		 protected TextView name;
		 protected TextView region;
		 protected ToggleButton isFavorite;
		 protected ImageView favIcon;
		 protected ImageView groupIcon;
		 protected ImageView flag;
		 protected ImageView imgTrash;
		 protected LinearLayout layRowSite;
	 }

    public interface OnItemClickListener {
        void onItemClick(View view, long id);
    }

	/**
	 * Same ArrayList reference passed to the superclass; the toggle handler indexes into it by
	 * position.
	 */
	private ArrayList<SiteDC> list;
	OnItemClickListener mItemClickListener;

	public final int itemResource;
	/**
	 * Overwritten on every getView call with the item just bound.
	 */
	public SiteDC currentItem;
	private MyApplication myApp;
	
	public SiteListSearchAdapterWithVH(Context context,  int aResource, final ArrayList<SiteDC> objects) {
		super(context, aResource,objects);
		itemResource = aResource;
		list = objects;

		myApp = MyApplication.getInstance();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

	 MyViewHolder holder;
	 SiteDC currentItem = getItem(position);
	 LayoutInflater inflater =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	  this.currentItem = currentItem;
	 
	 if (convertView == null) {
	     LinearLayout container = new LinearLayout(getContext());
	     // With attachToRoot true, the returned row view is the new LinearLayout container
	     // wrapping the inflated layout.
	     convertView = inflater.inflate(itemResource, container, true);
		     holder = new MyViewHolder();
		     holder.name = (TextView) convertView.findViewById(R.id.txtLongText);
		     holder.region = (TextView) convertView.findViewById(R.id.txtRegion);
		     holder.favIcon = (ImageView) convertView.findViewById(R.id.favIcon);
		     holder.groupIcon = (ImageView)convertView.findViewById(R.id.imgIconGroup);
		     holder.flag =(ImageView)convertView.findViewById(R.id.imgFlag);
		     holder.imgTrash = (ImageView)convertView.findViewById(R.id.imgTrash);
			 holder.layRowSite = (LinearLayout)convertView.findViewById(R.id.layRowSite);
		     holder.isFavorite = (ToggleButton) convertView.findViewById(R.id.togFavorite);
		     // Registered once per new row; the position is read from the toggle's tag when the
		     // change happens, so it follows the item the row is currently bound to.
		     holder.isFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		 	     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 	    	
		 	    	 final int position = (Integer) buttonView.getTag();
		 	    	 
		 	    	 // Checked adds the whole SiteDC, unchecked removes by idSite; a position past
		 	    	 // the end of the list makes list.get throw IndexOutOfBoundsException, which
		 	    	 // is caught, and nothing is added or removed.
		 	    	 try {
		 	    		if(isChecked) {
		 	    			MyApplication.getInstance().favManager.AddSite(list.get(position));
		 	  	    		// Logs, for example, "Add" followed by the site's longText and idSite,
		 	  	    		// separated by spaces.
		 	  	    		Log.d("FavManager", "Add ".concat(list.get(position).longText).concat(" ").concat(String.valueOf(list.get(position).idSite)));
		 	  	    	}
		 	  	    	else {
		 	  	    		MyApplication.getInstance().favManager.RemoveSite(list.get(position).idSite);
		 		 	    	Log.d("FavManager", "Remove ".concat(list.get(position).longText).concat(" ").concat(String.valueOf(list.get(position).idSite)));
		 	  	    	}
				    } catch (IndexOutOfBoundsException ex) {}
		 	     }
		 	 });
            convertView.setTag(holder);
            convertView.setTag(R.id.txtLongText, holder.name);
            convertView.setTag(R.id.txtRegion, holder.region);
            convertView.setTag(R.id.togFavorite, holder.isFavorite);
            convertView.setTag(R.id.favIcon, holder.favIcon);
            convertView.setTag(R.id.imgFlag, holder.flag);
            convertView.setTag(R.id.imgIconGroup, holder.groupIcon);
            convertView.setTag(R.id.layRowSite, holder.layRowSite);
	 } else {
	     // Recycled row: the holder and its toggle listener from the first inflation are reused.
	     holder = (MyViewHolder) convertView.getTag();
	 }
	          
	 final Bitmap fi = FavIconManager.GetFavIcon(currentItem.idSite);
	 final ImageView fiv = (ImageView) convertView.findViewById(R.id.favIcon);
	 final ImageView flag = (ImageView) convertView.findViewById(R.id.imgFlag);
	 final LinearLayout layRowSite  = (LinearLayout)convertView.findViewById(R.id.layRowSite);

	 if (fi != null) {
	        fiv.setImageBitmap(fi);
	 }else {
		 Bitmap genericFavIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_news_site_global);
		 fiv.setImageBitmap(genericFavIcon);
	 }
     // The idCountry string resource must parse as an int, or parseInt throws
     // NumberFormatException; sites of that country show only the group name, others show "country
     // - group", e.g. "France - News".
     int idLocalCountry = Integer.parseInt(getContext().getString(R.string.idCountry));
     if(currentItem.idCountry == idLocalCountry) {
         layRowSite.setBackgroundResource(R.color.row_local_site);
         holder.region.setText(currentItem.groupName);
     } else {
         layRowSite.setBackgroundResource(R.color.row_normal_site);
         holder.region.setText(currentItem.countryName.concat(" - ").concat(currentItem.groupName));
     }

	 // getIdentifier returns 0 when no drawable has the name in iconText.
	 final int resId = myApp.getResources().getIdentifier(currentItem.iconText, "drawable", myApp.getPackageName());
	 flag.setImageResource(resId);
	 holder.name.setText(currentItem.longText);

	 // flag set while the toggle state is restored for this row
	 myApp.favManager.noChanges = true;
	 // The tag has to be set before setChecked, because setChecked notifies the checked-change
	 // listener when the state changes, and the listener reads this tag; on a new row the tag
	 // would otherwise still be null.
	 holder.isFavorite.setTag(position);
	 // Restores the toggle from whether favManager already holds this idSite, so a recycled row
	 // does not show the previous item's state.
	 holder.isFavorite.setChecked(myApp.favManager.Exists(currentItem.idSite));
	 myApp.favManager.noChanges = false;

	 holder.favIcon = fiv;
	 holder.flag = flag;
	 return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
