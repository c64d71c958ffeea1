/*
 * A list row that shows an icon and a text label for a File and tells registered listeners when it
 * is tapped. The constructor inflates the row layout into the view itself, looks up the icon and
 * label, and routes clicks on the whole row through one internal listener. setFile stores the file
 * and shows its name. updateAppearance, called from setFile and setSelectable, picks the icon and
 * label colour from two things: whether the file is a directory and whether the row is selectable.
 */
package com.jalrolix.mocha.ui.choosefile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileItem extends LinearLayout {
    /**
     * Passes a click to each registered listener in the order they were added, but only while
     * selectable is true; otherwise the click is dropped.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectable) {
                for (int i = 0; i < listeners.size(); ++i)
                    listeners.get(i).onFileClicked(FileItem.this);
            }
        }
    };

    private final ImageView iconView;
    private final TextView labelView;

    private final List<OnFileClickListener> listeners;

    private File file;

    private boolean selectable;

    public FileItem(Context context) {
        super(context);
        // sets layout
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.daidalos_file_item, this, true);
        // data
        file = null;
        // New rows start selectable, so clicks are delivered until setSelectable(false) is called.
        selectable = true;

        iconView = this.findViewById(R.id.imageViewIcon);
        labelView = this.findViewById(R.id.textViewLabel);
        listeners = new LinkedList<OnFileClickListener>();
        this.setOnClickListener(clickListener);
    }

    public FileItem(Context context, File file) {
        this(context);

        setFile(file);
    }

    public FileItem(Context context, File file, String label) {
        this(context, file);

        setLabel(label);
    }

    /**
     * A null file or a non-directory gets the file icon, and a directory gets the folder icon. The
     * label colour then follows the icon: the active colour for the two selectable icons and the
     * inactive colour for the other two. For example, a directory with selectable false gets the
     * brown folder and the inactive colour.
     */
    private void updateAppearance() {
        int drawable_id = 0;

        if ((file != null) && file.isDirectory())
            drawable_id = (selectable)
                    ? R.drawable.ic_file_folder_24dp
                    : R.drawable.ic_file_folder_brown_24dp;
        else
            drawable_id = (selectable)
                    ? R.drawable.ic_file_insert_drive_file_24dp
                    : R.drawable.ic_file_insert_drive_file_grey_24dp;

        iconView.setImageDrawable(getResources().getDrawable(drawable_id));

        if (drawable_id == R.drawable.ic_file_insert_drive_file_24dp
                || drawable_id == R.drawable.ic_file_folder_24dp)
            labelView.setTextColor(getResources().getColor(R.color.daidalos_active_file));
        else
            labelView.setTextColor(getResources().getColor(R.color.daidalos_inactive_file));
    }

    public void addOnFileClickListener(OnFileClickListener listener) {
        listeners.add(listener);
    }

    public File getFile() {
        return file;
    }

    /**
     * A null file is ignored, so the previous file, label and icon stay. The label is overwritten
     * with the file name, which is why the three-argument constructor applies its own label after
     * this call.
     */
    public void setFile(File file) {
        if (file != null) {
            // data
            this.file = file;
            // appearance
            setLabel(file.getName());
            updateAppearance();
        }
    }

    public void setLabel(String label) {
        // A null label is shown as empty text.
        if (label == null)
            label = "";

        labelView.setText(label);
    }

    public void setSelectable(boolean value) {
        selectable = value;
        updateAppearance();
    }

    public static interface OnFileClickListener {
        public void onFileClicked(FileItem file_item);
    }
}
