package dk.norvofen.airlinemanager2;

/**
 * Receives the clicks on the two buttons of a MessageHandler yes/no popup.
 */
public interface ButtonCallback
{
    void leftButtonClicked();
    void rightButtonClicked();
}
