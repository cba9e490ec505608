/*
 * Lists ID-card entries, each with a name, card number and delete icon. Tapping the icon only
 * hands the entry to the listener set through onDelFootPrintsListener; the row stays in the list.
 * deleteItem sends an HTTP DELETE for an entry's id and, on response, removes that entry from the
 * displayed list and refreshes it.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.http.HttpClient;
import com.valrenia.www.share.IdCardListResponse;

import java.util.List;

public class IdCardAdapter extends BaseAdapter {
    private Context context;
    private List<IdCardListResponse.IdCardBean> list;

    /**
     * Must be set before any delete icon is tapped, because the click handler calls it without a
     * null check.
     */
    OnDelIdCardListener onDelIdCardListener;

    public void onDelFootPrintsListener(OnDelIdCardListener onDelIdCardListener){
        this.onDelIdCardListener = onDelIdCardListener;
    }
    public IdCardAdapter(Context context,List<IdCardListResponse.IdCardBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Unlike the food adapters there is no null check, so the list passed in must be non-null.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        final IdCardListResponse.IdCardBean dataBean = list.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.cell_idcard,parent,false);
            vh = new ViewHolder();
            vh.iv_del = (ImageView) convertView.findViewById(R.id.delete);
            vh.tv_idcard = (TextView) convertView.findViewById(R.id.userId);
            vh.tv_name = (TextView) convertView.findViewById(R.id.userName);
            convertView.setTag(vh);
        }else{
            vh= (ViewHolder) convertView.getTag();
        }
        vh.tv_name.setText(dataBean.getName());
        vh.tv_idcard.setText(dataBean.getCard_id());

        // A new listener is attached on every bind, so a recycled row's icon reports the entry now
        // bound to it, not the one it first showed.
        vh.iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDelIdCardListener.onDelFootPrints(dataBean);
            }
        });

        return convertView;
    }

    /**
     * The entry's id goes into the ocr_id query parameter. On response the same bean is removed
     * from the list the adapter displays, and notifyDataSetChanged makes its row disappear.
     */
    private void deleteItem(final IdCardListResponse.IdCardBean dataBean){
        int id = dataBean.getId();
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.delete().url("https://www.app.example/lsj/v1/idcard/detail?ocr_id=" + id))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(final String response, final int id) {
                        super.onResponse(response, id);
                        list.remove(dataBean);
                        notifyDataSetChanged();
                    }
                });

    }

    static class ViewHolder{
        ImageView iv_del;
        TextView tv_name,tv_idcard;
    }

    /**
     * Receives the bean whose delete icon was tapped.
     */
    public interface OnDelIdCardListener{
        void onDelFootPrints(IdCardListResponse.IdCardBean dataBean);
    }
}
