/*
 * A WebView that takes focus on touch. Down and up touches request focus when it is not already
 * held, and onFocusChanged always reports a gain to the superclass. Exceptions from requestFocus
 * and from the superclass touch handling are caught and ignored. Every touch also sets the static
 * sClicked flag.
 */
package dk.norvofen.airlinemanager2.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class EditableWebView extends WebView
{
    private boolean mOverrideCheckIsTextEditor = true;
    boolean layoutChangedOnce = false;

    public EditableWebView(Context context)
    {
        super(context);
    }

    public EditableWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditableWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public static boolean sClicked = false;

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        // Passes true whatever focused is, so WebView handles a loss of focus as a gain.
        super.onFocusChanged(true, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Static, so touches on any instance set it, for every action including MOVE; nothing in
        // this class resets it.
        EditableWebView.sClicked = true;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!this.hasFocus())
                {
                    try
                    {
                        this.requestFocus();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                break;
        }
        try
        {
            return super.onTouchEvent(event);
        }
        catch (Exception ignored)
        {
            // false reports the event as not handled.
            return false;
        }
    }

    @Override
    public boolean onCheckIsTextEditor()
    {
        return super.onCheckIsTextEditor();
    }

}
