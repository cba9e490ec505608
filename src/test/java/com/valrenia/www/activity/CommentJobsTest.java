/*
 * Exercises the comment features of the goods detail screen and the all-comments screen under
 * Robolectric. Each test seeds comments on the server with post, using other users' tokens, then
 * opens a screen from the plain host Activity. It drives the rows and the comment box, then polls
 * both the views (waitForRow, waitForReply) and the server's listing for user 1001 (listed, byId)
 * until the effect shows. setUp has to run first, because the comment box only opens for a
 * logged-in user with a stored phone. Texts come from unique so that tests writing to the same
 * entity never match each other's rows.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.waitFor;
import static com.valrenia.www.activity.GoodsDetailJobsTest.call;
import static com.valrenia.www.activity.GoodsDetailJobsTest.nextScreen;
import static com.valrenia.www.activity.GoodsDetailJobsTest.openDetail;
import static com.valrenia.www.activity.GoodsDetailJobsTest.rows;
import static com.valrenia.www.activity.GoodsDetailJobsTest.server;
import static com.valrenia.www.activity.GoodsDetailJobsTest.text;
import static com.valrenia.www.activity.GoodsDetailJobsTest.waitForDialog;
import static com.valrenia.www.activity.GoodsDetailJobsTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.activity.x5webview.X5WebViewActivity;
import com.valrenia.www.customerview.dialog.CommentInputDialog;
import com.valrenia.www.customerview.dialog.DeleteCommentConfirmDialog;
import com.valrenia.www.customerview.dialog.ZanNoticeDialog;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** The comment jobs (on the goods detail and the all-comments screen) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Counter shared by every test in the class; unique appends it, and the paging test adds it to
     * 8000 to get an entity id nothing was posted to before.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * Rebuilt before each test; deep links and openDetail start their screens from it, and
     * nextScreen then reports what was started.
     */
    private Activity host;

    @Before
    public void setUp() {
        AppTestSupport.backend();
        AppTestSupport.login();
        // the login stores the bound phone the comment box asks for
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "phone", "13800000001");
        // setup() takes the Activity through create, start and resume, so it can start other
        // activities.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A comment text no other test writes. */
    private static String unique(String text) {
        // Example: unique("abc") on the third call gives something like "abc#3-41235". The counter
        // keeps texts apart within a run, and the nanoTime remainder adds up to five digits that
        // differ between runs sharing server data.
        return text + "#" + SEQ.incrementAndGet() + "-" + System.nanoTime() % 100000;
    }

    /** A comment (or, with a parent, a reply) written on the server by another user; its id. */
    private static int post(String token, int eType, int eId, int parentId, int mainId, String content) {
        JSONObject body = new JSONObject();
        body.put("e_id", eId);
        body.put("e_type", eType);
        body.put("parent_id", parentId);
        body.put("main_id", mainId);
        body.put("content", content);
        return JSON.parseObject(call("PUT", token, "/lsj/v3/comment/add", body.toJSONString())).getIntValue("id");
    }

    /** The thread (or reply) with that text as the server lists it to user 1001. */
    private static JSONObject listed(int eType, int eId, String content) {
        // Only the listing's "result" threads and their direct "children" are searched, and the
        // first exact content match is returned; each thread must carry a children array, or the
        // inner loop fails.
        JSONArray threads = server("token-1001", "/lsj/v3/comment/list?e_type=" + eType + "&e_id=" + eId + "&all=1&page_mark=0&main_id=0").getJSONArray("result");
        for (Object t : threads) {
            JSONObject thread = (JSONObject) t;
            if (content.equals(thread.getString("content"))) {
                return thread;
            }
            for (Object c : thread.getJSONArray("children")) {
                if (content.equals(((JSONObject) c).getString("content"))) {
                    return (JSONObject) c;
                }
            }
        }
        return null;
    }

    private static void waitListed(final int eType, final int eId, final String content) {
        // waitFor retries this callback until it returns true, so the test continues only once the
        // server lists the text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed(eType, eId, content) != null;
            }
        });
    }

    /** The shown row of a list whose own comment text reads text, or null. */
    private static View row(View list, String text) {
        // Only the child views currently attached to the list are scanned, so rows not laid out on
        // screen are not found; children without an R.id.comment view are skipped.
        ViewGroup rows = (ViewGroup) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView comment = rows.getChildAt(i).findViewById(R.id.comment);
            if (comment != null && text.equals(comment.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits until the comment list of the screen (the detail's or the all-comments one) shows a row with that text. */
    private static View waitForRow(final Activity screen, final String text) {
        // One-slot array, because the anonymous Callable can only capture effectively final locals
        // yet has to hand the matched view back out.
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is looked up again on every poll, so a reload that replaces the rows is
                // picked up.
                found[0] = row(screen.findViewById(R.id.remark_listview), text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until the thread with that text shows the reply under it; the reply's row. */
    private static View waitForReply(final Activity screen, final String thread, final String reply) {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(screen.findViewById(R.id.remark_listview), thread);
                // A reply is searched only inside the child_lv list nested in its thread's row; if
                // the thread row is not shown yet, the poll simply fails this round.
                found[0] = row == null ? null : row(row.findViewById(R.id.child_lv), reply);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** A comment or reply as the server lists it to user 1001, by id. */
    private static JSONObject byId(int eType, int eId, int id) {
        // Same walk over the listing as listed, but matching on id, so the record can be checked
        // even after the screen stops showing its text.
        JSONArray threads = server("token-1001", "/lsj/v3/comment/list?e_type=" + eType + "&e_id=" + eId + "&all=1&page_mark=0&main_id=0").getJSONArray("result");
        for (Object t : threads) {
            JSONObject thread = (JSONObject) t;
            if (thread.getIntValue("id") == id) {
                return thread;
            }
            for (Object c : thread.getJSONArray("children")) {
                if (((JSONObject) c).getIntValue("id") == id) {
                    return (JSONObject) c;
                }
            }
        }
        return null;
    }

    /** Types into the open comment box and sends it. */
    private static void send(Activity screen, String text) {
        // The box is found under the tag made from CommentInputDialog's class name. Pending
        // transactions are executed first so the dialog exists before getDialog is called; without
        // that, getDialog can still be null right after the tap that opens it.
        DialogFragment box = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(CommentInputDialog.class.getName());
        assertNotNull("the comment box is open", box);
        ((FragmentActivity) screen).getSupportFragmentManager().executePendingTransactions();
        ((EditText) box.getDialog().findViewById(R.id.et_all_comment_input)).setText(text);
        box.getDialog().findViewById(R.id.send_comment).performClick();
    }

    private static Activity openAllComments(Activity host, int eType, int eId) {
        // A comment link carries the entity id and type; the started intent has to target
        // AllCommentNewActivity before it is launched as a real screen.
        DeepLinkRouter.JumpByUrl(host, "tt://shop.example/params?jumpType=comment&id=" + eId + "&type=" + eType);
        Intent next = nextScreen();
        assertEquals(AllCommentNewActivity.class.getName(), next.getComponent().getClassName());
        return AppTestSupport.launch(next);
    }


    @Test
    public void commentOnTheDetail() {
        GoodsDetail2Activity detail = openDetail(host, "5009");
        String mine = unique("大米煮饭很香，回购了");
        // The detail shows one of two inputs, depending on whether edit_comment_rl is visible;
        // either tap should open the same comment box.
        View box = detail.findViewById(R.id.edit_comment_rl).getVisibility() == View.VISIBLE
                ? detail.findViewById(R.id.et_current_input) : detail.findViewById(R.id.et_no_comment_current_input);
        box.performClick();
        send(detail, mine);
        waitForToast("评论成功");
        // the detail reloads and shows it among the first threads
        waitForRow(detail, mine);
        // The comment is saved under the logged-in user 1001.
        JSONObject saved = listed(1, 5009, mine);
        assertEquals(1001, saved.getIntValue("uid"));
        // The default "x" means the assertion passes only if the draft key exists and holds an
        // empty string; a missing key would fail too.
        assertEquals("", PrefsStore.getString(RuntimeEnvironment.getApplication(), "comment_content", "x"));
    }

    @Test
    public void replyAndLikeInTheDetailList() {
        String theirs = unique("这个米是新米吗？");
        // Posted by user 1004, so the row belongs to someone else and offers like and reply.
        int thread = post("token-1004", 1, 5009, 0, 0, theirs);
        GoodsDetail2Activity detail = openDetail(host, "5009");
        View row = waitForRow(detail, theirs);

        // The first tap likes, and the second, after the notice is dismissed, unlikes; each time
        // the server's liked flag has to follow (1, then 0).
        row.findViewById(R.id.img_zan).performClick();
        assertEquals("点赞成功～", text(waitForDialog(ZanNoticeDialog.class).getWindow().getDecorView(), R.id.tv_notice));
        assertEquals(1, listed(1, 5009, theirs).getIntValue("liked"));
        // The row is fetched again so the count is read from the row the list currently shows.
        row = waitForRow(detail, theirs);
        assertEquals("1", text(row, R.id.commentZan));
        ShadowDialog.getLatestDialog().dismiss();
        row.findViewById(R.id.img_zan).performClick();
        assertEquals("点赞已取消～", text(waitForDialog(ZanNoticeDialog.class).getWindow().getDecorView(), R.id.tv_notice));
        assertEquals(0, listed(1, 5009, theirs).getIntValue("liked"));

        String answer = unique("是今年的新米");
        // A direct reply to a thread has to be stored with that thread as both its parent and its
        // main id.
        waitForRow(detail, theirs).findViewById(R.id.comment_reply).performClick();
        send(detail, answer);
        waitListed(1, 5009, answer);
        JSONObject reply = listed(1, 5009, answer);
        assertEquals(thread, reply.getIntValue("parent_id"));
        assertEquals(thread, reply.getIntValue("main_id"));
    }

    @Test
    public void commentBoxRules() {
        // too short: refused, nothing sent
        GoodsDetail2Activity detail = openDetail(host, "5010");
        View box = detail.findViewById(R.id.edit_comment_rl).getVisibility() == View.VISIBLE
                ? detail.findViewById(R.id.et_current_input) : detail.findViewById(R.id.et_no_comment_current_input);
        box.performClick();
        // After trimming, this text is two characters, below the five-character minimum the toast
        // names. settle lets any request that was started land before the server is checked for
        // the trimmed text.
        send(detail, "  好价  ");
        assertEquals("评论字数不能少于5个字哦～", ShadowToast.getTextOfLatestToast());
        AppTestSupport.settle(200);
        assertNull(listed(1, 5010, "好价"));

        // an unsent text is kept as a draft and comes back in the next box
        box.performClick();
        // An unsent text typed into the first box has to come back in the box opened next, after
        // the first one is dismissed.
        DialogFragment first = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(CommentInputDialog.class.getName());
        detail.getSupportFragmentManager().executePendingTransactions();
        ((EditText) first.getDialog().findViewById(R.id.et_all_comment_input)).setText("写了一半的评论");
        first.dismiss();
        detail.getSupportFragmentManager().executePendingTransactions();
        box.performClick();
        DialogFragment second = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(CommentInputDialog.class.getName());
        detail.getSupportFragmentManager().executePendingTransactions();
        assertEquals("写了一半的评论", ((EditText) second.getDialog().findViewById(R.id.et_all_comment_input)).getText().toString());
        // closed before its keyboard request runs: nothing fails
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        second.dismiss();
        AppTestSupport.settle(400);

        // no bound phone: the bind-phone page instead of the box
        PrefsStore.putString(RuntimeEnvironment.getApplication(), "phone", "");
        box.performClick();
        Intent bind = nextScreen();
        assertEquals(X5WebViewActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getStringExtra("weburl").endsWith("/add_mobile_number"));

        // logged out: the login first
        PrefsStore.setmUser(RuntimeEnvironment.getApplication(), "");
        box.performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }


    @Test
    public void allCommentsFromTheLinkWriteReplyAndLike() {
        String theirs = unique("充电宝容量很足");
        int thread = post("token-1004", 1, 5010, 0, 0, theirs);
        String answer = unique("同意楼上");
        // User 1002's reply to the thread, with parent and main both the thread, gives the
        // reply-to-a-reply case below a child to answer.
        int child = post("token-1002", 1, 5010, thread, thread, answer);

        Activity all = openAllComments(host, 1, 5010);
        View row = waitForRow(all, theirs);
        // The name is the one the server gives user 1004.
        assertEquals("大熊", text(row, R.id.userName));
        waitForReply(all, theirs, answer);

        // write a new thread
        String mine = unique("晒单的充电宝不错");
        all.findViewById(R.id.et_all_comment_input).performClick();
        send(all, mine);
        waitForToast("评论成功");
        waitForRow(all, mine);

        // reply to the thread
        String reply = unique("请问多少毫安");
        // On this screen the reply button is commentBack, not the detail's comment_reply; a
        // successful reply shows its own toast.
        waitForRow(all, theirs).findViewById(R.id.commentBack).performClick();
        send(all, reply);
        waitForToast("消息回复成功");
        waitForReply(all, theirs, reply);
        assertEquals(thread, listed(1, 5010, reply).getIntValue("parent_id"));

        // reply to a reply
        String again = unique("多少钱买的");
        waitForReply(all, theirs, answer).findViewById(R.id.commentBack).performClick();
        send(all, again);
        // A reply to a reply is labelled with both the replier and the replied-to user. It stores
        // the answered child as its parent and keeps the thread as its main id.
        assertEquals("小鹿回复阿橙: ", text(waitForReply(all, theirs, again), R.id.userName));
        assertEquals(child, listed(1, 5010, again).getIntValue("parent_id"));
        assertEquals(thread, listed(1, 5010, again).getIntValue("main_id"));

        // like the thread
        waitForRow(all, theirs).findViewById(R.id.zan_layout).performClick();
        waitForDialog(ZanNoticeDialog.class);
        assertEquals(1, listed(1, 5010, theirs).getIntValue("liked"));
    }

    @Test
    public void deleteOwnAndReportOthers() {
        String mine = unique("我的评论要删掉");
        // The logged-in user's own comment gets the delete choice from delete_icon; user 1004's
        // comment below gets the report choice from the same icon.
        int own = post("token-1001", 1, 5007, 0, 0, mine);
        String theirs = unique("这是一条广告");
        int other = post("token-1004", 1, 5007, 0, 0, theirs);
        Activity all = openAllComments(host, 1, 5007);

        // one's own: two confirmations, then gone on the server
        waitForRow(all, mine).findViewById(R.id.delete_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitForDialog(DeleteCommentConfirmDialog.class).findViewById(R.id.dialog_confirm).performClick();
        waitForToast("评论删除成功～");
        // The server keeps the thread with del set to 1, and the list shows a row with the
        // deleted-comment text instead of the original.
        assertEquals(1, byId(1, 5007, own).getIntValue("del"));
        assertNotNull(waitForRow(all, "该评论已删除"));
        assertNull(row(all.findViewById(R.id.remark_listview), mine));

        // someone else's: reported
        final int reports = rows("comment_reports").size();
        waitForRow(all, theirs).findViewById(R.id.delete_icon).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        // The report dialog quotes the author's name and the comment text, joined by a colon.
        assertEquals("大熊:" + theirs, text(report.getWindow().getDecorView(), R.id.report_content));
        report.findViewById(R.id.report).performClick();
        assertEquals("举报成功～", text(waitForDialog(ZanNoticeDialog.class).getWindow().getDecorView(), R.id.tv_notice));
        // The report is checked as the last row of comment_reports, and its cid has to be the
        // reported comment's id.
        JSONObject filed = rows("comment_reports").get(rows("comment_reports").size() - 1);
        assertTrue(rows("comment_reports").size() > reports);
        assertEquals(other, filed.getIntValue("cid"));
    }

    @Test
    public void deleteOwnReplyToAReply() {
        String top = unique("保温杯保温效果如何");
        int thread = post("token-1004", 1, 5011, 0, 0, top);
        String first = unique("六小时还是烫的");
        int answer = post("token-1002", 1, 5011, thread, thread, first);
        String mine = unique("谢谢你的回答");
        // User 1001's reply to user 1002's reply, inside user 1004's thread: parent is the answer
        // and main is the thread.
        post("token-1001", 1, 5011, answer, thread, mine);

        Activity all = openAllComments(host, 1, 5011);
        View row = waitForReply(all, top, mine);
        assertEquals("小鹿回复阿橙: ", text(row, R.id.userName));
        row.findViewById(R.id.delete_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitForDialog(DeleteCommentConfirmDialog.class).findViewById(R.id.dialog_confirm).performClick();
        // Unlike the deleted thread in the previous test, whose row stays with a deleted
        // placeholder, this reply is expected to stop being listed with its text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listed(1, 5011, mine) == null;
            }
        });
    }

    @Test
    public void allCommentsFromTheDetailOpenTheTappedThread() {
        String theirs = unique("罗技鼠标很安静");
        int thread = post("token-1004", 1, 5008, 0, 0, theirs);
        GoodsDetail2Activity detail = openDetail(host, "5008");
        waitForRow(detail, theirs);

        detail.findViewById(R.id.tv_go_all_comment).performClick();
        Intent all = nextScreen();
        assertEquals(AllCommentNewActivity.class.getName(), all.getComponent().getClassName());
        // The tv_go_all_comment link passes the detail's goods id as the E_ID string extra.
        assertEquals("5008", all.getStringExtra(AllCommentNewActivity.E_ID));

        // a tapped thread opens the list with it first
        android.widget.ExpandableListView list = detail.findViewById(R.id.remark_listview);
        // waitForRow above made sure the thread is shown, so a group is found; when texts repeat,
        // the last matching group wins.
        int group = -1;
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (theirs.equals(((com.valrenia.www.share.ProductDetail.CommentPage.Comment) list.getExpandableListAdapter().getGroup(i)).getContent())) {
                group = i;
            }
        }
        // The group index is turned into a packed position and then a flat list position, because
        // performItemClick takes flat positions.
        list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForGroup(group)), 0);
        Intent tapped = nextScreen();
        assertEquals(thread, tapped.getIntExtra(AllCommentNewActivity.MAIN_ID, 0));
        final Activity screen = AppTestSupport.launch(tapped);
        final android.widget.ListView threads = screen.findViewById(R.id.remark_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threads.getAdapter().getCount() > 0;
            }
        });
        // The thread that was tapped has to come first in the opened list, and its id is also
        // passed as the MAIN_ID extra.
        assertEquals(thread, ((com.valrenia.www.model.CommentListBean.CommentBean) threads.getAdapter().getItem(0)).getId());
    }

    @Test
    public void allCommentsPagesAndShowsTheEmptyState() {
        // a page holds ten threads; the rest come with the next page
        int entity = 8000 + SEQ.incrementAndGet();
        for (int i = 0; i < 12; i++) {
            post("token-1004", 2, entity, 0, 0, "第" + i + "条评论内容");
        }
        final Activity all = openAllComments(host, 2, entity);
        final android.widget.ListView threads = all.findViewById(R.id.remark_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threads.getAdapter().getCount() == 10;
            }
        });
        // The header shows the total of 12 while only 10 rows are loaded; autoLoadMore then
        // fetches the remaining 2.
        assertEquals("(12)", text(all, R.id.tv_all_comment));
        ((com.scwang.smartrefresh.layout.SmartRefreshLayout) all.findViewById(R.id.smarterFreshLayout)).autoLoadMore();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return threads.getAdapter().getCount() == 12;
            }
        });

        // nothing written yet: the empty state
        final Activity empty = openAllComments(host, 2, entity + 5000);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.findViewById(R.id.empty_comment_layout).getVisibility() == View.VISIBLE
                        && empty.findViewById(R.id.avi).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, empty.findViewById(R.id.remark_listview).getVisibility());
    }
}
