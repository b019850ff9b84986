/*
 * Array adapter that shows each HelpItem as a row with its 1-based position, name and description.
 * It reuses row views through a ViewHolder stored in each view's tag.
 */
package org.calmetix.scalar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import org.calmetix.scalar.lite.R;

class SearchHelpAdapter extends ArrayAdapter {

    private final List items;
    Context context;

    SearchHelpAdapter(Context context, List items) {
        super(context, R.layout.row_item_help, items);
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        final HelpItem item = (HelpItem) getItem(position);
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.row_item_help, parent, false);
            viewHolder.numberView = view.findViewById(R.id.rowItemNumber);
            viewHolder.nameView = view.findViewById(R.id.rowItemName);
            viewHolder.descriptionView = view.findViewById(R.id.rowItemDescription);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        // Rows are numbered from 1, so position 0 shows "1".
        viewHolder.numberView.setText(Integer.toString(position + 1));
        viewHolder.nameView.setText(item.name);
        viewHolder.descriptionView.setText(item.description);
        return view;
    }

    /**
     * Caches the three row TextViews so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView descriptionView;
    }

}
