/*
 * Binds a product's comment list to a two-level expandable list: each top-level row is a comment
 * and its children are its replies, capped at three comments and four child rows. Group rows have
 * a reply button and a like button, and both act only inside the onLogin callback of
 * LoginActivity.checkLogin. Replying opens a CommentInputDialog through writeMessage, sends the
 * text with postRemark and then notifies the registered CommentRefreshListener. Liking calls
 * clickZan, which toggles the like on the server, updates the Comment in groupList and calls
 * notifyDataSetChanged so the rows are redrawn from the new state.
 */
package com.valrenia.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.activity.LoginActivity;
import com.valrenia.www.share.ProductDetail;
import com.valrenia.www.share.ProductDetail.CommentPage.Comment;
import com.valrenia.www.share.ProductDetail.CommentPage.Comment.Reply;
import com.valrenia.www.customerview.dialog.ZanNoticeDialog;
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

public class GoodsCommentAdapter extends BaseExpandableListAdapter {
    /**
     * Backing comments, of which only the first three are shown; clickZan changes the like count
     * and liked flag of these items in place.
     */
    private List<Comment> groupList;
    private Context mContext;
    /**
     * The reply dialog that is currently open, if any. writeMessage uses it to refuse a second
     * dialog while one is visible, and it is cleared on submit or when showing fails.
     */
    com.valrenia.www.customerview.dialog.CommentInputDialog editTextBottomDialog;
    android.support.v4.app.FragmentManager fragmentManager;
    /**
     * A single like animation view shared by every row; clickZan sets its image and plays it
     * anchored to the tapped like icon.
     */
    com.valrenia.www.customerview.goodview.GoodView mGoodView;
    /**
     * Entity id sent as e_id with each new comment in postRemark.
     */
    private String e_id = "";
    /**
     * Passed to EventTracker with each like tap.
     */
    ProductDetail goodsDetailBean;

    /**
     * Child view types returned by getChildType: NORMAL is a reply row and MORE is the trailing
     * reply-count row.
     */
    public final static int NORMAL = 0;
    public final static int MORE = 1;

    public GoodsCommentAdapter(Context mContext, List<Comment> groupList, android.support.v4.app.FragmentManager fragmentManager, String e_id, ProductDetail goodsDetailBean) {
        this.mContext = mContext;
        this.groupList = groupList;
        this.fragmentManager = fragmentManager;
        this.e_id = e_id;
        this.goodsDetailBean = goodsDetailBean;
        mGoodView = new com.valrenia.www.customerview.goodview.GoodView(mContext);
    }

