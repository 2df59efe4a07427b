/*
 * Lists a customer's saved addresses, one row per AddressProperties entry, each with a radio
 * button; only the row at index selected shows its Deliver, Edit and Remove buttons. Tapping a
 * radio stores that position and redraws the list. Deliver posts the address id to the
 * SelectBillingAddress service through Volley and opens Shipping on success; Remove asks for
 * confirmation, posts to DeleteAddress and restarts CheckOut; Edit opens UpdateAddress. Both
 * network calls share one lazily created request queue and one progress dialog field, and
 * showProgressDialog must set that field before a response can hide it.
 */
package jaltaren.com.shopping.indian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jaltaren.com.shopping.indian.cart.AddressProperties;
import jaltaren.com.shopping.indian.cart.CheckOut;
import jaltaren.com.shopping.indian.cart.Shipping;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BillingAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's argument, so the adapter reads the caller's list itself, and
     * changes to it show after notifyDataSetChanged.
     */
    List<AddressProperties> list = new ArrayList<AddressProperties>();
    /**
     * Holds the last progress dialog shown; both network callbacks dismiss it through
     * hideProgressDialog.
     */
    ProgressDialog dialog;
    /**
     * Counts failed SelectBilling requests for the whole adapter, across every address and tap,
     * since only the error listener changes it.
     */
    int retries;
    /**
     * Created by whichever network method runs first and reused by both afterwards.
     */
    RequestQueue requestQueue;
    private Activity mContext;

    public BillingAdapter(Activity context, List<AddressProperties> list) {
        this.mContext = context;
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
        // The row position doubles as the id.
        return position;
    }

    /**
     * Index of the expanded row; starting at 0 makes the first address selected when the list
     * first draws.
     */
    private int selected = 0;
    /**
     * Filled by SelectBilling just before it builds each request body.
     */
    private String CurrencyId = "";

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = inflater.inflate(R.layout.address_list, null);
            viewHolder = new ViewHolder();
            viewHolder.txt1 = (TextView) view.findViewById(R.id.txt1);
            viewHolder.txt1.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.txt2 = (TextView) view.findViewById(R.id.txt2);
            viewHolder.txt2.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.txt3 = (TextView) view.findViewById(R.id.txt3);
            viewHolder.txt3.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.txt4 = (TextView) view.findViewById(R.id.txt4);
            viewHolder.txt4.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.rbtn = (RadioButton) view.findViewById(R.id.rb1);
            viewHolder.btnEdit = (Button) view.findViewById(R.id.btnEdit);
            viewHolder.btnEdit.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.btnRemove = (Button) view.findViewById(R.id.btnRemove);
            viewHolder.btnRemove.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.btnDeliver = (Button) view.findViewById(R.id.btnDeliver);
            viewHolder.btnDeliver.setTypeface(Utils.getRegularTypeface(mContext));
            viewHolder.imgNext = (ImageView) view.findViewById(R.id.imgNext);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // These settings are overwritten by the selected check at the end of this method, which
        // decides the final state of every row.
        if (position == 0) {
            viewHolder.rbtn.setChecked(true);
            viewHolder.btnDeliver.setVisibility(View.VISIBLE);
            viewHolder.btnEdit.setVisibility(View.VISIBLE);
            viewHolder.btnRemove.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rbtn.setChecked(false);
            viewHolder.btnDeliver.setVisibility(View.GONE);
            viewHolder.btnEdit.setVisibility(View.GONE);
            viewHolder.btnRemove.setVisibility(View.GONE);
        }
        viewHolder.rbtn.setTag(position);
        // Each bind gives the radio a listener with this row's position; notifyDataSetChanged
        // redraws every row, so the previously selected row collapses and this one expands.
        viewHolder.rbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                notifyDataSetChanged();
            }
        });
        viewHolder.btnDeliver.setText("Deliver to this address");
        // txt4 and imgNext are not filled here and keep what the layout gives them.
        viewHolder.txt1.setText(list.get(position).getFName().trim() + " " + list.get(position).getLName().trim());
        viewHolder.txt2.setText(list.get(position).getAdd1().trim() + ",");
        viewHolder.txt3.setText(list.get(position).getCity().trim() + " - " + list.get(position).getZip().trim());
        // Each button carries its row position as a tag, so its listener reads the index from the
        // clicked view; the tags are set again on every bind of a recycled row.
        viewHolder.btnEdit.setTag(position);
        viewHolder.btnRemove.setTag(position);
        viewHolder.btnDeliver.setTag(position);
        viewHolder.btnDeliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                // The progress dialog goes up before the request so SelectBilling's callbacks have
                // a dialog to dismiss.
                showProgressDialog("Loading Please Wait");
                SelectBilling(list.get(tag).getAddId());
            }
        });
        viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (int) v.getTag();
                // The position is passed on as a string extra alongside the address id.
                EditAddress(list.get(tag).getAddId(), String.valueOf(tag));
            }
        });
        viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so that the dialog's button listener, which runs later, can read it.
                final int tag = (int) v.getTag();
                String msg = "Are you sure you want to Remove Address ?";
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("REMOVE");
                builder.setMessage(msg);
                builder.setCancelable(true);
                builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("TAG", "Tag = " + tag);
                        Log.e("TAG", "Address Id = " + list.get(tag).getAddId());
                        // DeleteAddress shows its own progress dialog; the confirmation dialog is
                        // dismissed after the request is queued.
                        DeleteAddress(list.get(tag).getAddId());
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // The final visibility is decided here: only the row whose position equals selected shows
        // its buttons, e.g. after the radio of row 2 is tapped, rows 0 and 1 hide theirs.
        if (position == selected) {
            viewHolder.rbtn.setChecked(true);
            viewHolder.btnDeliver.setVisibility(View.VISIBLE);
            viewHolder.btnEdit.setVisibility(View.VISIBLE);
            viewHolder.btnRemove.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rbtn.setChecked(false);
            viewHolder.btnDeliver.setVisibility(View.GONE);
            viewHolder.btnEdit.setVisibility(View.GONE);
            viewHolder.btnRemove.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Opens UpdateAddress with flag "0", the row position and the address id, with no transition
     * animation.
     */
    private void EditAddress(String Id, String pos) {
        Intent intent = new Intent(mContext, UpdateAddress.class);
        intent.putExtra("flag", "0");
        intent.putExtra("position", pos);
        intent.putExtra("AddId", Id);
        Log.e("TAG", "Id = " + Id);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(0, 0);
    }

    /**
     * Posts the customer id from preferences and the address id as the JSON body. On a response it
     * toasts the text under DeleteAddressResult and starts CheckOut, finishing this activity. If
     * that key is missing, or the network fails, it only hides the dialog and logs, with no retry.
     */
    private void DeleteAddress(String Id) {
        showProgressDialog("Loading Please Wait");
        HashMap<String, String> params = new HashMap<String, String>();
        // Every entry of this map, this one included, goes into the JSON request body.
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(mContext, "CustId"));
        params.put("addressId", Id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.DeleteAddress, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws when the key is absent, which sends control to the catch
                    // below and skips the navigation.
                    String message = response.getString("DeleteAddressResult");
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                    Intent intent = new Intent(mContext, CheckOut.class);
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(0, 0);
                    // Finishing means back from CheckOut does not return to this screen.
                    mContext.finish();
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        // One request queue serves every call of this adapter.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Picks the currency id, posts the customer, currency and address ids to SelectBillingAddress,
     * and opens Shipping when the response holds a SelectBillingAddressResult object. A network
     * error resends the same id while retries allows it, and the dialog stays up during those
     * retries.
     */
    private void SelectBilling(final String Id) {
        // An empty stored currency id falls back to "12"; any other stored value is sent as it is.
        if (Utils.getPreferenceData(mContext, "CurrencyId").equals("")) {
            CurrencyId = "12";
        } else {
            CurrencyId = Utils.getPreferenceData(mContext, "CurrencyId");
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(mContext, "CustId"));
        params.put("currencyId", CurrencyId);
        params.put("addressId", Id);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.SelectBillingAddress, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getJSONObject throws if the key is missing or is not an object; the catch
                    // then hides the dialog and stays on this screen.
                    JSONObject jsonObject = response.getJSONObject("SelectBillingAddressResult");
                    Log.e("TAG1", "jsonData = " + jsonObject.toString());
                    hideProgressDialog();
                    Intent intent = new Intent(mContext, Shipping.class);
                    // Unlike the delete path, this activity is not finished, so back returns to
                    // the address list.
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The post-increment compares the old value: with retries at 0, 1 and 2 the
                // request is resent, and at 3 the dialog is hidden, so a first run makes at most
                // four attempts; later taps start from the count already reached.
                if (retries++ < 3)
                    SelectBilling(Id);
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The dialog shown before is dismissed, so hideProgressDialog leaves none behind.
     */
    private void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Stores the new dialog so that the next hide or show dismisses this one.
        dialog = ProgressDialog.show(mContext, null, msg);
    }

    private void hideProgressDialog() {
        // The reference is kept after dismissing, so a later call dismisses the same dialog again.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Caches the row's child views; getView stores it as the row's tag.
     */
    private class ViewHolder {
        TextView txt1, txt2, txt3, txt4;
        Button btnEdit, btnRemove, btnDeliver;
        RadioButton rbtn;
        ImageView imgNext;
    }
}
