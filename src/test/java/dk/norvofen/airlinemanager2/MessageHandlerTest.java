/*
 * Drives MainActivity's MessageHandler directly: yes/no and error popups must fill popupWrapper,
 * pass the clicked button to the ButtonCallback and leave the wrapper hidden and empty, and the
 * spinner must take the popup's place until hidden.
 */
package dk.norvofen.airlinemanager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import dk.norvofen.airlinemanager2.utils.MessageHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Popups and the spinner of MainActivity's MessageHandler. */
public class MessageHandlerTest extends AppTestCase {
    /**
     * Records buttons in click order, so the asserts also check that each click is reported
     * exactly once.
     */
    private final List<String> clicks = new ArrayList<>();

    private final ButtonCallback callback = new ButtonCallback() {
        @Override
        public void leftButtonClicked() {
            clicks.add("left");
        }

        @Override
        public void rightButtonClicked() {
            clicks.add("right");
        }
    };

    private ViewGroup popupWrapper() {
        return (ViewGroup) activity.findViewById(R.id.popupWrapper);
    }

    @Test
    public void yesNoPopupReportsTheButtonAndFadesAway() {
        MessageHandler messages = launch().getMessageHandler();
        // Arguments are title, message, left label and right label.
        messages.showYesNoDialog("Sell aircraft", "Sell it for $ 1,000,000?", "Sell", "Keep", callback);
        assertEquals(View.VISIBLE, popupWrapper().getVisibility());
        assertEquals("Sell it for $ 1,000,000?", text(R.id.messageText));
        assertEquals("Keep", text(R.id.messageHandlerRightButton));

        click(R.id.messageHandlerRightButton);
        assertEquals(List.of("right"), clicks);
        assertEquals(View.GONE, popupWrapper().getVisibility());
        // The popup view is removed, not just hidden, once the idle after the click lets its fade
        // end.
        assertEquals(0, popupWrapper().getChildCount());

        // An empty right label must hide the right button, leaving a one-button popup.
        messages.showYesNoDialog("Note", "Saved", "OK", "", callback);
        assertEquals(View.GONE, visibility(R.id.messageHandlerRightButton));
        click(R.id.messageHandlerLeftButton);
        assertEquals(List.of("right", "left"), clicks);
    }

    @Test
    public void errorPopupHasOnlyOk() {
        MessageHandler messages = launch().getMessageHandler();
        messages.showError("No connection");
        // showError fills in the title and the single OK button by itself.
        assertEquals("Error", text(R.id.messageTitle));
        assertEquals("OK", text(R.id.messageHandlerLeftButton));
        assertEquals(View.GONE, visibility(R.id.messageHandlerRightButton));
        click(R.id.messageHandlerLeftButton);
        assertEquals(View.GONE, popupWrapper().getVisibility());
    }

    @Test
    public void spinnerReplacesAPopupUntilHidden() {
        MessageHandler messages = launch().getMessageHandler();
        messages.showError("No connection");
        messages.showSpinner();
        assertTrue(messages.isProgressShown());
        // Showing the spinner removes the open error popup from the wrapper.
        assertEquals(0, popupWrapper().getChildCount());
        messages.hideSpinner();
        assertFalse(messages.isProgressShown());
        // Hiding the spinner also hides the wrapper.
        assertEquals(View.GONE, popupWrapper().getVisibility());
    }
}
