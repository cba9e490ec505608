/*
 * Robolectric tests that drive the shipping-address screens and the ID-card screens with real
 * clicks, wheel drags and activity results. Each test then checks the outcome twice: on screen,
 * and by querying the backend through callBackend with the token from setUp. The login in setUp
 * puts a random UUID in its path, so every test has a new user, and assertions such as
 * myAddresses().getJSONObject(0) or size() == 0 assume that user starts with no addresses or
 * cards. Screens are opened through the deep-link router or built directly. The helpers lay out
 * list rows, synthesize finger drags, and play the gallery and camera apps by registering content
 * streams or writing the file a capture Uri points to.
 */
package com.valrenia.www.activity;

import static com.valrenia.www.AppTestSupport.callBackend;
import static com.valrenia.www.AppTestSupport.waitForReportingToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrenia.www.AppTestSupport;
import com.valrenia.www.R;
import com.valrenia.www.home.PayResult;
import com.valrenia.www.model.coupon.Address;
import com.valrenia.www.share.IdCardListResponse;
import com.valrenia.www.util.DeepLinkRouter;
import com.valrenia.www.util.FileUtils;
import com.valrenia.www.util.PrefsStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shipping addresses and ID cards, from the screens and links the app opens them
 * with, against the backend stand-in. Each test logs in a user of its own (a first WeChat login).
 */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

    /**
     * A plain resumed activity that serves only as the context open() hands to the deep-link
     * router.
     */
    private Activity host;
    /**
     * Login token from setUp; every query helper passes it so reads and writes hit this test's
     * user.
     */
    private String token;

    @Before
    public void setUp() {
        // Runs before the login request below, which is already a callBackend call.
        AppTestSupport.backend();
        // The response JSON carries both the token and the uid used below.
        JSONObject login = JSON.parseObject(callBackend("POST", "/lsj/v1/weixin/native/" + UUID.randomUUID(), null, null));
        token = login.getString("token");
        AppTestSupport.login(login.getString("uid"), token, "");
        // setup() takes the activity through create, start and resume, so it can start other
        // screens.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The support FileProvider keeps the roots it resolved in a static cache; on a device the
        // cache folder never moves, here every test has a folder of its own.
        try {
            // The field is private and static, so it is reached by reflection; if it is not found,
            // the NoSuchFieldException fails every test here in setUp.
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // ReflectiveOperationException covers both a missing field and a refused access;
            // either aborts the test.
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ addresses

    @Test
    public void addAnAddressWithTheRegionWheels_andSeeItListed() {
        // The cast fails with ClassCastException if the router starts any screen other than the
        // add form.
        AddAddressActivity add = (AddAddressActivity) open("tt://shop.example/params?jumpType=addressAdd");
        fill(add, R.id.activity_edit_address_name, "李雷");
        fill(add, R.id.activity_edit_address_phone, "13900000001");
        fill(add, R.id.activity_edit_address_house_number, "中山西路1号");
        // the region: the wheels start on the first province; drag each to its last entry
        TextView region = add.findViewById(R.id.activity_edit_address_province).findViewById(R.id.cell_edit_province_content);
        // Tapping the region cell opens the wheel container; the visibility check guards the
        // drags, which would reach nothing on a hidden view.
        region.performClick();
        AppTestSupport.settle(300);
        assertEquals(View.VISIBLE, add.findViewById(R.id.container_wheel).getVisibility());
        // A 3000-pixel upward drag is far longer than any wheel, so each wheel ends on its last
        // entry; the district wheel is left as the city change leaves it.
        drag(add.findViewById(R.id.id_province), -3000);
        drag(add.findViewById(R.id.id_city), -3000);
        add.findViewById(R.id.address_save).performClick();
        // The region text is province, city and district joined by single spaces, filled in only
        // when the wheel's save button is pressed.
        assertEquals("澳门特别行政区 澳门特别行政区 花地瑪堂區", region.getText().toString());

        add.findViewById(R.id.activity_edit_address_add_btn).performClick();
        waitForReportingToast(add::isFinishing);
        // Index 0 is this address only because the fresh user had none before.
        JSONObject stored = myAddresses().getJSONObject(0);
        assertEquals("澳门特别行政区", stored.getString("cityName"));
        assertEquals("花地瑪堂區", stored.getString("countryName"));
        // The only address is stored as primary even though no default was chosen on the form.
        assertEquals(1, stored.getIntValue("is_primary"));

        AddressActivity list = (AddressActivity) open("tt://shop.example/params?jumpType=addressList");
        waitForRows(list, 1);
        // A list row shows the region text, a space, then the house-number detail.
        assertTrue(AppTestSupport.visibleTexts(list.getWindow().getDecorView()).contains("澳门特别行政区 澳门特别行政区 花地瑪堂區 中山西路1号"));
    }

    @Test
    public void setDefault_edit_andDeleteToEmpty() {
        // Both addresses go straight to the server with set_primary=0, so the list has two rows
        // before the screen opens.
        int first = addAddress("韩梅梅", "上海市", "上海市", "徐汇区", "漕溪北路1号");
        int second = addAddress("韩梅梅", "广东省", "广州市", "天河区", "体育西路2号");
        // Kept as a controller so the test can later pause and resume the screen to trigger its
        // reload.
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class)).setup();
        AddressActivity screen = controller.get();
        ListView rows = waitForRows(screen, 2);

        // 设为默认 on the second row: the server moves the primary flag, the row turns red
        row(rows, 1).findViewById(R.id.contaienr_primaryaddress).performClick();
        // Waits until the adapter's own model reports the flag, not just the server, so the colour
        // checks below see the updated rows.
        waitForReportingToast(() -> ((Address) rows.getAdapter().getItem(1)).getIs_primary() == 1);
        assertEquals(second, primaryId());
        // Only the primary row is red; the next line checks the other row lost or never had that
        // colour.
        assertEquals(Color.RED, ((TextView) row(rows, 1).findViewById(R.id.address)).getCurrentTextColor());
        assertFalse(((TextView) row(rows, 0).findViewById(R.id.address)).getCurrentTextColor() == Color.RED);

        // 编辑: the edit screen gets the row's address and saves it with PUT; the list reloads on return
        row(rows, 0).findViewById(R.id.edit).performClick();
        // The edit click only records a started intent under Robolectric; the test launches it by
        // hand.
        Intent edit = AppTestSupport.nextStarted();
        assertEquals(EditAddressActivity.class.getName(), edit.getComponent().getClassName());
        EditAddressActivity editor = (EditAddressActivity) AppTestSupport.launch(edit);
        // The detail EditText sits inside the house-number cell, so the lookup goes through both
        // ids.
        EditText detail = editor.findViewById(R.id.activity_edit_address_house_number).findViewById(R.id.cell_edit_address_content);
        assertEquals("漕溪北路1号", detail.getText().toString());
        detail.setText("漕溪北路9号");
        editor.findViewById(R.id.activity_edit_address_add_btn).performClick();
        // The PUT has finished once the editor is finishing; only then is the server copy
        // compared.
        waitForReportingToast(editor::isFinishing);
        assertEquals("漕溪北路9号", addressById(first).getString("detailInfo"));
        // The list stayed resumed while the editor ran, so pause and resume are driven by hand to
        // reach its reload.
        controller.pause().resume();
        waitForReportingToast(() -> AppTestSupport.visibleTexts(rows).contains("上海市 上海市 徐汇区 漕溪北路9号"));

        // 删除 asks first; confirming deletes on the server, the last one leaves the no-address view
        row(rows, 0).findViewById(R.id.delete).performClick();
        // The latest dialog is the delete confirmation just shown; nothing is deleted until its
        // confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Waits for both the server and the adapter to drop to one row, so the next tap hits the
        // remaining row.
        waitForReportingToast(() -> myAddresses().size() == 1 && rows.getAdapter().getCount() == 1);
        row(rows, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        View empty = screen.findViewById(R.id.view_net_tip);
        waitForReportingToast(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, myAddresses().size());
        // row() returns null once the list has no child at position 0.
        assertNull(row(rows, 0));
        // the empty view leads to the add screen
        empty.findViewById(R.id.recycler_empty).performClick();
        AppTestSupport.settle(2100);
        assertEquals(AddAddressActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void checkoutPickerReturnsTheTappedAddress() {
        addAddress("王五", "北京市", "北京市", "朝阳区", "建国路1号");
        int second = addAddress("王五", "浙江省", "杭州市", "西湖区", "文三路2号");
        // the checkout starts the list for a result, with no extra
        AddressActivity picker = Robolectric.buildActivity(AddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class)).setup().get();
        // Rows follow the order the addresses were added, so row 1 is the second address.
        ListView rows = waitForRows(picker, 2);
        // Passes the adapter's own item id for position 1, as a real tap would.
        rows.performItemClick(row(rows, 1), 1, rows.getAdapter().getItemId(1));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent carries the tapped Address as a Serializable extra under
        // AddressActivity.ADDRESS.
        assertEquals(second, ((Address) shadowOf(picker).getResultIntent().getSerializableExtra(AddressActivity.ADDRESS)).getId());

        // from the profile (whereFrom set) a tap only views
        Intent viewing = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("whereFrom", "mine");
        AddressActivity viewer = Robolectric.buildActivity(AddressActivity.class, viewing).setup().get();
        ListView viewRows = waitForRows(viewer, 2);
        // With whereFrom set, the same tap leaves the screen open, shown by isFinishing staying
        // false.
        viewRows.performItemClick(row(viewRows, 1), 1, 1);
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void addFormRefusesIncompleteAddresses() {
        // The checks run in a fixed order (recipient, then region, then phone), and each toast
        // names only the first missing item.
        AddAddressActivity add = (AddAddressActivity) open("tt://shop.example/params?jumpType=addressAdd");
        View save = add.findViewById(R.id.activity_edit_address_add_btn);
        save.performClick();
        assertEquals("请填写收件人", ShadowToast.getTextOfLatestToast());
        fill(add, R.id.activity_edit_address_name, "李雷");
        // Ten digits instead of the eleven used elsewhere, so only the phone format check can fail
        // once the region is set.
        fill(add, R.id.activity_edit_address_phone, "1390000000");
        fill(add, R.id.activity_edit_address_house_number, "中山西路1号");
        save.performClick();
        assertEquals("请填写省级信息", ShadowToast.getTextOfLatestToast());
        TextView region = add.findViewById(R.id.activity_edit_address_province).findViewById(R.id.cell_edit_province_content);
        region.performClick();
        // Saving the wheels without dragging takes their first entries, giving the Beijing region
        // shown below.
        add.findViewById(R.id.address_save).performClick();
        assertEquals("北京市 北京市 东城区", region.getText().toString());
        save.performClick();
        assertEquals("联系电话格式不正确", ShadowToast.getTextOfLatestToast());
        AppTestSupport.settle(300);
        // After every refusal the form stays open and the server still holds no address.
        assertFalse(add.isFinishing());
        assertEquals(0, myAddresses().size());
    }

    @Test
    public void expiredLoginIsDroppedAndLeadsHome() {
        // Replaces the session from setUp with uid 1001 and a token the backend rejects.
        AppTestSupport.login("1001", "token-expired", "13800000001");
        AddressActivity screen = (AddressActivity) open("tt://shop.example/params?jumpType=addressList");
        // The screen's failed request clears the stored user; the test waits for that before
        // reading the started intent.
        waitForReportingToast(() -> PrefsStore.getmUser(screen) == null);
        Intent next = AppTestSupport.nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    // ------------------------------------------------------------------ ID cards

    @Test
    public void uploadACardWithGalleryAndCameraPhotos_andSeeItListed() {
        // whereFrom set to mine opens the card list for managing, not for picking.
        ActivityController<IDCardActivity> controller = Robolectric.buildActivity(IDCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IDCardActivity.class).putExtra("whereFrom", "mine")).setup();
        IDCardActivity list = controller.get();
        // The fresh user has no cards, so the empty view appears once loading ends.
        waitForReportingToast(() -> list.findViewById(R.id.view_net_tip).getVisibility() == View.VISIBLE);
        controller.get().findViewById(R.id.addIDcard).performClick();
        Intent upload = AppTestSupport.nextStarted();
        assertEquals(IdCardADDActivity.class.getName(), upload.getComponent().getClassName());
        IdCardADDActivity add = (IdCardADDActivity) AppTestSupport.launch(upload);
        ((EditText) add.findViewById(R.id.et_name)).setText("李雷");
        ((EditText) add.findViewById(R.id.et_card_id)).setText("110101199003071234");

        // front side from the gallery: the test plays the gallery app
        add.findViewById(R.id.iv_front).performClick();
        // The photo choice popup opened by the front-image tap; its choose-photo entry starts the
        // gallery for a result.
        photoPick().getContentView().findViewById(R.id.textView_choice_photo).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // The shadow content resolver returns these four bytes when the screen opens the picked
        // Uri.
        shadowOf(add.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        // receiveResult delivers the result with the request code the screen used, as the gallery
        // app would.
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));

        // back side with the camera, once the permission is granted: the test plays the camera app
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.iv_back_side).performClick();
        photoPick().getContentView().findViewById(R.id.textView_take_photo).performClick();
        Intent camera = nextCapture(add);
        // The screen chose the output Uri itself; the camera reply below carries no data, so the
        // screen must read that file.
        Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The file is written before the result is delivered, as a real camera finishes writing
        // before returning.
        write(output, new byte[]{5, 6, 7});
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);

        add.findViewById(R.id.tv_submit).performClick();
        waitForReportingToast(add::isFinishing);
        JSONObject card = myCards().getJSONObject(0);
        assertEquals("李雷", card.getString("name"));
        // The server masks the 18-digit number, keeping the first 4 and last 4 digits and starring
        // the middle 10.
        assertEquals("1101**********1234", card.getString("card_id"));

        // back on the list, which reloads when it shows again
        controller.pause().resume();
        ListView rows = waitForRows(list, 1);
        assertTrue(AppTestSupport.visibleTexts(rows).contains("1101**********1234"));
        // With one card listed the empty view is hidden again.
        assertEquals(View.GONE, list.findViewById(R.id.view_net_tip).getVisibility());
    }

    @Test
    public void aCameraPhotoOutlivesTheScreenClosedWhileTheCameraIsUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<IdCardADDActivity> controller = Robolectric.buildActivity(IdCardADDActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IdCardADDActivity.class)).setup();
        IdCardADDActivity add = controller.get();
        add.findViewById(R.id.iv_front).performClick();
        photoPick().getContentView().findViewById(R.id.textView_take_photo).performClick();
        // Started intents are taken in order until the capture intent appears; any earlier ones
        // are discarded.
        ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
        while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(add).getNextStartedActivityForResult();
        }
        // The photo is on disk before the screen is torn down, so only the screen's saved state
        // can lead back to it.
        write(camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), new byte[]{5, 6, 7});
        // the system closed the screen while the camera was up; it comes back with its saved state
        controller.recreate();
        // The old instance is gone; every later step must use the new one.
        add = controller.get();
        // The result goes straight to the new instance with the original request code, since that
        // code is all it has to match the pending camera request.
        add.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);

        ((EditText) add.findViewById(R.id.et_name)).setText("李雷");
        ((EditText) add.findViewById(R.id.et_card_id)).setText("110101199003071234");
        add.findViewById(R.id.iv_back_side).performClick();
        photoPick().getContentView().findViewById(R.id.textView_choice_photo).performClick();
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/78");
        shadowOf(add.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        add.findViewById(R.id.tv_submit).performClick();
        waitForReportingToast(add::isFinishing);
        // Exactly one card proves the front photo kept across recreation was part of the upload.
        assertEquals(1, myCards().size());
    }

    @Test
    public void cardsAttachToAnOrder_returnToTheCheckout_andDelete() {
        int first = uploadCard("李雷", "110101199003071234");
        int second = uploadCard("韩梅梅", "310101199105052345");
        // The order is created on the server first; its sn is what puts the card list into attach
        // mode.
        String sn = JSON.parseObject(callBackend("PUT", "/lsj/v1/order/add", token, "{\"did\":5004,\"num\":1,\"skuList\":[]}")).getString("sn");

        // from the order ("上传身份证", with its sn) a tap attaches the card and tells the order screens
        PayResultCatcher catcher = new PayResultCatcher();
        // Registered before the list opens so the PayResult posted on attach is caught.
        EventBus.getDefault().register(catcher);
        IDCardActivity forOrder = (IDCardActivity) AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), IDCardActivity.class).putExtra("sn", sn));
        ListView rows = waitForRows(forOrder, 2);
        rows.performItemClick(row(rows, 1), 1, 1);
        waitForReportingToast(forOrder::isFinishing);
        // EventBus.getDefault() is one shared instance, so the catcher is removed before other
        // steps or tests post events.
        EventBus.getDefault().unregister(catcher);
        // The order's confirm data now names the second card as its ID card.
        assertEquals(second, JSON.parseObject(callBackend("GET", "/lsj/v2/order/confirm?sn=" + sn, token, null)).getJSONObject("idcard").getIntValue("id"));
        // Exactly one event arrived, and it reports success.
        assertTrue(catcher.events.size() == 1 && catcher.events.get(0).paySuccess);

        // from the checkout (no sn): a tap returns the card, "not now" returns no card
        IDCardActivity picker = (IDCardActivity) AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), IDCardActivity.class));
        rows = waitForRows(picker, 2);
        // Row 0 is the first card uploaded, which the result extra must carry.
        rows.performItemClick(row(rows, 0), 0, 0);
        assertEquals(first, ((IdCardListResponse.IdCardBean) shadowOf(picker).getResultIntent().getSerializableExtra(IDCardActivity.IDCARD)).getId());
        IDCardActivity notNow = (IDCardActivity) AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), IDCardActivity.class));
        waitForRows(notNow, 2);
        // The no-upload button asks for confirmation first; the result is set only after confirm.
        notNow.findViewById(R.id.noupload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(notNow).getResultCode());
        // RESULT_OK with no intent is how the checkout learns that no card was chosen.
        assertNull(shadowOf(notNow).getResultIntent());

        // delete asks first and removes the card on the server
        IDCardActivity manage = (IDCardActivity) AppTestSupport.launch(
                new Intent(RuntimeEnvironment.getApplication(), IDCardActivity.class).putExtra("whereFrom", "mine"));
        ListView manageRows = waitForRows(manage, 2);
        // Deleting row 0 removes the first card, so the remaining one must be the second.
        row(manageRows, 0).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitForReportingToast(() -> myCards().size() == 1 && manageRows.getAdapter().getCount() == 1);
        assertEquals(second, myCards().getJSONObject(0).getIntValue("id"));
    }

    @Test
    public void checkoutPickerIgnoresATapOnItsFooter() {
        int card = uploadCard("李雷", "110101199003071234");
        IDCardActivity picker = (IDCardActivity) AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), IDCardActivity.class));
        ListView rows = waitForRows(picker, 1);
        // getCount() includes footer views; with one card and one footer the footer sits at index
        // 1.
        int footer = rows.getAdapter().getCount() - 1;
        // A footer tap must not finish the picker; a real row tap still must.
        rows.performItemClick(row(rows, footer), footer, rows.getAdapter().getItemId(footer));
        assertFalse(picker.isFinishing());
        rows.performItemClick(row(rows, 0), 0, rows.getAdapter().getItemId(0));
        assertEquals(card, ((IdCardListResponse.IdCardBean) shadowOf(picker).getResultIntent().getSerializableExtra(IDCardActivity.IDCARD)).getId());
    }

    @Test
    public void addFormChecks_andTheCameraPermission() {
        // Opened through the upload deep link, so the form check also covers that route.
        IdCardADDActivity add = (IdCardADDActivity) open("tt://shop.example/params?jumpType=uploadIDCard");
        View submit = add.findViewById(R.id.tv_submit);
        submit.performClick();
        assertEquals("请输入身份证姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_name)).setText("李雷");
        ((EditText) add.findViewById(R.id.et_card_id)).setText("11010119900307");
        submit.performClick();
        assertEquals("请输入18位身份证号码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_card_id)).setText("110101199003071234");
        submit.performClick();
        assertEquals("请上传身份证正反面照片", ShadowToast.getTextOfLatestToast());

        // the camera without the permission: the system asks; a refusal opens no camera
        add.findViewById(R.id.iv_front).performClick();
        photoPick().getContentView().findViewById(R.id.textView_take_photo).performClick();
        // Without the permission the screen asks for it, so no capture intent is started;
        // nextCapture passes over the permission request.
        assertNull(nextCapture(add));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // -1 is PackageManager.PERMISSION_DENIED; with the rationale flag set, the screen shows
        // its camera toast and opens no camera.
        add.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("需要相机权限才能拍摄身份证", ShadowToast.getTextOfLatestToast());
        assertNull(nextCapture(add));
        // a camera that comes back without a photo leaves the card incomplete
        add.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent camera = nextCapture(add);
        // A cancelled camera with no data leaves the front image unset, so submit still asks for
        // both photos.
        shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null);
        submit.performClick();
        assertEquals("请上传身份证正反面照片", ShadowToast.getTextOfLatestToast());
        AppTestSupport.settle(200);
        // Nothing reached the server in any of these refusals.
        assertEquals(0, myCards().size());
    }

    // ------------------------------------------------------------------ helpers

    public static class PayResultCatcher {
        /**
         * Events are appended in delivery order, so index 0 is the first one posted.
         */
        final List<PayResult> events = new ArrayList<>();

        /**
         * EventBus finds subscriber methods by this annotation and requires them to be public.
         */
        @Subscribe
        public void on(PayResult event) {
            events.add(event);
        }
    }

    /**
     * Routes the link from host, then launches the intent the router started and returns that new
     * activity for the caller to cast.
     */
    private Activity open(String link) {
        DeepLinkRouter.JumpByUrl(host, link);
        return AppTestSupport.launch(AppTestSupport.nextStarted());
    }

    /**
     * Every form row is a cell layout whose EditText has the shared id cell_edit_address_content.
     */
    private static void fill(Activity screen, int row, String text) {
        ((EditText) screen.findViewById(row).findViewById(R.id.cell_edit_address_content)).setText(text);
    }

    /** A finger drag over the wheel by dy pixels (negative: upwards, to later entries). */
    private static void drag(View wheel, float dy) {
        // With dy -3000, each of the 20 moves steps 150 pixels, one every 40 ms; move 20 reaches
        // y-3000 at t+800, and the up comes at t+900 at that same point.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppTestSupport.settle(200);
    }

    private static ListView waitForRows(Activity screen, int count) {
        // IDCardActivity lays out its list under the id listview; the address screens use
        // listView.
        ListView rows = screen.findViewById(screen instanceof IDCardActivity ? R.id.listview : R.id.listView);
        // Waits for an adapter and the exact data row count, so a list still loading or holding
        // stale rows does not pass.
        waitForReportingToast(() -> rows.getAdapter() != null && rowCount(rows) == count);
        AppTestSupport.settle(100);
        return rows;
    }

    private static int rowCount(ListView rows) {
        // Data rows only: for example, one card plus a footer gives 2 - 0 - 1 = 1.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** The row view of the given position, laid out as on screen. */
    private static View row(ListView rows, int position) {
        // ListView creates child views only during layout, so it is measured and laid out at a
        // fixed 1080 by 1920 before children are read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Children are indexed from the first visible position; a position with no laid-out child
        // gives null.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static PopupWindow photoPick() {
        // The most recent popup for the whole application, which is the one the last image tap
        // opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /** The camera app writes the photo where the output Uri (the app's file provider, cache root) points. */
    private static void write(Uri output, byte[] bytes) {
        // The first path segment is the provider root, checked and dropped; for example segments
        // camera_cache, x, y.jpg map to cache-dir/x/y.jpg.
        List<String> segments = output.getPathSegments();
        assertEquals("camera_cache", segments.get(0));
        // Resolved under the same external cache folder the app uses; FileOutputStream does not
        // create missing parent folders.
        File file = new File(FileUtils.getExternalCacheDir(RuntimeEnvironment.getApplication()),
                TextUtils.join("/", segments.subList(1, segments.size())));
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(bytes);
            out.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next camera the screen started for a result (the system's permission requests are skipped). */
    private static Intent nextCapture(Activity screen) {
        // Each call consumes started intents, so later calls see only newer starts; null means the
        // queue ran out with no capture intent.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
            if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    private JSONArray myAddresses() {
        // A fresh query each call, so callers always see the server's current list.
        return JSON.parseArray(callBackend("GET", "/lsj/v1/user/address", token, null));
    }

    private JSONObject addressById(int id) {
        // Each access re-queries the server; null is returned when no address has the id.
        for (int i = 0; i < myAddresses().size(); i++) {
            if (myAddresses().getJSONObject(i).getIntValue("id") == id) {
                return myAddresses().getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Returns the id of the first address flagged primary, or 0 when none is.
     */
    private int primaryId() {
        JSONArray all = myAddresses();
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("is_primary") == 1) {
                return all.getJSONObject(i).getIntValue("id");
            }
        }
        return 0;
    }

    private JSONArray myCards() {
        // Cards come back wrapped in an object under the data key.
        return JSON.parseObject(callBackend("GET", "/lsj/v1/idcard/my", token, null)).getJSONArray("data");
    }

    /** Adds an address for this test's user, as the add screen sends it. */
    private int addAddress(String name, String province, String city, String district, String detail) {
        // Form-encoded like the add screen's request, with values passed through Uri.encode, a
        // fixed phone and an empty postal code.
        String form = "userName=" + Uri.encode(name) + "&telNumber=13900000002&provinceName=" + Uri.encode(province)
                + "&cityName=" + Uri.encode(city) + "&countryName=" + Uri.encode(district) + "&detailInfo=" + Uri.encode(detail)
                + "&postalCode=&nationalCode=CN";
        // set_primary=0 is sent with every call, and the new id is read from the response.
        return JSON.parseObject(callBackend("POST", "/lsj/v1/user/address?set_primary=0", token, form)).getIntValue("id");
    }

    /** Stores an ID card for this test's user, as the upload screen sends it. */
    private int uploadCard(String name, String number) {
        // A random boundary, prefixed with b, so it cannot appear in the part values.
        String boundary = "b" + UUID.randomUUID();
        StringBuilder body = new StringBuilder();
        // Each part is the boundary line, a header, a blank line, then the value, all separated by
        // CRLF.
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"full_name\"\r\n\r\n").append(name).append("\r\n");
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"card_id\"\r\n\r\n").append(number).append("\r\n");
        for (String side : new String[]{"front_image", "back_image"}) {
            // Both image parts carry the four ASCII bytes JPEG as their content, with an
            // image/jpeg type.
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(side)
                    .append("\"; filename=\"").append(side).append(".jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG\r\n");
        }
        // The closing boundary ends with two dashes.
        body.append("--").append(boundary).append("--\r\n");
        // The overload with a content type sends the multipart header with the matching boundary.
        return JSON.parseObject(callBackend("POST", "/lsj/v1/idcard/upload", token, body.toString(),
                "multipart/form-data; boundary=" + boundary)).getIntValue("id");
    }

    /** The edit screen's wheels hold every district: 北京's last one, 延庆区, can be chosen. */
    @Test
    public void editAnAddressIntoAnyDistrict() {
        int id = addAddress("韩梅梅", "上海市", "上海市", "徐汇区", "漕溪北路1号");
        // Opened through the list link so the editor receives the row's address, as in use.
        ListView rows = waitForRows(open("tt://shop.example/params?jumpType=addressList"), 1);
        row(rows, 0).findViewById(R.id.edit).performClick();
        EditAddressActivity editor = (EditAddressActivity) AppTestSupport.launch(AppTestSupport.nextStarted());
        editor.findViewById(R.id.activity_edit_address_province).findViewById(R.id.cell_edit_province_content).performClick();
        AppTestSupport.settle(300);
        // Only the district wheel is dragged, to its last entry under the province the wheels
        // show.
        drag(editor.findViewById(R.id.id_district), -3000);
        editor.findViewById(R.id.address_save).performClick();
        editor.findViewById(R.id.activity_edit_address_add_btn).performClick();
        waitForReportingToast(editor::isFinishing);
        // The server copy now holds the last district, showing the editor's wheel was not cut
        // short.
        assertEquals("延庆区", addressById(id).getString("countryName"));
    }
}
