package filter;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/** Told which photo filter the user picked in the filter strip. */
public interface ItemSelectListener {
    void onItemSelected(PhotoFilter filter);
}
