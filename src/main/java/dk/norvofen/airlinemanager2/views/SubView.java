package dk.norvofen.airlinemanager2.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The subview is used by all the subviews, that are shown in the scrollViews.
 * <p/>
 * This abstract class makes sure that all the standard methods are implemented
 */
public abstract class SubView implements View.OnClickListener
{
    protected Context context;
    protected LayoutInflater inflater;
    protected View rootView;

    public SubView(Context context, int layout)
    {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated without a parent; callers attach it through getView(). Subclasses
        // can look up views as soon as super() returns.
        this.rootView = this.inflater.inflate(layout, null);
    }

    abstract public int getAmount();
    abstract public void destroy();

    public View getView()
    {
        return this.rootView;
    }

    protected void initClickViews(int[] idArray)
    {
        // Initializing standard buttons
        for (int id : idArray)
        {
            // Every id must exist in rootView, or this throws a NullPointerException. Clicks go to
            // the subclass's onClick.
            this.rootView.findViewById(id).setOnClickListener(this);
        }
    }

}
