/*
 * Binds product entries to cells of the grid_view layout with the same logic as CustomGrid: a
 * Picasso image with placeholder, a trimmed title, a symbol-prefixed price cut at its decimal
 * point, and an old price and discount that show only when their text is not "null". The currency
 * symbol comes from preferences on each bind, with a fixed default when the stored value is empty.
 */
package jaltaren.com.shopping.indian;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jaltaren.com.shopping.indian.includes.Utils;

import java.util.List;

public class CustomGridTrend extends BaseAdapter {

    private Activity mContext;
    private List<GridProperties> list;
    /**
     * Reassigned on every getView call, so it always holds the symbol of the last bound cell.
     */
    private String Symbol = "";

    public CustomGridTrend(Activity context, List<GridProperties> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.grid_view, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.grid_image);
            viewHolder.text = (TextView) view.findViewById(R.id.grid_text);
            viewHolder.text.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.price = (TextView) view.findViewById(R.id.grid_price);
            viewHolder.price.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.old_price = (TextView) view.findViewById(R.id.grid_old_price);
            viewHolder.old_price.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.txtdisc = (TextView) view.findViewById(R.id.txtdisc);
            viewHolder.txtdisc.setTypeface(Utils.getRegularTypeface(mContext));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Picasso cancels a pending load for the same ImageView, so a reused cell ends with this
        // item's image, showing the placeholder until it arrives.
        Picasso.with(mContext)
                .load(list.get(i).getImage())
                .placeholder(R.drawable.no_image)
                .into(viewHolder.imageView);
        // An empty stored symbol falls back to a fixed default symbol followed by a space.
        if (Utils.getPreferenceData(mContext, "Symbol").equals("")) {
            Symbol = "\u20B9" + " ";
        } else {
            Symbol = Utils.getPreferenceData(mContext, "Symbol");
        }
        String OPrice = list.get(i).getOld_price();
        Log.e("TAg", "OPrice = " + OPrice);
        // The check compares against the text "null"; a Java null from getOld_price throws
        // NullPointerException.
        if (!OPrice.equals("null")) {
            viewHolder.old_price.setVisibility(View.VISIBLE);
            // Skips the first character and cuts at the first '.', e.g. "X250.00" gives "250";
            // without a '.' past the first character, substring throws
            // StringIndexOutOfBoundsException.
            String OPrice1 = list.get(i).getOld_price().substring(1);
            viewHolder.old_price.setText(Symbol + OPrice1.substring(0, OPrice1.indexOf(".")));
            viewHolder.old_price.setTypeface(Utils.getRegularTypeface(mContext));
            Log.e("TAg", "OPrice1 = " + OPrice1);
            viewHolder.old_price.setPaintFlags(viewHolder.old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.old_price.setVisibility(View.GONE);
        }
        String disc = list.get(i).getDiscount();
        // A discount other than the text "null" shows as " -" plus its value plus "%", e.g. "15"
        // becomes " -15%".
        if (!disc.equals("null")) {
            viewHolder.txtdisc.setVisibility(View.VISIBLE);
            viewHolder.txtdisc.setText(" -" + list.get(i).getDiscount() + "%");
            viewHolder.txtdisc.setTypeface(Utils.getRegularTypeface(mContext));
        } else {
            viewHolder.txtdisc.setVisibility(View.GONE);
        }
        viewHolder.imageView.setTag(i);
        viewHolder.text.setText(list.get(i).getWeb().trim());
        viewHolder.text.setTypeface(Utils.getRegularTypeface(mContext));
        String Price = list.get(i).getPrice();
        // Shows only the part before the first '.', e.g. "99.90" with symbol "$ " becomes "$ 99";
        // a price without '.' throws StringIndexOutOfBoundsException.
        viewHolder.price.setText(Symbol + Price.substring(0, Price.indexOf(".")));
        viewHolder.price.setTypeface(Utils.getRegularTypeface(mContext));
        return view;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView text, price, old_price, txtdisc;
    }

}
