/*
 * Two no-argument callbacks, one for completion and one for an error.
 */
package dk.norvofen.airlinemanager2.utils;

public interface OnCompleteCallback
{
    void onComplete();
    void onError();
}
