/*
 * Holds a gallery card's title text, image and card view. They are looked up once from the
 * inflated row, so binding a card does not search the row again.
 */
package it.gardatro.fvh.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import it.gardatro.fvh.R;

/** A gallery card of row_gallery. */
public class RecyclerViewHolders extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView image;
    public CardView card_view;

    public RecyclerViewHolders(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        image = (ImageView) itemView.findViewById(R.id.image);
        card_view = (CardView) itemView.findViewById(R.id.card_view);
    }
}
