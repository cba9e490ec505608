/*
 * Collects an ID card's holder name, 18-character number and a photo of each side, then uploads
 * them as one multipart POST. Each side has a fixed JPEG file: the camera writes straight into it
 * and a gallery pick is copied into it, so submit only checks that both files exist. The
 * captureFront flag, set when a side is tapped, decides which file and preview each later result
 * goes to.
 */
package com.valrenia.www.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.http.builder.HttpRequestBuilder;
import com.valrenia.www.R;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.popup.PhotoPickPopup;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Adds an ID card: the holder's name and number plus a photo of each side, taken with the camera
 * (camera permission through IdCardAddCameraPermissions) or chosen from the gallery, as the
 * PhotoPickPopup offers. Everything is uploaded in one multipart request; IDCardActivity reloads
 * its list when this screen closes.
 */
public class IdCardADDActivity extends CheckLoginActivity implements View.OnClickListener {

    /**
     * A camera shot and a gallery pick are told apart by these codes; which side the result is for
     * comes from captureFront.
     */
    private static final int REQUEST_CAPTURE = 101;
    private static final int REQUEST_PICK = 102;

    private EditText etName;
    private EditText etCardId;
    private ImageView ivFront;
    private ImageView ivBackSide;
    private TextView tvSubmit;
    /**
     * true while the front side is being photographed, false for the back side.
     */
    private boolean captureFront;
    /**
     * Fixed paths, so a photo survives recreation of this screen; the existence of both files is
     * what submit treats as both sides supplied.
     */
    private File frontFile;
    private File backFile;
    private PhotoPickPopup photoPickPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_add);
        TextView title = (TextView) findViewById(R.id.ttgwm_title);
        title.setText("添加身份证");
        findViewById(R.id.back).setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_name);
        etCardId = (EditText) findViewById(R.id.et_card_id);
        ivFront = (ImageView) findViewById(R.id.iv_front);
        ivFront.setOnClickListener(this);
        ivBackSide = (ImageView) findViewById(R.id.iv_back_side);
        ivBackSide.setOnClickListener(this);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        frontFile = new File(AppUtils.getCaptrueTempPath(this), "idcard_front.jpg");
        backFile = new File(AppUtils.getCaptrueTempPath(this), "idcard_back.jpg");
        // Photos left by an earlier, unfinished visit must be taken again.
        if (savedInstanceState == null) {
            frontFile.delete();
            backFile.delete();
        } else {
            // The system rebuilt this screen, for example while the camera or gallery was in
            // front: the files are kept and the restored flag tells onActivityResult which side
            // the pending result belongs to.
            captureFront = savedInstanceState.getBoolean("captureFront");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this the flag would fall back to false on recreation, and a front-side result
        // would be applied to the back side.
        outState.putBoolean("captureFront", captureFront);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_front:
                // The flag is set before the popup opens, because the popup's choice arrives later
                // in this same onClick and only the flag remembers the side.
                captureFront = true;
                showPhotoPick();
                break;
            case R.id.iv_back_side:
                captureFront = false;
                showPhotoPick();
                break;
            // Goes through IdCardAddCameraPermissions, which handles the camera permission,
            // instead of calling showCamera directly.
            case R.id.textView_take_photo:
                photoPickPopup.dismiss();
                IdCardAddCameraPermissions.showCameraWithCheck(this);
                break;
            case R.id.textView_choice_photo:
                photoPickPopup.dismiss();
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, REQUEST_PICK);
                break;
            case R.id.textView_cancel_photo:
                photoPickPopup.dismiss();
                break;
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Offers the camera or the gallery for the chosen side.
     */
    private void showPhotoPick() {
        // A new popup is made on each tap; this activity is its click listener, so the take,
        // choose and cancel buttons land in onClick.
        photoPickPopup = new PhotoPickPopup(this, this);
        photoPickPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Opens the camera, which writes the photo of the chosen side to its file.
     */
    void showCamera() {
        File target = captureFront ? frontFile : backFile;
        // The camera app gets a content Uri from FileProvider rather than a file path; the
        // authority has to match a provider declared for this package.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".camarefileprovider", target);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Package-private, like showCamera and onCameraNeverAskAgain, so IdCardAddCameraPermissions in
     * the same package can reach them; the tapped side keeps its old photo.
     */
    void onCameraDenied() {
        ToastUtil.showAtCenter(this, "需要相机权限才能拍摄身份证");
    }

    void onCameraNeverAskAgain() {
        ToastUtil.showAtCenter(this, "请在系统设置中开启相机权限");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IdCardAddCameraPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored, so the side keeps whatever photo and file it
        // had.
        if ((requestCode == REQUEST_CAPTURE || requestCode == REQUEST_PICK) && resultCode == RESULT_OK) {
            File file = captureFront ? frontFile : backFile;
            ImageView target = captureFront ? ivFront : ivBackSide;
            // A gallery photo is copied to the side's file, where the camera would have written it.
            if (requestCode == REQUEST_PICK && !copyPicked(data.getData(), file)) {
                ToastUtil.showAtCenter(this, "读取照片失败，请重新选择");
                return;
            }
            // A quarter-size decode is enough for the preview.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Each dimension is divided by 4, so a 4000x3000 photo decodes to 1000x750, a
            // sixteenth of the pixels; the uploaded file stays full size.
            options.inSampleSize = 4;
            target.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
        }
    }

    /**
     * Streams the picked image into the side's file in 8 KB chunks; on any read or write error it
     * deletes the file, so an earlier photo of that side is gone too and submit sees the side as
     * missing.
     */
    private boolean copyPicked(Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Closed here so that a failing close of the output counts as an error and returns
            // false; the finally then closes both again quietly.
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void submit() {
        String name = etName.getText().toString().trim();
        String cardId = etCardId.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showAtCenter(this, "请输入身份证姓名");
            return;
        }
        // Only the length is checked: any 18 characters pass, while 17 or 19 are rejected.
        if (cardId.length() != 18) {
            ToastUtil.showAtCenter(this, "请输入18位身份证号码");
            return;
        }
        // A side counts as supplied only if its file exists, written by the camera or copied from
        // the gallery during this visit or kept across recreation.
        if (!frontFile.exists() || !backFile.exists()) {
            ToastUtil.showAtCenter(this, "请上传身份证正反面照片");
            return;
        }
        // Four form parts: the two text fields and both photos as image/jpeg file parts named
        // after their files, idcard_front.jpg and idcard_back.jpg.
        MediaType jpeg = MediaType.parse("image/jpeg");
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("full_name", name)
                .addFormDataPart("card_id", cardId)
                .addFormDataPart("front_image", frontFile.getName(), RequestBody.create(jpeg, frontFile))
                .addFormDataPart("back_image", backFile.getName(), RequestBody.create(jpeg, backFile))
                .build();
        // Disabled until the request ends, so a second tap cannot send a duplicate upload; only
        // onError enables it again, because success closes the screen.
        tvSubmit.setEnabled(false);
        // HttpClient.post() sends form fields only, so the multipart body goes through a plain builder.
        new NetworkRequest.RequestBuilder()
                .configDefault(new HttpRequestBuilder("POST").url("https://www.mall.example/lsj/v1/idcard/upload").requestBody(body))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        ToastUtil.showAtCenter(IdCardADDActivity.this, "身份证上传成功");
                        // The photos are only needed until the upload is done.
                        frontFile.delete();
                        backFile.delete();
                        setResult(RESULT_OK);
                        finish();
                    }

                    // Any failure, a non-2xx status included, lands here; the photos stay on disk
                    // so the user can retry without taking them again.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        tvSubmit.setEnabled(true);
                        ToastUtil.showAtCenter(IdCardADDActivity.this, "上传失败，请重试");
                    }
                });
    }
}
