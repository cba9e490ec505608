/*
 * Shows the people the current user follows and lets them follow or unfollow each one from the
 * list. The list is fetched on creation and on pull-to-refresh, and the parsed entries are handed
 * to the adapter. The adapter calls back through deal_focus. A follow request goes out at once,
 * while an unfollow first opens a confirmation popup whose yes or no answer comes back through
 * yesConfirm or noConfirm. A successful request flips the entry's followed flag and redraws the
 * list.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.model.FollowBean;
import com.valrenia.www.adapter.FocusAdapter;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.popup.ConfirmPopup;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.http.HttpClient;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class MyFocusActivity extends CheckLoginActivity implements View.OnClickListener,AbsListView.OnScrollListener,OnRefreshListener,FocusAdapter.OnFocusClickListener,ConfirmPopup.ConfirmListener{
	
	private ImageView back;
	private ListView list_focus;
	private SmartRefreshLayout refreshLayout;
	/**
	 * The adapter starts on this list, but a fetch replaces the field with a freshly parsed list
	 * that is then passed on via setList.
	 */
	private List<FollowBean> mData = new ArrayList<>();
	/**
	 * Compared against "0" to mark a first-page load, which stops the refresh indicator and clears
	 * old rows.
	 */
	private String pageMark = "0";
	private FocusAdapter adapter;
	private ImageView iv_empty;
	/**
	 * Non-null only while the unfollow confirmation is showing; it is reset to null whenever the
	 * popup closes.
	 */
	private ConfirmPopup confirmPop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfocus);
		View title = findViewById(R.id.title);
		TextView tv_title = (TextView) title.findViewById(R.id.ttgwm_title);
		tv_title.setText("我关注的人");
		back = (ImageView) title.findViewById(R.id.back);
		back.setOnClickListener(this);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		list_focus = (ListView)findViewById(R.id.list_focus);
		iv_empty = (ImageView)findViewById(R.id.iv_empty);
		// Load-more is off because the endpoint returns the whole followed list in one response.
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnRefreshListener(this);
		list_focus.setOnScrollListener(this);
		adapter = new FocusAdapter(this, mData, this);
		list_focus.setAdapter(adapter);
		getDatas();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		getDatas();
	}
	
	/**
	 * Fetches the list for the stored user's uid; if the parsed result is empty, the list shows
	 * iv_empty instead and the adapter is not updated.
	 */
	public void getDatas(){
    	String url = "https://www.app.example/lsj/v3/user_follow/followed?uid="+PrefsStore.getmUser(this).uid;
        
    	new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url(url)).build().execute( new AuthAwareCallback(){
			@Override
			public void onResponse(String response, int id) {
				super.onResponse(response, id);
				if(pageMark.equals("0")){
					refreshLayout.finishRefresh();
					mData.clear();
					adapter.notifyDataSetChanged();
				}
				mData = JSONObject.parseArray(response,FollowBean.class);
				if(mData.size()<=0){
					list_focus.setEmptyView(iv_empty);
					return;
				}
				adapter.setList(mData);
				 
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);
				// The refresh indicator is stopped on failure too, so a failed pull does not leave
				// the spinner running.
				if(pageMark.equals("0")){
					refreshLayout.finishRefresh();
				}
			}
		});
    }

	@Override
	public void deal_focus(boolean focus,FollowBean bean) {
		if(focus){
			confirmPop = new ConfirmPopup(this,bean,this);
			// The y offset lifts the popup by the height that BaseApplication reports, so it is
			// anchored above that area at the bottom of the screen.
			confirmPop.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					  BaseApplication.getInstance().getVirturalHeight());
		}else{
			confirmFocus(bean);
		}
	}

	@Override
	public void yesConfirm(FollowBean bean) {
			cancleFocus(bean);
	}

	@Override
	public void noConfirm() {
		if (confirmPop != null) {
			confirmPop.invokeStopAnim();
			confirmPop.dismiss();
			confirmPop = null;
		}
	}
	
	/**
	 * Posts follow=1 for the target user with the current user as follower; only on success is the
	 * bean marked followed.
	 */
	private void confirmFocus(final FollowBean bean){
		String url = "https://www.app.example/lsj/v3/user_follow?uid="+bean.getId()+"&follower="+PrefsStore.getmUser(this).uid+"&follow=1";
		new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url(url)).build().execute(new AuthAwareCallback(){
			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);

			}

			@Override
			public void onResponse(String response, int id) {
				super.onResponse(response, id);
				bean.setHas_followed(true);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Posts follow=0. On success, the popup is closed here rather than in yesConfirm, so it stays
	 * open until the server answers. On error it remains open.
	 */
	private void cancleFocus(final FollowBean bean){
		String url = "https://www.app.example/lsj/v3/user_follow?uid="+bean.getId()+"&follower="+PrefsStore.getmUser(this).uid+"&follow=0";
		new NetworkRequest.RequestBuilder().configDefault(HttpClient.post().url(url)).build().execute(new AuthAwareCallback(){
			@Override
			public void onError(Call call, Exception e, int id) {
				super.onError(call, e, id);

			}

			@Override
			public void onResponse(String response, int id) {
				super.onResponse(response, id);
				if (confirmPop != null) {
					confirmPop.invokeStopAnim();
					confirmPop.dismiss();
					confirmPop = null;
				}
				bean.setHas_followed(false);
				adapter.notifyDataSetChanged();
			}
		});
	}
}
