/*
 * Builds a scrolling list in code and fills it with loadFolder, starting at the external storage
 * root. Every row reports taps to onFileClicked, which opens a folder by calling loadFolder again,
 * or checks a file and passes it to the listener. setFileFilter reloads the current folder so the
 * selectable state of each row matches the new pattern.
 */
package com.jalrolix.mocha.ui.choosefile;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalrolix.mocha.ui.choosefile.view.FileItem;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * A dialog that browses the device storage folder by folder. Folders open on a tap ("..", the
 * first row, goes up); files are selectable only when their name matches the filter. With single
 * selection the first chosen file is reported and the browsing stops.
 */
public class ChooseFileDialog extends Dialog implements FileItem.OnFileClickListener {

    public interface FileSelectListener {
        /** The file cannot be used (type is why: "unreadable"). */
        void onFileRejected(Dialog dialog, File file, String type);

        /**
         * Called only for a readable file; the dialog stays open afterwards unless single
         * selection is on.
         */
        void onFileSelected(Dialog dialog, File file);
    }

    private final LinearLayout list;
    private FileSelectListener listener;
    private String fileFilter;
    /**
     * Defaults to false, so the dialog stays open after each selected file.
     */
    private boolean singleSelection;
    private File currentFolder;

    public ChooseFileDialog(Context context) {
        super(context);
        ScrollView scrollView = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(scrollView);
        // The root is listed at once, before any setter runs; a filter set later reloads the
        // listing.
        loadFolder(Environment.getExternalStorageDirectory());
    }

    public void setFileSelectListener(FileSelectListener listener) {
        this.listener = listener;
    }

    /** A regular expression the file names must match (case-insensitive), e.g. ".*pdf|.*txt". */
    public void setFileFilter(String fileFilter) {
        this.fileFilter = fileFilter;
        // Does nothing if no folder was ever loaded, since loadFolder returns on null.
        loadFolder(currentFolder);
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

    public File getCurrentFolder() {
        return currentFolder;
    }

    /** Lists a folder: its parent first, then sub-folders and files, each group by name. */
    public void loadFolder(File folder) {
        // Null or a non-folder leaves the current listing and title as they were.
        if (folder == null || !folder.isDirectory()) {
            return;
        }
        currentFolder = folder;
        setTitle(folder.getAbsolutePath());
        list.removeAllViews();
        File parent = folder.getParentFile();
        // At the root, or when the parent is unreadable, no ".." row appears. The row is
        // selectable, and tapping it opens the parent because the parent is a folder.
        if (parent != null && parent.canRead()) {
            addItem(new FileItem(getContext(), parent, ".."), true);
        }
        File[] files = folder.listFiles();
        // listFiles gives null when the folder cannot be listed, leaving only the ".." row.
        if (files == null) {
            return;
        }
        // Example: "b.txt", folder "Docs" and "a.pdf" sort as Docs, a.pdf, b.txt.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        for (File file : files) {
            if (file.isHidden()) {
                continue;
            }
            // Folders are always selectable so that browsing works whatever the filter.
            addItem(new FileItem(getContext(), file), file.isDirectory() || matchesFilter(file));
        }
    }

    private void addItem(FileItem item, boolean selectable) {
        item.setSelectable(selectable);
        item.addOnFileClickListener(this);
        list.addView(item);
    }

    private boolean matchesFilter(File file) {
        if (fileFilter == null || fileFilter.length() == 0) {
            return true;
        }
        // String.matches needs the whole name to match: ".*pdf" accepts "Report.PDF" (lower-cased
        // to "report.pdf"), but "pdf" alone would not match it.
        return file.getName().toLowerCase(Locale.US).matches(fileFilter.toLowerCase(Locale.US));
    }

    @Override
    public void onFileClicked(FileItem item) {
        File file = item.getFile();
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            loadFolder(file);
            return;
        }
        // Without a listener, tapping a file does nothing.
        if (listener == null) {
            return;
        }
        if (!file.canRead()) {
            listener.onFileRejected(this, file, "unreadable");
            return;
        }
        listener.onFileSelected(this, file);
        if (singleSelection) {
            dismiss();
        }
    }
}
