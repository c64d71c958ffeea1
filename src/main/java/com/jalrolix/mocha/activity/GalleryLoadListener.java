/*
 * Finishes an ImageLocalHolder reload for ImageBrowserActivity. It copies the newly loaded folder
 * list into the activity, points selectedCategory at the new bucket that has the same title, and
 * then has the grid fragment redraw. The redraw is posted through the progress view, so it runs on
 * the UI thread.
 */
package com.jalrolix.mocha.activity;

import app.image.ImageBucket;
import app.mediastore.ImageLocalHolder;

class GalleryLoadListener implements ImageLocalHolder.LoadListener {

    final ImageBrowserActivity browser;

    GalleryLoadListener(ImageBrowserActivity browser) {
        this.browser = browser;
    }

    public void onStart() {
        // ko xu ly
    }

    @Override
    public void onLoaded(boolean canceled) {
        // A canceled load leaves the activity's previous categories and selection untouched.
        if (canceled) return;

        if (browser.showAllVideo) {
            browser.categories = ImageLocalHolder.getInstance().getFolders();
        } else {
            browser.categories = ImageLocalHolder.getInstance().getImageFolders();
        }

        if (browser.selectedCategory != null && browser.categories != null) {
            // co the tim cung mot folder nhung data moi hon
            for (ImageBucket o : browser.categories) {
                if (browser.selectedCategory.getTitle().equals(o.getTitle())) {
                    browser.selectedCategory = o;
                    break;
                }
            }
        }

        if (browser.progressLoading != null) {
            browser.progressLoading.post(this::refreshFragment);
        }
    }

    private void refreshFragment() {
        if (browser.imageGridFragment != null)
            browser.imageGridFragment.refreshAdapter();
    }
}
