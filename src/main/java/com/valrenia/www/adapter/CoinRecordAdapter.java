/*
 * Formats coin ledger entries into list rows and labels them by type. convert receives a holder
 * and one CoinLog, puts the signed amount, the label and the date into three text views, and gets
 * the label from filterType.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.model.CoinLogsBean;

import java.util.List;

public class CoinRecordAdapter extends CommonAdapter<CoinLogsBean.CoinLog> {
    private List<CoinLogsBean.CoinLog> mList;

    public CoinRecordAdapter(Context context, List<CoinLogsBean.CoinLog> datas, int layoutId) {
        super(context, datas, layoutId);
        mList = datas;
    }

    @Override
    public void convert(CommonViewHolder holder, CoinLogsBean.CoinLog coinLog) {
        TextView tv_icon_num = (TextView) holder.findViewById(R.id.tv_icon_num);
        TextView tv_icon_from = (TextView) holder.findViewById(R.id.tv_icon_from);
        TextView tv_icon_time = (TextView) holder.findViewById(R.id.tv_icon_time);
        // Only strictly positive amounts get a "+": 5 shows "+5", 0 shows "0", and -3 shows "-3",
        // with the minus coming from the number itself.
        if(coinLog.getCoin() > 0){
            tv_icon_num.setText("+" + coinLog.getCoin());
        }else{
            tv_icon_num.setText(coinLog.getCoin() + "");
        }
        tv_icon_from.setText(filterType(coinLog.getType()));
        tv_icon_time.setText(coinLog.getDate());

    }
    /**
     * Maps a type code to a label by exact, case-sensitive comparison; null, empty and any
     * unrecognised code all get the same label as the final else branch.
     */
    public String filterType(String type){
        // Checked first so the equals calls below never run on null.
        if(TextUtils.isEmpty(type)){
            return "每日签到";
        }
        if(type.equals("consume")){

            return "购物消费";
        }else if(type.equals("refund")){

           return "金币退回";
        }else if(type.equals("regain")){
            return "取消订单,扣除已退的金币";

        }else if(type.equals("1")){
            return "分享给用户被点击";

        }else if(type.equals("2")){
            return "分享给新用户下单";

        }else if(type.equals("3")){
            return "群金币";

        }else if(type.equals("11")){

            return "分享给老用户下单";

        }else if(type.equals("99")){
            return "年末金币清零";
        }else if(type.equals("tljconsume")){
            return "积分兑换优惠券";

        }else{
            return "每日签到";
        }
    }
}
