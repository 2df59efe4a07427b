/*
 * Binds a list of OrderProperties to order rows for a ListView. getCount and getItem read straight
 * from the list given to the constructor, which is kept as given, not copied. getView inflates a
 * row only when no recycled view is passed in, caches its views in a ViewHolder stored as the
 * row's tag, then fills the text fields from the item at that position.
 */
package jaltaren.com.shopping.indian.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.includes.Utils;

import java.util.List;

public class OrderAdapter  extends BaseAdapter {


    private Context context;
    private List<OrderProperties> list;

    public OrderAdapter(Context context, List<OrderProperties> list){
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Kept in the row's tag so that recycled rows skip the findViewById lookups and the typeface
     * setup.
     */
    private class ViewHolder{
        ImageView imageView;
        TextView txtno,txtstatus,txtdate,txttotal;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null view means a new row: it is inflated with no parent and its typefaces are set
        // once. A recycled view reuses the holder from its tag.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.order_list_items, null);

            viewHolder = new ViewHolder();

            viewHolder.txtno = (TextView) view.findViewById(R.id.txtorderno);
            viewHolder.txtno.setTypeface(Utils.getRegularTypeface(context));

            viewHolder.txtstatus = (TextView) view.findViewById(R.id.txtstatusval);
            viewHolder.txtstatus.setTypeface(Utils.getRegularTypeface(context));

            viewHolder.txtdate = (TextView) view.findViewById(R.id.txtdateval);
            viewHolder.txtdate.setTypeface(Utils.getRegularTypeface(context));

            viewHolder.txttotal = (TextView) view.findViewById(R.id.txttotalval);
            viewHolder.txttotal.setTypeface(Utils.getRegularTypeface(context));

            viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.txtno.setText(list.get(i).getOrderId().trim());
        viewHolder.txtstatus.setText(list.get(i).getStatus().trim());
        viewHolder.txtdate.setText(list.get(i).getDate().trim());
        String total = list.get(i).getTotal();
        // Cuts the total at its first '.' and appends " /-", so "1250.00" shows as "1250 /-". This
        // relies on the total containing a '.'.
        viewHolder.txttotal.setText(total.substring(0, total.indexOf(".")) + " /-");

        return view;
    }
}
