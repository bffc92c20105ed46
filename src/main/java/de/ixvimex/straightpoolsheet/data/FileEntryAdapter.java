package de.ixvimex.straightpoolsheet.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixvimex.straightpoolsheet.R;

import java.util.ArrayList;

/**
 * Adapter for file entries
 */
public class FileEntryAdapter extends ArrayAdapter<OpenFileEntry> {

    /**
     * Initialize the object.
     * @param context
     * @param entries
     */
    public FileEntryAdapter(Context context, ArrayList<OpenFileEntry> entries) {
        // Resource 0 is passed because getView inflates file_row itself; the adapter's own
        // resource lookup is never used.
        super(context, 0, entries);
    }

    /**
     * Recycled rows still show the previous entry, so label and icon must both be set on every
     * call.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        OpenFileEntry fileEntry = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_row, parent, false);
        }
        // Lookup view for data population
        TextView label = convertView.findViewById(R.id.FileRowLabel);
        ImageView image = convertView.findViewById(R.id.FileRowImage);

        // Populate the data into the template view using the data object
        label.setText(fileEntry.getName());
        image.setImageResource(fileEntry.getIcon());

        // Return the completed view to render on screen
        return convertView;
    }
}
