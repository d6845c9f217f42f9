package dk.norvofen.airlinemanager2.Interfaces;

import dk.norvofen.airlinemanager2.views.SubView;

/**
 * Callbacks for closing a SubView, with or without an amount to add to the account, and for
 * handing over the id of a configuration to show.
 */
public interface SubViewCloseInterface {
    public void closeSubview(SubView subView, int amount);

    public void closeSubview(SubView subView);

    public void applyConfiguration(String id);
}
