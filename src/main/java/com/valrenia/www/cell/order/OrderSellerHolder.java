/*
 * Binds a seller instruction cell for one order timeline entry. It shows the seller who sent the
 * entry, the entry's time, and one inflated instruction block per content item, each with a title,
 * an optional remark and a row of screenshots. onBind finds the seller by the entry's sender uid
 * and clears the instruction container. It then inflates blocks in content order and fills each
 * screenshot row with Glide-loaded images. Tapping an image opens the preview screen; tapping the
 * phone icon calls the seller.
 */
package com.valrenia.www.cell.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.www.R;
import com.valrenia.www.activity.ImagePreviewActivity;
import com.valrenia.www.share.Order;
import com.valrenia.www.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderSellerHolder extends BaseCellHolder<Order> {
  private SimpleDraweeView iv_icon;
  private TextView tv_name;
  private TextView tv_desc;
  private ImageView iv_phone;
  private LinearLayout ll_instrucition;
  private LinearLayout container_purchaser;
  private TextView tv_date;
  private LinearLayout screenShots;
  private Context mContext;
  private int position;

  public OrderSellerHolder(View itemView, Context context) {
    super(itemView);
    this.mContext = context;
    bindViews(itemView);
  }

  private void bindViews(View itemView) {
    iv_icon = (SimpleDraweeView) itemView.findViewById(R.id.userIcon);
    tv_name = (TextView) itemView.findViewById(R.id.userName);
    tv_desc = (TextView) itemView.findViewById(R.id.userDesc);
    iv_phone = (ImageView) itemView.findViewById(R.id.phone);
    ll_instrucition = (LinearLayout) itemView.findViewById(R.id.container_tips);
    tv_date = (TextView) itemView.findViewById(R.id.date);
    container_purchaser = (LinearLayout) itemView.findViewById(R.id.container_purchaser);
    // The purchaser section is hidden once here and is not touched in onBind, so this cell only
    // shows the seller side.
    container_purchaser.setVisibility(View.GONE);
  }

  @Override
  public void onBind(int pos, Order order) {
    //     获取卖家信息
    final List<Order.Seller> seller = order.getSellerNative();
    final Order.TimelineItem timelineItem = order.getTimeline().get(pos);
    position = 0;
    for (int i = 0; i < seller.size(); i++) {
      if (timelineItem.getFrom_uid() == seller.get(i).getUid()) {
        position = i;
        break;
      }
    }
    // Needs a non-empty seller list. position is reset to 0 first, so with no uid match the
    // first seller is used.
    final Order.Seller seller2 = seller.get(position);
    Uri uri = Uri.parse(seller2.getIcon());
    iv_icon.setImageURI(uri);
    tv_name.setText(seller2.getNick());
    tv_desc.setText("代买" + seller2.getBuy_count() + "单");
    tv_date.setText(AppUtils.getDateComplete(timelineItem.getTimestamp()));
    final List<Order.TimelineItem.ContentItem> content = timelineItem.getContentNative();
    // Drops blocks from an earlier bind, so a recycled holder shows only this entry's content.
    ll_instrucition.removeAllViews();
    for (int i = 0; i < content.size(); i++) {
      View contianer = LinearLayout.inflate(mContext, R.layout.order_instruction, null);
      TextView tips = (TextView) contianer.findViewById(R.id.tips);
      tips.setText(content.get(i).getTitle());
      TextView instruciton = (TextView) contianer.findViewById(R.id.instruciton);
      instruciton.setText(content.get(i).getRemark());
      // Hides the remark line only when the remark is exactly empty.
      if ("".equals(content.get(i).getRemark())) {
        contianer.findViewById(R.id.instruciton).setVisibility(View.GONE);
      }
      // The field is reassigned to each new block's screenshot row, so after the loop it refers to
      // the last block only.
      screenShots = (LinearLayout) contianer.findViewById(R.id.contaienr_screenshot);
      screenShots.setVisibility(View.VISIBLE);
      // Adds one ImageView per image URL, wrapping its content and centre-cropped; an item with no
      // images leaves its row visible but empty.
      for (int j = 0; j < content.get(i).getImages().size(); j++) {
        final ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Captures the content index, not j, so every image in a block opens the preview with that
        // block's full image list rather than only the tapped image.
        final int finalI = i;
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent i = new Intent(mContext, ImagePreviewActivity.class);
            // The cast holds only when getImages returns an ArrayList at run time.
            i.putStringArrayListExtra(ImagePreviewActivity.ImagePreviewKey,
                (ArrayList<String>) content.get(finalI).getImages());
            mContext.startActivity(i);
          }
        });

        Glide.with(mContext)
            .load(content.get(i).getImages().get(j))
            .into(imageView);
        screenShots.addView(imageView);
      }
      ll_instrucition.addView(contianer);
    }
    // Unlike the status cell, this calls the seller at once, with no confirmation dialog.
    iv_phone.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + seller2.getPhone()));
        mContext.startActivity(intent);
      }
    });
  }
}
