/*
 * ArrayAdapter that fills row_item_log rows from HistoryEntry items, showing each entry's
 * timestamp, mode name and preview, and reuses recycled rows through a holder kept in each row's
 * tag.
 */
package org.calmetix.scalar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.calmetix.scalar.lite.R;
import util.AppLogger;

class LogAdapter extends ArrayAdapter {

    static String logTag = AppLogger.tagFor(LogAdapter.class.getSimpleName());

    /**
     * Caches the three child views so that a recycled row skips the findViewById lookups.
     */
    private static class LogRowHolder {

        TextView timeView;
        TextView activityView;
        TextView messageView;
    }

    private final List entries;
    Context context;

    LogAdapter(Context context, List entries) {
        super(context, R.layout.row_item_log, entries);
        this.entries = entries;
        this.context = context;
    }

    /**
     * The list is raw, so each item from getItem is cast to HistoryEntry, and an item of another
     * type throws ClassCastException. All three text fields are rewritten on every call, since a
     * recycled row still shows the previous entry's text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Get the current data item
        HistoryEntry row = (HistoryEntry) getItem(position);        

        LogRowHolder holder; // view lookup cache
        if (convertView == null) {
            holder = new LogRowHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_log, parent, false);
            //Initialize the views
            holder.timeView = convertView.findViewById(R.id.rowItemTime);
            holder.activityView = convertView.findViewById(R.id.rowItemActivity);
            holder.messageView = convertView.findViewById(R.id.rowItemMessage);

            //Set tag on the holder
            convertView.setTag(holder);

        } else {
            // The tag is set only when a row is inflated here, so recycled rows are expected to
            // come from this adapter.
            holder = (LogRowHolder) convertView.getTag();
        }

        //Bind the data
        holder.timeView.setText(row.timestamp);
        holder.activityView.setText(row.modeName);
        holder.messageView.setText(row.preview);
        
        return convertView;
    }
}
