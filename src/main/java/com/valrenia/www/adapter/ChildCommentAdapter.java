/*
 * Binds the replies under one top-level comment into rows with the author, an optional reply
 * target, the content, the time and a like count. It also wires three row actions: delete or
 * report, reply, and like. Each action first goes through LoginActivity.checkLogin, then calls the
 * comment endpoints through NetworkRequest. Results are written back into the row's CommentBean,
 * and notifyDataSetChanged redraws the rows from those flags. A successful reply is reported
 * outward through CommentRefreshListener.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.http.callback.BaseCallback;
import com.valrenia.www.R;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.customerview.goodview.GoodView;
import com.valrenia.www.customerview.dialog.CommentInputDialog;
import com.valrenia.www.customerview.dialog.DeleteCommentConfirmDialog;
import com.valrenia.www.customerview.dialog.DeleteCommentDialog;
import com.valrenia.www.customerview.dialog.ReportCommentDialog;
import com.valrenia.www.customerview.dialog.ZanNoticeDialog;
import com.valrenia.www.model.CommentListBean;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.List;

public class ChildCommentAdapter extends CommonAdapter<CommentListBean.CommentBean> {

    private Context mContext;


    /**
     * The same list reference handed to the base adapter. deleteComment scans it to undo a delete
     * that failed.
     */
    private List<CommentListBean.CommentBean> groupList;

    /**
     * Identifies the entity being commented on. It is sent with each new reply, and also passed to
     * the like tracking event.
     */
    private String e_id;

    private String e_type;

    GoodView mGoodView;

    FragmentManager fragmentManager;
    /**
     * Id of the top-level comment. Replies send it as main_id, while the tapped row's own id goes
     * as parent_id.
     */
    int parentId;
    /**
     * Kept so that a tap while the input is already visible does not open a second one. It is set
     * back to null after a submit or a failed show.
     */
    private CommentInputDialog editTextBottomDialog;


    /**
     * Optional listener, called only after a reply post succeeds. It is null-checked before use.
     */
    CommentRefreshListener addCommentChildSuccessListener;

    public ChildCommentAdapter(Context context, List<CommentListBean.CommentBean> list, FragmentManager fragmentManager, String e_id, String e_type, int layoutId, int parentId) {
        super(context, list, layoutId);
        this.mContext = context;
        groupList = list;
        this.fragmentManager = fragmentManager;
        this.e_id = e_id;
        this.e_type = e_type;

        mGoodView = new GoodView(context);
        this.parentId = parentId;
    }

    @Override
    public void convert(CommonViewHolder holder, final CommentListBean.CommentBean childResultBean) {
        final TextView tvTitle = (TextView) holder.findViewById(R.id.userName);

        final ImageView img_zan = (ImageView) holder.findViewById(R.id.img_zan);
        final TextView zanCount = (TextView) holder.findViewById(R.id.commentZan);
        TextView back = (TextView) holder.findViewById(R.id.commentBack);
        TextView time = (TextView) holder.findViewById(R.id.tv_comment_time);
        final TextView comment = (TextView) holder.findViewById(R.id.comment);
        final LinearLayout zan_layout = (LinearLayout) holder.findViewById(R.id.zan_layout);

        // The reply action is offered only while the comment is not deleted (del 0).
        if (childResultBean.getDel() == 0) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.GONE);
        }

        // A liked value of 1 shows the filled icon and red count. Any other value is drawn as not
        // liked.
        if (childResultBean.getLiked() == 1) {
            img_zan.setBackgroundResource(R.drawable.zan_clicked);
            zanCount.setTextColor(0xffD03436);
        } else {
            img_zan.setBackgroundResource(R.drawable.zan_unclicked);
            zanCount.setTextColor(0xff808080);
        }

        // Reply 0 marks a direct comment, rendered as "name:". Otherwise the title reads replier,
        // then "回复", then receiver.
        if (childResultBean.getReply() == 0) {
            String userName = childResultBean.getReplier_nick();
            useSpan(userName, "", tvTitle);
        } else {
            useChildSpan(childResultBean.getReplier_nick(), childResultBean.getReceiver_nick(), "", tvTitle);
        }
        TextView delete_icon = (TextView) holder.findViewById(R.id.delete_icon);
        delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleted rows only toast. For other rows the current user's uid is compared as
                // text with "" + getUid(), so 42 becomes "42". The author gets a two-step delete;
                // everyone else gets the report dialog.
                LoginActivity.checkLogin(mContext, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        if (childResultBean.getDel() != 0) {
                            ToastUtil.showAtCenter(mContext, "该评论内容已被删除～");
                        } else {
                            if (childResultBean.getReply() == 0) {
                                if (TextUtils.equals(PrefsStore.getmUser(mContext).uid, "" + childResultBean.getUid())) {
                                    DeleteCommentDialog dialog = new DeleteCommentDialog(mContext, childResultBean.getReplier_nick() + "：" + childResultBean.getContent());
                                    dialog.showDialog();
                                    dialog.setOnDeleteCommentListener(new DeleteCommentDialog.OnDeleteListener() {
                                        @Override
                                        public void onDelete() {

                                            DeleteCommentConfirmDialog dialog1 = new DeleteCommentConfirmDialog(mContext);
                                            dialog1.show();
                                            dialog1.setOnConfirmDeleteCommentListener(new DeleteCommentConfirmDialog.OnDeleteListener() {
                                                @Override
                                                public void onDelete() {
                                                    // The request is sent, and the row is then marked
                                                    // deleted and redrawn at once without waiting for
                                                    // the reply. If the request fails, deleteComment
                                                    // sets del back to 0.
                                                    deleteComment(childResultBean.getId() + "");
                                                    childResultBean.setDel(1);
                                                    notifyDataSetChanged();

                                                }
                                            });

                                        }
                                    });
                                } else {
                                    ReportCommentDialog rDialog = new ReportCommentDialog(mContext, childResultBean.getReplier_nick() + "：" + childResultBean.getContent(), childResultBean.getId());
                                    rDialog.showDialog();
                                }
                            } else {
                                // The title is re-rendered in reply form, matching how convert
                                // drew it.
                                useChildSpan(childResultBean.getReplier_nick(), childResultBean.getReceiver_nick(), "", tvTitle);
                                if (TextUtils.equals(PrefsStore.getmUser(mContext).uid, "" + childResultBean.getUid())) {
                                    DeleteCommentDialog dialog = new DeleteCommentDialog(mContext, childResultBean.getReplier_nick() + "回复" + childResultBean.getReceiver_nick() + ": " + childResultBean.getContent());
                                    dialog.showDialog();
                                    dialog.setOnDeleteCommentListener(new DeleteCommentDialog.OnDeleteListener() {
                                        @Override
                                        public void onDelete() {

                                            DeleteCommentConfirmDialog dialog1 = new DeleteCommentConfirmDialog(mContext);
                                            dialog1.show();
                                            dialog1.setOnConfirmDeleteCommentListener(new DeleteCommentConfirmDialog.OnDeleteListener() {
                                                @Override
                                                public void onDelete() {
                                                    // Same order as the direct-comment branch: send the
                                                    // request, mark the row deleted, redraw.
                                                    deleteComment(childResultBean.getId() + "");
                                                    childResultBean.setDel(1);

                                                    notifyDataSetChanged();
                                                }
                                            });

                                        }
                                    });
                                } else {
                                    ReportCommentDialog rDialog = new ReportCommentDialog(mContext, childResultBean.getReplier_nick() + "回复" + childResultBean.getReceiver_nick() + ": " + childResultBean.getContent(), childResultBean.getId());
                                    rDialog.showDialog();
                                }
                            }
                        }
                    }
                });}
        });
        // 评论内容
        if (childResultBean.getDel() == 0) {
            // Deleted comments show a fixed grey placeholder in place of their text; live ones
            // show their content in black.
            comment.setText(childResultBean.getContent());
            comment.setTextColor(0xff000000);
        } else {
            comment.setText("该评论已删除");
            comment.setTextColor(0xff808080);
        }
        time.setText(childResultBean.getTime());
        zanCount.setText("" + childResultBean.getLike_num());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(mContext, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // If no phone number is stored in preferences, the user is routed to the
                        // add-number page instead of the input dialog.
                        if (TextUtils.isEmpty(PrefsStore.getString(mContext, "phone", ""))) {
                            DeepLinkRouter.JumpByUrl(mContext, "https://www.shop.example/add_mobile_number");
                        } else {
                            // Continues only when no input is showing. The field is then reset so
                            // a fresh dialog and listener are built for this row on every tap.
                            if (editTextBottomDialog == null || !editTextBottomDialog.isVisible()) {
                                editTextBottomDialog = null;
                                if (editTextBottomDialog == null) {
                                    editTextBottomDialog = new CommentInputDialog();
                                    editTextBottomDialog.setDialogClickedListener(new CommentInputDialog.OnRemarkListener() {
                                        @Override
                                        public void onRemark(String content) {

                                            editTextBottomDialog = null;
                                            // The trimmed text must be at least 5 characters long.
                                            // For example, " hello " trims to 5 and is posted,
                                            // while "hi   " trims to 2 and only shows a toast.
                                            String resultContent = content.trim();
                                            if (resultContent
                                                    .length() < 5) {
                                                ToastUtil.showAtCenter(mContext, "评论字数不能少于5个字哦～");
                                            } else {
                                                // The tapped row's id goes as the parent and the
                                                // adapter's parentId as the main comment.
                                                postRemark(resultContent, childResultBean.getId() + "", parentId + "");
                                            }
                                        }
                                    });
                                }

                                try {
                                    editTextBottomDialog.show(fragmentManager);
                                    if (!AppUtils.isStringEmpty(childResultBean.getReplier_nick())) {
                                        // Runs the pending show transaction now, so getDialog
                                        // returns the created dialog and its EditText can receive
                                        // the "回复 name：" hint.
                                        fragmentManager.executePendingTransactions();

                                        EditText editText = editTextBottomDialog.getDialog().findViewById(R.id.et_all_comment_input);
                                        editText.setHint("回复 " + childResultBean.getReplier_nick() + "：");
                                    }
                                } catch (Exception e) {
                                    // Any failure while showing the dialog or finding its field
                                    // dismisses and drops the dialog, so the next tap starts
                                    // fresh.
                                    if (editTextBottomDialog != null) {
                                        editTextBottomDialog.dismiss();
                                        editTextBottomDialog = null;
                                    }
                                }
                            }
                        }
                    }
                });


            }
        });
        zan_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(mContext, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        if (childResultBean.getDel() != 0) {
                            ToastUtil.showAtCenter(mContext, "该评论内容已被删除～");
                        } else {
                            // The like area stays disabled until the request returns on either
                            // path. This blocks repeated taps from sending overlapping like
                            // requests.
                            zan_layout.setEnabled(false);
                            zan_layout.setClickable(false);

                            EventTracker.traceCommentLikeClickEvent(mContext, e_id, childResultBean.getParent_id() + "", childResultBean.getId() + "");
                            if (childResultBean.getLiked() == 1) {//当前已赞状态

                                // Sends status "0" to withdraw the like. Local state changes only
                                // after the server answers successfully.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("cid", childResultBean.getId());
                                jsonObject.put("status", "0");
                                new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json"))
                                        .content(jsonObject.toString()).url("https://www.shop.example/lsj/v3/comment/like")).build().execute(new AuthAwareCallback() {

                                    @Override
                                    public void onResponse(String response, int id) {
                                        super.onResponse(response, id);
                                        zan_layout.setEnabled(true);
                                        zan_layout.setClickable(true);

                                        mGoodView.setImage(mContext.getResources().getDrawable(R.drawable.zan_unclicked));

                                        mGoodView.show(img_zan);

                                        // On success the row becomes unliked and the count drops
                                        // by one, for example 8 to 7. The list is then redrawn and
                                        // a notice is shown.
                                        int likeStatus = 0;
                                        img_zan.setBackgroundResource(R.drawable.zan_unclicked);
                                        childResultBean.setLiked(likeStatus);
                                        childResultBean.setLike_num(childResultBean.getLike_num() - 1);
                                        notifyDataSetChanged();
                                        ZanNoticeDialog zanNoticeDialog = new ZanNoticeDialog(mContext, "点赞已取消～");
                                        zanNoticeDialog.setCanceledOnTouchOutside(false);
                                        zanNoticeDialog.show();
                                    }

                                    @Override
                                    public void onError(Call request, Exception e, int id) {
                                        // On failure only the like area is re-enabled. The bean
                                        // keeps its old liked state and count.
                                        super.onError(request, e, id);
                                        zan_layout.setEnabled(true);
                                        zan_layout.setClickable(true);

                                    }
                                });

                            } else { //当前未赞或者取消赞状态

                                // Sends status "1" to add a like for this comment id.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("cid", childResultBean.getId());
                                jsonObject.put("status", "1");
                                new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json")).
                                        content(jsonObject.toString()).url("https://www.shop.example/lsj/v3/comment/like")).build().execute(new AuthAwareCallback() {

                                    @Override
                                    public void onResponse(String response, int id) {
                                        super.onResponse(response, id);
                                        zan_layout.setEnabled(true);
                                        zan_layout.setClickable(true);

                                        mGoodView.setImage(mContext.getResources().getDrawable(R.drawable.zan_clicked));

                                        mGoodView.show(img_zan);
                                        int likeStatus = 1;
                                        img_zan.setBackgroundResource(R.drawable.zan_clicked);
                                        childResultBean.setLiked(likeStatus);
                                        // The count rises by one, for example 7 to 8, before the
                                        // redraw and the success notice.
                                        childResultBean.setLike_num(childResultBean.getLike_num() + 1);
                                        notifyDataSetChanged();
                                        ZanNoticeDialog zanNoticeDialog = new ZanNoticeDialog(mContext, "点赞成功～");
                                        zanNoticeDialog.setCanceledOnTouchOutside(false);
                                        zanNoticeDialog.show();
                                    }

                                    @Override
                                    public void onError(Call request, Exception e, int id) {
                                        super.onError(request, e, id);
                                        zan_layout.setEnabled(true);
                                        zan_layout.setClickable(true);

                                    }
                                });
                            }
                        }
                    }
                });


            }
        });
    }

    /**
     * Builds the text as user + "回复" + receiver + ": " + extra, and bolds both names. The
     * receiver's span starts two characters after the user name to skip "回复". For user "Ann" and
     * receiver "Bo" the text is "Ann回复Bo: ", with bold ranges 0–3 and 5–7.
     */
    private void useChildSpan(String userName, String receiverName, String currationName, TextView tv) {

        String name = userName + "回复" + receiverName + ": " + currationName;
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#FF000000"));
        builder.setSpan(blackSpan, 0, userName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan agreeSpan = new ForegroundColorSpan(Color.parseColor("#FF000000"));
        builder.setSpan(agreeSpan, userName.length() + 2, userName.length() + 2 + receiverName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan1, userName.length() + 2, userName.length() + 2 + receiverName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }

    /**
     * Builds the text as user + ":" + extra. The bold black span covers the name plus the colon,
     * so "Ann" gives "Ann:" with a span from 0 to 4.
     */
    private void useSpan(String userName, String currationName, TextView tv) {
        String name = userName + ":" + currationName;
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#FF000000"));
        builder.setSpan(blackSpan, 0, userName.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan, 0, userName.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(builder);
    }

    /**
     * PUTs a JSON reply carrying e_id, e_type, the parent row id, the main comment id and the
     * content. On success it clears the stored "comment_content" preference and calls the refresh
     * listener if one is set. On error it only shows a toast.
     */
    private void postRemark(final String content, String parent_id, String parent_id_) {


        JSONObject jsonObject = new JSONObject();
        jsonObject.put("e_id", e_id);
        jsonObject.put("e_type", e_type);
        jsonObject.put("parent_id", parent_id);
        jsonObject.put("main_id", parent_id_);
        jsonObject.put("content", content);

        String json = jsonObject.toString();
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.put().requestBody(RequestBody.create(MediaType.parse("application/json"), json))
                .url("https://www.shop.example/lsj/v3/comment/add")).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ToastUtil.showAtCenter(mContext, "消息回复成功");
                PrefsStore.putString(mContext, "comment_content", "");
                if(addCommentChildSuccessListener!=null){
                    addCommentChildSuccessListener.onRefresh();
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                super.onError(request, e, id);
                ToastUtil.showAtCenter(mContext, "消息回复失败");

            }
        });

    }

    /**
     * Sends a DELETE for the given id. The row's deleted flag is set by the caller; on error it is
     * undone and a toast is shown.
     */
    public void deleteComment(String commit_id) {
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete().url("https://www.shop.example/lsj/v3/comment/" + commit_id))
                .build().execute(new BaseCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
                Log.e("Exception===", String.valueOf(e.getMessage()));
                // The undo matches ids as text and resets every bean with that id to not deleted,
                // then redraws.
                for (CommentListBean.CommentBean bean : groupList) {
                    if (TextUtils.equals(bean.getId() + "", commit_id)) {
                        bean.setDel(0);
                    }
                }
                notifyDataSetChanged();
                ToastUtil.showAtCenter(mContext, "评论删除失败");
            }

            @Override
            public void onResponse(String response, int id) {
                // On success only a toast is shown, because the caller already marked the row
                // deleted.
                ToastUtil.showAtCenter(mContext, "评论删除成功～");
            }
        });
    }

    /**
     * Registers the listener that postRemark calls after a reply is accepted.
     */
    public void setOnAddCommentSuccessListener(CommentRefreshListener commentRefreshListener) {
        this.addCommentChildSuccessListener = commentRefreshListener;
    }

    public interface CommentRefreshListener {

        void onRefresh();
    }
}
