package dk.norvofen.airlinemanager2.Interfaces;

import dk.norvofen.airlinemanager2.views.SubView;

/**
 * Callbacks for closing a SubView, with or without an int code, and for handing over a JSON
 * string.
 */
public interface SubViewCloseInterface {
    public void closeSubview(SubView subView, int dataCode);

    public void closeSubview(SubView subView);

    public void applyConfiguration(String json);
}
