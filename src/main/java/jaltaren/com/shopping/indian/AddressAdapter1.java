/*
 * Renders a list of saved addresses, each row with edit and remove icons. getView inflates or
 * reuses a row, fills it from the AddressProperties at that position, and tags both icons with the
 * position. Edit opens UpdateAddress1 with the position and address id. Remove asks for
 * confirmation in a dialog, then DeleteAddress posts the request; on success it starts Addresses
 * again and finishes the host activity. The progress dialog and the lazily created request queue
 * belong to the adapter.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jaltaren.com.shopping.indian.cart.AddressProperties;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Needs an Activity rather than a plain Context, because a successful delete calls finish on it.
 */
public class AddressAdapter1 extends BaseAdapter {
	ProgressDialog dialog;
	RequestQueue requestQueue;
	/**
	 * The constructor replaces this empty list with the caller's list reference.
	 */
	List<AddressProperties> list = new ArrayList<AddressProperties>();
	private Activity mContext;

	public AddressAdapter1(Activity context, List<AddressProperties> addresses) {
		this.mContext = context;
		list = addresses;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int pos) {
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Item ids are just positions.
		return pos;
	}

	/**
	 * Reuses recycled rows through the ViewHolder in the tag, so view lookups and typefaces run
	 * only when a row is first inflated. Each value is trimmed; first and last name " Ana " and
	 * "Roy" show as "Ana Roy".
	 */
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.address_list1, null);
			holder = new ViewHolder();
			holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
			holder.txt1.setTypeface(Utils.getBoldTypeface(mContext));
			holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
			holder.txt2.setTypeface(Utils.getBoldTypeface(mContext));
			holder.txt3 = (TextView) convertView.findViewById(R.id.txt3);
			holder.txt3.setTypeface(Utils.getBoldTypeface(mContext));
			holder.txt4 = (TextView) convertView.findViewById(R.id.txt4);
			holder.txt4.setTypeface(Utils.getBoldTypeface(mContext));

			holder.txt5 = (TextView) convertView.findViewById(R.id.txt5);
			holder.txt5.setTypeface(Utils.getBoldTypeface(mContext));

			holder.txt6 = (TextView) convertView.findViewById(R.id.txt6);
			holder.txt6.setTypeface(Utils.getBoldTypeface(mContext));

			holder.txtNoData = (TextView) convertView.findViewById(R.id.txtNoData);
			holder.txtNoData.setTypeface(Utils.getRegularTypeface(mContext));

			holder.imgEdit = (ImageView) convertView.findViewById(R.id.btnEdit);
			holder.imgRemove = (ImageView) convertView.findViewById(R.id.btnRemove);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txt1.setText(list.get(pos).getFName().trim() + " "
				+ list.get(pos).getLName().trim());
		holder.txt2.setText(list.get(pos).getAdd1().trim());
		holder.txt3.setText(list.get(pos).getCity().trim());
		holder.txt4.setText(list.get(pos).getState().trim());
		holder.txt5.setText(list.get(pos).getZip().trim());
		holder.txt6.setText(list.get(pos).getCountry().trim());
		// The listeners read the position back from the clicked view's tag. A recycled row
		// therefore acts on the item it currently shows.
		holder.imgEdit.setTag(pos);
		holder.imgRemove.setTag(pos);

		holder.imgEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();

				// The position travels as a String extra, not an int.
				EditAddress(list.get(position).getAddId(), String.valueOf(position));

			}
		});

		holder.imgRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declared final so the dialog's Remove callback can use it.
				final int position = (Integer) v.getTag();
				String message = "Are you sure you want to Remove Address ?";

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("REMOVE");
				builder.setMessage(message);

				builder.setCancelable(true);
				builder.setPositiveButton("Remove",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								Log.e("TAG", "Tag = " + position);
								Log.e("TAG",
										"Address Id = " + list.get(position).getAddId());
								DeleteAddress(list.get(position).getAddId());
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();

			}
		});

		return convertView;
	}

	/**
	 * Passes the extras "position" and "AddId" to UpdateAddress1.
	 */
	private void EditAddress(String Id, String pos) {
		Intent editIntent = new Intent(mContext, UpdateAddress1.class);
		editIntent.putExtra("position", pos);
		editIntent.putExtra("AddId", Id);
		Log.e("TAG", "Id = " + Id);
		mContext.startActivity(editIntent);
	}

	/**
	 * Converts a HashMap of string values to the JSON body, including a Content-Type entry. On
	 * success it expects DeleteAddressResult, shows it as a toast, and refreshes the list by
	 * starting Addresses anew and finishing the host, without editing list. On an error the dialog
	 * is hidden, nothing is resent and the list is unchanged.
	 */
	private void DeleteAddress(String Id) {
		showProgressDialog("Loading Please Wait");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Content-Type", "application/json; charset=utf-8");
		params.put("apiSecretKey", ConstantData.apiKey);
		params.put("storeId", "1");
		params.put("customerId",
				Utils.getPreferenceData(mContext, "CustId"));
		params.put("addressId", Id);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, WebServices.DeleteAddress, new JSONObject(
				params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					String result = response.getString("DeleteAddressResult");
					Toast.makeText(mContext, result, Toast.LENGTH_SHORT)
							.show();
					hideProgressDialog();
					Intent addressesIntent = new Intent(mContext, Addresses.class);
					mContext.startActivity(addressesIntent);
					mContext.finish();
				} catch (Exception ex) {
					hideProgressDialog();
					Log.e("TAG1", ex.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				Log.e("TAG", error.toString());
			}
		});

		// Created on the first delete with Volley's default stack and reused for later deletes
		// from this adapter.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(mContext);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Dismisses any existing dialog first so only one is ever showing.
	 */
	private void showProgressDialog(String msg) {
		if (dialog != null)
			dialog.dismiss();
		dialog = ProgressDialog.show(mContext, null, msg);
	}

	private void hideProgressDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Caches the row's view lookups. txtNoData only gets a typeface here and is never given text.
	 */
	private class ViewHolder {
		ImageView imgEdit, imgRemove;
		TextView txt1, txt2, txt3, txt4, txt5, txt6, txtNoData;
	}
}
