/*
 * Binds a list of goods for a publish screen, with the type string given at construction choosing
 * how each row looks and reacts. With "0" or "3" the editor description becomes the title. "1"
 * shows the price and opens a detail route on tap. "1" and "3" show a delete button. Deleting asks
 * for confirmation, sends an HTTP DELETE, and on success removes the item from the list and
 * refreshes. The list is the caller's own reference, so that removal also changes the caller's
 * list.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.PublishListActivity;
import com.valrenia.www.customerview.ConfirmDialog;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.ToastUtil;

import java.util.List;

public class PublishAdapter extends BaseAdapter
{
    private Context context;
    private List<GoodsDetail> list;
    /**
     * Compared with "0", "1" and "3" in getView through type.equals, so it must not be null. Any
     * other value gets the non-"0"/"3" texts, no price, no delete button and no tap action.
     */
    private String type;

    public PublishAdapter(List<GoodsDetail> list, Context context, String type)
    {
        this.list = list;
        this.context = context;
        this.type = type;
    }

    public int getCount()
    {
        // The list must be non-null. Unlike the pager adapter, there is no null guard here.
        return list.size();
    }

    public Object getItem(int position)
    {
        return list.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are just positions, so they shift when an item is deleted.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        PublishViewHolder viewHolder = null;
        // A fresh row looks up its child views once and stores them in a holder tag. A recycled
        // row reuses that holder, so every visibility and text below must be set on each bind to
        // clear the previous item's state.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_publish, parent,
                    false);
            viewHolder = new PublishViewHolder();
            viewHolder.iv_album = (SimpleDraweeView) convertView
                    .findViewById(R.id.album);
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.tv_desc = (TextView) convertView
                    .findViewById(R.id.desc);
            viewHolder.tv_price = (TextView) convertView
                    .findViewById(R.id.price);
            viewHolder.iv_mask = (ImageView) convertView
                    .findViewById(R.id.mask);
            viewHolder.iv_del = (RelativeLayout) convertView
                    .findViewById(R.id.iv_del);

            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (PublishViewHolder) convertView.getTag();
        }

        final GoodsDetail mainBean = list.get(position);
        Uri uri = Uri.parse(mainBean.image_url);
        viewHolder.iv_album.setImageURI(uri);

        // For types "0" and "3", the title shows editor_rec_desc and the second line shows
        // rec_desc. For every other type, the title shows title and the second line shows
        // editor_rec_desc.
        if (type.equals("0") || type.equals("3"))
        {
            viewHolder.tv_title.setText(mainBean.editor_rec_desc);
            viewHolder.tv_desc.setText(mainBean.rec_desc);
        } else
        {
            viewHolder.tv_title.setText(mainBean.title);
            viewHolder.tv_desc.setText(mainBean.editor_rec_desc);
        }

        if (type.equals("1"))
        {
            viewHolder.tv_price.setVisibility(View.VISIBLE);
            // The price is formatted by AppUtils.doubleTrans1 behind a yuan sign.
            viewHolder.tv_price.setText("¥ " + AppUtils.doubleTrans1(mainBean.price));
        } else
        {
            viewHolder.tv_price.setVisibility(View.GONE);
        }

        // Only status -1 shows the over-time mask; any other status hides it.
        if (mainBean.status == -1)
        {
            viewHolder.iv_mask.setVisibility(View.VISIBLE);
            viewHolder.iv_mask.setImageResource(R.mipmap.home_over_time);
        } else
        {
            viewHolder.iv_mask.setVisibility(View.GONE);
        }

        // The delete button's listener is still attached for other types, but the view is GONE, so
        // it cannot be tapped.
        if (type.equals("1") || type.equals("3"))
        {
            viewHolder.iv_del.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.iv_del.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind, so a recycled row deletes the item it currently
        // shows, not the one it was first created for.
        viewHolder.iv_del.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage("确定删除该发布么？");
                dialog.setOnConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming passes the GoodsDetail captured at bind time, so it does not
                        // depend on the row's position still being valid.
                        deletePublish(mainBean);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With type "1", a tap routes to the detail page using the item's did and source.
                // With type "3", it opens the edit route only when is_editor is 1 and then
                // finishes the host. That cast needs the context to be a PublishListActivity or it
                // throws ClassCastException. Any other is_editor shows a toast saying edits are
                // blocked after three failed reviews. Other types ignore taps.
                if (type.equals("1"))
                {
                    //详情
                    String url = "https://url.shopping-app.example/?jumpType=disclosureDetail&did="+mainBean.did+"&source="+mainBean.source;
                    JumpRouter.JumpPlatfrom(context,url);
                } else if (type.equals("3"))
                {
                    if(mainBean.is_editor == 1){
                        String url = "https://url.shopping-app.example/lsj/v3/disclosure/by_id?jumpType=by_id&id="+mainBean.did;
                        JumpRouter.JumpPlatfrom(context,url);
                        ((PublishListActivity)context).finish();
                    }else{
                        ToastUtil.showAtCenter(context, "审核3次不通过，不能再进行编辑发布了!");
                    }

                }
            }
        });

        return convertView;
    }

    /**
     * Sends an HTTP DELETE for the item's did. Only the success callback touches the list, so on
     * failure the item stays visible and the base callback handles the error.
     */
    private void deletePublish(final GoodsDetail mainBean)
    {
        String url = "https://www.shopping-app.example/lsj/v3/disclosure/user_publish?did=" + mainBean.did;
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.delete().url(url));
        builder.build().execute(new AuthAwareCallback()
        {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // list.remove(Object) drops the first element equal to the item.
                // notifyDataSetChanged then rebinds, and getCount shrinks by one.
                list.remove(mainBean);
                notifyDataSetChanged();

                ToastUtil.showAtCenter(context, "删除成功");
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    /**
     * 记录每项item所对应的控件
     */
    static class PublishViewHolder
    {
        SimpleDraweeView iv_album;
        TextView tv_title, tv_desc;
        TextView tv_price;
        ImageView iv_mask;
        /**
         * Holds the layout used as the delete button; it is a RelativeLayout, not an image view.
         */
        RelativeLayout iv_del;
    }
}
