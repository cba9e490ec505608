/*
 * Shows a list of Address items as cell_address rows, each with the name and phone, a joined
 * region and detail line, and a primary-address marker. getView sets up three taps per row. The
 * primary area calls modeifyPrimary, which sends a PUT to the set_primary endpoint; on response it
 * clears every item's flag, sets the tapped item's flag and calls notifyDataSetChanged, so each
 * visible row is redrawn through setPrimary. Delete passes the Address to the registered
 * OnDelFootPrintsListener, and edit opens EditAddressActivity with the Address attached. The
 * adapter keeps the caller's list by reference, so changes to its items appear on the next rebind.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.EditAddressActivity;
import com.valrenia.www.model.coupon.Address;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;

import java.util.List;

import okhttp3.RequestBody;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<Address> list;
    /**
     * Receives delete taps. It must be set through onDelFootPrintsListener before a delete can be
     * tapped, because getView's delete handler calls it without checking for null.
     */
    OnDelFootPrintsListener onDelFootPrints;

    public void onDelFootPrintsListener(OnDelFootPrintsListener onDelFootPrintsListener) {
        this.onDelFootPrints = onDelFootPrintsListener;
    }

    public interface OnDelFootPrintsListener {
        void onDelFootPrints(Address itemBean);
    }

    public AddressAdapter(List<Address> list, Context context) {
        this.list = list;
        this.context = context;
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
        // The position is used as the id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder;
        // A row is inflated only when there is no recycled view; the holder is stored as the
        // view's tag so a reused row skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_address, parent, false);
            holder = new AddressViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.name);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.desc);
            holder.tv_address = (TextView) convertView.findViewById(R.id.address);
            holder.tv_edit = (TextView) convertView.findViewById(R.id.edit);
            holder.tv_delete = (TextView) convertView.findViewById(R.id.delete);
            holder.iv_address = (ImageView) convertView.findViewById(R.id.checkbox);
            holder.container_primary_address = (RelativeLayout) convertView.findViewById(R.id.contaienr_primaryaddress);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        // Listeners are replaced on every bind and capture this Address, so a recycled row always
        // acts on the item it is currently showing.
        final Address addressBean = list.get(position);
        holder.tv_name.setText(addressBean.getUserName() + " " + addressBean.getTelNumber());
        holder.tv_desc.setText(addressBean.getProvinceName() + " "
                + addressBean.getCityName() + " " + addressBean.getCountryName() + " "
                + addressBean.getDetailInfo());
        final AddressViewHolder finalHolder = holder;
        holder.container_primary_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int is_primary = addressBean.getIs_primary();
                // An address that is already primary (flag 1) sends no request.
                if (is_primary == 1) {
                    return;
                }
                modeifyPrimary(addressBean, finalHolder, position);
            }
        });
        setPrimary(holder, addressBean);

        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelFootPrints.onDelFootPrints(addressBean);
            }
        });
        holder.tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoEditAddressActivity(addressBean);
            }
        });
        return convertView;
    }

    /**
     * The row is first reset to the non-primary look (desc colour, empty checkbox) and then
     * switched to red text and a filled checkbox when the flag is 1. The reset is needed because a
     * recycled view may still show another row's primary state. For flags [0, 1], row 0 ends up
     * off and row 1 on.
     */
    private void setPrimary(AddressViewHolder holder, Address address) {

        for (int i = 0; i < list.size(); i++) {
            holder.tv_address.setTextColor(context.getResources().getColor(R.color.desc));
            holder.iv_address.setImageResource(R.mipmap.my_checkbox_off);
        }
        int is_primary = address.getIs_primary();
        if (is_primary == 1) {
            holder.tv_address.setTextColor(Color.RED);
            holder.iv_address.setImageResource(R.mipmap.my_checkbox_on);
        }
    }

    /**
     * The request has an empty body and puts the id in the path, for example
     * .../address/7/set_primary. Local flags change only in onResponse, so the list is left
     * unchanged unless the server answers.
     */
    public void modeifyPrimary(final Address itemBean, AddressViewHolder holder, final int position) {
        int id = itemBean.getId();
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient
                        .put()
                        .requestBody(RequestBody.create(null, new String()))
                        .url("https://www.app.example/lsj/v1/user/address/" + id + "/set_primary"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);

                        // Every flag is cleared first so exactly one address ends up primary. The
                        // address marked is the one this row was bound to.
                        for (int i = 0; i < list.size(); i++) {
                            Address address = list.get(i);
                            address.setIs_primary(0);
                        }
                        Address address1 = itemBean;
                        address1.setIs_primary(1);
                        // Rebinding the visible rows lets the previous primary row lose its red
                        // marker and the new one gain it.
                        notifyDataSetChanged();

                    }
                });
    }


    /**
     * The Address goes into the Intent as an extra, so the editing screen receives it from there.
     */
    private void gotoEditAddressActivity(Address address) {
        Intent intent = new Intent(context, EditAddressActivity.class);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    static class AddressViewHolder {
        TextView tv_name, tv_desc, tv_address, tv_edit, tv_delete;
        RelativeLayout container_primary_address;
        ImageView iv_address;
    }
}
