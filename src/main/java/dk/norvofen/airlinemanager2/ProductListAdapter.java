/*
 * Feeds a ListView one row per Product from the list it was given, reusing row views through a
 * holder kept in each view's tag, and routes every buy click back to the ProductPurchaseView
 * passed in.
 */
package dk.norvofen.airlinemanager2;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import dk.norvofen.airlinemanager2.model.Product;
import dk.norvofen.airlinemanager2.model.ProductViewHolder;

import java.util.ArrayList;

/**
 * The rows of the products view: title, description (HTML during a game sale), price and a buy
 * button that hands the row's product to ProductPurchaseView.buy.
 */
public class ProductListAdapter extends BaseAdapter {
    private final ProductPurchaseView purchaseView;
    private final LayoutInflater inflater;
    /**
     * Kept as passed in, so getCount and getItem read whatever the caller's list holds at the
     * time.
     */
    private final ArrayList<Product> products;

    public ProductListAdapter(ProductPurchaseView purchaseView, Context context, ArrayList<Product> products) {
        this.purchaseView = purchaseView;
        this.inflater = LayoutInflater.from(context);
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids run from 0 to getCount() - 1 and shift if the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;
        // A null convertView means no row is being recycled: inflate one and cache its four child
        // views in a holder, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_row, parent, false);
            holder = new ProductViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.product_title);
            holder.descriptionTextView = (TextView) convertView.findViewById(R.id.product_description);
            holder.priceTextView = (TextView) convertView.findViewById(R.id.product_price);
            holder.buyButton = (Button) convertView.findViewById(R.id.product_buy_button);
            convertView.setTag(holder);
        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Final so the click listener below can capture it.
        final Product product = getItem(position);
        holder.titleTextView.setText(product.title);
        holder.descriptionTextView.setText(Html.fromHtml(product.description));
        holder.priceTextView.setText(product.price);
        // A new listener on every bind is needed: a recycled row must buy the product now at its
        // position, not the one it showed before.
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseView.buy(product);
            }
        });
        return convertView;
    }
}
