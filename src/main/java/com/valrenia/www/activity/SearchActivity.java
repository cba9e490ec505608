/*
 * Search screen: typing in the box fetches live suggestions, while the panel below shows
 * hot-search tags from the server and a locally stored history of past searches. Every way of
 * starting a search (keyboard action, suggestion row, list footer, hot or history tag, login
 * event) goes through searchRedirectByWords. That method posts the word to the server and,
 * depending on the returned code, opens the result screen and records the word, shows a popup
 * image, or clears the stored user and asks for login. History is held in historyDataList, written
 * to a SerializedListStore and redrawn through a WeakHandler message. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy.
 */
package com.valrenia.www.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.http.builder.PostRequestBuilder;
import com.valrenia.www.R;
import com.valrenia.www.adapter.AssociateWordAdapter;
import com.valrenia.www.customerview.NetWorkTipView;
import com.valrenia.www.customerview.flowlayout.FlowLayout;
import com.valrenia.www.customerview.flowlayout.TagAdapter;
import com.valrenia.www.customerview.flowlayout.TagFlowLayout;
import com.valrenia.www.customerview.popup.GetGiftPopupWindow;
import com.valrenia.www.event.CloseSearchEvent;
import com.valrenia.www.model.AssociateWord;
import com.valrenia.www.model.SearchResult;
import com.valrenia.www.home.ImageList;
import com.valrenia.www.model.home.LoginSuccessEvent;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.JumpRouter;
import com.valrenia.www.util.NetworkUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.SerializedListStore;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索界面
 */
public class SearchActivity extends CheckLoginActivity implements Handler.Callback {
    /**
     * Intent extra key whose value becomes the box hint; that hint is also the word searched when
     * the keyboard action fires with an empty box.
     */
    public static final String SEARCH_HINT = "search_hint";

    /**
     * The only message handleMessage acts on; it is sent after each change saveHistoryList makes
     * to the history list.
     */
    private static final int UPDATE_HISTORY_MESSAGE = 0;
    private TagFlowLayout mFlowLayout;
    private RelativeLayout clearHistory, hotSearch;
    private TagFlowLayout hotsearch_flowlayout;
    private EditText editText;
    private TextView tv_cancel, tv_clear;
    private LayoutInflater mInflater;
    /**
     * Holds the history list under the name "goods_history": read in initSearchHistory, written
     * with the whole list after each change, and cleared by the delete icon.
     */
    private SerializedListStore sharedPreferenceUtil;
    /**
     * historyDataList is kept newest first with no repeats by saveHistoryList, and the history
     * tags index into it; hotSearchDataList is recreated on every hot-search load.
     */
    private List<String> historyDataList, hotSearchDataList;
    private LinearLayout ll_search;
    private ListView list_view;
    /**
     * Row at the end of the suggestion list that searches the typed word itself rather than a
     * suggestion.
     */
    private View footerView;
    private NetWorkTipView netWorkTipView;
    private WeakHandler mWeakHandler;
    /**
     * Last parsed hot-search response; its entries supply the hot words in order.
     */
    private SearchResult hotSearchBean;

    private ImageView iv_delete;
    /**
     * Created on the first code-1 search response and reused after that.
     */
    private GetGiftPopupWindow redEnvelopesPopupWindow;
    /**
     * Replaced by each parsed suggestion response and handed to the adapter through setList.
     */
    private List<AssociateWord> associateWordList = new ArrayList<>();
    private AssociateWordAdapter associateWordAdapter;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mInflater = LayoutInflater.from(this);
        // 状态栏颜色
        StatusBarUtils.setStatusBarColor(SearchActivity.this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
        // 搜索历史持久化
        sharedPreferenceUtil = new SerializedListStore(getApplicationContext(), "goods_history");
        // 使用handler处理ui的更新
        mWeakHandler = new WeakHandler(this);


        // 绑定控件
        list_view = (ListView) findViewById(R.id.list_view);
        // Inflated without a parent; it is attached later as a list footer.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_search_associateword, null);
        associateWordAdapter = new AssociateWordAdapter(this, associateWordList);
        associateWordAdapter.onItemClickedListener(new AssociateWordAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(AssociateWord associateWords) {
                // Type 0 rows are plain words and start a search; type 1 rows open a detail route
                // built from the row's did and track_info; rows of any other type do nothing.
                if (associateWords.getType() == 0) {
                    EventTracker.trackAssociateSearchWordClickEvent(SearchActivity.this, associateWords.getWord(), editText.getText().toString());
                    searchRedirectByWords(associateWords.getWord());
                }
                if (associateWords.getType() == 1) {
                    // Tracking is skipped when did is empty, but the jump below still happens.
                    if (!TextUtils.isEmpty(associateWords.getDid())) {
                        EventTracker.trackAssociateSearchWordGoodsClickEvent(SearchActivity.this, associateWords, editText.getText().toString());
                    }
                    JumpRouter.JumpPlatfrom(SearchActivity.this, "https://url.app.example/?jumpType=disclosureDetail&did=" + associateWords.getDid() + "&track_info=" + associateWords.getTrack_info());
                }
            }
        });
        list_view.setAdapter(associateWordAdapter);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        netWorkTipView = (NetWorkTipView) findViewById(R.id.view_net_tip);

