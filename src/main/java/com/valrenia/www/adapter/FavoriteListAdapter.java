/*
 * Shows the user's favourited goods in a ListView and lets each row be unfavourited, removed or
 * opened. getView binds a GoodsDetail to a recycled ItemViewHolder and wires three click handlers:
 * the star toggles favourite state, the delete button closes the row's swipe animation and hands
 * the item to ItemRemoveListener, and the content area logs a click and routes to a detail URL.
 * The star handler first passes through LoginActivity.checkLogin, then calls ZansNum, which sends
 * a DELETE when the item is favourited and a POST otherwise. The item's is_collection flag and
 * collection_count change only when the request succeeds. pendingItems is shared between the click
 * handler and the network callbacks so that one item has at most one request in flight.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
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
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.customerview.AnimationImageView;
import com.valrenia.www.customerview.EditFlowHorizontalView;
import com.valrenia.www.model.home.CollectListRefreshEvent;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.JumpRouter;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteListAdapter extends BaseAdapter {

    private List<GoodsDetail> list;
    private Context context;
    private ItemRemoveListener onItemChangesListener;
    /**
     * Holds the items whose favourite request has been sent but not yet answered. An item is added
     * on tap and removed in both onResponse and onError.
     */
    private final Set<GoodsDetail> pendingItems = new HashSet<GoodsDetail>();

    /**
     * 参数传入
     */
    public FavoriteListAdapter(List<GoodsDetail> list, Context context, ItemRemoveListener onItemChangesListener) {
        this.list = list;
        this.context = context;
        this.onItemChangesListener = onItemChangesListener;
    }

    /**
     * 得到size
     */
    @Override
    public int getCount() {
        // The list passed to the constructor must not be null; unlike CommonAdapter there is no
        // empty check here.
        return list.size();
    }

    /**
     * 获取item
     */
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * 获取 itemID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取viewHolder
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // The views are looked up only when a row is first inflated. Recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.common_item, parent, false);
            holder = new ItemViewHolder();

            holder.ll_container = (EditFlowHorizontalView) convertView.findViewById(R.id.ll_container);
            holder.rl_content=(RelativeLayout)convertView.findViewById(R.id.rl_content);
            holder.item_del=(TextView)convertView.findViewById(R.id.item_del);

            holder.iv_album = (SimpleDraweeView) convertView
                    .findViewById(R.id.album);
            holder.tv_title = (TextView) convertView.findViewById(R.id.title);
            holder.tv_desc = (TextView) convertView.findViewById(R.id.desc);
            holder.tv_price = (TextView) convertView.findViewById(R.id.price);
            holder.collect_count = (TextView) convertView.findViewById(R.id.collect_count);
            holder.iv_mask = (ImageView) convertView.findViewById(R.id.mask);
            holder.user_icon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.collect_icon = (AnimationImageView) convertView.findViewById(R.id.collect_icon);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.tv_comment_num = (TextView) convertView.findViewById(R.id.tv_comment_num);
            holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Each bind captures the current item in the listeners below. Because the listeners are
        // replaced on every bind, a recycled row never acts on the item it showed before.
        final GoodsDetail mainBean = list.get(position);
        Uri uri = Uri.parse(mainBean.image_url);
        holder.iv_album.setImageURI(uri);
        holder.tv_comment_num.setText("" + mainBean.comment_count);
        holder.tv_value.setText(mainBean.value_percentage + "%");
        // buy_status 0 overlays the home_over_time image on the album. Any other value hides the
        // mask, which also clears a mask left over from a recycled row.
        if (mainBean.buy_status == 0) {
            holder.iv_mask.setVisibility(View.VISIBLE);
            holder.iv_mask.setImageResource(R.mipmap.home_over_time);
        } else {
            holder.iv_mask.setVisibility(View.GONE);
        }
        holder.tv_title.setText(mainBean.title);
        holder.tv_desc.setText(mainBean.editor_rec_desc);
        // A non-empty v_detail is shown verbatim in place of the price. Otherwise the price is
        // formatted by doubleTrans1 after a "¥ " prefix.
        if (!AppUtils.isEmpty(mainBean.v_detail)) {
            holder.tv_price.setText(mainBean.v_detail);
        } else {
            holder.tv_price.setText("¥ " + AppUtils.doubleTrans1(mainBean.price));
        }

        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mainBean.user_icon, holder.user_icon);

        // The star and count colour come from is_collection alone (0 means not favourited). This
        // is why notifyDataSetChanged restores the true state after the optimistic changes made on
        // tap.
        if (mainBean.is_collection == 0) {
            holder.collect_icon.setImageResource(R.mipmap.emptystart);
            holder.collect_count.setTextColor(context.getResources().getColor(R.color.grary_down));
        } else {
            holder.collect_icon.setImageResource(R.mipmap.redstart);
            holder.collect_count.setTextColor(context.getResources().getColor(R.color.tt_red));
        }
        final ItemViewHolder finalHolder = holder;
        holder.collect_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // Set.add returns false when the item is already pending, so a second tap
                        // before the first request answers is ignored.
                        if (!pendingItems.add(mainBean)) {
                            return;
                        }
                        // The icon and colour change immediately, before the server answers.
                        // ZansNum then sends the request that matches the current is_collection
                        // value.
                        if (mainBean.is_collection == 0) {
                            finalHolder.collect_icon.setChooseType(true, R.mipmap.redstart);
                            finalHolder.collect_icon.setImageResource(R.mipmap.redstart);
                            finalHolder.collect_count.setTextColor(context.getResources().getColor(R.color.tt_red));
                            ZansNum(finalHolder.collect_count, mainBean);
                        } else {
                            finalHolder.collect_icon.setImageResource(R.mipmap.emptystart);
                            finalHolder.collect_count.setTextColor(context.getResources().getColor(R.color.common_gray));
                            ZansNum(finalHolder.collect_count, mainBean);
                        }
                    }
                });
            }
        });
        holder.user_name.setText(mainBean.mall + " 发货");
        holder.collect_count.setText(AppUtils.getFormatCount(mainBean.collection_count, "0"));

        holder.item_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.ll_container.closeAnimate();
               // The listener must be set in the constructor. Removing the item from the list is
               // left to the listener.
               onItemChangesListener.clearOneItem(mainBean);
            }
        });
        holder.rl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.traceCollectClickEvent(context, mainBean);
                // The item's did, source and track_info go into a jumpType=disclosureDetail URL
                // that JumpRouter.JumpPlatfrom dispatches.
                String url = "https://url.app.example/?jumpType=disclosureDetail&did=" + mainBean.did
                        + "&source=" + mainBean.source+ "&track_info=" + mainBean.track_info;
                JumpRouter.JumpPlatfrom(context, url);

            }
        });
        return convertView;
    }

    /**
     * 根据当前收藏状态发送取消收藏或收藏请求
     */
    private void ZansNum(final TextView collect_count, final GoodsDetail item) {
        // is_collection 1 means the item is currently favourited, so a DELETE with the dids
        // parameter is sent. Any other value sends a POST with did.
        if (item.is_collection == 1) {//如果点赞了，发送请求
            new NetworkRequest.RequestBuilder().configDefault(
                    HttpClient.delete().url("https://www.app.example/lsj/v3/collection?dids="
                            + item.did + "&d_type=0")).build().execute(new AuthAwareCallback() {
                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    Log.d("CollectRequest", "失败信息==" + e.getMessage());
                    // Clearing the pending mark re-enables the star. The rebind redraws the row
                    // from the unchanged is_collection, undoing the optimistic icon change.
                    pendingItems.remove(item);
                    notifyDataSetChanged();
                }

                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    pendingItems.remove(item);
                    // The model is updated only on success. For example, a count of 12 becomes 11
                    // and is reformatted by getFormatCount with "0" as its fallback.
                    item.is_collection = 0;
                    item.collection_count--;
                    collect_count.setText(AppUtils.getFormatCount(item.collection_count, "0"));
                    collect_count.setTextColor(context.getResources().getColor(R.color.grary_down));
                    notifyDataSetChanged();
                    // Only a successful unfavourite posts CollectListRefreshEvent so that
                    // subscribers can reload their lists. A successful favourite posts nothing.
                    EventBus.getDefault().post(new CollectListRefreshEvent());//发送列表更新通知
                }
            });

        } else {
            new NetworkRequest.RequestBuilder().configDefault(
                    HttpClient.post().url("https://www.app.example/lsj/v3/collection?did=" + item.did + "&d_type=0")).build().execute(new AuthAwareCallback(){
                @Override
                public void onResponse(String response, int id) {
                    super.onResponse(response, id);
                    pendingItems.remove(item);
                    // Mirrors the delete branch: the flag becomes 1 and, for example, a count of
                    // 12 becomes 13.
                    item.is_collection = 1;
                    item.collection_count++;
                    collect_count.setText(AppUtils.getFormatCount(item.collection_count, "0"));
                    collect_count.setTextColor(context.getResources().getColor(R.color.tt_red));
                    notifyDataSetChanged();

                }

                @Override
                public void onError(okhttp3.Call call, Exception e, int id) {
                    super.onError(call, e, id);
                    Log.d("CollectRequest", "失败信息==" + e.getMessage());
                    pendingItems.remove(item);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 每个ViewHolder 里面吧空间抽离出来
     */
    public static class ItemViewHolder {

        /**
         * ll_container is the swipeable row whose closeAnimate is called before a delete is
         * reported.
         */
        EditFlowHorizontalView ll_container;
        RelativeLayout rl_content;
        TextView item_del;
        SimpleDraweeView iv_album;
        TextView tv_title;
        TextView tv_desc;
        TextView tv_price;
        TextView collect_count;
        ImageView iv_mask;
        TextView user_name;
        ImageView user_icon;
        AnimationImageView collect_icon;
        TextView tv_comment_num;
        TextView tv_value;
    }
    /**
     * Implemented by the screen that owns the list; clearOneItem receives the item whose delete
     * button was tapped.
     */
    public interface ItemRemoveListener{
        public void clearOneItem(GoodsDetail good);
    }
}
