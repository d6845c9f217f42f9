/*
 * Immutable record of a file name, a div name and a call type. The call type is parsed from a
 * string at construction.
 */
package dk.norvofen.airlinemanager2.model;

public class WebStack {
    private String filename;
    private String divname;
    private CallType callType;

    public WebStack(String filename, String divname, String call)
    {
        this.filename = filename;
        this.divname = divname;
        // "ajax" in any letter case gives AJAX. Every other value, for example "popup" or "",
        // gives POPUP. A null call throws NullPointerException.
        this.callType = (call.equalsIgnoreCase("ajax") ? CallType.AJAX : CallType.POPUP);
    }

    public String getFilename()
    {
        return filename;
    }

    public String getDivname()
    {
        return divname;
    }

    public CallType getCallType()
    {
        return callType;
    }

    public enum CallType
    {
        AJAX,
        POPUP
    }
}
