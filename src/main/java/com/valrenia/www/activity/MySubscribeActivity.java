/*
 * Shows the signed-in user's subscription feed, or a prompt with suggested items when they have
 * none. Each resume with a network connection resets paging and calls checkWhetherSubscribe, whose
 * response flag picks the mode. In subscribed mode the first three items are drawn as cells inside
 * the list header and the rest go to SubscribeAdapter. In unsubscribed mode getUnSubscribeInfo
 * fills the adapter instead. Both modes then load hot categories into the horizontal strip.
 * Pull-up paging reuses the server-supplied page_mark, so the fields list, page_mark and flag are
 * shared state across these callbacks.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.adapter.SubscribeAdapter;
import com.valrenia.www.adapter.SubscribeAdapter2;
import com.valrenia.www.customerview.HorizontalListView;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.model.Goods;
import com.valrenia.www.model.HotCategory;
import com.valrenia.www.model.ItemPage;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

//我的订阅页面
public class MySubscribeActivity extends CheckLoginActivity implements
		OnClickListener, OnRefreshListener2<ListView> {
	/**
	 * Only pull-from-end is used; the mode switches to DISABLED once the last page or the
	 * unsubscribed view is shown.
	 */
	private PullToRefreshListView listView;
	private ImageView back;
	private TextView name, goToSubscribeList;
	private SubscribeAdapter adapter;// 适配器
	/**
	 * All items loaded so far in subscribed mode; getUnSubscribeInfo replaces this reference with
	 * a newly parsed list.
	 */
	private List<Goods> list = new ArrayList<Goods>();// 数据源
	private View header;// 头布局
	private TextView tv_unsubsceibe_tip;//未订阅提示
	private RelativeLayout rl_unsubscribe_category;//未订阅时显示的类别
	private RelativeLayout rl_unsubscribe_list;//未订阅时显示的文章列表
	private HorizontalListView hl_hot_category;//热门类别
	private SubscribeAdapter2 hotCategoryAdapter;//热门类别适配器
	/**
	 * Set from each feed response and passed to the adapter with every setList call.
	 */
	private boolean flag = false;// 是否已经订阅,默认为否
	private int page_size = 20;
	/**
	 * Paging cursor sent as page_mark; 0 requests the first page, and later values come from the
	 * server response.
	 */
	private int page_mark = 0;// 下一页的标记
	private boolean isEnd = false;// 每一页的数据是否拉去完毕
	/**
	 * Inflated once but attached only when a short page shows the feed has ended.
	 */
	private View footer;
	NetWorkTipView netWorkTipView;
	private List<HotCategory> listHotCategory = new ArrayList<HotCategory>();
	private LinearLayout ll_container;
	/**
	 * Up to the first three items of list, drawn as cells directly in ll_container.
	 */
	private List<Goods> listheader3 = new ArrayList<Goods>();
	/**
	 * Items of list from index 3 on, which the ListView adapter shows below the header.
	 */
	private List<Goods>listheaderLeft=new ArrayList<Goods>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysubscribe);
		initViews();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Offline, the list is hidden and the tip view's retry button re-runs the check only once
		// the network is back.
		if (NetworkUtils.isNetworkAvailable(MySubscribeActivity.this)) {
			// This runs on every resume, including on return from subscription management, and
			// loads from the first page.
			page_mark = 0;
			checkWhetherSubscribe();
		} else {
			listView.setVisibility(View.GONE);
			netWorkTipView.showEmpty();
			netWorkTipView
					.setClickTry(new NetWorkTipView.OnClickTryListener() {
						@Override
						public void onClickTry() {
							if (NetworkUtils
									.isNetworkAvailable(MySubscribeActivity.this)) {
								checkWhetherSubscribe();
							}
						}
					});

		}
	}

	// 初始化控件
	private void initViews() {
		View title = findViewById(R.id.container_title);
		name = (TextView) title.findViewById(R.id.ttgwm_title);
		name.setText("我的订阅");

		back = (ImageView) title.findViewById(R.id.back);

		goToSubscribeList = (TextView) title.findViewById(R.id.ttgwm_right);

		goToSubscribeList.setText("订阅管理");
		goToSubscribeList.setTextColor(getResources().getColor(
				R.color.color_item_222222));
		goToSubscribeList.setVisibility(View.VISIBLE);

		netWorkTipView = (NetWorkTipView) findViewById(R.id.view_net_tip);

		// The adapter starts on the same list object the callbacks fill.
		listView = (PullToRefreshListView) findViewById(R.id.list_view);
		listView.setMode(Mode.PULL_FROM_END); // 上拉的模式
		listView.setOnRefreshListener(this);
		adapter = new SubscribeAdapter(MySubscribeActivity.this, list);
		listView.setAdapter(adapter);

		header = LayoutInflater.from(MySubscribeActivity.this).inflate(
				R.layout.subscribe_header, null);
		tv_unsubsceibe_tip = (TextView)header.findViewById(R.id.tv_unsubsceibe_tip);
		rl_unsubscribe_category=(RelativeLayout)header.findViewById(R.id.rl_unsubscribe_category);
		rl_unsubscribe_list=(RelativeLayout)header.findViewById(R.id.rl_unsubscribe_list);
		hl_hot_category=(HorizontalListView)header.findViewById(R.id.hl_hot_category);
		ll_container=(LinearLayout)header.findViewById(R.id.ll_container);
		hotCategoryAdapter=new SubscribeAdapter2(MySubscribeActivity.this,listHotCategory);
		hl_hot_category.setAdapter(hotCategoryAdapter);
		// The header holds both the unsubscribed prompt sections and the top-three container;
		// callbacks toggle which of them is visible.
		listView.getRefreshableView().addHeaderView(header);
		footer = LayoutInflater.from(MySubscribeActivity.this).inflate(
				R.layout.goods_footer, null);
	}

	// 设置监听
	private void setListener() {
		back.setOnClickListener(this);
		goToSubscribeList.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both ids belong to views in the title bar, which are the only views given this listener.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ttgwm_right:
			goToSubscribeLists();
			break;
		default:
			break;
		}
	}

	// 跳转至订阅列表界面
	private void goToSubscribeLists() {
		Intent intent = new Intent(MySubscribeActivity.this,
				SubscribeListActivity.class);
		startActivity(intent);
	}

	// 网络请求方法
	private void checkWhetherSubscribe() {
		NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
				.configDefault(
						HttpClient.get().url(
								"https://www.app.example/lsj/v3/favorite/list" + "?page_mark="
										+ page_mark + "&page_size="
										+ page_size)).build();
		networkRequest.execute(new AuthAwareCallback() {
			@Override
			public void onError(okhttp3.Call call, Exception e, int id) {
				super.onError(call, e, id);
				// A failed request shows the no-subscription image and hides the list.
				netWorkTipView.showEmpty(R.drawable.no_subscribe);
				listView.setVisibility(View.GONE);
				listView.onRefreshComplete();
			}

			@Override
			public void onResponse(String response, int id) {
				super.onResponse(response, id);
				// An empty body is treated like an error, and no parsing is attempted.
				if (!TextUtils.isEmpty(response)) {
					netWorkTipView.hide();
					listView.setVisibility(View.VISIBLE);
					listView.onRefreshComplete();
					ItemPage itemPage = JSONObject
							.parseObject(response, ItemPage.class);
					flag = itemPage.isFlag();
					List<Goods> data = itemPage.getData();
					// A true flag means the user has subscriptions, so the unsubscribed prompts
					// are hidden and the top-three container shown.
					if (flag) {
						tv_unsubsceibe_tip.setVisibility(View.GONE);//未订阅显示的关于订阅提示
						rl_unsubscribe_category.setVisibility(View.GONE);//未订阅界面类别
						rl_unsubscribe_list.setVisibility(View.GONE);//未订阅界面列表
						ll_container.setVisibility(View.VISIBLE);
						// A first page replaces the old list and its end footer.
						if (page_mark == 0) {
							list.clear();
							listView.getRefreshableView().removeFooterView(footer);
						}
						// Stored before the size check, so the next pull-up asks for the page
						// after this one.
						page_mark = itemPage.getPage_mark();
						// A page shorter than 20 items ends the feed: for example 12 items are
						// appended, pulling is disabled and the end footer is attached. A full
						// page of 20 keeps pull-up enabled.
						if (data.size() < 20) {
							list.addAll(data);
							isEnd = true;
							listView.setMode(Mode.DISABLED);
							listView.getRefreshableView().addFooterView(footer);
						} else {
							list.addAll(data);
							listView.setMode(Mode.PULL_FROM_END);
						}
						if (list!=null){
						// Both derived lists are rebuilt from the whole of list each time, so
						// after the second page of 40 items the header still holds items 0 to 2
						// and the adapter gets 37.
						listheader3.clear();
						listheaderLeft.clear();
						// With three or fewer items everything goes to the header and the adapter
						// receives an empty list.
						if (list.size()>3){
							listheader3.add(list.get(0));
							listheader3.add(list.get(1));
							listheader3.add(list.get(2));
							for (int i=3;i<list.size();i++){
								listheaderLeft.add(list.get(i));
							}
						}else{
							listheader3.addAll(list);
						}
						}
						if (listheader3.size()>0){
							// Earlier cells are cleared so a reload or a new page does not stack
							// duplicate header cells.
							ll_container.removeAllViews();
							for (final Goods goods : listheader3) {
								View view=LayoutInflater.from(MySubscribeActivity.this).inflate(R.layout.cell_subscribe,null);
								SimpleDraweeView album = (SimpleDraweeView) view.findViewById(R.id.album);
								TextView title = (TextView) view.findViewById(R.id.title);
								TextView desc = (TextView) view.findViewById(R.id.desc);
								TextView price = (TextView) view.findViewById(R.id.price);
								TextView tv_mall = (TextView) view.findViewById(R.id.tv_mall);
								TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
								TextView tv_mall_unsubscribe = (TextView) view.findViewById(R.id.tv_mall_unsubscribe);
								TextView tv_time_unsubscribe = (TextView) view.findViewById(R.id.tv_time_unsubscribe);
								ImageView mask = (ImageView) view.findViewById(R.id.mask);
								View content = view.findViewById(R.id.linearRightContent);
                                TextView tv_comment_num = (TextView)view.findViewById(R.id.tv_comment_num);
                                TextView tv_value = (TextView)view.findViewById(R.id.tv_value);
								tv_mall.setVisibility(View.GONE);
								tv_time.setVisibility(View.GONE);
								tv_mall_unsubscribe.setVisibility(View.VISIBLE);
								tv_time_unsubscribe.setVisibility(View.VISIBLE);
								album.setImageURI(Uri.parse(goods.image_url));
								tv_comment_num.setText(goods.comment_count + "");
								tv_value.setText(goods.value_percentage + "%");
								// && binds tighter than ||, so a type-1 item counts as expired
								// when its status is -1 and either goods_type is non-zero, or
								// goods_type and buy_status are both 0. Type-0 items need
								// buy_status 0 and status -1, and other types are never masked.
								if (goods.type == 1) {
									if (goods.goods_type == 0
											&& goods.buy_status == 0
											&& goods.status == -1 || goods.goods_type != 0
											&& goods.status == -1) {
										// Expired items get the overtime overlay and
										// half-transparent content.
										mask.setVisibility(View.VISIBLE);
										mask.setImageResource(R.mipmap.home_over_time);
										content.setAlpha(0.5f);
									} else {
										mask.setVisibility(View.GONE);
										content.setAlpha(1.0f);
									}

								} else if (goods.type == 0) {
									if (goods.buy_status == 0
											&& goods.status == -1) {
										mask.setVisibility(View.VISIBLE);
										mask.setImageResource(R.mipmap.home_over_time);
										content.setAlpha(0.5f);
									} else {
										mask.setVisibility(View.GONE);
										content.setAlpha(1.0f);
									}
								} else {
									mask.setVisibility(View.GONE);
									content.setAlpha(1.0f);
								}
								title.setText(goods.title);
								desc.setText(goods.editor_rec_desc);
								// A non-empty deal_price string is shown as given; otherwise the
								// numeric price is formatted behind a yen sign.
								if (!AppUtils.isEmpty(goods.deal_price)) {
									price.setText(goods.deal_price);
								} else {
									price.setText("¥ "+ AppUtils.doubleTrans1(goods.price));
								}
								if (!TextUtils.isEmpty(goods.mall)) {
									tv_mall_unsubscribe.setText(goods.mall);
								} else {
									// Without a mall name the label is hidden rather than left
									// blank.
									tv_mall_unsubscribe.setVisibility(View.GONE);
								}
								tv_time_unsubscribe.setText(goods.time_string);
								view.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// 统计我的订阅点击事件
										EventTracker.traceMySubscribeClickEvent(MySubscribeActivity.this,goods);
										Intent intent = new Intent(MySubscribeActivity.this,GoodsDetail2Activity.class);
										intent.putExtra("did", goods.id);
										startActivity(intent);
									}
								});
								ll_container.addView(view);
							}
						}
						// The adapter shows only the items after the first three, which avoids
						// repeating the header cells.
						adapter.setList(listheaderLeft, flag);// 前三条之外的条目交给列表
					} else {
						getUnSubscribeInfo();//未订阅的请求方法
					}
					// Called after either branch, so the hot-category strip is refreshed on every
					// non-empty feed response.
					getHotCateGory();
				} else {
					netWorkTipView.showEmpty(R.drawable.no_subscribe);
					listView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	//获取热门类别的方法
	private void getHotCateGory() {
		NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
				.configDefault(
						HttpClient.get().url("https://www.app.example/lsj/v3/favorite/hot_sell_category")).build();
		networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
                Log.d("Alex", "e.getMessage()=="+e.getMessage());
            }

            @Override
			public void onResponse(String response, int id) {
				super.onResponse(response, id);
				// The parsed array replaces the field and goes to the adapter on each call; on
				// error the strip keeps its previous data.
				listHotCategory = JSONObject.parseArray(response , HotCategory.class);
				hotCategoryAdapter.setDataList(listHotCategory);
			}
		});
	}

	
	/**
	 * Runs only when the feed reports no subscriptions; its result switches the header into the
	 * unsubscribed layout.
	 */
	public void getUnSubscribeInfo()
	{

		NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
				.configDefault(
						HttpClient.get().url("https://www.app.example/lsj/v3/gold_coin/disclosure_list?type=old_to_new&has_relation=true")).build();
		networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                super.onError(call, e, id);
				Log.d("Alex", "e.getMessage()=="+e.getMessage());
            }

			@Override
			public void onResponse(String response, int id) {
				super.onResponse(response, id);
                tv_unsubsceibe_tip.setVisibility(View.VISIBLE);//未订阅显示的关于订阅提示
                rl_unsubscribe_category.setVisibility(View.VISIBLE);//未订阅界面类别
                rl_unsubscribe_list.setVisibility(View.VISIBLE);//未订阅界面列表
				ll_container.setVisibility(View.GONE);
				listView.onRefreshComplete();
				// Paging is disabled because this list is loaded in a single request.
				listView.setMode(Mode.DISABLED);
				// Reassigning the field means later subscribed-mode clears and appends act on this
				// parsed list rather than on the one first given to the adapter.
				list = JSONObject.parseArray(response,Goods.class);
				adapter.setList(list, flag);
			}
		});
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Loads the next page with the stored page_mark; onResume is what resets it to 0.
		checkWhetherSubscribe();
	}

}
