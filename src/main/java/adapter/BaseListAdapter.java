/*
 * Base for ListView adapters that pulls the layout inflater, resources and application object from
 * the given Context once, so subclasses can use them as fields. It also builds a SwipeAdapter
 * helper with this adapter as its SwipeAdapterCallback.
 */
package adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.jalrolix.mocha.app.ApplicationController;

import app.callbacks.SwipeAdapter;
import app.callbacks.SwipeAdapterCallback;

public abstract class BaseListAdapter extends BaseAdapter implements SwipeAdapterCallback {

    protected Context context;
    protected LayoutInflater inflater;
    protected ApplicationController app;
    protected Resources resources;
    protected SwipeAdapter helper;
    
    public BaseListAdapter(Context context){
        this.helper = new SwipeAdapter(this);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        resources = this.context.getResources();
        // The cast requires the application context to be an ApplicationController, or
        // construction fails with ClassCastException.
        app = (ApplicationController) context.getApplicationContext();
    }

    /**
     * Public wrapper that forwards to BaseAdapter.notifyDataSetChanged so the attached list
     * redraws its rows.
     */
    public void refreshData(){
        super.notifyDataSetChanged();
    }
}
