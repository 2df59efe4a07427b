/*
 * Binds a list of ProductProperties to product rows in a list. Each row shows the image, title,
 * description, a five-star rating, the price, an old price with a strike-through and a discount
 * badge. A holder pattern reuses views. The currency symbol is read from preferences on every
 * bind. The star views, Symbol and OPrice are adapter fields that each getView call overwrites, so
 * they describe only the row being bound.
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

public class ProductAdapter extends BaseAdapter
{

	private Activity mContext;
	private List<ProductProperties> prolist;
	/**
	 * These point at the stars of whichever row getView is binding at the moment, and the next
	 * call replaces them.
	 */
	private ImageView rate1, rate2, rate3, rate4, rate5;
	/**
	 * Symbol and OPrice are scratch values that each row recomputes before using them.
	 */
	private String Symbol = "";
	private String OPrice="";

	/**
	 * The list is stored as given, not copied, so later changes to it reach the rows the next time
	 * they are drawn.
	 */
	public ProductAdapter(Activity mContext, List<ProductProperties> prolist)
	{
		this.mContext = mContext;
		this.prolist = prolist;

	}
	@Override
	public int getCount()
	{
		return prolist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return prolist.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so it is not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent)
	{
		// Rows are reused by the list. The holder is stored on a new view as its tag and read back
		// for a recycled one, so findViewById runs once per view for the holder's views.
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (v == null) {

			v = li.inflate(R.layout.product_items, null);

			holder = new ViewHolder();

			holder.image = (ImageView) v.findViewById(R.id.productimg);
			holder.txttitle = (TextView) v.findViewById(R.id.txttitle);

			holder.txtoprice = (TextView) v.findViewById(R.id.txtopriceval);

			holder.txtprice = (TextView) v.findViewById(R.id.txtprice);
			holder.txtdesc = (TextView) v.findViewById(R.id.txtdesc);

			holder.txtdisc = (TextView) v.findViewById(R.id.txtdisc);

			v.setTag(holder);

		} else {

			holder = (ViewHolder) v.getTag();

		}
		// The star views are kept in adapter fields, not in the holder, so they are looked up
		// for every row drawn, new or reused.
		rate1 = (ImageView) v.findViewById(R.id.imgrate1);
		rate2 = (ImageView) v.findViewById(R.id.imgrate2);
		rate3 = (ImageView) v.findViewById(R.id.imgrate3);
		rate4 = (ImageView) v.findViewById(R.id.imgrate4);
		rate5 = (ImageView) v.findViewById(R.id.imgrate5);
		// The no_image placeholder shows until Picasso has loaded the URL into this row's image
		// view.
		Picasso.with(mContext).load(prolist.get(pos).getImgUrl()).placeholder(R.drawable.no_image).into(holder.image);

		// The stars start empty; only the exact strings "1" to "5" fill that many from the left. Any
		// other value fills no star, and a null rating throws here.
		rate1.setImageResource(R.drawable.empty_star);
		rate2.setImageResource(R.drawable.empty_star);
		rate3.setImageResource(R.drawable.empty_star);
		rate4.setImageResource(R.drawable.empty_star);
		rate5.setImageResource(R.drawable.empty_star);
		if (prolist.get(pos).getRating().equals("1")) {
			rate1.setImageResource(R.drawable.full_star);

		}
		if (prolist.get(pos).getRating().equals("2")) {
			rate1.setImageResource(R.drawable.full_star);
			rate2.setImageResource(R.drawable.full_star);

		}
		if (prolist.get(pos).getRating().equals("3")) {
			rate1.setImageResource(R.drawable.full_star);
			rate2.setImageResource(R.drawable.full_star);
			rate3.setImageResource(R.drawable.full_star);

		}
		if (prolist.get(pos).getRating().equals("4")) {
			rate1.setImageResource(R.drawable.full_star);
			rate2.setImageResource(R.drawable.full_star);
			rate3.setImageResource(R.drawable.full_star);
			rate4.setImageResource(R.drawable.full_star);

		}
		if (prolist.get(pos).getRating().equals("5")) {
			rate1.setImageResource(R.drawable.full_star);
			rate2.setImageResource(R.drawable.full_star);
			rate3.setImageResource(R.drawable.full_star);
			rate4.setImageResource(R.drawable.full_star);
			rate5.setImageResource(R.drawable.full_star);

		}

		// An empty "Symbol" preference gives the rupee sign followed by a space. Any other stored
		// value is used as is, with no space added.
		if (Utils.getPreferenceData(mContext, "Symbol").equals(""))
		{
			Symbol = "\u20b9 ";
		} else
		{
			Symbol = Utils.getPreferenceData(mContext, "Symbol");
		}

		// The name and description are trimmed, so a null value for either throws here.
		holder.txttitle.setText(prolist.get(pos).getName().trim());
		OPrice = prolist.get(pos).getOldprice();
		Log.e("TAg","OPrice = "+OPrice);
		// A missing old price is expected as the text "null". A real null would throw on equals.
		if (!OPrice.equals("null")) {
			holder.txtoprice.setVisibility(View.VISIBLE);
			// Drops the first character and then keeps only the part before the first dot, so
			// "$1299.50" becomes "1299.50" and is shown as Symbol + "1299". With no dot, indexOf
			// gives -1 and substring throws.
			String oPrice=prolist.get(pos).getOldprice().substring(1);
			holder.txtoprice.setText(Symbol + oPrice.substring(0,oPrice.indexOf(".")));
			Log.e("TAg","OPrice1 = "+oPrice);
			// OR-ing the flag adds strike-through and keeps the view's other paint flags.
			holder.txtoprice.setPaintFlags(holder.txtoprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// GONE also frees the space, so a reused row does not show the old price of an earlier
			// product.
			holder.txtoprice.setVisibility(View.GONE);
		}
		String price=prolist.get(pos).getPrice();
		// Unlike the old price, no leading character is removed. "499.00" shows as Symbol + "499",
		// and a price with no dot throws.
		holder.txtprice.setText(Symbol + price.substring(0,price.indexOf(".")));
		holder.txtdesc.setText(prolist.get(pos).getDesc().trim());
		// Any discount other than the text "null" is shown as a badge, so "15" becomes " -15%".
		if (!prolist.get(pos).getDiscount().equals("null")) {
			holder.txtdisc.setVisibility(View.VISIBLE);
			holder.txtdisc.setText(" -" + prolist.get(pos).getDiscount() + "%");
		} else {
			holder.txtdisc.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Holds the views that are looked up once per inflated row and reused whenever the row is
	 * recycled.
	 */
	public class ViewHolder
	{

		ImageView image;
		TextView txttitle, txtoprice, txtprice, txtdesc, txtdisc;
	}

}
