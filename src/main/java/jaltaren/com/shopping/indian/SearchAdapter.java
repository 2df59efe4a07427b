/*
 * Binds a list of SuggestGetSet entries to search suggestion rows using a holder pattern. Rows
 * with id "0" show only a name. All other rows show the name, the price with a currency symbol and
 * an image loaded by Picasso. Fonts are set once when a row is inflated.
 */
package jaltaren.com.shopping.indian;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jaltaren.com.shopping.indian.includes.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter
{

	private Context mContext;
	/**
	 * This empty list is replaced by the constructor argument, which is stored without copying.
	 */
	private List<SuggestGetSet> ListData = new ArrayList<SuggestGetSet>();
	private String Symbol = "";

	public SearchAdapter(Context mContext, List<SuggestGetSet> suggestions)
	{
		this.mContext = mContext;
		this.ListData = suggestions;
	}

	@Override
	public int getCount()
	{
		return ListData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return ListData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (v == null)
		{

			v = li.inflate(R.layout.home_view, null);

			holder = new ViewHolder();

			holder.textView = (TextView) v.findViewById(R.id.txt1);
			// Typefaces are set only when a view is inflated, because recycled views keep them.
			holder.textView.setTypeface(Utils.getRegularTypeface(mContext));

			holder.textView1 = (TextView) v.findViewById(R.id.txt2);
			holder.textView1.setTypeface(Utils.getBoldTypeface(mContext));
			holder.imageView = (ImageView) v.findViewById(R.id.img1);

			v.setTag(holder);

		} else
		{

			holder = (ViewHolder) v.getTag();

		}

		// The id is compared as the text "0". Such rows hide the price and image and show black
		// text at 15 sp; product rows show them again with the layout's grey text at 14 sp.
		if (ListData.get(position).getId().equals("0"))
		{
			holder.textView.setText(ListData.get(position).getName());
			holder.textView1.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			holder.textView.setTextColor(Color.parseColor("#000000"));
			holder.textView.setTextSize(15);
		}

		else
		{
			// As in ProductAdapter, an empty "Symbol" preference falls back to the rupee sign plus
			// a space.
			if (Utils.getPreferenceData(mContext, "Symbol").equals(""))
			{
				Symbol = "\u20b9 ";
			} else
			{
				Symbol = Utils.getPreferenceData(mContext, "Symbol");

			}
			holder.textView.setText(ListData.get(position).getName());
			// Visibility, colour and size are set again on each product row, because a recycled
			// view may come from an id "0" row that hid or restyled them.
			holder.textView1.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.textView.setTextColor(mContext.getResources().getColor(R.color.text_grey));
			holder.textView.setTextSize(14);
			// The price is shown as it arrives, without the dot cut that ProductAdapter applies.
			holder.textView1.setText(Symbol + ListData.get(position).getPrice());

			// The image is loaded only for product rows, with no_image shown until it arrives.
			Picasso.with(mContext).load(ListData.get(position).getImgUrl()).placeholder(R.drawable.no_image).into(holder.imageView);
		}

		return v;
	}

	public class ViewHolder
	{
		TextView textView, textView1;
		ImageView imageView;

	}

}
