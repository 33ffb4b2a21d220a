/*
 * Adapts a list of GroupDC entries for a spinner, showing each group's shortText. getView passes
 * to basicView, which inflates spin_group_item for the closed spinner and finds txtName on every
 * call. getDropDownView inflates spin_group_dropdown and caches txtName in a ViewHolder kept in
 * the view's tag. Both layouts need a TextView with id txtName.
 */
package com.beldarex.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.beldarex.core.R;
import com.beldarex.core.entities.GroupDC;

import java.util.ArrayList;

public class SpinGroupAdapter extends ArrayAdapter<GroupDC> {
	
	/**
	 * Obtained once in the constructor and shared by both view paths.
	 */
	private final LayoutInflater li;
	
	final class ViewHolder {
		TextView text;
	}
	
	public SpinGroupAdapter(Context context, ArrayList<GroupDC> lstGroups) {
		
		super(context, R.layout.spin_group_item,lstGroups);
	
		li =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
 		return basicView(position,convertView);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		GroupDC currentItem = getItem(position);
		View view = convertView;
		if (view == null) {
			
			// Inflated against the parent for its layout params but not attached; the spinner adds
			// it itself.
			view = li.inflate(R.layout.spin_group_dropdown, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.txtName);
			view.setTag(holder);
		}

		// Read back for new and recycled views alike, since both now carry the holder.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.text.setText(currentItem.shortText);
		return view;
	}

	private View basicView(int position, View convertView) {
		
		GroupDC currentItem = getItem(position);
		View view = convertView;
		if (view == null) {
			// No parent is given, so the attachToRoot flag has no effect and the layout's own root
			// is returned.
			view = li.inflate(R.layout.spin_group_item, null,true);
		}

        TextView txtName = (TextView) view.findViewById(R.id.txtName);
        txtName.setText(currentItem.shortText);
		
 		return view;
	}
}