    @Override
    public int getGroupCount() {
        // Caps the visible comments at three, so 7 comments give 3 groups and 2 comments give 2.
        return (groupList.size() <= 3) ? groupList.size() : 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null or empty reply list gives 0, and anything larger is capped at 4. For example, 10
        // replies give 4 child rows, and getChildType turns the last of them into the count row.
        return (groupList.get(groupPosition).getChildren() == null ||
                groupList.get(groupPosition).getChildren().size() <= 0) ?
                0 : groupList.get(groupPosition).getChildren().size() <= 4 ? groupList.get(groupPosition).getChildren().size() : 4;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds reporting false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CommentViewHolder groupViewHolder;
        // Views are inflated and looked up only when no recycled row is given; otherwise the
        // holder stored in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_goods_detail_parent_comments, parent, false);
            groupViewHolder = new CommentViewHolder();
            groupViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.userName);
            groupViewHolder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.userIcon);
            groupViewHolder.comment_reply = (TextView) convertView.findViewById(R.id.comment_reply);
            groupViewHolder.zanImg = (ImageView) convertView.findViewById(R.id.img_zan);
            groupViewHolder.comment = (TextView) convertView.findViewById(R.id.comment);
            groupViewHolder.commentZan = (TextView) convertView.findViewById(R.id.commentZan);
            groupViewHolder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (CommentViewHolder) convertView.getTag();
        }
        groupViewHolder.tvTitle.setText(groupList.get(groupPosition).getNick());
        // A nonzero del flag marks a deleted comment. Its text is drawn in 0xff808080 instead of
        // black, the reply button is hidden below, and like taps are refused.
        if (groupList.get(groupPosition).getDel() == 0) {  //评论删除标志
            groupViewHolder.comment.setText(groupList.get(groupPosition).getContent());
            groupViewHolder.comment.setTextColor(Color.BLACK);
        } else {
            groupViewHolder.comment.setText(groupList.get(groupPosition).getContent());
            groupViewHolder.comment.setTextColor(0xff808080);
        }
        groupViewHolder.comment.setText(groupList.get(groupPosition).getContent());
        // liked == 1 means the current user already likes this comment. The icon and count color
        // are re-applied from that flag every time the row is bound, so recycled rows show the
        // right state.
        if (groupList.get(groupPosition).getLiked() == 1) {
            groupViewHolder.zanImg.setBackgroundResource(R.drawable.zan_clicked);
            groupViewHolder.commentZan.setTextColor(0xffd03436);  //评论赞字体颜色变换
        } else {
            groupViewHolder.zanImg.setBackgroundResource(R.drawable.zan_unclicked);
            groupViewHolder.commentZan.setTextColor(0xff808080);   //评论赞字体颜色变换
        }

        if (groupList.get(groupPosition).getDel() == 0) {  //评论删除标志
            groupViewHolder.comment_reply.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.comment_reply.setVisibility(View.GONE);
        }

        // Appending an empty string turns the int count into text, so setText does not treat the
        // number as a resource id.
        groupViewHolder.commentZan.setText(groupList.get(groupPosition).getLike_num() + "");  //评论赞数

        groupViewHolder.userIcon.setImageURI(groupList.get(groupPosition).getIcon());  //评论用户头像
        // The create time is formatted by AppUtils.YMDHMS.
        groupViewHolder.tv_comment_time.setText(AppUtils.YMDHMS(groupList.get(groupPosition).getCreate_time()));  //评论时间
        // Replies go through the login check, and writeMessage runs only after login, with this
        // comment's nick for the input hint and its id.
        groupViewHolder.comment_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.checkLogin(mContext, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        writeMessage(groupPosition, groupList.get(groupPosition).getNick(), groupList.get(groupPosition).getId() + "");
                    }
                });
            }
        });

        groupViewHolder.zanImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is recorded before the login check, so it is tracked whether or not the
                // login callback later runs.
                EventTracker.traceGoodsLikeClickEvent(mContext, goodsDetailBean);
                LoginActivity.checkLogin(mContext, new LoginActivity.LoginCallback() {
                    @Override
                    public void onLogin() {
                        if (groupList.get(groupPosition).getDel() != 0) {  //已删除的评论不能点赞
                            ToastUtil.showAtCenter(mContext, "该评论内容已被删除～");
                            return;
                        }
                        // The icon is disabled before the request so that repeated taps cannot
                        // send duplicate like requests; the callbacks in clickZan enable it again.
                        groupViewHolder.zanImg.setEnabled(false);  //禁用点赞功能
                        groupViewHolder.zanImg.setClickable(false);
                        clickZan(groupPosition, groupList.get(groupPosition).getId() + "", groupViewHolder);
                    }
                });
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child position 3 gives MORE, and that position exists only when there are four or more
        // replies, because getChildrenCount caps the count at four.
        int type = getChildType(groupPosition, childPosition);
        if (type == NORMAL) {
            final Reply reply = groupList.get(groupPosition).getChildren().get(childPosition);
            TitleTextViewHolder titleTextHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_goods_detail_childer_comments, parent, false);
                titleTextHolder = new TitleTextViewHolder();
                titleTextHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_child_content);
                convertView.setTag(titleTextHolder);
            } else {
                titleTextHolder = (TitleTextViewHolder) convertView.getTag();
            }
            // A reply value of 0 shows "replier:content"; any other value shows
            // "replier回复receiver: content" for a reply aimed at another user.
            if (reply.getReply() == 0) {
                useSpan(reply.getReplier_nick(), reply.getContent(), titleTextHolder.tvTitle);
            } else {
                useChildSpan(reply.getReplier_nick(), reply.getReceiver_nick(), reply.getContent(), titleTextHolder.tvTitle);
            }
        } else {
            // The count row is inflated fresh on every call and ignores convertView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cell_goods_detail_childer_bottom_comments, parent, false);
            TitleViewHolder titleHolder = new TitleViewHolder();
            titleHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_child_content);
            convertView.setTag(titleHolder);
            // Shows the comment's getCount() total rather than the number of child rows, so a
            // comment with 12 replies reads "共12条回复>" while only three replies are listed.
            titleHolder.tvTitle.setText("共" + groupList.get(groupPosition).getCount() + "条回复>");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds "replier回复receiver: content" and bolds and colors both names. The receiver starts two
     * characters after the replier because of 回复. For replier "Tom" and receiver "Amy", the text
     * is "Tom回复Amy: hi" and the spans cover 0–3 and 5–8.
     */
    private void useChildSpan(String replier, String receiver, String content, TextView childTv) {
        SpannableStringBuilder builder = new SpannableStringBuilder(replier + "回复" + receiver + ": " + content);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#FF000000"));
        ForegroundColorSpan blackSpan1 = new ForegroundColorSpan(Color.parseColor("#FF000000"));
        builder.setSpan(redSpan, 0, replier.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(blackSpan1, replier.length() + 2, replier.length() + 2 + receiver.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, replier.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), replier.length() + 2, replier.length() + 2 + receiver.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        childTv.setText(builder);
    }

    /**
     * Builds "replier:content" and bolds and colors the name together with its colon, which is the
     * first replier.length() + 1 characters. For "Tom:hi" that range is 0–4.
     */
    private void useSpan(String replier, String content, TextView childTv) {
        SpannableStringBuilder builder = new SpannableStringBuilder(replier + ":" + content);
        ForegroundColorSpan blackSpan1 = new ForegroundColorSpan(Color.parseColor("#000000"));
        builder.setSpan(blackSpan1, 0, replier.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, replier.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        childTv.setText(builder);
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // Child positions 0–2 are reply rows, and position 3, the fourth row that getChildrenCount
        // allows, becomes the reply-count row.
        return childPosition >= 3 ? MORE : NORMAL;
    }

    @Override
    public int getChildTypeCount() {
        // Must match the two values getChildType can return, so the list recycles each kind of row
        // only into its own kind.
        return 2;
    }

    /**
     * Opens the reply dialog for one comment. Users with no stored phone number are routed to the
     * add-mobile page instead, and nothing opens while a dialog is already visible.
     */
    public void writeMessage(final int groupPosition, String nickName, String mainID) {
        String phone = PrefsStore.getString(mContext, "phone", "");
        if (TextUtils.isEmpty(phone)) {
            String url = "https://www.app.example/add_mobile_number";
            DeepLinkRouter.JumpByUrl(mContext, url);
            return;
        }
        if (editTextBottomDialog != null && editTextBottomDialog.isVisible()) {
            return;
        }
        // A new dialog is built on each call so its listener captures this call's groupPosition;
        // because the reference is nulled here, the check below is always true.
        editTextBottomDialog = null;
        if (editTextBottomDialog == null) {
            editTextBottomDialog = new com.valrenia.www.customerview.dialog.CommentInputDialog();
            editTextBottomDialog.setDialogClickedListener(new com.valrenia.www.customerview.dialog.CommentInputDialog.OnRemarkListener() {
                @Override
                public void onRemark(String text) {
                    // Clearing the reference on submit lets the next tap open a new dialog.
                    editTextBottomDialog = null;
                    text = text.trim();
                    // The text is trimmed first, so "  abcd  " counts as 4 characters and is
                    // rejected by the five-character minimum.
                    if (text.length() < 5) {
                        ToastUtil.showAtCenter(mContext, "评论字数不能少于5个字哦～");
                    } else {
                        // The same comment id fills both parent_id and main_id.
                        postRemark(text, groupList.get(groupPosition).getId() + "", groupList.get(groupPosition).getId() + "");

                    }
                }
            });
        }
        try {
            editTextBottomDialog.show(fragmentManager);
            if (!AppUtils.isStringEmpty(nickName)) {
                // Runs the pending show transaction now, so getDialog() returns the created dialog
                // before its input hint is set.
                fragmentManager.executePendingTransactions();
                ((EditText) editTextBottomDialog.getDialog().findViewById(R.id.et_all_comment_input)).setHint("回复" + " " + nickName + "：");
            }
        } catch (Exception e) {
            // Any failure while showing the dialog or setting the hint dismisses it and drops the
            // reference, so a later tap can try again.
            if (editTextBottomDialog != null) {
                editTextBottomDialog.dismiss();
                editTextBottomDialog = null;
            }
        }
    }

    /**
     * Sends the remark as a JSON body by PUT to the comment-add endpoint, with e_type fixed at 1
     * and e_id taken from the constructor.
     */
    private void postRemark(String content, String parent_id, String main_id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("e_id", e_id);
        jsonObject.put("e_type", 1);
        jsonObject.put("parent_id", parent_id);
        jsonObject.put("main_id", main_id);
        jsonObject.put("content", content);
        String jsonData = jsonObject.toString();
        NetworkRequest builder = new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.put()
                        .requestBody(RequestBody.create(MediaType.parse("application/json"), jsonData))
                        .url("https://www.app.example/lsj/v3/comment/add")).build();
        builder.execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int code) {
                super.onResponse(response, code);
                // On success, the saved comment_content preference is emptied and the listener, if
                // set, is asked to reload; errors get only AuthAwareCallback's default handling.
                PrefsStore.putString(mContext, "comment_content", "");
                if (addCommentSuccessListener != null) {
                    addCommentSuccessListener.onRefresh();
                }
            }

            @Override
            public void onError(Call call, Exception e, int code) {
                super.onError(call, e, code);
            }
        });
    }

    //点赞或取消点赞
    public void clickZan(final int groupPosition, String cid, final CommentViewHolder groupViewHolder) {
        // The current liked flag chooses the request. A flag of 1 sends status "0" to remove the
        // like, and any other value sends status "1" to add one; both go as a JSON POST to the
        // same like endpoint.
        if (groupList.get(groupPosition).getLiked() == 1) { //取消点赞
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", cid);
            jsonObject.put("status", "0");
            NetworkRequest builder = new NetworkRequest.RequestBuilder()
                    .configDefault(HttpClient.postString()
                            .mediaType(MediaType.parse("application/json"))
                            .content(jsonObject.toString())
                            .url("https://www.app.example/lsj/v3/comment/like")).build();
            builder.execute(new AuthAwareCallback() {
                @Override
                public void onResponse(String response, int code) {
                    super.onResponse(response, code);
                    groupViewHolder.zanImg.setBackgroundResource(R.drawable.zan_unclicked);
                    mGoodView.setImage(mContext.getResources().getDrawable(R.drawable.zan_unclicked));
                    // The count is adjusted from the stored value rather than read from the
                    // response, so 8 becomes 7. liked is set to 0 so that the next tap adds a like
                    // again.
                    int likeNum = groupList.get(groupPosition).getLike_num() - 1;
                    mGoodView.show(groupViewHolder.zanImg);
                    groupList.get(groupPosition).setLike_num(likeNum);
                    groupList.get(groupPosition).setLiked(0);
                    groupViewHolder.commentZan.setTextColor(0xff808080);

                    groupViewHolder.zanImg.setEnabled(true);  //取消点赞后开放点赞功能
                    groupViewHolder.zanImg.setClickable(true);
                    // Redraws the rows from the updated Comment, so getGroupView re-applies the
                    // icon and color from the model.
                    notifyDataSetChanged();
                    ZanNoticeDialog commentDialog = new ZanNoticeDialog(mContext, "点赞已取消～");
                    commentDialog.setCanceledOnTouchOutside(false);
                    commentDialog.show();
                }

                @Override
                public void onError(Call call, Exception e, int code) {
                    super.onError(call, e, code);
                    // On failure the model is left unchanged and the icon is only made tappable
                    // again.
                    groupViewHolder.zanImg.setEnabled(true);   //失败时开放点赞功能
                    groupViewHolder.zanImg.setClickable(true);
                }
            });

        } else { //增加点赞

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", cid);
            jsonObject.put("status", "1");
            NetworkRequest builder = new NetworkRequest.RequestBuilder()
                    .configDefault(HttpClient.postString()
                            .mediaType(MediaType.parse("application/json"))
                            .content(jsonObject.toString())
                            .url("https://www.app.example/lsj/v3/comment/like")).build();
            builder.execute(new AuthAwareCallback() {
                @Override
                public void onResponse(String response, int code) {
                    super.onResponse(response, code);
                    groupViewHolder.zanImg.setBackgroundResource(R.drawable.zan_clicked);
                    mGoodView.setImage(mContext.getResources().getDrawable(R.drawable.zan_clicked));
                    // The same local update in the other direction: 7 becomes 8 and liked becomes
                    // 1.
                    int likeNum = groupList.get(groupPosition).getLike_num() + 1;
                    mGoodView.show(groupViewHolder.zanImg);
                    groupList.get(groupPosition).setLike_num(likeNum);
                    groupList.get(groupPosition).setLiked(1);
                    groupViewHolder.commentZan.setTextColor(0xffd03436);
                    groupViewHolder.zanImg.setEnabled(true);   //点赞成功后释放点赞功能
                    notifyDataSetChanged();
                    ZanNoticeDialog commentDialog = new ZanNoticeDialog(mContext, "点赞成功～");
                    commentDialog.setCanceledOnTouchOutside(false);
                    commentDialog.show();
                }

                @Override
                public void onError(Call call, Exception e, int code) {
                    super.onError(call, e, code);
                    groupViewHolder.zanImg.setEnabled(true);   //失败时释放点赞功能
                    groupViewHolder.zanImg.setClickable(true);
                }
            });
        }
    }

    /**
     * Notified after a remark is posted successfully; when it is null, nothing is refreshed.
     */
    CommentRefreshListener addCommentSuccessListener;

    public void setAddCommentSuccessListener(CommentRefreshListener addCommentSuccessListener) {
        this.addCommentSuccessListener = addCommentSuccessListener;
    }

    public interface CommentRefreshListener {
        void onRefresh();
    }
}