        // Retry hides the tip and reruns initDataComponent, which checks the network again before
        // loading anything.
        netWorkTipView.setClickTry(new NetWorkTipView.OnClickTryListener() {
            @Override
            public void onClickTry() {
                netWorkTipView.hide();
                initDataComponent();
            }
        });
        //初始化搜索功能
        initSearchComponent();
        //初始化数据视图功能
        initDataComponent();
        // Registration comes after the views are set up, because both subscribers are sticky and a
        // stored event can be delivered during this call; onLoginSuccessEvent reads editText.
        EventBus.getDefault().register(this);

    }


    /**
     * Loads the hot words and history only when the network is available; otherwise it hides the
     * panel and shows the tip whose retry button calls this method again.
     */
    private void initDataComponent() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            ll_search.setVisibility(View.VISIBLE);
            //加载热搜
            initHotSearchComponent();
            //加载历史
            initSearchHistory();
        } else {
            ll_search.setVisibility(View.GONE);
            netWorkTipView.showEmpty();
        }
    }

    /**
     * 热搜界面
     */
    private void initHotSearchComponent() {
        hotSearch = (RelativeLayout) findViewById(R.id.hotSearch);
        hotsearch_flowlayout = (TagFlowLayout) findViewById(R.id.hotsearch_flowlayout);
        // A fresh list on each call keeps a retry from adding the same words twice.
        hotSearchDataList = new ArrayList<>();
        // 获取热搜词汇
        final NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get().url("https://www.app.example/lsj/v3/favorite/hot_search_track_info"))
                .build();
        // onError only defers to the superclass, so after a failed request the hot-search section
        // keeps whatever visibility the layout gave it.
        networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                if (!TextUtils.isEmpty(response)) {
                    // Each result entry contributes its hot word, in response order.
                    hotSearchBean = JSONObject.parseObject(response, SearchResult.class);
                    if (hotSearchBean != null && !AppUtils.isEmpty(hotSearchBean.getResult())) {
                        for (int i = 0; i < hotSearchBean.getResult().size(); i++) {
                            hotSearchDataList.add(hotSearchBean.getResult().get(i).getHot_words());
                        }
                    }
                }
                // An empty or unusable response leaves the list empty, and both the header and the
                // tags are then hidden.
                if (hotSearchDataList == null || hotSearchDataList.size() == 0) {
                    hotSearch.setVisibility(View.GONE);
                    hotsearch_flowlayout.setVisibility(View.GONE);
                } else {
                    hotSearch.setVisibility(View.VISIBLE);
                    hotsearch_flowlayout.setVisibility(View.VISIBLE);
                    setAdapter(hotsearch_flowlayout, hotSearchDataList);
                }
                // The tag position maps straight into hotSearchDataList because the adapter was
                // built from that same list.
                hotsearch_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        EventTracker.trackHotSearchClickEvent(SearchActivity.this, hotSearchDataList.get(position));
                        searchRedirectByWords(hotSearchDataList.get(position));
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Searches again with the trimmed box text. Unlike the keyboard action, it does not fall back
     * to the hint, so an empty box leads to no request.
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        if (event != null) {
            searchRedirectByWords(editText.getText().toString().trim());
        }
    }

    /**
     * 搜索栏
     */
    private void initSearchComponent() {
        editText = (EditText) findViewById(R.id.editTextWithDel_activity_search);
        // The hint comes from the launching intent.
        editText.setHint(AppUtils.getCorrectString(getIntent().getStringExtra(SEARCH_HINT)));
        tv_cancel = (TextView) findViewById(R.id.textView_cancle);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher below, which restores the panel and
                // hides the suggestion list and this button.
                editText.setText("");
            }
        });
        // 弹起软键盘
        showSoftInputFromWindow(this, editText);
        // 点击取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 输入框的回车监听
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME send action or on the key-down of a hardware enter. Matching
                // only ACTION_DOWN keeps one key press from searching twice, and returning false
                // in both branches leaves default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    //未输入时使用提示词搜索
                    String keywords = editText.getText().toString().trim();
                    // Example: with the hint "shoes" and an empty box, the search and the tracking
                    // both use "shoes".
                    if (TextUtils.isEmpty(keywords)) {
                        keywords = editText.getHint().toString().trim();
                    }
                    searchRedirectByWords(keywords);
                    //搜索词埋点
                    EventTracker.traceSearchEvent(SearchActivity.this, keywords);
                    return false;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence last, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each non-empty change sends a suggestion request. Length is checked before
                // trimming, so input made only of spaces still sends a request for an empty word.
                if (s.length() > 0) {
                    getSearchAssociateWord(SearchActivity.this, s.toString().trim());
                    //清空按钮
                    tv_clear.setVisibility(View.VISIBLE);
                } else {
                    //搜索词为空
                    ll_search.setVisibility(View.VISIBLE);
                    // Emptying the box brings back the hot and history panel and hides the
                    // suggestion list.
                    list_view.setVisibility(View.GONE);
                    tv_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * 获取搜索联想词
     */
    private void getSearchAssociateWord(Context context, final String trimWord) {
        // The current suggestions are dropped before the request goes out; the list is filled
        // again only from a matching response.
        associateWordList.clear();
        final NetworkRequest networkRequest = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.app.example/lsj/v3/search/associational_word?word=" + Uri.encode(trimWord)))
                .build();
        networkRequest.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // A response for text that is no longer in the input is ignored.
                if (!trimWord.equals(editText.getText().toString().trim())) {
                    return;
                }
                // The "result" array is parsed into a new list that replaces associateWordList,
                // not added to it.
                JSONObject jsonObject = (JSONObject) JSONObject.parse(response);
                associateWordList = JSONObject.parseArray(jsonObject.getString("result"), AssociateWord.class);
                // Showing suggestions hides the hot and history panel.
                ll_search.setVisibility(View.GONE);
                list_view.setVisibility(View.VISIBLE);
                // Removing before adding keeps the footer in the list exactly once, however many
                // responses arrive.
                list_view.removeFooterView(footerView);
                list_view.addFooterView(footerView);
                // The footer searches the trimmed word this response belongs to.
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.trackSearchResultClickEvent(SearchActivity.this, trimWord);
                        searchRedirectByWords(trimWord);
                    }
                });
                // The adapter gets the word along with the list.
                associateWordAdapter.setList(associateWordList, trimWord);
            }
        });
    }

    /**
     * 直接关键字跳转
     *
     * @param searchWords 词汇
     */
    private void searchRedirectByWords(final String searchWords) {
        // Empty words return here without a request, so each caller can pass the text unchecked.
        if (TextUtils.isEmpty(searchWords))
            return;
        // The word is URL-encoded into the query string of a POST request.
        String url = String.format("https://www.app.example/lsj/v3/activity/cipher/coupon?word=%s", Uri.encode(searchWords));
        PostRequestBuilder postRequest = HttpClient.post().url(url);
        NetworkRequest request = new NetworkRequest.RequestBuilder()
                .configDefault(postRequest)
                .build();
        request.execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);

                // Parse errors are caught and printed, and the screen stays as it is; codes other
                // than 0, 1 and 401 are ignored.
                try {
                    ImageList imageList = JSON.parseObject(response, ImageList.class);
                    if (imageList != null) {
                        switch (imageList.code) {
                            case 0://成功执行跳转和存储搜索词

                                // gotoSearchResultActivity calls finish, but finish does not stop
                                // this method, so the history save below still runs.
                                gotoSearchResultActivity(searchWords);
                                saveHistoryList(searchWords);
                                break;
                            case 1://弹出红包页面
                                // The keyboard is hidden before the popup appears.
                                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                if (manager != null) {
                                    manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                }
                                if (redEnvelopesPopupWindow == null) {
                                    redEnvelopesPopupWindow = new GetGiftPopupWindow(SearchActivity.this);
                                }
                                // Only the first image is shown; when the list is empty the popup
                                // is still shown, without a new image.
                                if (imageList.img != null && imageList.img.size() > 0) {
                                    redEnvelopesPopupWindow.displayImage(imageList.img.get(0));
                                }
                                View view = getWindow().getDecorView();
                                // Centered on the decor view, so the popup covers the whole
                                // window.
                                redEnvelopesPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                break;
                            case 401://未登录，清除用户信息并重新登录
                                // The stored user is reset to an empty string before the login
                                // check. The callback here does nothing, and onLoginSuccessEvent
                                // is the path in this class that searches again after a login
                                // event.
                                PrefsStore.setmUser(SearchActivity.this, "");
                                LoginActivity.checkLogin(SearchActivity.this, new LoginActivity.LoginCallback() {
                                    @Override
                                    public void onLogin() {

                                    }
                                });
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 历史搜索界面
     */
    private void initSearchHistory() {
        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        // A null or empty stored list is replaced with a new empty list, so saveHistoryList can
        // always add to it.
        historyDataList = sharedPreferenceUtil.read();
        if (historyDataList == null || historyDataList.size() == 0) {
            historyDataList = new ArrayList<>();
            mFlowLayout.setVisibility(View.GONE);
        } else {
            mFlowLayout.setVisibility(View.VISIBLE);
            setAdapter(mFlowLayout, historyDataList);
        }
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Positions index historyDataList, the same list the adapter was built from.
                searchRedirectByWords(historyDataList.get(position));
                return true;
            }
        });
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });
        clearHistory = (RelativeLayout) findViewById(R.id.clearHistory);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        // The clear-history header is shown only when there is history.
        if (historyDataList == null || historyDataList.size() == 0) {
            clearHistory.setVisibility(View.GONE);
        } else {
            clearHistory.setVisibility(View.VISIBLE);
        }
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the store and the in-memory list in place, then hides the tags and the
                // header.
                sharedPreferenceUtil.clear();
                historyDataList.clear();
                mFlowLayout.setVisibility(View.GONE);
                clearHistory.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds a new adapter over the given list on each call. Each tag is inflated from tv_item
     * with the flow layout as parent but not attached, so the layout's parameters apply to it.
     */
    private void setAdapter(final TagFlowLayout tagFlowLayout, List<String> tags) {
        tagFlowLayout.setAdapter(new TagAdapter<String>(tags) {

            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv_item, tagFlowLayout, false);
                tv.setText(tag);
                return tv;
            }
        });
    }

    /**
     * 搜索栏跳转
     *
     * @param keywords 搜索词汇
     */
    private void gotoSearchResultActivity(String keywords) {
        // Clearing first makes the watcher see an empty box and then the word. The panel is
        // restored and a suggestion request is sent for the word, and the cursor ends up after it.
        editText.setText("");
        editText.setText(keywords);
        editText.setSelection(editText.getText().length());
        Intent i = new Intent(this, NewSearchResultActivity.class);
        i.putExtra("search", keywords);
        startActivity(i);
        finish();
    }

    /**
     * Moves the word to the front of the history. Example: [a, b, c] plus "c" gives [c, a, b];
     * plus "a" when "a" is already first changes nothing and sends no message; plus "d" gives [d,
     * a, b, c]. This method places no limit on the list size.
     */
    private void saveHistoryList(String keywords) {
        if (!TextUtils.isEmpty(keywords)) {
            if (!historyDataList.contains(keywords)) {//不存在该搜索词汇
                historyDataList.add(0, keywords);//添加到历史词汇首
                mWeakHandler.sendEmptyMessage(UPDATE_HISTORY_MESSAGE);
                sharedPreferenceUtil.writeList1(historyDataList);
            } else if (historyDataList.indexOf(keywords) != 0) {//存在该词汇，但不在首位
                historyDataList.remove(keywords);
                historyDataList.add(0, keywords);
                mWeakHandler.sendEmptyMessage(UPDATE_HISTORY_MESSAGE);
                sharedPreferenceUtil.writeList1(historyDataList);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Makes the header and tag visibility match the list, then rebuilds the adapter so the new
        // order is drawn.
        switch (msg.what) {
            case UPDATE_HISTORY_MESSAGE:
                if (historyDataList == null || historyDataList.size() == 0) {
                    clearHistory.setVisibility(View.GONE);
                    mFlowLayout.setVisibility(View.GONE);
                } else {
                    clearHistory.setVisibility(View.VISIBLE);
                    mFlowLayout.setVisibility(View.VISIBLE);
                }
                setAdapter(mFlowLayout, historyDataList);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Focuses the box and sets the window's soft input mode to always visible, so the keyboard
     * comes up with the window.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the popup if it is still open.
        if (redEnvelopesPopupWindow != null && redEnvelopesPopupWindow.isShowing()) {
            redEnvelopesPopupWindow.dismiss();
        }
    }

    @Subscribe(priority = 100, sticky = true, threadMode = ThreadMode.MAIN)
    public void onCloseSearchEvent(CloseSearchEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
