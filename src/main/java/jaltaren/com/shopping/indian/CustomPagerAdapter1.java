/*
 * Swaps in the offer banner layout and adds a tap handler to each page, keeping the parent's page
 * count, key check and page removal.
 */
package jaltaren.com.shopping.indian;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * HomePage's offer banners, one page each. Tapping a banner opens its redirect address, unless
 * the server gave none (empty or the text "null").
 */
class CustomPagerAdapter1 extends CustomPagerAdapter {

    public CustomPagerAdapter1(Context context, List<ImageProperties> list) {
        super(context, list);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.offer_items, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgoffer);
        Picasso.with(mContext).load(list.get(position).getImgUrl()).placeholder(R.drawable.no_image).into(imageView);
        // The listener reads the address from the list at tap time, using the final position
        // captured for this page.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = list.get(position).getRedirectUrl();
                // An empty string and the literal text "null" both mean there is no target, so the
                // tap does nothing. Any other value is parsed as a Uri and opened with a view
                // intent by whatever app handles it.
                if (!url.equals("") && !url.equals("null")) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        container.addView(view);
        return view;
    }
}
