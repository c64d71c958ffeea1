package app.holder;

import android.content.Context;
import android.view.View;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;

/**
 * Base of the app's content fragments: keeps the host activity and the application at hand
 * (subclasses know them under several names), and tracks whether the view is ready and the data
 * loaded, so a tab loads its data once, when it first becomes visible.
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected final String tag = TAG;

    protected BaseSlidingFragmentActivity activity;
    protected BaseSlidingFragmentActivity mActivity;
    protected BaseSlidingFragmentActivity hostActivity;
    protected ApplicationController application;
    protected ApplicationController app;
    protected ApplicationController mApplication;

    /** The view exists (between onViewCreated and onDestroyView). */
    protected boolean isReady = false;
    /** The data was loaded once; subclasses set it. */
    protected boolean isLoaded = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseSlidingFragmentActivity) {
            activity = (BaseSlidingFragmentActivity) context;
            mActivity = activity;
            hostActivity = activity;
        }
        application = (ApplicationController) context.getApplicationContext();
        app = application;
        mApplication = application;
    }

    /** Inflates getLayoutResId() when the subclass names a layout; subclasses bind to the view. */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isReady = true;
    }

    @Override
    public void onDestroyView() {
        isReady = false;
        super.onDestroyView();
    }

    /** A visible tab whose view is ready and whose data is not loaded yet should load it. */
    protected boolean shouldLoad() {
        return isReady && !isLoaded && getUserVisibleHint();
    }

    /** The name the screen is logged and tracked under. */
    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    public String getScreenName() {
        return getFragmentName();
    }

    /** The layout the fragment inflates; 0 when it builds its view itself. */
    public int getLayoutId() {
        return 0;
    }

    public int getLayoutResId() {
        return getLayoutId();
    }
}
