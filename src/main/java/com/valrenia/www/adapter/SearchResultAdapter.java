/*
 * Backs a ListView of search results with two row types, chosen by isAorB: normal result rows and
 * tips rows. A normal row shows the image, title (with a member badge), description, price, mall,
 * time, comment count and value percentage, plus a subscribe toggle. After the login check, the
 * toggle posts or deletes a favorite and updates the item and the button on success. Tapping a row
 * opens an article in X5WebViewActivity when type is 1, or routes a goods detail URL through
 * JumpRouter when type is 0.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.activity.NewSearchResultActivity;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.customerview.CenteredImageSpan;
import com.valrenia.www.home.GoodsDetail;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.JumpRouter;
import okhttp3.Call;
import okhttp3.MediaType;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	
	private Context context;
	private List<GoodsDetail> list;
	public static final int TYPE_ARTICLE  =1;//攻略
	public static final int TYPE_BROKE  =0;
	/**
	 * The view-type values must stay inside 0..getViewTypeCount()-1, which here means 0 and 1.
	 */
	public static  int TYPE_NORMAL  =0;
	public static  int TYPE_TIPS =1;
	public SearchResultAdapter(List<GoodsDetail> list,Context context){
		this.list=list;
		this.context=context;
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
	public int getItemViewType(int position) {
		// An isAorB of 0 gives a normal row, and any other value gives a tips row.
		if (list.get(position).isAorB==0){
			return TYPE_NORMAL;
		}else {
			return TYPE_TIPS;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (getItemViewType(i)==TYPE_NORMAL){
			NormalViewHolder normalViewHolder;
			// A new row inflates the layout and caches its child views in a holder on the tag. A
			// recycled row reuses that holder, so findViewById runs only once per view.
			if (view==null){
				view= LayoutInflater.from(context).inflate(R.layout.cell_search_result,viewGroup,false);
				normalViewHolder=new NormalViewHolder();
				normalViewHolder.iv_album =(SimpleDraweeView)view.findViewById(R.id.album);
				normalViewHolder.tv_title=(TextView)view.findViewById(R.id.title);
				normalViewHolder.tv_desc=(TextView)view.findViewById(R.id.desc);
				normalViewHolder.tv_price=(TextView)view.findViewById(R.id.price);
				normalViewHolder.iv_mask=(ImageView)view.findViewById(R.id.mask);
				normalViewHolder.linearRightContent=view.findViewById(R.id.linearRightContent);
				normalViewHolder.member_gif=(ImageView)view.findViewById(R.id.member_gif);
				normalViewHolder.tv_subscribe=(TextView)view.findViewById(R.id.tv_subscribe);
				normalViewHolder.tv_mall=(TextView)view.findViewById(R.id.tv_mall);
				normalViewHolder.tv_time=(TextView)view.findViewById(R.id.tv_time);
				normalViewHolder.tv_value=(TextView)view.findViewById(R.id.tv_value);
				normalViewHolder.tv_comment_num=(TextView)view.findViewById(R.id.tv_comment_num);
				view.setTag(normalViewHolder);
			}else{
				normalViewHolder=(NormalViewHolder)view.getTag();
			}
			final GoodsDetail mainBean=list.get(i);
			final NormalViewHolder vh=normalViewHolder;
			Uri uri = Uri.parse(mainBean.image_url);
			normalViewHolder.iv_album.setImageURI(uri);
			// The mask is always hidden on normal rows, so a recycled view never shows it.
			normalViewHolder.iv_mask.setVisibility(View.GONE);
			// The badge needs goods type 3 and a buy_status of 0 or 1. In every other case it is
			// hidden and the plain title is shown, so recycled rows are reset.
			if(mainBean.goods_type==3 && (mainBean.buy_status==0||mainBean.buy_status==1)){
				normalViewHolder.member_gif.setVisibility(View.VISIBLE);
				Glide.with(context).load(R.mipmap.member_specail).into(normalViewHolder.member_gif);
				normalViewHolder.tv_title.setText("               "+mainBean.title);
			}else{
				normalViewHolder.member_gif.setVisibility(View.GONE);
				normalViewHolder.tv_title.setText(mainBean.title);
			}
			normalViewHolder.tv_desc.setText(mainBean.editor_rec_desc);
			// v_detail, when present, replaces the numeric price. Otherwise the price is shown as
			// "¥ " plus the doubleTrans1 text.
			if(!AppUtils.isEmpty(mainBean.v_detail)){
				normalViewHolder.tv_price.setText(mainBean.v_detail);
			}else{
				normalViewHolder.tv_price.setText("¥ "+ AppUtils.doubleTrans1(mainBean.price));
			}
			if(!AppUtils.isEmpty(mainBean.mall)){
				normalViewHolder.tv_mall.setText(mainBean.mall);
			}else{
				normalViewHolder.tv_mall.setText("");
			}
			normalViewHolder.tv_time.setText(mainBean.release_time);
			normalViewHolder.tv_comment_num.setText(""+mainBean.comment_count);
			normalViewHolder.tv_value.setText(""+mainBean.value_percentage+"%");

			// The toggle is shown only when subscribed is non-null, gid is present, buy_status is
			// 0 and type is not 1. Both the shown states use the same background and color and
			// differ only in text.
			if(mainBean.subscribed==null){
				vh.tv_subscribe.setVisibility(View.GONE);
			}else{
				if(AppUtils.isEmpty(mainBean.gid)||mainBean.buy_status!=0||mainBean.type==1){
					vh.tv_subscribe.setVisibility(View.GONE);
				}else{
					vh.tv_subscribe.setVisibility(View.VISIBLE);
					if(mainBean.subscribed.equals("true")){
						vh.tv_subscribe.setText("已订阅");
						vh.tv_subscribe.setBackgroundResource(R.drawable.bg_search_subscribe);
						vh.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));
					}else{
						vh.tv_subscribe.setText("订阅");
						vh.tv_subscribe.setBackgroundResource(R.drawable.bg_search_subscribe);
						vh.tv_subscribe.setTextColor(context.getResources().getColor(R.color.color_item_EB4F47));
					}
				}
			}
			// The click listener is set even when the toggle is hidden. It reads subscribed at
			// click time, so the state set by the network callbacks decides whether the next tap
			// subscribes or unsubscribes.
			vh.tv_subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LoginActivity.checkLogin(context, new LoginActivity.LoginCallback() {

						@Override
						public void onLogin() {
							if(mainBean.subscribed.equals("true")){
								EventTracker.traceSearchResultUnSubscribeEvent(context,mainBean);
								// The delete uses fav_id when the server returned one after
								// subscribing here, and falls back to sid otherwise.
								new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete().url("https://www.shop.example/lsj/v3/favorite?id="+(AppUtils.isEmpty(mainBean.fav_id)?mainBean.sid:mainBean.fav_id))).build().execute(new AuthAwareCallback(){
									@Override
									public void onResponse(String response, int i) {
										super.onResponse(response, i);
										// The item is updated together with the button, so a
										// rebound row shows the new state.
										mainBean.subscribed="false";
										vh.tv_subscribe.setText("订阅");
									}
								});
							}else{
								EventTracker.traceSearchResultSubscribeEvent(context,mainBean);
								// The cast succeeds only when the host is NewSearchResultActivity.
								// Any other context throws, and the catch lets the subscribe
								// request go ahead anyway.
								try {
									((NewSearchResultActivity)context).showSimpleMessageDialogView(context);
								}catch (Exception e){
									e.printStackTrace();
								}
								// The body sends gid as "eid", the did, and an e_type of "1".
								JSONObject subscribeJson = new JSONObject();
								subscribeJson.put("eid",mainBean.gid);
								subscribeJson.put("did",mainBean.did);
								subscribeJson.put("e_type","1");
								new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json")).content(subscribeJson.toString()).url("https://www.shop.example/lsj/v3/favorite")).build().execute(new AuthAwareCallback(){
									@Override
									public void onResponse(String response, int i) {
										super.onResponse(response, i);
										JSONObject jsonObject=JSONObject.parseObject(response);
										// The returned id is kept as fav_id so that a later
										// unsubscribe can delete this favorite.
										mainBean.fav_id=jsonObject.getString("id");
										mainBean.subscribed="true";
										vh.tv_subscribe.setVisibility(View.VISIBLE);
										vh.tv_subscribe.setText("已订阅");
									}

									@Override
									public void onError(Call call, Exception e, int i) {
										super.onError(call, e, i);
										// On failure the item and button stay as they were, so the
										// toggle still reads "订阅".
										android.util.Log.d("Debug", "e.getMessage()=="+e.getMessage());
									}
								});
							}
						}
					});
				}
			});
			
			//子内容点击
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if(mainBean.type==1){//攻略跳转
						EventTracker.traceSearchResultEvent(context,mainBean,1);
						Intent intent = new Intent(view.getContext(), X5WebViewActivity.class);
						if(mainBean.url_string.contains("?")){
							intent.putExtra("weburl",mainBean.url_string+"&track_info="+mainBean.track_info);
						}else{
							intent.putExtra("weburl",mainBean.url_string+"?track_info="+mainBean.track_info);
						}
						// The whole item goes along as ARTICLE_SHARE_INFO for the web page to use.
						intent.putExtra("ARTICLE_SHARE_INFO",mainBean);
						view.getContext().startActivity(intent);
					}else if(mainBean.type==0){//商品跳转
						EventTracker.traceSearchResultEvent(context,mainBean,0);
						// Goods rows are routed through JumpRouter with a disclosureDetail URL
						// that carries did, source and track_info.
						String jumpUrl="https://url.shop.example/?jumpType=disclosureDetail&did="+mainBean.did+"&source="+mainBean.source+"&track_info="+mainBean.track_info;
						JumpRouter.JumpPlatfrom(context, jumpUrl);
					}
				}
			});
			
		}else {
			TipsViewHolder tipsViewHolder;
			// A tips row only inflates its layout. The holder is stored on the tag, but no data is
			// bound to it.
			if (view==null){
				view= LayoutInflater.from(context).inflate(R.layout.cell_searchresult_tips,viewGroup,false);
				tipsViewHolder=new TipsViewHolder();
				view.setTag(tipsViewHolder);
			}else{
				 tipsViewHolder=(TipsViewHolder)view.getTag();
			}
		}
		return view;
	}
	
	/**
	 * Prefixes two spaces and puts a centered member_specail image span over the first character.
	 * The drawable bounds are fixed at 100 by 40 pixels.
	 */
	private SpannableString setTitle(String title){
		title="  "+title;
		SpannableString spannableString=new SpannableString(title);
		Drawable drawable=context.getResources().getDrawable(R.mipmap.member_specail);
		drawable.setBounds(0,0,100,40);
		CenteredImageSpan imageSpan=new CenteredImageSpan(drawable);
		spannableString.setSpan(imageSpan,0,1,SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	/**
	 * Caches a normal row's child views, so recycling skips the lookups.
	 */
	static class NormalViewHolder{
		SimpleDraweeView iv_album;
		ImageView iv_mask;
		TextView tv_title;
		TextView tv_desc;
		TextView tv_price;
		TextView tv_subscribe;
		TextView tv_mall;
		TextView tv_time;
		TextView tv_comment_num;
		TextView tv_value;
		public View linearRightContent;
		ImageView member_gif;
	}
	
	static class TipsViewHolder{
		TextView title_album;
	}
}
