/*
 * Array adapter that shows each group's short text in a spinner, using one layout for the closed
 * spinner and another for the rows of its drop-down list.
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

public class GroupAdapter extends ArrayAdapter<GroupDC> {

    public GroupAdapter(Context context, ArrayList<GroupDC> groups) {
        super(context, R.layout.group_spinner_item, groups);

    }
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed in.
     */
    private final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return basicView(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        GroupDC group = getItem(position);

        // Drop-down rows cache their TextView in a ViewHolder tag, so recycled rows skip the
        // findViewById lookup that basicView repeats on every call.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.txtName);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(group.shortText);

        return convertView;

    }

    private View basicView(int position, View convertView) {
        GroupDC group = getItem(position);

        if (convertView == null) {
            // With a null parent the layout is inflated without parent layout params, and the
            // attachToRoot flag has no effect.
            convertView = inflater.inflate(R.layout.group_spinner_item, null,true);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        txtName.setText(group.shortText);

        return convertView;
    }

    final class ViewHolder {
        TextView text;
    }

}
