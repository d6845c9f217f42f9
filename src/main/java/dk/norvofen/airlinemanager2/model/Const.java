/*
 * Shared constants: four int codes, 10 to 13, and one string key whose value equals its name.
 */
package dk.norvofen.airlinemanager2.model;

public class Const {
    public static final int WEB_RESULT = 10;
    public static final int BACK_PRESSED = 11;
    public static final int LOGOUT = 12;
    public static final int PRODUCTS_RESULT = 13;
    public static final String START_URL = "START_URL";
}
