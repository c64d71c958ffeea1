/*
 * Receives results of media and contact picking: a picked Uri, a cropped file with name, type and
 * size, a contact name and number, text changes, a list of ImageInfo, saved or shared files by
 * path, and a NameDescription item.
 */
package app.callbacks;

import android.net.Uri;

import com.jalrolix.mocha.database.model.NameDescription;

import app.image.ImageInfo;

import java.util.ArrayList;

public interface MediaPickListener {
    void onUriPicked(Uri uri);
    void onCropped(String path, String name, int type, int size);
    void onContactPicked(String name, String number);
    void onTextChange(String text);
    void onMediaListPicked(ArrayList<ImageInfo> items);
    void onSaved(String path, String name, String type);
    void onShared(String path, String name, String title);
    void onItemPicked(NameDescription item);
}
