/*
 * Fills one row per exchangeable goods item: the image, the price, the estimated exchange amount,
 * the estimated amount to pay, and the title, with a member badge for goods type 3. Tapping
 * go_convert goes through the login check and then opens a ConvertCoinDialog for the item's id.
 * Tapping tao_ll opens GoodsDetail2Activity with that id under the "did" extra.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.activity.GoodsDetail2Activity;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.customerview.dialog.ConvertCoinDialog;
import com.valrenia.www.model.GoodsPage;
import com.valrenia.www.util.AppUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ExchangeAdapter extends CommonAdapter<GoodsPage.GoodsItem> {

    public List<GoodsPage.GoodsItem> mList;
    public Context context;
    /**
     * The pattern keeps at least one integer digit and at most two decimals, and drops trailing
     * zeros. So 12.50 gives "12.5", 3.456 rounds to "3.46", and 0.0 gives "0". The text is then
     * passed through AppUtils.doubleTrans1 before it is shown.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("######0.##");

    public ExchangeAdapter(Context context, List<GoodsPage.GoodsItem> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mList = mDatas;
        this.context = context;
    }

    @Override
    public void convert(CommonViewHolder holder, final GoodsPage.GoodsItem resultBean) {
        SimpleDraweeView image = (SimpleDraweeView) holder.findViewById(R.id.album);
        image.setImageURI(resultBean.getImage_url());
        TextView tv_1 = (TextView) holder.findViewById(R.id.price);
        tv_1.setText("¥" + AppUtils.doubleTrans1(decimalFormat.format(resultBean.getPrice())));
        TextView tv_2 = (TextView) holder.findViewById(R.id.pre_convert);
        tv_2.setText("预计兑换" + AppUtils.doubleTrans1(decimalFormat.format((resultBean.getExchange()))) + "元");
        TextView tv_4 = (TextView) holder.findViewById(R.id.pre_pay);
        // The amount to pay is the price minus the exchange amount, with no lower bound. A price
        // of 59.9 with an exchange of 10 shows "预计实付:49.9元", and an exchange above the price shows
        // a negative amount.
        tv_4.setText("预计实付:" + AppUtils.doubleTrans1(decimalFormat.format(resultBean.getPrice() - resultBean.getExchange())) + "元");

        TextView title_tv=(TextView) holder.findViewById(R.id.title);
        ImageView member_gif=(ImageView) holder.findViewById(R.id.member_gif);
        // For goods type 3 the badge is shown and the title gets leading spaces so the text starts
        // after the badge. Both branches set the badge visibility and the title, so a reused row
        // view does not keep the previous item's state.
        if(resultBean.getGoods_type()==3){
            member_gif.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.mipmap.member_specail).into(member_gif);
            title_tv.setText("               "+resultBean.getTitle());
        }else{
            member_gif.setVisibility(View.GONE);
            title_tv.setText(resultBean.getTitle());
        }

        TextView goConvert = (TextView) holder.findViewById(R.id.go_convert);
        goConvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens only through the login callback, so a user who is not logged in
                // goes through LoginActivity first.
                LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        new ConvertCoinDialog(context, resultBean.getId() + "").show();
                    }
                });
            }
        });
        LinearLayout taoLl = (LinearLayout) holder.findViewById(R.id.tao_ll);
        taoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetail2Activity.class);
                // The id is passed as a string under "did", the key the detail screen is started
                // with here.
                intent.putExtra("did", resultBean.getId() + "");
                context.startActivity(intent);
            }
        });
    }
}
