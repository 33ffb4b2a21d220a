/*
 * Binds a list of SiteDC entries to list rows. Each row shows the site's favicon or a generic
 * icon, a user or location group icon, a region label or flag, and an external-browser marker.
 * getView builds a MyViewHolder once for each newly inflated row, keeps it in the row's tag, and
 * reads it back when the list hands in a recycled row. A click on a row's trash icon goes to the
 * listener registered through setOnItemClickListener, with the site's idSite. That id is looked up
 * in the backing list by the position stored in the icon's tag.
 */
package com.beldarex.core.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldarex.core.R;
import com.beldarex.core.app.MyApplication;
import com.beldarex.core.entities.SiteDC;
import com.beldarex.core.util.FavIconManager;

import java.util.ArrayList;

public class SiteListFavAdapterWithVH extends ArrayAdapter<SiteDC> {

    /**
     * Caches a row's child views; one instance is stored as each row's default tag and recovered
     * on recycling.
     */
    static class MyViewHolder {
        protected TextView name;
        protected TextView region;
        protected ImageView flag;
        protected ImageView favIcon;
        protected ImageView groupIcon;
        protected ImageView imgTrash;
        protected ImageView chrome;
        protected LinearLayout layRowSite;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, long id);
    }

    /**
     * Same ArrayList reference handed to the superclass; the trash click handler indexes into it
     * by row position.
     */
    private ArrayList<SiteDC> list;
    /**
     * Receives trash-icon clicks; while it is null, the click handler does nothing.
     */
    OnItemClickListener mItemClickListener;

    /**
     * Layout resource inflated for every new row, also passed to the superclass.
     */
    public final int itemResource;
    /**
     * Overwritten on every getView call, so it holds the item bound last, not a selected one.
     */
    public SiteDC currentItem;
    private MyApplication myApp;


    public SiteListFavAdapterWithVH(Context context,  int aResource, final ArrayList<SiteDC> objects) {
        super(context, aResource, objects);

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
    
    // A null convertView means there is no row to recycle, so one is inflated and its holder
    // built; otherwise the holder comes back from the tag.
    if (convertView == null) {
        LinearLayout container = new LinearLayout(getContext());
        // With attachToRoot true, inflate returns the supplied root, so the row view is the new
        // LinearLayout wrapping the inflated layout.
        convertView = inflater.inflate(itemResource, container, true);
         holder = new MyViewHolder();
         holder.name = (TextView) convertView.findViewById(R.id.txtLongText);
         holder.region = (TextView) convertView.findViewById(R.id.txtRegion);
         holder.flag = (ImageView) convertView.findViewById(R.id.imgFlag);
         holder.favIcon = (ImageView) convertView.findViewById(R.id.favIcon);
         holder.groupIcon = (ImageView)convertView.findViewById(R.id.imgIconGroup);
         holder.imgTrash = (ImageView) convertView.findViewById(R.id.imgTrash);
         holder.chrome = convertView.findViewById(R.id.imgChrome);
        holder.layRowSite = convertView.findViewById(R.id.layRowSite);

            // Attached once per new row; it reads the position from the icon's tag at click time,
            // so it follows whatever item the row is bound to later.
            holder.imgTrash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mItemClickListener != null) {
                        // the row position is stored in the tag because rows are recycled
                        int rowPosition = (Integer) view.getTag();
                        mItemClickListener.onItemClick(view, list.get(rowPosition).idSite);
                    }
                }
            });

        // The holder goes in the default tag, which the recycled branch reads back; each child
        // view is also stored under a tag keyed by its own view id.
        convertView.setTag(holder);
        convertView.setTag(R.id.txtLongText, holder.name);
        convertView.setTag(R.id.txtRegion, holder.region);
        convertView.setTag(R.id.imgFlag, holder.flag);
        convertView.setTag(R.id.favIcon, holder.favIcon);
        convertView.setTag(R.id.imgIconGroup, holder.groupIcon);
        convertView.setTag(R.id.imgChrome, holder.chrome);
        convertView.setTag(R.id.layRowSite, holder.layRowSite);
    } else {
        holder = (MyViewHolder) convertView.getTag();
    }
    // Set on every bind, new or recycled, so a row first built for position 2 and reused for
    // position 9 reports list.get(9).idSite on click.
    holder.imgTrash.setTag(position);
          
     // A null favicon for this idSite falls back to the generic drawable, which is decoded again
     // on each such bind.
     final Bitmap fi = FavIconManager.GetFavIcon(currentItem.idSite);
     final ImageView fiv = (ImageView) convertView.findViewById(R.id.favIcon);
     final ImageView flag = (ImageView) convertView.findViewById(R.id.imgFlag);
     final ImageView groupIcon = (ImageView)convertView.findViewById(R.id.imgIconGroup);
     final ImageView chrome = (ImageView)convertView.findViewById(R.id.imgChrome);
    final LinearLayout layRowSite  = (LinearLayout)convertView.findViewById(R.id.layRowSite);

     if (fi != null) {
	        fiv.setImageBitmap(fi);
	 }else {
		 Bitmap genericFavIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_news_site);
		 fiv.setImageBitmap(genericFavIcon);
	 }

     // Both branches set the group icon, background, region text and flag visibility, so a
     // recycled row carries none of these over from its previous item.
     if(currentItem.isUserSite) {
         groupIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),
                 R.drawable.icon_user));

         layRowSite.setBackgroundResource(R.color.row_user_site);
         holder.region.setText(R.string.text_user_site);
         holder.flag.setVisibility(View.GONE);

     } else {

         groupIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(),
                 R.drawable.ic_action_location));

         layRowSite.setBackgroundResource(R.color.row_normal_site);

             holder.region.setText(currentItem.groupName);
             // Looks up a drawable whose name is the site's iconText; getIdentifier returns 0 when
             // no such drawable exists.
             final int resId = myApp.getResources().getIdentifier(currentItem.iconText, "drawable", myApp.getPackageName());
             flag.setImageResource(resId);
             flag.setVisibility(View.VISIBLE);
             holder.flag = flag;
     }

     // Set in both directions so that a recycled row does not keep the marker from its previous
     // item.
     if(currentItem.isExternalBrowser) {
         chrome.setVisibility(View.VISIBLE);
     } else {
         chrome.setVisibility(View.GONE);
     }

     holder.name.setText(currentItem.longText);
     holder.favIcon = fiv;

     return convertView;
    }

    /**
     * Replaces any earlier listener; passing null turns off trash-click forwarding.
     */
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
   
}
