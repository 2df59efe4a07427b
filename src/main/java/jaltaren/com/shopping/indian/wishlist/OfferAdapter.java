/*
 * Shows the offer banners from the list passed to the constructor. getView reuses rows through a
 * ViewHolder, loads each banner image with Picasso and sets the banner's tap for the row's current
 * position.
 */
package jaltaren.com.shopping.indian.wishlist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import jaltaren.com.shopping.indian.R;

import java.util.List;

/**
 * Fills offer_items rows with the offer banners. Tapping a banner opens its redirect address,
 * unless the server gave none (empty or the text "null").
 */
public class OfferAdapter extends BaseAdapter {

    private Context mContext;
    private List<OfferProperties> list;

    public OfferAdapter(Context context, List<OfferProperties> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Reads the list at call time, so the adapter must be notified after the caller changes
        // that list.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids change when the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // Inflated with no parent, so the root's XML layout params are not applied.
            view = layoutInflater.inflate(R.layout.offer_items, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.imgoffer);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The no_image placeholder shows while the image loads; loading into a recycled ImageView
        // replaces that view's earlier request.
        Picasso.with(mContext).load(list.get(i).getImgUrl()).placeholder(R.drawable.no_image).into(viewHolder.imageView);
        // Set again on every call, because a recycled view would otherwise keep a listener bound
        // to its old position.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than when the row is drawn, so it reflects the list at
                // that moment.
                String url = list.get(i).getRedirectUrl();
                if (!url.equals("") && !url.equals("null")) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        ImageView imageView;
    }
}
