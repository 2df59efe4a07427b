/*
 * Lists the customer's saved addresses. Each row has a radio button, and only the selected row
 * shows its Deliver, Edit and Remove buttons. Deliver posts the address to the select-shipping
 * service, retries on errors and then opens ShippingMethod. Remove asks for confirmation, posts a
 * delete request and then restarts Shipping. Edit opens UpdateAddress. The rows share one selected
 * index, one progress dialog, one lazily built Volley queue and one retry counter.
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
import jaltaren.com.shopping.indian.cart.Shipping;
import jaltaren.com.shopping.indian.cart.ShippingMethod;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShippingAdapter extends BaseAdapter
{

	/**
	 * The caller's list is kept by reference, and click handlers index into it by row tag.
	 */
	List<AddressProperties> list = new ArrayList<AddressProperties>();
	private Activity mContext;
	/**
	 * Starts at 0, so the first address is expanded when the list first appears.
	 */
	private int selected = 0;

	ProgressDialog dialog;
	/**
	 * Counts select-shipping retries. It lives in the adapter, so it carries over between Deliver
	 * clicks.
	 */
	int retries;
	/**
	 * Created on the first request and reused for every later one.
	 */
	RequestQueue queue;
	private String CurrencyId = "";

	public ShippingAdapter(Activity context, List<AddressProperties> list)
	{
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent)
	{
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;
		if (v == null)
		{
			v = li.inflate(R.layout.address_list, null);

			holder = new ViewHolder();

			holder.txt1 = (TextView) v.findViewById(R.id.txt1);
			holder.txt1.setTypeface(Utils.getRegularTypeface(mContext));
			holder.txt2 = (TextView) v.findViewById(R.id.txt2);
			holder.txt2.setTypeface(Utils.getRegularTypeface(mContext));
			holder.txt3 = (TextView) v.findViewById(R.id.txt3);
			holder.txt3.setTypeface(Utils.getRegularTypeface(mContext));
			holder.txt4 = (TextView) v.findViewById(R.id.txt4);
			holder.txt4.setTypeface(Utils.getRegularTypeface(mContext));

			holder.rbtn = (RadioButton) v.findViewById(R.id.rb1);

			holder.btnEdit = (Button) v.findViewById(R.id.btnEdit);
			holder.btnEdit.setTypeface(Utils.getRegularTypeface(mContext));

			holder.btnRemove = (Button) v.findViewById(R.id.btnRemove);
			holder.btnRemove.setTypeface(Utils.getRegularTypeface(mContext));

			holder.btnDeliver = (Button) v.findViewById(R.id.btnDeliver);
			holder.btnDeliver.setTypeface(Utils.getRegularTypeface(mContext));

			holder.imgNext = (ImageView) v.findViewById(R.id.imgNext);

			v.setTag(holder);

		} else
		{

			holder = (ViewHolder) v.getTag();

		}

		if (position == 0)
		{
			holder.rbtn.setChecked(true);
			holder.btnDeliver.setVisibility(View.VISIBLE);
			holder.btnEdit.setVisibility(View.VISIBLE);
			holder.btnRemove.setVisibility(View.VISIBLE);
		} else
		{
			holder.rbtn.setChecked(false);
			holder.btnDeliver.setVisibility(View.GONE);
			holder.btnEdit.setVisibility(View.GONE);
			holder.btnRemove.setVisibility(View.GONE);
		}

		// Each button's tag holds the row position, and new listeners are attached on every bind,
		// so a recycled view always acts on its current address.
		holder.rbtn.setTag(position);
		holder.rbtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Redrawing the whole list lets the position == selected check below expand this row and
				// collapse the others.
				selected = position;
				// Setting selected and then redrawing every row lets only this row expand through
				// the check near the end of getView.
				notifyDataSetChanged();

			}
		});

		holder.btnDeliver.setText("Shipped to this address");
		// Name, address line and city/zip are trimmed, so a null in any of them throws while
		// binding.
		holder.txt1.setText(list.get(position).getFName().trim() + " " + list.get(position).getLName().trim());
		holder.txt2.setText(list.get(position).getAdd1().trim() + ",");

		holder.txt3.setText(list.get(position).getCity().trim() + " - " + list.get(position).getZip().trim());

		holder.btnEdit.setTag(position);
		holder.btnRemove.setTag(position);
		holder.btnDeliver.setTag(position);

		holder.btnDeliver.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int tag = (Integer) v.getTag();
				// The dialog shown here is hidden by SelectShipping's response or final error
				// handler.
				showProgressDialog("Loading Please Wait");
				SelectShipping(list.get(tag).getAddId());
			}
		});

		holder.btnEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int tag = (Integer) v.getTag();
				// The position is passed to UpdateAddress as a string extra.
				EditAddress(list.get(tag).getAddId(), String.valueOf(tag));
			}
		});
		holder.btnRemove.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The tag is final so that the dialog's listener can read it after this method
				// returns.
				final int tag = (Integer) v.getTag();
				String msg = "Are you sure you want to Remove Address ?";

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("REMOVE");
				builder.setMessage(msg);
				builder.setCancelable(true);
				builder.setPositiveButton("Remove", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Log.e("TAG", "Tag = " + tag);
						Log.e("TAG", "Address Id = " + list.get(tag).getAddId());
						// The delete request is sent only after Remove is confirmed in the dialog.
						DeleteAddress(list.get(tag).getAddId());
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		// This runs after the position == 0 block and sets the same views, so it decides how the
		// row looks.
		if (position == selected)
		{

			holder.rbtn.setChecked(true);
			holder.btnDeliver.setVisibility(View.VISIBLE);
			holder.btnEdit.setVisibility(View.VISIBLE);
			holder.btnRemove.setVisibility(View.VISIBLE);

		} else
		{
			holder.rbtn.setChecked(false);
			holder.btnDeliver.setVisibility(View.GONE);
			holder.btnEdit.setVisibility(View.GONE);
			holder.btnRemove.setVisibility(View.GONE);

		}

		return v;
	}

	private class ViewHolder
	{
		TextView txt1, txt2, txt3, txt4;
		ImageView imgNext;
		Button btnEdit, btnRemove, btnDeliver;
		RadioButton rbtn;
	}

	/**
	 * Opens UpdateAddress with flag "1", the row position and the address id as extras. A
	 * transition of 0, 0 turns off the animation.
	 */
	private void EditAddress(String Id, String pos)
	{
		Intent intent = new Intent(mContext, UpdateAddress.class);
		intent.putExtra("flag", "1");
		intent.putExtra("position", pos);
		intent.putExtra("AddId", Id);
		Log.e("TAG", "Id = " + Id);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(0, 0);
	}

	/**
	 * Every map entry, Content-Type included, is sent as a field of the JSON body. The customer id
	 * comes from the "CustId" preference.
	 */
	private void DeleteAddress(String Id)
	{
		showProgressDialog("Loading Please Wait");
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("Content-Type", "application/json; charset=utf-8");
		params.put("apiSecretKey", ConstantData.apiKey);
		params.put("storeId", "1");
		params.put("customerId", Utils.getPreferenceData(mContext, "CustId"));
		params.put("addressId", Id);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, WebServices.DeleteAddress, new JSONObject(params), new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{

				String message;
				try
				{
					// On success the result text is toasted. A new Shipping activity is then
					// started, and this activity is finished, so the new screen replaces this one.
					message = response.getString("DeleteAddressResult");
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
					hideProgressDialog();
					Intent intent = new Intent(mContext, Shipping.class);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(0, 0);
					mContext.finish();

				} catch (Exception e)
				{
					// A response without a DeleteAddressResult string ends here, and the screen
					// stays as it is.
					hideProgressDialog();
					Log.e("TAG1", e.toString());
				}

			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse(VolleyError error)
			{

				// A network error only hides the dialog and logs; deletes are not retried.
				hideProgressDialog();
				Log.e("TAG", error.toString());

			}
		});

		if (queue == null)
			queue = Volley.newRequestQueue(mContext);
		queue.add(jsonObjReq);

	}

	/**
	 * Posts the chosen address and, on success, opens ShippingMethod with that address id.
	 */
	private void SelectShipping(final String Id)
	{
		// An empty "CurrencyId" preference falls back to "12". The preference is read again on
		// each retry.
		if (Utils.getPreferenceData(mContext, "CurrencyId").equals(""))
		{
			CurrencyId = "12";
		} else
		{
			CurrencyId = Utils.getPreferenceData(mContext, "CurrencyId");

		}

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("Content-Type", "application/json; charset=utf-8");
		params.put("apiSecretKey", ConstantData.apiKey);
		params.put("storeId", "1");
		params.put("currencyId", CurrencyId);
		params.put("customerId", Utils.getPreferenceData(mContext, "CustId"));
		params.put("addressId", Id);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, WebServices.SelectShippingAddress, new JSONObject(params), new Response.Listener<JSONObject>()
		{

			@Override
			public void onResponse(JSONObject response)
			{

				JSONObject jsonData;
				try
				{
					// The response must contain a SelectShippingAddressResult object. Otherwise
					// the catch runs and no screen opens.
					jsonData = response.getJSONObject("SelectShippingAddressResult");
					Log.e("TAG1", "jsonData = " + jsonData.toString());
					Intent intent = new Intent(mContext, ShippingMethod.class);
					intent.putExtra("Id", Id);
					mContext.startActivity(intent);
					mContext.overridePendingTransition(0, 0);

					hideProgressDialog();

				} catch (Exception e)
				{
					hideProgressDialog();
					Log.e("TAG1", e.toString());
				}

			}
		}, new Response.ErrorListener()
		{

			// retries is compared before it is increased. Failures seen at 0, 1 and 2 send the
			// request again, so at most three retries follow the first attempt. A later failure
			// hides the dialog. Retries keep the dialog that is already shown.
			@Override
			public void onErrorResponse(VolleyError error)
			{

				// Retry the same request on failure
				if (retries++ < 3)
					SelectShipping(Id);
				else
					hideProgressDialog();
				Log.e("TAG", error.toString());

			}
		});

		if (queue == null)
			queue = Volley.newRequestQueue(mContext);
		queue.add(jsonObjReq);

	}

	/**
	 * Dismisses the dialog shown before, so hideProgressDialog leaves none behind.
	 */
	private void showProgressDialog(String message)
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
		// The new dialog has no title and is shown at once. Its reference is kept for
		// hideProgressDialog.
		dialog = ProgressDialog.show(mContext, null, message);

	}

	/**
	 * The reference is kept after dismissing, so a later showProgressDialog call dismisses it
	 * again before replacing it.
	 */
	private void hideProgressDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
