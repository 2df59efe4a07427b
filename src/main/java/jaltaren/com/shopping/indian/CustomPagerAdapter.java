/*
 * Builds one page per ImageProperties entry, loading its picture with Picasso into a freshly
 * inflated page view.
 */
package jaltaren.com.shopping.indian;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The product's pictures for ProductDetailPage's ViewPager, one page per picture.
 */
class CustomPagerAdapter extends PagerAdapter {

    protected Context mContext;
    protected List<ImageProperties> list;

    public CustomPagerAdapter(Context context, List<ImageProperties> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is inflated for each page without attaching it, so it is added to the
        // container by hand below.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pager_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imgpager);
        // The placeholder shows until Picasso finishes loading the picture.
        Picasso.with(mContext).load(list.get(position).getImgUrl()).placeholder(R.drawable.no_image).into(imageView);
        container.addView(view);
        // The view itself is the page's key, which is why isViewFromObject compares by identity
        // and destroyItem removes it directly.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
