/*
 * Shows a list of image paths in a ViewPager, one zoomable PhotoView per page, loaded with Glide.
 * By default each path is prefixed with the image domain from DomainConfig; setRelativePaths(true)
 * makes the paths be used exactly as given. getItemPosition reports every page as gone, so
 * replacing the paths and then notifying the pager rebuilds all pages. Taps on or outside the
 * photo both reach the optional listener.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrolix.mocha.ui.photoview.PhotoView;
import com.jalrolix.mocha.ui.photoview.PhotoViewAttacher;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.helper.DomainConfig;

public class PhotoPagerAdapter extends PagerAdapter {

    private final Context context;
    private ArrayList<String> imagePaths;
    private boolean relativePaths;
    private PhotoPagerTapListener tapListener;

    public interface PhotoPagerTapListener {
        void onTap();
    }

    public PhotoPagerAdapter(Context context, ArrayList<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Read in instantiateItem, so it only changes pages created after it is set.
     */
    public void setRelativePaths(boolean relativePaths) {
        this.relativePaths = relativePaths;
    }

    /**
     * Swaps the list without notifying the pager; the caller must call notifyDataSetChanged.
     */
    public void setImagePaths(ArrayList<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged,
        // so pages never keep images from an older list.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(container.getContext());
        String imgPath = imagePaths.get(position);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String url = imgPath;
        // When relativePaths is false, the domain is looked up for each page and the path is
        // appended as it is. For a path p, the URL becomes getImageDomainV1() + p, with no
        // separator added.
        if (!relativePaths) {
            // prefix the path with the image domain
            DomainConfig domainConfig = DomainConfig.getInstance(context);
            String baseUrl = domainConfig.getImageDomainV1();
            url = baseUrl + imgPath;
        }

        // The same default drawable is shown while the image loads and if the load fails.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions().placeholder(R.drawable.ic_images_default).error(R.drawable.ic_images_default))
                .into(photoView);
        // The listener field is checked at tap time, so it may be set or cleared after the page is
        // built.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onOutsidePhotoTap() {
                if(tapListener != null) {
                    tapListener.onTap();
                }
            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                if(tapListener != null) {
                    tapListener.onTap();
                }
            }
        });
        return photoView;
    }

    public void setTapListener(PhotoPagerTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
