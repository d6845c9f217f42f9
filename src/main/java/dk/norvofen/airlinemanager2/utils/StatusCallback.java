/*
 * Single-method callback carrying one boolean, as removePopup does with its checked flag.
 */
package dk.norvofen.airlinemanager2.utils;

public interface StatusCallback
{
    public void callback(boolean status);
}
