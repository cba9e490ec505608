/*
 * Lists the coupon items of one product, each row showing the coupon name and a link that opens
 * its fanli_url. goToHtml chooses how to open a link. If the product's mall appears in the stored
 * "foreign_malls" preference, the link goes to the system via ACTION_VIEW. Otherwise a link
 * containing "jd.com" goes to KeplerHelper, and any other link opens in ThirdWebViewActivity. The
 * ProductDetail passed at construction is read only for its mall name.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.ThirdWebViewActivity;
import com.valrenia.www.share.GoodsDetailBean.DetailDisclosure.CouponItem;
import com.valrenia.www.share.ProductDetail;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.KeplerHelper;
import com.valrenia.www.util.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LinkAdapter extends BaseAdapter {
    private List<CouponItem> list;
    private Context context;
    /**
     * Consulted only inside goToHtml, and only for getDisclosure().getMall().
     */
    ProductDetail discourseDetailBean;
    public LinkAdapter(List<CouponItem> list, Context context ,ProductDetail discourseDetailBean) {
        this.list = list;
        this.context = context;
        this.discourseDetailBean = discourseDetailBean;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.link_item, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_link = (ImageView) convertView.findViewById(R.id.iv_link);
            holder.tv_link = (TextView) convertView.findViewById(R.id.tv_link);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CouponItem bean = list.get(position);
        holder.tv_name.setText(bean.getName());
        // The listener is reassigned on every bind, so a recycled row opens its current coupon's
        // link.
        holder.tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Tapping a coupon with an empty link does nothing.
              if (!AppUtils.isEmpty(bean.getFanli_url())){
                  goToHtml(bean.getFanli_url());
              }
            }
        });
        return convertView;
    }
    //进入第三方页面
    private  void goToHtml(String Url){
        // The preference holds mall names separated by the full-width comma "，", not the ASCII
        // comma. For example, "A，B" gives ["A", "B"].
        String forGoods = PrefsStore.getString(context, "foreign_malls", "");
        List<String> listgoods = new ArrayList<String>();
        if (!TextUtils.isEmpty(forGoods)) {
            String[] strs = forGoods.split("，");
            if (strs.length>0){
                listgoods = Arrays.asList(strs);
            }
        }
        // When the preference is empty, listgoods stays empty and this branch is skipped. contains
        // needs an exact, case-sensitive match on the mall name.
        if (!AppUtils.isEmpty(listgoods) && listgoods.contains(discourseDetailBean.getDisclosure().getMall())) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(Url);
            intent.setData(content_url);
            // NEW_TASK lets the intent start even when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (Url.contains("jd.com")) {
            KeplerHelper.openGoodsByUrlNative(Url);
        } else {
            Intent intent = new Intent(context, ThirdWebViewActivity.class);
            intent.putExtra("weburl", Url);
            context.startActivity(intent);
        }
    }

    class ViewHolder {
        TextView tv_name;
        ImageView iv_link;
        TextView tv_link;
    }
}
