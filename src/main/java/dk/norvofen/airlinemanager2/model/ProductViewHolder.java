/*
 * Public references to one product row's three text views and buy button, with no logic.
 */
package dk.norvofen.airlinemanager2.model;

import android.widget.Button;
import android.widget.TextView;

public class ProductViewHolder {
    public TextView titleTextView;
    public TextView descriptionTextView;
    public TextView priceTextView;
    public Button buyButton;
}
