package jaltaren.com.shopping.indian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jaltaren.com.shopping.indian.includes.Utils;

import java.util.List;

/**
 * Shows a list of category names, each with an icon chosen by name. Eight known names take the
 * resId of a fixed entry in the list, three names use bundled drawables, and any other name falls
 * back to the delights drawable. The adapter keeps the caller's list and reads it on each bind.
 */
class CategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<CategoryProperties> categoryProperties;

    CategoryAdapter(Context context, List<CategoryProperties> categoryProperties) {
        this.mContext = context;
        this.categoryProperties = categoryProperties;
    }

    @Override
    public int getCount() {
        return categoryProperties.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the CategoryProperties entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.list_items, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.txt1);
            viewHolder.textView.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.catimg = (ImageView) view.findViewById(R.id.catimg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // For eight known names, the icon comes from the fixed list position that holds that name's
        // icon in AllCategory.imageId, not from row i. The list must therefore hold those entries in
        // that order. Names must match exactly, case included.
        if (categoryProperties.get(i).getName().equals("Women's Store")) {
            // Example: a row at position 7 named "Women's Store" shows the icon of entry 0,
            // whatever resId its own entry holds.
            viewHolder.catimg.setImageResource(categoryProperties.get(0).getResId());
        } else if (categoryProperties.get(i).getName().equals("Men's Store")) {
            viewHolder.catimg.setImageResource(categoryProperties.get(1).getResId());
        } else if (categoryProperties.get(i).getName().equals("Phones, Computers & Accessories")) {
            viewHolder.catimg.setImageResource(categoryProperties.get(2).getResId());
        } else if (categoryProperties.get(i).getName().equals("Jewellery & Watches")) {
            viewHolder.catimg.setImageResource(categoryProperties.get(4).getResId());
        } else if (categoryProperties.get(i).getName().equals("Furniture, Home & Garden")) {
            viewHolder.catimg.setImageResource(categoryProperties.get(5).getResId());
        } else if (categoryProperties.get(i).getName().equals("Toys & Kids")) {
            viewHolder.catimg.setImageResource(categoryProperties.get(6).getResId());
        } else if (categoryProperties.get(i).getName().equals("Health & Beauty")) {
            viewHolder.catimg.setImageResource(categoryProperties.get(8).getResId());
        } else if (categoryProperties.get(i).getName().equals("Automobiles & Machinery")) {
            // Index 9 needs the list to hold at least ten entries whenever this name appears;
            // otherwise get throws IndexOutOfBoundsException.
            viewHolder.catimg.setImageResource(categoryProperties.get(9).getResId());
        } else if (categoryProperties.get(i).getName().equals("Consumer Electronics")) {
            // These three names ignore the list and use bundled drawables.
            viewHolder.catimg.setImageResource(R.drawable.consumer);
        } else if (categoryProperties.get(i).getName().equals("Sports & Outdoors")) {
            viewHolder.catimg.setImageResource(R.drawable.sports);
        } else if (categoryProperties.get(i).getName().equals("Delight Store")) {
            viewHolder.catimg.setImageResource(R.drawable.delights);
        } else {
            // Any unmatched name, including one that differs only in case, gets the same icon as
            // "Delight Store".
            viewHolder.catimg.setImageResource(R.drawable.delights);
        }
        // getName is used without a null check, so a null name already throws NullPointerException
        // at the first equals above.
        viewHolder.textView.setText(categoryProperties.get(i).getName());
        return view;
    }

    private class ViewHolder {
        TextView textView;
        ImageView catimg;
    }
}
