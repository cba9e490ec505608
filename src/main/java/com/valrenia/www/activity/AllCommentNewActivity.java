/*
 * Shows every comment for one item, identified by the e_id, e_type and main_id intent extras. The
 * first page loads on create, and further pages follow a cursor (page_mark) that each response
 * returns. The load-more footer calls loadMoreComment, which appends to the list shared with the
 * adapter. refreshData replaces that list after a comment is posted, either from the input dialog
 * here or from a reply inside the adapter. A generation counter, bumped by refreshData, makes page
 * responses started before a reset get dropped.
 */
package com.valrenia.www.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.valrenia.http.HttpClient;
import com.valrenia.http.callback.BaseCallback;
import com.valrenia.www.R;
import com.valrenia.www.adapter.AllCommentAdapter;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.customerview.dialog.CommentInputDialog;
import com.valrenia.www.model.CommentListBean;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The view fields below are filled by ButterKnife.bind in onCreate, so they are null until
 * setContentView and that bind have run.
 */
public class AllCommentNewActivity extends CheckLoginActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.webview_back)
    ImageView webviewBack;
    @BindView(R.id.ttgwm_title)
    TextView ttgwmTitle;
    @BindView(R.id.share)
    ImageView share;
    @BindView(R.id.ttgwm_right)
    TextView ttgwmRight;
    @BindView(R.id.tvCommentTopRed)
    View tvCommentTopRed;
    @BindView(R.id.tvCommentTitle)
    TextView tvCommentTitle;
    @BindView(R.id.tv_all_comment)
    TextView tvAllComment;
    @BindView(R.id.rlComment)
    RelativeLayout rlComment;
    @BindView(R.id.tvNoCommentTopRed)
    View tvNoCommentTopRed;
    @BindView(R.id.tvNoCommentTitle)
    TextView tvNoCommentTitle;
    @BindView(R.id.tv_no_all_comment)
    TextView tvNoAllComment;
    @BindView(R.id.empty_comment_layout)
    RelativeLayout emptyCommentLayout;
    @BindView(R.id.remark_listview)
    ListViewForScrollView remarkListview;
    @BindView(R.id.smarterFreshLayout)
    SmartRefreshLayout smarterFreshLayout;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.edit_icon)
    ImageView editIcon;
    @BindView(R.id.et_all_comment_input)
    EditText etAllCommentInput;
    @BindView(R.id.edit_comment_rl)
    RelativeLayout editCommentRl;
    @BindView(R.id.send_comment)
    TextView sendComment;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.edit_comment_layout)
    RelativeLayout editCommentLayout;
    @BindView(R.id.avi)
    ProgressBar avi;
    @BindView(R.id.foot_view)
    ClassicsFooter footView;
    /**
     * Holds a reference to list rather than a copy, so the screen changes by mutating list and
     * then notifying this adapter.
     */
    AllCommentAdapter allCommentNewAdapter;
    public static final String COMMENT_POSITION = "comment_position";
    public static final String E_ID = "e_id";
    public static final String E_TYPE = "e_type";
    public static final String MAIN_ID = "main_id";
    /**
     * Defaults to "1" and is replaced only when the intent carries a non-empty E_TYPE extra.
     */
    public String e_type = "1";
    public int main_id = 0;
    public int comment_position = 0;
    /**
     * Keeps whichever list response was parsed last, from the first load, a later page or a
     * refresh.
     */
    CommentListBean allCommentBean;
    int page = 0;
    /**
     * Incremented only when refreshData replaces the list; loadMoreComment captures it when a
     * request starts and ignores a response whose captured value no longer matches.
     */
    int loadGeneration = 0;
    public String e_id = "";
    /**
     * Server cursor from the latest page, kept as text; first-page requests send 0 instead, and
     * each later page request sends this value.
     */
    public String page_mark = "";
    /**
     * Shared with the adapter; every request path adds to or clears this same list.
     */
    List<CommentListBean.CommentBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment_new);
        ButterKnife.bind(this);
        ttgwmTitle.setText("所有评论");
        // Missing int extras fall back to 0; a missing E_ID leaves e_id null.
        comment_position = getIntent().getIntExtra(COMMENT_POSITION, 0);
        e_id = getIntent().getStringExtra(E_ID);
        main_id = getIntent().getIntExtra(MAIN_ID, 0);
        if (!TextUtils.isEmpty(getIntent().getStringExtra(E_TYPE)))
            e_type = getIntent().getStringExtra(E_TYPE);
        // Only load-more is used here; pull-down refresh is turned off and reloading goes through
        // refreshData instead.
        smarterFreshLayout.setEnableRefresh(false);
        smarterFreshLayout.setEnableLoadMore(true);
        smarterFreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                loadMoreComment();
            }
        });
        bindListener();

        // The adapter also gets e_id, e_type and the fragment manager so it can post replies for
        // the same item.
        allCommentNewAdapter = new AllCommentAdapter(this, list, getSupportFragmentManager(), e_id, e_type, R.layout.all_comment_new_parent_layout);
        remarkListview.setAdapter(allCommentNewAdapter);
        bindAdapterListener(allCommentNewAdapter);
        // Runs after setAdapter so the response callback can notify an adapter that is already
        // attached.
        initCommentData();
        remarkListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Triggers only when the scroll state changes while the last visible row index is
                // exactly eight less than the item count. For example, with 30 rows that is row
                // 22. autoLoadMore then calls onLoadMore above.
                if (view.getLastVisiblePosition() == view.getCount() - 8) {
                    smarterFreshLayout.autoLoadMore();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * When the adapter reports that it added a comment, load-more is re-enabled and the first page
     * is reloaded in place of the current list.
     */
    public void bindAdapterListener(AllCommentAdapter allCommentNewAdapter) {
        allCommentNewAdapter.setOnAddCommentSuccessListener(new AllCommentAdapter.CommentRefreshListener() {
            @Override
            public void onRefresh() {
                smarterFreshLayout.setEnableLoadMore(true);
                refreshData();
            }
        });
    }

    private void bindListener() {
        etAllCommentInput = (EditText) findViewById(R.id.et_all_comment_input);
        // Not focusable, so a tap never raises the keyboard on this field and reaches the click
        // listener instead; the text itself is typed in the dialog.
        etAllCommentInput.setFocusable(false);
        etAllCommentInput.setEnabled(true);
        etAllCommentInput.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog opens only after the login check reports a logged-in user.
                        LoginActivity.checkLogin(AllCommentNewActivity.this, new LoginActivity.LoginCallback() {
                            @Override
                            public void onLogin() {
                                writeMessage("写评论...");
                            }
                        });
                    }
                });
    }

    /**
     * Requests the first page (page_mark=0) and reveals the list, or the empty layout, from the
     * result.
     */
    private void initCommentData() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.shop.example/lsj/v3/comment/list?e_type=" + e_type + "&e_id=" + e_id + "&all=1&page_mark=0&main_id=" + main_id)
                )
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The progress bar is hidden on both outcomes.
                        avi.setVisibility(View.GONE);
                        emptyCommentLayout.setVisibility(View.VISIBLE);
                        Log.e("ERROR", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        avi.setVisibility(View.GONE);
                        // An empty body changes nothing beyond hiding the progress bar.
                        if (!TextUtils.isEmpty(response)) {
                            smarterFreshLayout.setVisibility(View.VISIBLE);
                            editCommentLayout.setVisibility(View.VISIBLE);
                            allCommentBean = JSON.parseObject(response, CommentListBean.class);
                            if (allCommentBean != null && !AppUtils.isEmpty(allCommentBean.getResult())) {
                                emptyCommentLayout.setVisibility(View.GONE);
                                rlComment.setVisibility(View.VISIBLE);
                                remarkListview.setVisibility(View.VISIBLE);
                                // Concatenating with "" turns the returned mark into the text sent
                                // on the next page request, e.g. 42 becomes "42".
                                page_mark = allCommentBean.getPage_mark() + "";
                                // Appends rather than replaces, which relies on list still being
                                // empty at this first load.
                                list.addAll(allCommentBean.getResult());
                                allCommentNewAdapter.notifyDataSetChanged();
                                tvAllComment.setText("(" + allCommentBean.getTotal() + ")");
                            } else {
                                emptyCommentLayout.setVisibility(View.VISIBLE);
                                rlComment.setVisibility(View.GONE);
                                remarkListview.setVisibility(View.GONE);
                                // With no comments, the footer cannot start page requests.
                                smarterFreshLayout.setEnableLoadMore(false);
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.back)
    void goBack() {
        this.finish();
    }

    public void loadMoreComment() {
        // Captured before the request so the callback can tell whether refreshData reset the list
        // in the meantime.
        final int generation = loadGeneration;
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.shop.example/lsj/v3/comment/list?e_type=" + e_type + "&e_id=" + e_id + "&all=1&page_mark=" + page_mark)
                )
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // page_mark is left unchanged, so the next load-more asks for the same
                        // page again.
                        smarterFreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Runs before the generation check so the footer stops its loading state
                        // even when the response is discarded.
                        smarterFreshLayout.finishLoadMore();
                        // For example, a request captures 0, then refreshData succeeds and sets
                        // loadGeneration to 1; this response sees 0 != 1 and adds nothing to the
                        // fresh list.
                        if (generation != loadGeneration) {
                            return;
                        }
                        if (!TextUtils.isEmpty(response)) {
                            allCommentBean = JSON.parseObject(response, CommentListBean.class);
                            if (allCommentBean != null && !AppUtils.isEmpty(allCommentBean.getResult())) {
                                page_mark = allCommentBean.getPage_mark() + "";
                                list.addAll(allCommentBean.getResult());
                                allCommentNewAdapter.reFresh();
                            } else {
                                // The footer stays in the no-more-data state until refreshData
                                // calls setNoMoreData(false).
                                smarterFreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        } else {
                            smarterFreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                });
    }

    /**
     * 弹出文本输入框
     */
    CommentInputDialog editTextBottomDialog;

    /**
     * Opens the bottom input dialog, using hintText as its hint when it is not empty. A submitted
     * comment goes to postRemark only if it passes the length check.
     */
    public void writeMessage(final String hintText) {
        // Without a stored phone number, the user is routed to the add-number page and no dialog
        // opens.
        if (TextUtils.isEmpty(PrefsStore.getString(AllCommentNewActivity.this, "phone", ""))) {
            DeepLinkRouter.JumpByUrl(AllCommentNewActivity.this, "https://www.shop.example/add_mobile_number");
            return;
        }
        // Keeps a second tap from stacking another dialog on top of a visible one.
        if (editTextBottomDialog != null && editTextBottomDialog.isVisible()) {
            return;
        }
        editTextBottomDialog = null;
        if (editTextBottomDialog == null) {
            editTextBottomDialog = new CommentInputDialog();
            editTextBottomDialog.setDialogClickedListener(new CommentInputDialog.OnRemarkListener() {

                @Override
                public void onRemark(String content) {
                    // Cleared on submit, so the next call builds a fresh dialog.
                    editTextBottomDialog = null;
                    String comment = content.trim();
                    // Length is measured after trimming; for example, "  good  " trims to "good",
                    // which has 4 characters and is rejected with a toast.
                    if (comment.length() < 5) {

                        ToastUtil.showAtCenter(AllCommentNewActivity.this, "评论字数不能少于5个字哦～");
                    } else {
                        postRemark(comment);
                    }

                }

            });

        }
        try {
            editTextBottomDialog.show(getSupportFragmentManager());
            if (!AppUtils.isStringEmpty(hintText)) {
                // Forces the show transaction to run now, so getDialog() and its views exist
                // before the hint is set.
                getSupportFragmentManager().executePendingTransactions();
                ((EditText) editTextBottomDialog.getDialog().findViewById(R.id.et_all_comment_input)).setHint(hintText);

            }
        } catch (Exception e) {
            // On any failure while showing or setting the hint, the dialog is dismissed and the
            // reference cleared, so a later tap starts clean.
            if (editTextBottomDialog != null) {
                editTextBottomDialog.dismiss();
                editTextBottomDialog = null;
            }
        }
    }

    /**
     * Sends the comment as a JSON body by PUT, with parent_id and main_id both 0. On success the
     * stored draft is cleared and the list reloads.
     */
    private void postRemark(String comment) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("e_id", e_id);
        jsonObject.put("e_type", e_type);
        jsonObject.put("parent_id", 0);
        jsonObject.put("main_id", 0);
        jsonObject.put("content", comment);
        String content = jsonObject.toString();
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.put().requestBody(RequestBody.create(MediaType.parse("application/json"), content))

                        .url("https://www.shop.example/lsj/v3/comment/add"))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // AuthAwareCallback's own handling runs first, then the draft and toast
                        // steps.
                        super.onResponse(response, id);
                        // Clears the saved draft under "comment_content", the same key onStop
                        // clears.
                        PrefsStore.putString(AllCommentNewActivity.this, "comment_content", "");
                        ToastUtil.showAtCenter(AllCommentNewActivity.this, "评论成功");
                        // Reloads from the first page so the new comment appears in a fresh list.
                        refreshData();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                });

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Any saved draft is discarded whenever the screen stops.
        PrefsStore.putString(AllCommentNewActivity.this, "comment_content", "");
    }

    /**
     * Reloads the first page and, when it has comments, replaces the list, resets the footer,
     * scrolls to the top and bumps loadGeneration. With no comments or an error, it shows the
     * empty layout and turns load-more off.
     */
    private void refreshData() {
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.get()
                        .url("https://www.shop.example/lsj/v3/comment/list?e_type=" + e_type + "&e_id=" + e_id + "&all=1&page_mark=0&main_id=" + main_id)
                )
                .build()
                .execute(new BaseCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        emptyCommentLayout.setVisibility(View.VISIBLE);
                        rlComment.setVisibility(View.GONE);
                        remarkListview.setVisibility(View.GONE);
                        smarterFreshLayout.setEnableLoadMore(false);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (!TextUtils.isEmpty(response)) {
                            allCommentBean = JSON.parseObject(response, CommentListBean.class);
                            if (allCommentBean != null && !AppUtils.isEmpty(allCommentBean.getResult())) {
                                emptyCommentLayout.setVisibility(View.GONE);
                                rlComment.setVisibility(View.VISIBLE);
                                remarkListview.setVisibility(View.VISIBLE);
                                smarterFreshLayout.setEnableLoadMore(true);
                                // Undoes an earlier finishLoadMoreWithNoMoreData so the footer can
                                // page again.
                                smarterFreshLayout.setNoMoreData(false);

                                page_mark = allCommentBean.getPage_mark() + "";
                                smarterFreshLayout.finishLoadMore();
                                // Bumped just before the list is cleared, so any page response
                                // still pending is discarded instead of appended.
                                loadGeneration++;
                                list.clear();
                                list.addAll(allCommentBean.getResult());
                                allCommentNewAdapter.notifyDataSetChanged();
                                remarkListview.setVisibility(View.VISIBLE);
                                // Returns to the top because the list now starts again from the
                                // first page.
                                scrollView.scrollTo(0, 0);
                                tvAllComment.setText("(" + allCommentBean.getTotal() + ")");
                            } else {
                                emptyCommentLayout.setVisibility(View.VISIBLE);
                                rlComment.setVisibility(View.GONE);
                                remarkListview.setVisibility(View.GONE);
                                smarterFreshLayout.setEnableLoadMore(false);
                            }
                        }
                    }
                });
    }

}
