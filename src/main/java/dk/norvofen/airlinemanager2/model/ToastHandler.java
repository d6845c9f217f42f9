/*
 * Shows toasts through one lazily created Handler. The static show methods put the context, text
 * and duration into shared static fields, then post a message whose what is a string resource id
 * or CUSTOM_MESSAGE. handleMessage reads those fields only when it runs, so a later call made
 * before dispatch overwrites what an earlier message shows. A single Toast is reused, so new text
 * replaces the text on screen.
 */
package dk.norvofen.airlinemanager2.model;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHandler extends Handler
{
  /**
   * Marks custom text, as distinct from the string resource ids that showToast passes as what.
   */
  private static final int CUSTOM_MESSAGE = -1;

  private static String customMessage;
  private static ToastHandler instance;
  private static Context context;
  private static Toast toast;
  private static int duration;

  public static void showToast(Context context, int id)
  {
    if(instance == null)
    {
      // The no-argument Handler binds to the calling thread's Looper, so the first call must come
      // from a thread that has one.
      instance = new ToastHandler();
    }
    // Set before the message is sent, which another thread's looper may handle at once.
    duration = Toast.LENGTH_LONG;
    ToastHandler.context = context;
    instance.sendEmptyMessage(id);
  }

  public static void showToastString(Context context, String message, int duration)
  {
    if(instance == null)
      instance = new ToastHandler();

    ToastHandler.duration = duration;

    customMessage = message;
    ToastHandler.context = context;
    instance.sendEmptyMessage(CUSTOM_MESSAGE);
  }

  public static void showToastString(Context context, String message)
  {
    if(instance == null)
      instance = new ToastHandler();

    duration = Toast.LENGTH_LONG;
    customMessage = message;
    ToastHandler.context = context;

    instance.sendEmptyMessage(CUSTOM_MESSAGE);
  }

  @Override
  public void handleMessage(Message message)
  {
    // Created once with whichever context is current at the first message. Later messages only
    // change its text and duration.
    if(toast == null)
      toast = Toast.makeText(context, "", duration);

    toast.setDuration(duration);
    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
    String text = null;
    if(message.what==CUSTOM_MESSAGE)
      text = customMessage;
    else
      text = context.getResources().getString(message.what);

    // A null custom message shows nothing.
    if(text != null)
    {
      toast.setText(text);
      toast.show();
    }
  }
}
