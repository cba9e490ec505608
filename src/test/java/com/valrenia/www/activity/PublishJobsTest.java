/*
 * Drives the app's publishing screens end to end under Robolectric against a test backend, then
 * checks both what the screens show and what the server stores. Each test launches real
 * activities, clicks their views, follows the next started intent with launchNext, and hands
 * results back by hand with returnResult. Photos are real PNG files in app storage, entered into
 * an in-memory media store provider that the picker queries. Every activity launched through
 * launch is recorded in LAUNCHED, so tearDown can unregister it from the default EventBus.
 * Asynchronous work is awaited by polling conditions with waitWhileSettling, and server state is
 * read back with plain OkHttp GET calls.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.findViewWithText;
import static com.valrenia.www.AppTestSupport.waitWhileSettling;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.activity.materialpublish.PhotoReleaseActivity;
import com.valrenia.www.activity.materialpublish.SimplePublishActivity;
import com.valrenia.www.adapter.FragmentsPagerAdapter;
import com.valrenia.www.fragment.MyPublishFragment;
import com.valrenia.www.photo.ImageFolder;
import com.valrenia.www.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {

    /**
     * Runs before each test: resolves the backend, logs in the default test user, and resets the
     * media store.
     */
    @Before
    public void setUp() {
        AppTestSupport.backend();
        AppTestSupport.login();
        // ROWS is static, so without this the photos of an earlier test would show up in this
        // test's picker and shift its grid positions.
        MediaStoreProvider.ROWS.clear();
        // Registers the provider under the media store's authority, so the picker's image queries
        // through the content resolver reach ROWS instead of a real media store.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The screens this test started; after it, they hear no more events (the event bus outlives the test). */
    private static final List<Activity> LAUNCHED = new ArrayList<>();

    /**
     * Tests should start screens through this method so tearDown can find them. An activity
     * started any other way stays registered with the bus after the test.
     */
    private static Activity launch(Intent intent) {
        Activity activity = AppTestSupport.launch(intent);
        LAUNCHED.add(activity);
        return activity;
    }

    @After
    public void tearDown() {
        // Checking isRegistered first skips screens that never subscribed or have already
        // unsubscribed themselves.
        for (Activity activity : LAUNCHED) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        // The list is static, so it must be emptied here or the next test would unregister these
        // screens again.
        LAUNCHED.clear();
    }

    /**
     * The device's media store as far as the picker reads it: images with their file, type and
     * time added. The test puts its photos here, as the media scanner would.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows in insertion order. A row's position plus one is both its _ID in query results and
         * the last segment of the uri returned by insert. Filled by insert and cleared in setUp.
         */
        static final List<ContentValues> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection text and sortOrder. It filters only by
         * selectionArgs and always sorts newest first. Example: desk1.png added at 1000 and
         * desk2.png at 2000 come back as desk2, then desk1.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<ContentValues> rows = new ArrayList<>();
            for (ContentValues row : ROWS) {
                // The selection arguments are treated as the list of accepted MIME types. Null
                // arguments let every row through. The photos made here are all image/png.
                if (selectionArgs == null || java.util.Arrays.asList(selectionArgs).contains(row.getAsString(MediaStore.Images.Media.MIME_TYPE))) {
                    rows.add(row);
                }
            }
            Collections.sort(rows, new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    // Comparing b before a gives descending DATE_ADDED order.
                    return Long.compare(b.getAsLong(MediaStore.Images.Media.DATE_ADDED), a.getAsLong(MediaStore.Images.Media.DATE_ADDED));
                }
            });
            // The cursor always has these four columns, whatever projection the caller asked for.
            String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.DATE_ADDED};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                // The id is the row's place in ROWS plus one, so it matches the number that insert
                // returned for it.
                cursor.addRow(new Object[]{ROWS.indexOf(row) + 1, row.getAsString(columns[1]), row.getAsString(columns[2]), row.getAsLong(columns[3])});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the values as given. The uri ends in the new size, e.g. /2 for the second
            // row.
            ROWS.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(ROWS.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Removes nothing and reports zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Changes nothing and reports zero rows.
            return 0;
        }
    }

    /** A real image file in the given folder of the device's storage, entered in the media store. */
    private static String photo(String folder, String name, long addedSeconds) throws Exception {
        // Uses a 40 by 30 pixel image when no size is given.
        return photo(folder, name, addedSeconds, 40, 30);
    }

    private static String photo(String folder, String name, long addedSeconds, int width, int height) throws Exception {
        // The folder is created under the app's external files dir. Its last path segment is the
        // folder name the picker groups photos by, e.g. home for Pictures/home.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The image is filled with one solid colour and written as PNG, so the file on disk
        // decodes as a real image.
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.DATE_ADDED, addedSeconds);
        // Goes through the content resolver to MediaStoreProvider.insert, the same way the media
        // scanner would enter the file. The returned path is what the picker later reports for
        // this photo.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    private static JSONObject get(String path, String token) throws Exception {
        // Sends a GET with the user's token in the token header and parses the whole body as one
        // JSON object. try-with-resources closes the response.
        Request request = new Request.Builder().url(AppTestSupport.backend() + path).header("token", token).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    private static byte[] bytes(String path) throws Exception {
        Request request = new Request.Builder().url(AppTestSupport.backend() + path).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Returns null for any non-2xx status, and the body bytes otherwise.
            return response.isSuccessful() ? response.body().bytes() : null;
        }
    }

    /** One of the user's posts of one review state, as the server holds it, or null. */
    private static JSONObject myPost(String token, int status, String did) throws Exception {
        // Reads only the first page of up to 100 posts for the given status. The tests read status
        // 0 as in review and 3 as rejected, so a null result shows that a post has left that
        // state.
        JSONArray rows = get("/lsj/v3/disclosure/my_publish?page_mark=0&page_size=100&status=" + status, token).getJSONArray("datas");
        for (int i = 0; i < rows.size(); i++) {
            if (did.equals(rows.getJSONObject(i).getString("did"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The user's post in review with this reason, as the server holds it. */
    private static JSONObject postInReview(String recDesc) throws Exception {
        // Always reads as token-1001 and matches on rec_desc. The tests add a UUID to that reason,
        // so posts left by earlier runs do not match. It throws instead of returning null.
        JSONArray rows = get("/lsj/v3/disclosure/my_publish?page_mark=0&page_size=100&status=0", "token-1001").getJSONArray("datas");
        for (int i = 0; i < rows.size(); i++) {
            if (recDesc.equals(rows.getJSONObject(i).getString("rec_desc"))) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no post in review: " + recDesc);
    }

    private static int myPostCount(int status) throws Exception {
        // Counts the first page of up to 100 posts of user 1001. Tests compare it before and after
        // an action.
        return get("/lsj/v3/disclosure/my_publish?page_mark=0&page_size=100&status=" + status, "token-1001").getJSONArray("datas").size();
    }

    private static void layout(View view) {
        // Measures the view at exactly 1080 wide and at most 6000 high, then lays it out at that
        // size. This lets lists and grids bind rows for the items that fit in that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static View cell(RecyclerView grid, int position) {
        // Lays out first so the holder exists. findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        layout(grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of a list on screen that shows the text. */
    private static View row(View root, String text) {
        // Finds the view showing the text, then climbs parents until it reaches the direct child
        // of an AbsListView. That child is the row the list treats as clicked. If the text is
        // absent, the error lists every visible text.
        layout(root);
        View view = findViewWithText(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppTestSupport.visibleTexts(root));
        }
        while (!(view.getParent() instanceof android.widget.AbsListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Activity launchNext(Class<? extends Activity> type) {
        // Takes the next started intent, asserts that it targets this class, and launches it so it
        // is recorded for tearDown.
        Intent next = AppTestSupport.nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** Opens the picker from the publish screen's add tile, as the user does. */
    private static PhotoReleaseActivity openPicker(SimplePublishActivity publish) {
        // The add tile is always the grid's last cell. Clicking its image starts the picker for a
        // result, which is launched here. The wait lasts until the picker has loaded photos from
        // the media store.
        RecyclerView grid = publish.findViewById(R.id.dynamicGridView);
        cell(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.imageview_photo).performClick();
        final PhotoReleaseActivity picker = (PhotoReleaseActivity) launch(shadowOf(publish).peekNextStartedActivityForResult().intent);
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !picker.mPhotoLists.isEmpty();
            }
        });
        return picker;
    }

    /** Picks the photos at the given places of the picker's grid (the camera cell comes first) and goes on. */
    private static void pickPhotos(SimplePublishActivity publish, int... positions) {
        // Positions are adapter positions in the picker grid. With the provider's newest-first
        // order, 1 is the newest photo. Example: with desk1 at 1000 and desk2 at 2000, positions 1
        // and 2 pick desk2 and then desk1.
        PhotoReleaseActivity picker = openPicker(publish);
        RecyclerView photos = picker.findViewById(R.id.photoRecyclerView);
        for (int position : positions) {
            cell(photos, position).findViewById(R.id.checkmark).performClick();
        }
        // The continue button finishes the picker with its selection, and the result is then
        // delivered to the publish screen.
        picker.findViewById(R.id.tvPhotoSelectAdd).performClick();
        returnResult(picker, publish);
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    private static void returnResult(Activity finished, Activity caller) {
        // The finished screen must already be finishing, or it has not set its final result yet.
        assertTrue(finished.isFinishing());
        // Takes the caller's pending startActivityForResult request and feeds that request's
        // intent, plus the finished screen's code and data, into the caller's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        shadowOf(caller).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * The link goes to etLink. The single line is stored by the server as editor_rec_desc and the
     * longer reason as rec_desc, as the first test checks.
     */
    private static void fill(Activity publish, String link, String line, String reason) {
        ((EditText) publish.findViewById(R.id.etLink)).setText(link);
        ((EditText) publish.findViewById(R.id.etPublishMessageSingle)).setText(line);
        ((EditText) publish.findViewById(R.id.etPublishMessage)).setText(reason);
    }

    private static PopupWindow publishAndWait(Activity publish) {
        // Clicks publish, then waits until a popup window is showing. The tests treat that popup
        // as the sign the post was sent. Its content view holds the go-to-my-publishes action.
        publish.findViewById(R.id.ll_publish).performClick();
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return popup != null && popup.isShowing();
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static SimplePublishActivity newPublishScreen() {
        return (SimplePublishActivity) launch(new Intent(RuntimeEnvironment.getApplication(), SimplePublishActivity.class));
    }

    private static void loginAs1004() {
        // User 1004's server data holds the rejected posts 5101 and 5102 and the
        // three-times-rejected post used by the rule test.
        AppTestSupport.login("1004", "token-1004", "13800000004");
    }

    private static Fragment tab(Activity list, int index) {
        ViewPager pager = list.findViewById(R.id.vp_mypublidh);
        // Takes the fragment from the pager's adapter. The tests read index 0 as published posts,
        // 1 as in review and 2 as rejected.
        return ((FragmentsPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static void waitForText(final View root, final String text) {
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Lays out again on every poll, so rows that loaded since the last check are bound
                // before their texts are read.
                layout(root);
                return AppTestSupport.visibleTexts(root).contains(text);
            }
        });
    }

    // ---------------------------------------------------------------- publish or edit a post

    @Test
    public void publishPostWithPhotos() throws Exception {
        // Two photos, so the picker grid has positions 1 and 2 after the camera cell.
        photo("Pictures/shop", "desk1.png", 1000);
        photo("Pictures/shop", "desk2.png", 2000);
        int before = myPostCount(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalPublishActivity.class);
        intent.putExtra("uid", "1001");
        Activity personal = launch(intent);
        personal.findViewById(R.id.go_publish).performClick();
        SimplePublishActivity publish = (SimplePublishActivity) launchNext(SimplePublishActivity.class);
        // The UUID makes the reason unique, so postInReview finds this run's post and not one from
        // an earlier run.
        String reason = "宜家台灯，亮度够，价格低 " + UUID.randomUUID();
        fill(publish, "https://item.jd.com/9001.html", "台灯好价", reason);
        pickPhotos(publish, 1, 2);
        // Three cells: the two picked photos plus the add tile.
        assertEquals(3, ((RecyclerView) publish.findViewById(R.id.dynamicGridView)).getAdapter().getItemCount());

        PopupWindow popup = publishAndWait(publish);
        assertEquals(before + 1, myPostCount(0));
        JSONObject post = postInReview(reason);
        assertEquals("台灯好价", post.getString("editor_rec_desc"));
        // The images of the stored post are URLs. Each one is turned below into a path on the
        // backend's file store.
        JSONArray images = get("/lsj/v3/disclosure/by_id?id=" + post.getString("did"), "token-1001").getJSONArray("images");
        assertEquals(2, images.size());
        for (int i = 0; i < images.size(); i++) {
            // each photo went through the COS upload (bucket xcximage) before the post
            String path = images.getString(i).replace("https://s.app-server.example/", "/cos/files/xcximage/");
            // A non-empty body shows that the uploaded file is stored. The image URL is the
            // failure message.
            assertTrue(images.getString(i), bytes(path).length > 0);
        }

        // "go to my publishes": the list opens on the posts in review, the new one there
        popup.getContentView().findViewById(R.id.tv_msg).performClick();
        // The popup's action finishes the publish screen and starts the list screen.
        assertTrue(publish.isFinishing());
        Activity list = launchNext(PublishListActivity.class);
        // The list opens on item 1, the in-review tab, where the new post is then awaited.
        assertEquals(1, ((ViewPager) list.findViewById(R.id.vp_mypublidh)).getCurrentItem());
        waitForText(tab(list, 1).getView(), "台灯好价");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is gone decodes to nothing
    public void publishWithAPhotoRemovedMeanwhile() throws Exception {
        String towel = photo("Pictures/shop", "towel.png", 1500);
        int before = myPostCount(0);
        SimplePublishActivity publish = newPublishScreen();
        fill(publish, "https://item.jd.com/9005.html", "毛巾好价", "柔软吸水 " + UUID.randomUUID());
        pickPhotos(publish, 1);
        // The file is deleted after picking but before publishing, so it goes missing only when
        // the upload reads it.
        assertTrue(new File(towel).delete());

        publish.findViewById(R.id.ll_publish).performClick();
        // Waits for the failure toast. The checks after it show that the progress dialog closed
        // and no post was added.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "发布失败!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, myPostCount(0));
    }

    @Test
    public void linkFirstFillsThePost() throws Exception {
        // One photo, so the picker reached later has a position 1 to pick.
        photo("DCIM/Camera", "mouse.png", 3000);
        // from the Mine tab's publish entry
        Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.tab_mine).performClick();
        // Lets the main screen finish its startup work before its started intents are drained.
        AppTestSupport.settle(100);
        // Discards every intent queued so far, so the next launchNext sees only the one from the
        // publish entry.
        while (AppTestSupport.nextStarted() != null) {
            // the main screen's own start (its permission request)
        }
        main.findViewById(R.id.mine_publish).performClick();
        Activity writeLink = launchNext(WriteLinkActivity.class);
        // The other-mall entry opens the help screen on getting a buy link.
        writeLink.findViewById(R.id.rl_other_mall).performClick();
        Activity help = launchNext(BuyLinkIntroduceActivity.class);
        assertEquals("如何获取购买链接", text(help, R.id.ttgwm_title));

        ((EditText) writeLink.findViewById(R.id.etLink)).setText("https://detail.tmall.com/item.htm?id=5008");
        // The get-link button has the server look up goods for the link, then starts the publish
        // screen. The wait ends once some activity has been started.
        writeLink.findViewById(R.id.tv_get_link).performClick();
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        SimplePublishActivity publish = (SimplePublishActivity) launchNext(SimplePublishActivity.class);
        // The publish screen arrives with the link already filled in.
        assertEquals("https://detail.tmall.com/item.htm?id=5008", text(publish, R.id.etLink));
        // The jump text on the publish screen opens the same help screen.
        publish.findViewById(R.id.tv_jump).performClick();
        launchNext(BuyLinkIntroduceActivity.class);

        ((EditText) publish.findViewById(R.id.etPublishMessageSingle)).setText("鼠标好价");
        String reason = "静音，手感好 " + UUID.randomUUID();
        ((EditText) publish.findViewById(R.id.etPublishMessage)).setText(reason);
        pickPhotos(publish, 1);
        publishAndWait(publish);
        JSONObject post = postInReview(reason);
        // the goods found for the link name the post
        assertEquals("罗技 M330 静音无线鼠标", post.getString("title"));
        assertEquals("https://detail.tmall.com/item.htm?id=5008", get("/lsj/v3/disclosure/by_id?id=" + post.getString("did"), "token-1001").getString("url"));
    }

    @Test
    public void draftKeptOnBack() throws Exception {
        SimplePublishActivity publish = newPublishScreen();
        ((EditText) publish.findViewById(R.id.etLink)).setText("https://item.jd.com/9002.html");
        ((EditText) publish.findViewById(R.id.etPublishMessageSingle)).setText("草稿一句话");
        // Back asks whether to keep the draft, and confirm saves it before the screen finishes.
        publish.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertTrue(publish.isFinishing());

        // my publishes: the draft button is on and reopens the draft
        Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), PublishListActivity.class));
        // The draft button is clickable only while a saved draft exists. The rule test checks the
        // opposite case.
        assertTrue(list.findViewById(R.id.ttgwm_right).isClickable());
        list.findViewById(R.id.ttgwm_right).performClick();
        SimplePublishActivity again = (SimplePublishActivity) launchNext(SimplePublishActivity.class);
        assertEquals("https://item.jd.com/9002.html", text(again, R.id.etLink));
        assertEquals("草稿一句话", text(again, R.id.etPublishMessageSingle));
        // One cell, the add tile alone, because the draft had no photos.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.dynamicGridView)).getAdapter().getItemCount());
    }

    @Test
    public void editRejectedPost() throws Exception {
        loginAs1004();
        Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), PublishListActivity.class));
        // The rl3 header selects the rejected tab, which is index 2.
        list.findViewById(R.id.rl3).performClick();
        View rejected = tab(list, 2).getView();
        waitForText(rejected, "收纳盒");
        row(rejected, "收纳盒").performClick();
        // Opening a rejected post finishes the list screen and starts the publish screen in edit
        // mode.
        assertTrue(list.isFinishing());

        final SimplePublishActivity edit = (SimplePublishActivity) launchNext(SimplePublishActivity.class);
        // The edit screen loads the post from the server asynchronously, so the test waits until
        // the link field is filled.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(edit, R.id.etLink).length() > 0;
            }
        });
        assertEquals("https://item.jd.com/5101.html", text(edit, R.id.etLink));
        assertEquals("收纳盒三个装25元。", text(edit, R.id.etPublishMessage));
        // Three cells: the post's two stored images plus the add tile.
        assertEquals(3, ((RecyclerView) edit.findViewById(R.id.dynamicGridView)).getAdapter().getItemCount());
        ((EditText) edit.findViewById(R.id.etPublishMessage)).setText("收纳盒三个装25元，链接已更新。");
        ((EditText) edit.findViewById(R.id.etLink)).setText("https://item.jd.com/5101-new.html");
        publishAndWait(edit);

        // the edited post waits for review again, with its photos as they were
        assertEquals(null, myPost("token-1004", 3, "5101"));
        assertEquals("收纳盒三个装25元，链接已更新。", myPost("token-1004", 0, "5101").getString("rec_desc"));
        JSONObject stored = get("/lsj/v3/disclosure/by_id?id=5101", "token-1004");
        assertEquals("https://item.jd.com/5101-new.html", stored.getString("url"));
        // The stored images keep the same URLs in the same order, because the edit added or
        // removed no photos.
        assertEquals("[\"https://img.shop.example/post/5101.jpg\",\"https://img.shop.example/post/5101b.jpg\"]", stored.getJSONArray("images").toJSONString());
    }

    // ---------------------------------------------------------------- pick or take photos

    @Test
    public void pickPreviewAndTakePhotos() throws Exception {
        // The photos go into two folders, home and shop, so the folder list has entries to choose
        // from.
        final String sofa = photo("Pictures/home", "sofa.png", 1000);
        photo("Pictures/shop", "lamp.png", 2000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoReleaseActivity.class);
        // The picker is started directly, with type 1 and a chooseNum of 0, meaning no photos are
        // chosen yet.
        intent.putExtra("type", 1);
        intent.putExtra("chooseNum", 0);
        final PhotoReleaseActivity picker = (PhotoReleaseActivity) launch(intent);
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.mPhotoLists.size() == 2;
            }
        });
        // the folders: all photos first, then each folder; choosing one shows its photos
        picker.findViewById(R.id.tvPhotoSelectPath).performClick();
        PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView folderList = folders.getContentView().findViewById(R.id.listview_floder);
        // Three entries: the all-photos entry plus the home and shop folders.
        assertEquals(3, folderList.getAdapter().getCount());
        int home = -1;
        // Only the first entry's place is fixed, so the home folder is found by name.
        for (int i = 0; i < folderList.getAdapter().getCount(); i++) {
            if ("home".equals(((ImageFolder) folderList.getAdapter().getItem(i)).getName())) {
                home = i;
            }
        }
        // Clicks the list item at that position with no view, which selects that folder.
        folderList.performItemClick(null, home, home);
        assertEquals("home", text(picker, R.id.tvPhotoSelectPath));
        // One photo, sofa, which is the only photo in home.
        assertEquals(1, picker.mPhotoLists.size());

        // the preview: select the photo there and finish
        RecyclerView photos = picker.findViewById(R.id.photoRecyclerView);
        // Position 1 is the first photo after the camera cell. Clicking its image opens the
        // preview for a result instead of selecting the photo.
        cell(photos, 1).findViewById(R.id.imageview_photo).performClick();
        Activity preview = launch(shadowOf(picker).peekNextStartedActivityForResult().intent);
        preview.findViewById(R.id.cbSelectImage).performClick();
        // The complete button shows the number of photos selected in the preview.
        assertEquals("完成(1)", text(preview, R.id.tvPhotoSelectComplete));
        preview.findViewById(R.id.tvPhotoSelectComplete).performClick();
        returnResult(preview, picker);
        assertTrue(picker.isFinishing());
        // The picker finishes with SIMPLE_ADD_TAG as its result code and the chosen paths in
        // PUBLISH_IMAGE_INFOS.
        assertEquals(SimplePublishActivity.SIMPLE_ADD_TAG, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(sofa),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(SimplePublishActivity.PUBLISH_IMAGE_INFOS));
    }

    @Test
    public void takePhotoWithTheCamera() throws Exception {
        photo("Pictures/shop", "lamp.png", 2000);
        // The camera permission and mounted external storage are set up before the camera path is
        // taken.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test here has its own storage: the camera folder CameraActivity reads once per
        // process, and the file provider's roots it keeps, are this test's
        CameraActivity.SAVED_IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        // Empties FileProvider's static cache of path roots by reflection, so the roots for the
        // content uri below are built from this test's storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoReleaseActivity.class);
        intent.putExtra("type", 1);
        final PhotoReleaseActivity picker = (PhotoReleaseActivity) launch(intent);
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One photo, lamp, before the camera adds another.
                return picker.mPhotoLists.size() == 1;
            }
        });
        // Position 0 is the camera cell. Clicking it starts CameraActivity, which in turn asks a
        // camera app to capture a photo.
        cell((RecyclerView) picker.findViewById(R.id.photoRecyclerView), 0).findViewById(R.id.imageview_photo).performClick();
        Activity camera = launchNext(CameraActivity.class);

        // the camera app: writes the photo where it was asked to, through the app's file provider
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // camera_dcim is the file provider root that maps to DCIM/Camera under external storage.
        // The file name is the uri's last segment.
        assertEquals("camera_dcim", output.getPathSegments().get(0));
        File taken = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + output.getLastPathSegment());
        Bitmap shot = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(taken)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the media scanner enters it; the camera reports success
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, taken.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Added at 5000, later than lamp at 2000, so the new photo sorts first in the picker.
        values.put(MediaStore.Images.Media.DATE_ADDED, 5000L);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The camera app reports RESULT_OK with no data. The photo is expected at the uri it was
        // given.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // the picker shows the new photo, chosen
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The continue button shows one photo chosen, which is the photo just taken.
                return "继续(1)".equals(text(picker, R.id.tvPhotoSelectAdd));
            }
        });
        assertTrue(camera.isFinishing());
        // Two photos now: lamp and the new one.
        assertEquals(2, picker.mPhotoLists.size());
        picker.findViewById(R.id.tvPhotoSelectAdd).performClick();
        assertEquals(Collections.singletonList(taken.getAbsolutePath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(SimplePublishActivity.PUBLISH_IMAGE_INFOS));
    }

    // ---------------------------------------------------------------- my publishes

    @Test
    public void myPublishesByReviewState() throws Exception {
        Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), PublishListActivity.class));
        // The default user's posts come from the backend's test data. Tab 0 shows the published
        // post with its price.
        waitForText(tab(list, 0).getView(), "晒单：宜家台灯好用不贵");
        assertTrue(AppTestSupport.visibleTexts(tab(list, 0).getView()).contains("¥ 79"));
        waitForText(tab(list, 1).getView(), "保温杯");
        waitForText(tab(list, 2).getView(), "链接失效，请修改后重新提交");
        // The in-review post appears only on its own tab.
        assertTrue(!AppTestSupport.visibleTexts(tab(list, 0).getView()).contains("保温杯"));
    }

    @Test
    public void myPublishesRefreshedToEmpty() throws Exception {
        // A new user made through the backend's login route, so the list holds only the one post
        // created below.
        JSONObject user = AppTestSupport.callBackendForJson("POST", "/lsj/v1/weixin/native/" + UUID.randomUUID(), null, "");
        String token = user.getString("token");
        AppTestSupport.login(user.getString("uid"), token, "13900000000");
        JSONObject post = new JSONObject();
        post.put("url", "https://item.jd.com/9004.html");
        post.put("editor_rec_desc", "毛巾好价");
        post.put("rec_desc", "柔软吸水");
        post.put("images", new JSONArray());
        JSONObject body = new JSONObject();
        // The post travels as a JSON string inside the data field of the request body.
        body.put("data", post.toJSONString());
        String did = AppTestSupport.callBackendForJson("POST", "/lsj/v3/disclosure/add_by_user", token, body.toJSONString()).getString("id");
        Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), PublishListActivity.class));
        final View inReview = tab(list, 1).getView();
        waitForText(inReview, "毛巾好价");

        // the post is deleted elsewhere; pulling the list down empties it
        AppTestSupport.callBackendForJson("DELETE", "/lsj/v3/disclosure/user_publish?did=" + did, token, null);
        final PullToRefreshListView posts = inReview.findViewById(R.id.lv_publish);
        // Clears the refreshing flag first. The call below then runs the fragment's pull-down
        // handler as a user's pull would.
        posts.setRefreshing(false);
        ((MyPublishFragment) tab(list, 1)).onPullDownToRefresh(posts);
        // Done once refreshing has ended and the deleted post is no longer shown.
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(inReview);
                return !posts.isRefreshing() && !AppTestSupport.visibleTexts(inReview).contains("毛巾好价");
            }
        });
    }

    @Test
    public void deleteRejectedPost() throws Exception {
        loginAs1004();
        Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), PublishListActivity.class));
        final View rejected = tab(list, 2).getView();
        waitForText(rejected, "晾衣架");
        // iv_del is the delete button inside the row. It asks for confirmation in a dialog.
        row(rejected, "晾衣架").findViewById(R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(rejected);
                return !AppTestSupport.visibleTexts(rejected).contains("晾衣架");
            }
        });
        // The success toast and the server read together show the post was deleted on both sides.
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(null, myPost("token-1004", 3, "5102"));
    }

    @Test
    public void personalCenterLink() throws Exception {
        PrefsStore.putBoolean(RuntimeEnvironment.getApplication(), "first_in", false);
        // A deep link with jumpType disclosureList, delivered to the guide screen as a view
        // intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tt://shop.example/params?jumpType=disclosureList"));
        link.setClass(RuntimeEnvironment.getApplication(), GuideActivity.class);
        Robolectric.buildActivity(GuideActivity.class, link).setup();
        Intent next = AppTestSupport.nextStarted();
        // Skips every other started screen until PersonalCenterActivity is reached.
        while (!PersonalCenterActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = AppTestSupport.nextStarted();
        }
        Activity center = launch(next);
        View root = center.getWindow().getDecorView();
        // The user's name and their published post load asynchronously.
        waitForText(root, "小鹿");
        waitForText(root, "晒单：宜家台灯好用不贵");
        // only published posts of the user, not those in review
        assertTrue(!AppTestSupport.visibleTexts(root).contains("晒单：保温杯"));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void publishNeedsAllFieldsAndAPhoto() throws Exception {
        photo("Pictures/shop", "cup.png", 1000);
        int before = myPostCount(0);
        SimplePublishActivity publish = newPublishScreen();
        // Nothing is filled in, so publishing is refused with the fill-in toast.
        publish.findViewById(R.id.ll_publish).performClick();
        assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());

        // All text is filled in but no photo is picked, so publishing is still refused.
        fill(publish, "https://item.jd.com/9003.html", "杯子", "好用");
        publish.findViewById(R.id.ll_publish).performClick();
        assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());

        pickPhotos(publish, 1);
        ((EditText) publish.findViewById(R.id.etPublishMessage)).setText("  ");
        publish.findViewById(R.id.ll_publish).performClick();
        assertEquals("请将信息补充完整", ShadowToast.getTextOfLatestToast());
        // Waits before counting, so a request that had been sent would already show on the server.
        AppTestSupport.settle(300);
        assertEquals(before, myPostCount(0));

        // a photo taken off again leaves the add tile alone
        cell((RecyclerView) publish.findViewById(R.id.dynamicGridView), 0).findViewById(R.id.ivTagDelete).performClick();
        assertEquals(1, ((RecyclerView) publish.findViewById(R.id.dynamicGridView)).getAdapter().getItemCount());
    }

    @Test
    public void atMostNinePhotos() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three photos, added at 1000, 1001 and 1002.
            photo("Pictures/shop", "p" + i + ".png", 1000 + i);
        }
        // the picker counts what the post already has
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoReleaseActivity.class);
        intent.putExtra("type", 1);
        // With 8 photos already in the post, one more brings it to nine.
        intent.putExtra("chooseNum", 8);
        final PhotoReleaseActivity picker = (PhotoReleaseActivity) launch(intent);
        waitWhileSettling(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.mPhotoLists.size() == 3;
            }
        });
        RecyclerView photos = picker.findViewById(R.id.photoRecyclerView);
        cell(photos, 1).findViewById(R.id.checkmark).performClick();
        // The second pick is refused with a toast, and the count stays at 1.
        cell(photos, 2).findViewById(R.id.checkmark).performClick();
        assertEquals("最多选择1张图片哦", ShadowToast.getTextOfLatestToast());
        assertEquals("继续(1)", text(picker, R.id.tvPhotoSelectAdd));

        // the post's add tile tells the picker how many it has; the ninth photo closes the grid
        ArrayList<String> eight = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            eight.add("https://img.shop.example/post/p" + i + ".jpg");
        }
        Intent withImages = new Intent(RuntimeEnvironment.getApplication(), SimplePublishActivity.class);
        // Eight image URLs handed to the publish screen as the photos it already has.
        withImages.putStringArrayListExtra(SimplePublishActivity.PUBLISH_IMAGE_INFOSS, eight);
        SimplePublishActivity publish = (SimplePublishActivity) launch(withImages);
        RecyclerView grid = publish.findViewById(R.id.dynamicGridView);
        // Nine cells: eight photos plus the add tile.
        assertEquals(9, grid.getAdapter().getItemCount());
        PhotoReleaseActivity more = openPicker(publish);
        photos = more.findViewById(R.id.photoRecyclerView);
        cell(photos, 1).findViewById(R.id.checkmark).performClick();
        cell(photos, 2).findViewById(R.id.checkmark).performClick();
        assertEquals("最多选择1张图片哦", ShadowToast.getTextOfLatestToast());
        more.findViewById(R.id.tvPhotoSelectAdd).performClick();
        returnResult(more, publish);
        // Still nine cells after adding a ninth photo. Cell 8 now shows a delete button, so the
        // ninth photo has taken the add tile's place.
        assertEquals(9, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(grid, 8).findViewById(R.id.ivTagDelete).getVisibility());

        // photos handed over beyond nine are all left out
        eight.add("https://img.shop.example/post/p8.jpg");
        eight.add("https://img.shop.example/post/p9.jpg");
        SimplePublishActivity tooMany = (SimplePublishActivity) launch(withImages);
        // With more than nine photos the screen shows this toast and keeps none of them. Only the
        // add tile is left.
        assertEquals("上传的图片应不多于9张!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) tooMany.findViewById(R.id.dynamicGridView)).getAdapter().getItemCount());
    }

    @Test
    public void draftDiscardedAndEditRules() throws Exception {
        // leaving without saving drops the draft; the draft button is off then
        PrefsStore.setPublish_temp(RuntimeEnvironment.getApplication(), "{\"url\":\"https://item.jd.com/1.html\",\"images\":[]}");
        SimplePublishActivity publish = newPublishScreen();
        ((EditText) publish.findViewById(R.id.etPublishMessageSingle)).setText("不要了");
        publish.findViewById(R.id.back).performClick();
        // Cancel in the leave dialog finishes the screen and removes the saved draft.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(publish.isFinishing());
        assertEquals(null, PrefsStore.getPublish_temp(RuntimeEnvironment.getApplication()));
        Activity list = launch(new Intent(RuntimeEnvironment.getApplication(), PublishListActivity.class));
        // With no draft stored, the draft button is not clickable.
        assertTrue(!list.findViewById(R.id.ttgwm_right).isClickable());

        // a post rejected three times is not opened for editing
        loginAs1004();
        Activity mine = launch(new Intent(RuntimeEnvironment.getApplication(), PublishListActivity.class));
        View rejected = tab(mine, 2).getView();
        waitForText(rejected, "拖鞋");
        // Discards the intents queued so far, so the check below sees only what the row click
        // starts.
        while (AppTestSupport.nextStarted() != null) {
            // earlier screens
        }
        row(rejected, "拖鞋").performClick();
        assertEquals("审核3次不通过，不能再进行编辑发布了!", ShadowToast.getTextOfLatestToast());
        // The row click starts no screen and the list stays open. Only the toast explains the
        // refusal.
        assertEquals(null, AppTestSupport.nextStarted());
        assertTrue(!mine.isFinishing());
    }
}
