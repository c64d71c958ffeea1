/*
 * Pages through a list of ImageProfile pictures in a ViewPager, with one PhotoView per page. Each
 * page is added to the container when created and removed when destroyed. Its image is loaded
 * through the ImageProfileBusiness from the application, in one of two ways depending on the
 * compact flag. Taps on or outside the photo are both forwarded to one optional listener.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.ui.photoview.PhotoView;
import com.jalrolix.mocha.ui.photoview.PhotoViewAttacher;

import java.util.ArrayList;

import app.helper.DomainConfig;
import app.message.ImageProfileBusiness;

public class PhotoDetailPagerAdapter extends PagerAdapter {

    private final ApplicationController app;
    private final String baseUrl;
    private final ImageProfileBusiness imageLoader;
    private ArrayList<ImageProfile> items;
    private PhotoDetailTapListener tapListener;
    private boolean compact;

    public interface PhotoDetailTapListener {
        void onTap();
    }

    public PhotoDetailPagerAdapter(ApplicationController app, ArrayList<ImageProfile> items) {
        this.app = app;
        // The image domain is read once, when the adapter is built.
        this.baseUrl = DomainConfig.getInstance(app).getImageDomainV1();
        this.items = items;
        this.imageLoader = this.app.getAppMessageManager();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough here.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        PhotoView view = new PhotoView(container.getContext());
        ImageProfile imagePath = items.get(position);
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // compact is read when each page is created, so setCompact affects only pages instantiated
        // after the call. Compact pages call displayImageProfile with false; the other pages load
        // with a thumbnail.
        if (compact) {
            imageLoader.displayImageProfile(view, imagePath, false);
        } else {
            imageLoader.displayImageProfileFriendWithThumb(view, imagePath);
        }
        // tapListener is read at tap time, so a listener set after the page exists still gets the
        // tap, and a null listener just ignores it.
        view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onOutsidePhotoTap() {
                if (tapListener != null) {
                    tapListener.onTap();
                }
            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
            }
        });
        return view;
    }

    public void setTapListener(PhotoDetailTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the PhotoView returned by instantiateItem, so it is removed from the
        // container directly.
        container.removeView((View) object);
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
