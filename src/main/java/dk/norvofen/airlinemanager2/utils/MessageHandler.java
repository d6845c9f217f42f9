/*
 * Shows modal popups and a progress spinner inside one shared FrameLayout wrapper. showYesNoDialog
 * and showError each inflate the generic message layout, fill in its texts and buttons, make the
 * wrapper opaque and visible, and add the popup to it. A button click calls hidePopup, which fades
 * the wrapper out. When the fade ends, removePopup notifies any held StatusCallback, hides the
 * wrapper and detaches the popup. The spinner methods clear every child of the wrapper.
 */
package dk.norvofen.airlinemanager2.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import dk.norvofen.airlinemanager2.ButtonCallback;
import dk.norvofen.airlinemanager2.R;

/**
 * This class is able to show various popup-messages
 */
public class MessageHandler
{
    private LayoutInflater inflater;
    private Context context;
    private View popup;
    private FrameLayout popupWrapper;
    private View progress;
    private StatusCallback callback;

    public MessageHandler(Context context, FrameLayout popupWrapper, View progress)
    {
        this.context = context;
        this.popupWrapper = popupWrapper;
        this.progress = progress;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Called at the end of the fade; checked is only forwarded to the callback and does not change
     * how the views are removed.
     */
    public void removePopup(boolean checked)
    {
        // The StatusCallback is cleared after it is called, so a later removal does not notify it
        // again.
        if (this.callback != null) this.callback.callback(checked);
        this.callback = null;
        this.popupWrapper.setVisibility(View.GONE);
        this.popupWrapper.removeView(this.popup);
    }

    public void showYesNoDialog(String title, String text, String leftText, String rightText, final ButtonCallback callback)
    {
        this.popup = this.inflater.inflate(R.layout.message_generic, null);

        ((TextView) this.popup.findViewById(R.id.messageTitle)).setText(title);
        ((TextView) this.popup.findViewById(R.id.messageText)).setText(text);

        // Setting up left button (which is always shown)
        TextView leftButton = (TextView) this.popup.findViewById(R.id.messageHandlerLeftButton);
        leftButton.setText(leftText);

        // Setting up right button (which might be hidden)
        TextView rightButton = (TextView) this.popup.findViewById(R.id.messageHandlerRightButton);
        // TextUtils.isEmpty is true for null as well as "", so either value hides the right button
        // and leaves only the left one.
        if (!TextUtils.isEmpty(rightText))
        {
            rightButton.setText(rightText);
        }
        else
        {
            rightButton.setVisibility(View.GONE);
        }

        // hidePopup leaves the reused wrapper at alpha 0, so without this reset a new popup would
        // be added but stay invisible.
        ViewHelper.setAlpha(this.popupWrapper, 1.0f);
        this.popupWrapper.addView(this.popup);
        this.popupWrapper.setVisibility(View.VISIBLE);

        // Setting up listeners on the buttons
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback runs before the fade starts; a null ButtonCallback throws
                // NullPointerException here on click, not when the dialog is shown.
                callback.leftButtonClicked();
                MessageHandler.this.hidePopup();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                callback.rightButtonClicked();
                MessageHandler.this.hidePopup();
            }
        });

    }

    /**
     * Fades the wrapper, and the popup with it, to alpha 0 over 300 ms; removal waits for
     * onAnimationEnd, so the popup stays on screen during the fade.
     */
    private void hidePopup()
    {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.popupWrapper, "alpha", 0.0f);
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Passes true whichever button was pressed, including the single OK button of
                // showError.
                MessageHandler.this.removePopup(true);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animator.setDuration(300L).start();
    }

    public void showSpinner()
    {
        // removeAllViews drops any popup still shown, so neither its button listeners nor the
        // StatusCallback run.
        this.popupWrapper.removeAllViews();
        this.popupWrapper.setVisibility(View.VISIBLE);
        this.progress.setVisibility(View.VISIBLE);
    }

    public void hideSpinner()
    {
        // Empties the wrapper as well as hiding it, which also removes any popup added after
        // showSpinner.
        this.popupWrapper.setVisibility(View.GONE);
        this.popupWrapper.removeAllViews();
        this.progress.setVisibility(View.GONE);
    }

    public boolean isProgressShown()
    {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return this.progress.getVisibility() == View.VISIBLE;
    }

    public void showError(String text)
    {
        // Same steps as showYesNoDialog, but with a fixed "Error" title, a single "OK" button and
        // no ButtonCallback, so a click only fades out and removes the popup.
        this.popup = this.inflater.inflate(R.layout.message_generic, null);

        ((TextView) this.popup.findViewById(R.id.messageTitle)).setText("Error");
        ((TextView) this.popup.findViewById(R.id.messageText)).setText(text);

        // Setting up left button (which is always shown)
        TextView leftButton = (TextView) this.popup.findViewById(R.id.messageHandlerLeftButton);
        leftButton.setText("OK");

        // Hiding right button
        TextView rightButton = (TextView) this.popup.findViewById(R.id.messageHandlerRightButton);
        rightButton.setVisibility(View.GONE);

        ViewHelper.setAlpha(this.popupWrapper, 1.0f);
        this.popupWrapper.addView(this.popup);
        this.popupWrapper.setVisibility(View.VISIBLE);

        // Setting up listeners on the buttons
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MessageHandler.this.hidePopup();
            }
        });

    }

}
