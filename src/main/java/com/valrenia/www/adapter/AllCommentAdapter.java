/*
 * Binds top-level CommentBean items (avatar, nick, time, like count and text) and nests a
 * ChildCommentAdapter for each item's children. Each row has three actions, and all of them go
 * through LoginActivity.checkLogin first. The delete icon starts a delete flow for the user's own
 * comment, or a report dialog for anyone else's. The reply text opens a CommentInputDialog whose
 * text is sent by postRemark. The like area toggles the like through the comment/like endpoint.
 * Local edits to a CommentBean are shown with notifyDataSetChanged. A successful reply, or a
 * refresh from a child adapter, is passed to the CommentRefreshListener so the owner can reload
 * the data.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.http.callback.BaseCallback;
import com.valrenia.www.R;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.adapter.CommonAdapter.CommonViewHolder;
import com.valrenia.www.model.CommentListBean.CommentBean;
import com.valrenia.www.customerview.ListViewForScrollView;
import com.valrenia.www.customerview.dialog.CommentInputDialog;
import com.valrenia.www.customerview.dialog.DeleteCommentConfirmDialog;
import com.valrenia.www.customerview.dialog.DeleteCommentDialog;
import com.valrenia.www.customerview.dialog.ReportCommentDialog;
import com.valrenia.www.customerview.dialog.ZanNoticeDialog;
import com.valrenia.www.customerview.goodview.GoodView;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AllCommentAdapter extends CommonAdapter<CommentBean> {
    private Context mContext;
    FragmentManager fragmentManager;
    private List<CommentBean> groupList;
    private CommentInputDialog editTextBottomDialog;
    /**
     * Replaced on every convert call, so it only refers to the child adapter of the row bound most
     * recently.
     */
    ChildCommentAdapter allCommentNewChildAdapter;
    private String e_id;
    private String e_type;
    CommentRefreshListener addCommentSuccessListener;
    GoodView mGoodView;
    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the adapter.
     */
    Handler handler;

    public void reFresh() {
        // An empty message is enough because handleMessage ignores its contents; it just runs
        // notifyDataSetChanged on the handler's thread.
        handler.sendMessage(new Message());
    }

    /**
     * 初始化
     */
    public AllCommentAdapter(Context context, List<CommentBean> groupList, FragmentManager fragmentManager, String e_id, String e_type, int item) {
        super(context, groupList, item);
        mContext = context;
        this.groupList = groupList;
        this.fragmentManager = fragmentManager;
        this.e_id = e_id;
        this.e_type = e_type;
        mGoodView = new GoodView(context);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                notifyDataSetChanged();
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Rebinds every view and listener for resultBean. The listeners capture that bean, so likes,
     * deletes and replies change it directly, and later redraws read the changed fields.
     */
    @Override
    public void convert(CommonViewHolder holder, final CommentBean resultBean) {
        //评论头像
        SimpleDraweeView userIcon = (SimpleDraweeView) holder.findViewById(R.id.userIcon);
        userIcon.setImageURI(resultBean.getIcon());
        //评论名字
        TextView userName = (TextView) holder.findViewById(R.id.userName);
        userName.setText(resultBean.getNick());
        //点赞按钮
        final ImageView zanImg = (ImageView) holder.findViewById(R.id.parent_img_zan);
        //评论文字
        final TextView comment = (TextView) holder.findViewById(R.id.comment);
        //点赞数
        final TextView commentZan = (TextView) holder.findViewById(R.id.commentZan);
        commentZan.setText(resultBean.getLike_num() + "");
        //评论回复按钮
        LinearLayout zanLayout = (LinearLayout) holder.findViewById(R.id.zan_layout);
        //评论回复文字
        TextView commentBack = (TextView) holder.findViewById(R.id.commentBack);
        // Reply is shown only for comments that are not deleted (del 0); any non-zero del hides
        // it.
        if (resultBean.getDel() == 0) {
            commentBack.setVisibility(View.VISIBLE);
        } else {
            commentBack.setVisibility(View.GONE);
        }
        //评论时间
        TextView time = (TextView) holder.findViewById(R.id.tv_comment_time);
        time.setText(resultBean.getTime());
        //显示删除按钮
        TextView delete_icon = (TextView) holder.findViewById(R.id.delete_icon);
        delete_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(mContext, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        // Deleted comments can be neither deleted again nor reported; a toast is
                        // shown instead.
                        if (resultBean.getDel() != 0) {
                            ToastUtil.showAtCenter(mContext, "该评论内容已被删除～");
                            return;
                        }
                        // Ownership is decided by comparing strings: the stored user's uid against
                        // the comment uid plus "", so uid 42 matches "42". A match opens the
                        // delete dialogs; anything else opens the report dialog.
                        if (TextUtils.equals(PrefsStore.getmUser(mContext).uid, resultBean.getUid() + "")) {
                            // 调整至删除评论弹框
                            DeleteCommentDialog deleteCommentDialog = new DeleteCommentDialog(mContext, resultBean.getNick() + ":" + resultBean.getContent());
                            deleteCommentDialog.showDialog();
                            deleteCommentDialog.setOnDeleteCommentListener(new DeleteCommentDialog.OnDeleteListener() {
                                @Override
                                public void onDelete() {
                                    DeleteCommentConfirmDialog confirmDialog = new DeleteCommentConfirmDialog(mContext);
                                    confirmDialog.show();
                                    confirmDialog.setOnConfirmDeleteCommentListener(new DeleteCommentConfirmDialog.OnDeleteListener() {
                                        @Override
                                        public void onDelete() {
                                            // 删除评论
                                            deleteComment(resultBean.getId() + "");
                                            // 更新当前Item
                                            resultBean.setDel(1);
                                            // The bean is marked deleted before the server
                                            // replies, so the row shows the deleted placeholder at
                                            // once. deleteComment's onError sets del back to 0 if
                                            // the request fails.
                                            notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        } else {
                            //弹出举报弹框
                            ReportCommentDialog reportCommentDialog = new ReportCommentDialog(mContext, resultBean.getNick() + ":" + resultBean.getContent(), resultBean.getId());
                            reportCommentDialog.showDialog();
                        }
                    }
                });
            }
        });
        // 子评论列表
        ListViewForScrollView childListView = (ListViewForScrollView) holder.findViewById(R.id.child_lv);
        // Each bind builds a new child adapter and passes this comment's id, so replies made
        // inside the child list are linked to this comment.
        allCommentNewChildAdapter = new ChildCommentAdapter(mContext, resultBean.getChildren(), fragmentManager, e_id, e_type, R.layout.all_comment_new_child_layout, resultBean.getId());
        childListView.setAdapter(allCommentNewChildAdapter);
        allCommentNewChildAdapter.setOnAddCommentSuccessListener(new ChildCommentAdapter.CommentRefreshListener() {
            @Override
            public void onRefresh() {
                // Child-level refreshes are passed upward only when the owner has registered a
                // listener.
                if (addCommentSuccessListener != null)
                    addCommentSuccessListener.onRefresh();
            }
        });
        //初始化页面
        if (resultBean.getLiked() == 1) {
            zanImg.setBackgroundResource(R.drawable.zan_clicked);
            commentZan.setTextColor(0xffd03436);
        } else {
            zanImg.setBackgroundResource(R.drawable.zan_unclicked);
            commentZan.setTextColor(0xff808080);
        }
        // Deleted comments keep their row but show placeholder text in grey instead of the
        // content.
        if (resultBean.getDel() == 0) {
            comment.setText(resultBean.getContent());
            comment.setTextColor(Color.BLACK);
        } else {
            comment.setText("该评论已删除");
            comment.setTextColor(0xff808080);
        }
        //评论回复监听
        commentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(mContext, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        String phone = PrefsStore.getString(mContext, "phone", "");

                        // Replying needs a stored phone number. Without one, the user is routed to
                        // the add-mobile page and no dialog is opened.
                        if (TextUtils.isEmpty(phone)) {
                            DeepLinkRouter.JumpByUrl(mContext, "https://www.app.example/add_mobile_number");
                            return;
                        }

                        // A tap while the input dialog is already visible is ignored, so only one
                        // reply dialog is shown at a time.
                        if (editTextBottomDialog != null && editTextBottomDialog.isVisible()) {
                            return;
                        }
                        // From this point a new dialog is always built, so each reply starts with
                        // a fresh listener bound to this row's bean.
                        editTextBottomDialog = null;
                        if (null == editTextBottomDialog) {
                            editTextBottomDialog = new CommentInputDialog();
                            editTextBottomDialog.setDialogClickedListener(new CommentInputDialog.OnRemarkListener() {
                                @Override
                                public void onRemark(String content) {
                                    // The field is cleared on submit, so the next reply tap builds
                                    // a new dialog even if this text is rejected.
                                    editTextBottomDialog = null;
                                    content = content.trim();
                                    // The length is counted after trimming: "  abcd " becomes
                                    // "abcd" (4 characters) and is rejected, while "abcde" passes.
                                    if (content.length() < 5) {
                                        ToastUtil.showAtCenter(mContext, "评论字数不能少于5个字哦～");
                                        return;
                                    }
                                    // The comment's own id is sent as both parent_id and main_id,
                                    // because the reply targets this top-level comment.
                                    postRemark(content, resultBean.getId() + "", resultBean.getId() + "");

                                }
                            });
                        }
                        try {
                            editTextBottomDialog.show(fragmentManager);
                            if (!AppUtils.isStringEmpty(resultBean.getNick())) {
                                // Forces the pending show transaction to finish so getDialog()
                                // returns the dialog and its input field can be looked up to set
                                // the hint.
                                fragmentManager.executePendingTransactions();
                                EditText textView = (EditText) editTextBottomDialog.getDialog().findViewById(R.id.et_all_comment_input);
                                // A nick of exactly "写评论..." is used as the hint as it stands; any
                                // other nick is wrapped in a reply prompt.
                                if (resultBean.getNick().equals("写评论...")) {
                                    textView.setHint(resultBean.getNick());
                                } else {
                                    textView.setHint("回复 " + resultBean.getNick() + "：");
                                }


                            }
                        } catch (Exception e) {
                            // If showing the dialog or setting the hint throws, the dialog is
                            // dismissed and cleared, so the next tap can try again from scratch.
                            if (editTextBottomDialog != null) {
                                editTextBottomDialog.dismiss();
                                editTextBottomDialog = null;
                            }
                        }

                    }
                });

            }

        });
        //点赞按钮监听
        final LinearLayout zanLayoutRef = zanLayout;
        zanLayoutRef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(mContext, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        if (resultBean.getDel() != 0) {
                            ToastUtil.showAtCenter(mContext, "该评论内容已被删除～");
                            return;
                        }
                        // The like area stays disabled until onResponse or onError runs, so
                        // repeated taps cannot send overlapping like requests.
                        zanLayoutRef.setEnabled(false);
                        zanLayoutRef.setClickable(false);
                        EventTracker.traceCommentLikeClickEvent(mContext, e_id, resultBean.getParent_id() + "", resultBean.getId() + "");
                        // The current liked state decides the request: liked (1) sends status "0"
                        // to unlike, and anything else sends status "1" to like.
                        if (resultBean.getLiked() == 1) {
                            JSONObject root = new JSONObject();
                            root.put("cid", resultBean.getId());
                            root.put("status", "0");
                            new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json")).content(root.toString()).url("https://www.app.example/lsj/v3/comment/like")).build().execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);
                                    zanLayoutRef.setEnabled(true);
                                    zanLayoutRef.setClickable(true);
                                    mGoodView.setImage(mContext.getResources().getDrawable(R.drawable.zan_unclicked));
                                    mGoodView.show(zanImg);
                                    zanImg.setBackgroundResource(R.drawable.zan_unclicked);
                                    resultBean.setLiked(0);
                                    // The count is changed locally rather than reloaded; for
                                    // example, 10 likes become 9 after an unlike.
                                    resultBean.setLike_num(resultBean.getLike_num() - 1);
                                    notifyDataSetChanged();
                                    ZanNoticeDialog zanNotice = new ZanNoticeDialog(mContext, "点赞已取消～");
                                    zanNotice.setCanceledOnTouchOutside(false);
                                    zanNotice.show();
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    super.onError(call, e, id);
                                    // On failure only the button is enabled again; liked and
                                    // like_num are left unchanged.
                                    zanLayoutRef.setEnabled(true);
                                    zanLayoutRef.setClickable(true);
                                }
                            });
                        } else {
                            JSONObject root = new JSONObject();
                            root.put("cid", resultBean.getId());
                            root.put("status", "1");
                            new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString().mediaType(MediaType.parse("application/json")).content(root.toString()).url("https://www.app.example/lsj/v3/comment/like")).build().execute(new AuthAwareCallback() {
                                @Override
                                public void onResponse(String response, int id) {
                                    super.onResponse(response, id);
                                    zanLayoutRef.setEnabled(true);
                                    zanLayoutRef.setClickable(true);
                                    mGoodView.setImage(mContext.getResources().getDrawable(R.drawable.zan_clicked));
                                    mGoodView.show(zanImg);
                                    zanImg.setBackgroundResource(R.drawable.zan_clicked);
                                    resultBean.setLiked(1);
                                    // The count goes up by one locally, so 9 becomes 10, and the
                                    // redraw shows the red state from liked = 1.
                                    resultBean.setLike_num(resultBean.getLike_num() + 1);
                                    notifyDataSetChanged();
                                    ZanNoticeDialog zanNotice = new ZanNoticeDialog(mContext, "点赞成功～");
                                    zanNotice.setCanceledOnTouchOutside(false);
                                    zanNotice.show();
                                }

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    super.onError(call, e, id);
                                    zanLayoutRef.setEnabled(true);
                                    zanLayoutRef.setClickable(true);
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    public void setOnAddCommentSuccessListener(CommentRefreshListener addCommentSuccessListener) {
        this.addCommentSuccessListener = addCommentSuccessListener;
    }

    public interface CommentRefreshListener {
        void onRefresh();
    }

    /**
     * Sends a JSON body with the entity id and type from the constructor, the parent and main
     * comment ids, and the trimmed text.
     */
    private void postRemark(String content, String parent_id, String main_id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("e_id", e_id);
        jsonObject.put("e_type", e_type);
        jsonObject.put("parent_id", parent_id);
        jsonObject.put("main_id", main_id);
        jsonObject.put("content", content);
        String json = jsonObject.toString();
        // Sent as a PUT to comment/add with a JSON media type.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.put().requestBody(RequestBody.create(MediaType.parse("application/json"), json)).url("https://www.app.example/lsj/v3/comment/add")).build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                ToastUtil.showAtCenter(mContext, "消息回复成功");
                // A successful reply clears the stored comment_content draft before telling the
                // owner to refresh.
                PrefsStore.putString(mContext, "comment_content", "");
                if (addCommentSuccessListener != null)
                    addCommentSuccessListener.onRefresh();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                ToastUtil.showAtCenter(mContext, "消息回复失败");
            }
        });
    }

    //删除评论
    public void deleteComment(String ids) {
        // This uses a plain BaseCallback rather than AuthAwareCallback. On error the row's local
        // deleted mark is undone and a toast is shown.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.delete().url("https://www.app.example/lsj/v3/comment/" + ids)).build().execute(new BaseCallback() {
            @Override
            public void onResponse(String response, int id) {
                ToastUtil.showAtCenter(mContext, "评论删除成功～");
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Searches only the top-level groupList, comparing ids as strings; each bean whose
                // id matches has its deleted mark reset to 0 before the rows are redrawn.
                for (CommentBean bean : groupList) {
                    if (TextUtils.equals(bean.getId() + "", ids)) {
                        bean.setDel(0);
                    }
                }
                notifyDataSetChanged();
                ToastUtil.showAtCenter(mContext, "评论删除失败");
            }
        });
    }
}
