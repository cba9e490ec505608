/*
 * Runs a photo picker that scans device images off the main thread and shows them, grouped by
 * folder, in a four-column grid. The user may pick at most TOTAL_SIZE minus chooseNum images. The
 * adapter, the preview screen and the submit step all share selectedPhotoList, and switching
 * folders changes only the grid, never the selection. A rescan runs on create, on restart, on a
 * RELOADPHOTO broadcast and on a sticky PhotoEvent, and each new scan cancels the one still
 * pending. Submitting either returns the paths to the caller or opens SimplePublishActivity,
 * depending on the "type" extra.
 */
package com.valrenia.www.activity.materialpublish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.activity.CameraActivity;
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.adapter.FolderAdapter;
import com.valrenia.www.adapter.PhotoReleaseAdapter;
import com.valrenia.www.photo.ImageFolder;
import com.valrenia.www.photo.PhotoEvent;
import com.valrenia.www.photo.PhotoItem;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PhotoScanner;
import com.valrenia.www.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 发布界面
 */
public class PhotoReleaseActivity extends CheckLoginActivity implements View.OnClickListener {
    public static final String ALREADY_ADD_IMAGE_URLS = "ALREADY_ADD_IMAGE_URLS";
    /**
     * type 1 means the paths go back to the caller through setResult; any other value opens
     * SimplePublishActivity. chooseNum counts images already chosen elsewhere and is charged
     * against TOTAL_SIZE.
     */
    private int type, chooseNum;

    TextView tvPhotoSelectCancel, tvPhotoSelectAdd, tvPhotoSelectPath;
    private RecyclerView photoRecyclerView;
    private PhotoReleaseAdapter myRecycleAdapter;
    public List<PhotoItem> mPhotoLists = new ArrayList<>();
    /**
     * The same list object is handed to the adapter after every change, so grid check marks and
     * the submit step stay in step. It is replaced only when the preview screen returns a list.
     */
    private ArrayList<String> selectedPhotoList = new ArrayList<>();//选中的图片列表
    private PopupWindow folderListWindow;
    private TextView tv_null;
    private RelativeLayout relPhotoReleaseTitle;

    public Map<String, ImageFolder> mFloderMap;//相册列表
    /**
     * Rebuilt on every completed scan with the ALL_PHOTO folder, when present, at index 0. Stays
     * null until the first scan finishes, and showFolderList does nothing in that case.
     */
    List<ImageFolder> photoFloders;
    public static final int TOTAL_SIZE = 9;//图片总共能显示的最多的图片
    boolean reload = true;
    PhotoEvent mUpdatePhotoListEvent = null;
    /**
     * Holds the latest scan, so a new scan or onDestroy can cancel it before it delivers.
     */
    private Subscription scanSubscription;

    String reloadPhoto = "RELOADPHOTO";
    ReloadPhotoReceiver myBroadCastReceiver;
    public static final String ALL_PHOTO = "相机胶卷";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_photo_release);
        type = getIntent().getIntExtra("type", 0);
        chooseNum = getIntent().getIntExtra("chooseNum", 0);
        // Registered before the views are built, so a sticky PhotoEvent already posted is
        // delivered as soon as registration happens.
        EventBus.getDefault().register(this);
        initViews();
        setListeners();
    }

    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdatePhotoListEvent(PhotoEvent mUpdatePhotoListEvent) {
        // The event is stored here and taken out of the sticky cache. The next completed scan
        // appends its imagePath to the selection and clears the field, so the path is added once.
        this.mUpdatePhotoListEvent = mUpdatePhotoListEvent;
        EventBus.getDefault().removeStickyEvent(mUpdatePhotoListEvent);
        Log.e("Bing", "更新--相册");
        //三星机型延迟一秒再刷新
        String device = Build.BRAND;
        if (!TextUtils.isEmpty(device) && device.equals("samsung")) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePhotoList();
                }
            }, 1000);

        } else {
            updatePhotoList();
        }
    }

    public static final int REQUESTCODE_PRE = 3333;

    private void initViews() {
        relPhotoReleaseTitle = (RelativeLayout) findViewById(R.id.relPhotoReleaseTitle);
        photoRecyclerView = (RecyclerView) findViewById(R.id.photoRecyclerView);
        tvPhotoSelectCancel = (TextView) findViewById(R.id.tvPhotoSelectCancel);
        tvPhotoSelectAdd = (TextView) findViewById(R.id.tvPhotoSelectAdd);
        tvPhotoSelectPath = (TextView) findViewById(R.id.tvPhotoSelectPath);
        tv_null = (TextView) findViewById(R.id.tv_null);
        //广播
        IntentFilter myFilter = new IntentFilter();
        myFilter.addAction(reloadPhoto);
        myBroadCastReceiver = new ReloadPhotoReceiver();
        registerReceiver(myBroadCastReceiver, myFilter);
        //照片
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        photoRecyclerView.setLayoutManager(gridLayoutManager);
        myRecycleAdapter = new PhotoReleaseAdapter(this);
        myRecycleAdapter.setOnShowCameraListener(new PhotoReleaseAdapter.OnShowCameraListener() {
            @Override
            public void showCamera() {
                // The camera is blocked at the limit as well, because a captured photo would also
                // be added to the selection.
                if (filterSelectCount()) {
                    return;
                }
                PhotoReleaseActivity.this.showCamera(PhotoReleaseActivity.this);
            }
        });
        photoRecyclerView.setAdapter(myRecycleAdapter);
        updatePhotoList();
        myRecycleAdapter.setOnPictureCheckedListener(new PhotoReleaseAdapter.OnPictureCheckedListener() {
            @Override
            public void onChecked(int position, CheckBox checkBox, String path) {
                // The check box's selected state, not the list, decides whether this tap adds or
                // removes. A removal is applied only when the path is really in the list, which
                // guards against a stale check box.
                if (!checkBox.isSelected()) {
                    // At the limit, the tap is ignored and the box stays unchecked.
                    if (filterSelectCount()) return;
                    selectedPhotoList.add(path);
                    checkBox.setSelected(true);
                } else {
                    if (selectedPhotoList.contains(path)) {
                        selectedPhotoList.remove(path);
                        checkBox.setSelected(false);
                    }
                }
                myRecycleAdapter.setSelectedPhotoList(selectedPhotoList);
                updateAddCount();
            }
        });

        myRecycleAdapter.setOnPreviewImage(new PhotoReleaseAdapter.OnPreviewImageListener() {
            @Override
            public void onPreview(View view, int position) {
                Intent intent = new Intent(PhotoReleaseActivity.this, PreviewActivity.class);
                // The preview receives the live selection and reports back in onActivityResult
                // under ALREADY_ADD_IMAGE_URLS.
                intent.putStringArrayListExtra("SELECTED_IMAGE_URLS", selectedPhotoList);
                // A copy: a rescan refills mPhotoLists in place while the preview may be showing.
                PreviewActivity.totalImages = new ArrayList<>(mPhotoLists);
                intent.putExtra("SELECTED_ITEM", position);
                startActivityForResult(intent, REQUESTCODE_PRE);
            }
        });
    }

    private void setListeners() {
        tvPhotoSelectCancel.setOnClickListener(this);
        tvPhotoSelectAdd.setOnClickListener(this);
        tvPhotoSelectPath.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(myBroadCastReceiver);  //取消广播
        // Cancelling the scan means a scan still running on the IO thread delivers nothing to this
        // destroyed screen.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPhotoSelectCancel:
                finish();
                break;
            case R.id.tvPhotoSelectAdd:
                handlePhotoSelect();
                break;
            case R.id.tvPhotoSelectPath:
                showFolderList(photoFloders);
                break;
        }
    }

    /**
     * 处理图片的选择
     *
     */
    private void handlePhotoSelect() {
        // With nothing selected, the screen stays open and only a toast appears.
        if (AppUtils.isEmpty(selectedPhotoList)) {
            ToastUtil.showAtCenter(PhotoReleaseActivity.this, "请选择图片");
            return;
        }
        Intent mIntent = new Intent();
        // The two branches use different extra keys: "PUBLISH_IMAGE_INFOS" goes with result code
        // 1234 back to the caller, and "PUBLISH_IMAGE_INFOSS" goes to the publish screen. The
        // picker closes in both cases.
        if (type == 1) {
            mIntent.putStringArrayListExtra("PUBLISH_IMAGE_INFOS", selectedPhotoList);
            setResult(1234, mIntent);
        } else {
            mIntent.setClass(PhotoReleaseActivity.this, SimplePublishActivity.class);
            mIntent.putStringArrayListExtra("PUBLISH_IMAGE_INFOSS", selectedPhotoList);
            startActivity(mIntent);
        }
        finish();
    }

    /**
     * 展示所有相册列表
     *
     * @param folders
     */
    private void showFolderList(final List<ImageFolder> folders) {
        if (AppUtils.isEmpty(folders)) {
            return;
        }
        tvPhotoSelectPath.setSelected(true);
        // The popup is created once and reused, but its content view and adapter are rebuilt on
        // every call, so it always lists the folders passed in.
        if (folderListWindow == null) {
            folderListWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            folderListWindow.setBackgroundDrawable(new BitmapDrawable());
            folderListWindow.setTouchable(true);
            folderListWindow.setFocusable(true);
            folderListWindow.setOutsideTouchable(true);
            folderListWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        }
        View view = LayoutInflater.from(PhotoReleaseActivity.this).inflate(R.layout.activity_photo_picker_floder, null, false);
        ListView listview_floder = (ListView) view.findViewById(R.id.listview_floder);
        folderListWindow.setContentView(view);
        final FolderAdapter floderListAdapter = new FolderAdapter(PhotoReleaseActivity.this, folders);
        listview_floder.setAdapter(floderListAdapter);
        listview_floder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderListWindow.dismiss();
                // Exactly one folder ends up marked selected: all are cleared first, then the
                // tapped one is set.
                for (ImageFolder imageFolder : folders) {
                    imageFolder.setIsSelected(false);
                }
                ImageFolder selectFolder = folders.get(position);
                selectFolder.setIsSelected(true);
                floderListAdapter.notifyDataSetChanged();

                // Only the grid contents change; selectedPhotoList is passed again so that picks
                // made in other folders still show as checked.
                mPhotoLists.clear();
                mPhotoLists.addAll(selectFolder.getPhotoList());
                myRecycleAdapter.setSelectedPhotoList(selectedPhotoList);
                myRecycleAdapter.setDataList(mPhotoLists);
                tvPhotoSelectPath.setText(selectFolder.getName());
            }
        });
        folderListWindow.showAsDropDown(relPhotoReleaseTitle, 0, 0);
        folderListWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tvPhotoSelectPath.setSelected(false);
            }
        });
    }

    private void showCamera(Context context) {
        PackageManager pm = context.getPackageManager();
        // The check asks PackageManager whether this app's package holds the CAMERA permission. If
        // it does not, the user gets a toast and the camera screen is not opened.
        boolean permission = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.CAMERA", context.getPackageName()));
        if (!permission) {
            ToastUtil.showAtCenter(context, "唇蜜，请开启摄像头权限", 0);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, CameraActivity.class);
        intent.putExtra("fromNew", "fromNew");
        context.startActivity(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as the camera, rescans so that new photos appear.
        updatePhotoList();
    }

    /**
     * 检查是否已达到可选图片数量上限
     *
     */
    private boolean filterSelectCount() {
        int count = selectedPhotoList == null ? 0 : selectedPhotoList.size();
        // A new pick is refused once picks plus chooseNum reach TOTAL_SIZE. For example, with
        // chooseNum 3 and 6 already selected, 6 + 3 >= 9 blocks the seventh, and the toast reports
        // a maximum of 9 - 3 = 6.
        if (count + chooseNum >= TOTAL_SIZE) {
            ToastUtil.showAtCenter(PhotoReleaseActivity.this, "最多选择" + (TOTAL_SIZE - chooseNum) + "张图片哦");
            return true;
        }
        return false;
    }

    /**
     * 更新相册列表
     */
    private void updatePhotoList() {
        Log.e("Bing", "------刷新");
        // Only the newest scan may update the screen; an earlier one still running is cancelled
        // first.
        if (scanSubscription != null) {
            scanSubscription.unsubscribe();
        }
        scanSubscription = Observable.create(new Observable.OnSubscribe<Map<String, ImageFolder>>() {
            @Override
            public void call(Subscriber<? super Map<String, ImageFolder>> subscriber) {
                // The scan emits a single map and then completes; PhotoScanner runs on the IO
                // scheduler chosen below.
                subscriber.onNext(longRunningOperation());
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())               //在IO线程进行初始化操作
                .observeOn(AndroidSchedulers.mainThread())    //在主线程显示UI
                .subscribe(new Subscriber<Map<String, ImageFolder>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Map<String, ImageFolder> map) {
                        mFloderMap = map;
                        Set<String> folderNames = map.keySet();//folderNames为folder名称
                        photoFloders = new ArrayList<>();
                        for (String key : folderNames) {
                            // The ALL_PHOTO folder is moved to the front and marked selected.
                            // Other folders follow in the map's key order.
                            if (ALL_PHOTO.equals(key)) {
                                ImageFolder imageFloder = map.get(key);
                                imageFloder.setIsSelected(true);
                                photoFloders.add(0, imageFloder);
                            } else {
                                photoFloders.add(map.get(key));
                            }
                        }
                        ImageFolder folder = map.get(ALL_PHOTO);
                        // Every completed scan switches the grid back to the ALL_PHOTO folder and
                        // its label, even if the user had picked another folder. If that key is
                        // absent, mPhotoLists keeps its previous contents.
                        if (folder != null) {
                            tvPhotoSelectPath.setText(folder.getName());
                            mPhotoLists.clear();
                            mPhotoLists.addAll(folder.getPhotoList());
                        }
                        if (mUpdatePhotoListEvent != null) {
                            if (selectedPhotoList != null && !TextUtils.isEmpty(mUpdatePhotoListEvent.imagePath)) {
                                selectedPhotoList.add(mUpdatePhotoListEvent.imagePath);
                            }
                            myRecycleAdapter.setSelectedPhotoList(selectedPhotoList);
                            updateAddCount();
                            mUpdatePhotoListEvent = null;
                        }
                        // An empty grid is swapped for the tv_null view, and the adapter is not
                        // updated in that case.
                        if (AppUtils.isEmpty(mPhotoLists)) {
                            photoRecyclerView.setVisibility(View.GONE);
                            tv_null.setVisibility(View.VISIBLE);

                        } else {
                            photoRecyclerView.setVisibility(View.VISIBLE);
                            tv_null.setVisibility(View.GONE);
                            myRecycleAdapter.setDataList(mPhotoLists);
                            myRecycleAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * 完成按钮显示统计
     */
    private void updateAddCount() {
        int count = selectedPhotoList == null ? 0 : selectedPhotoList.size();
        // The submit label carries the count and is clickable only when something is selected; for
        // example, two picks give "继续(2)" in bold red. With no picks, the label reverts to plain
        // gray and ignores taps.
        if (count > 0) {
            tvPhotoSelectAdd.setText("继续" + "(" + count + ")");
            tvPhotoSelectAdd.setTextColor(getResources().getColor(R.color.tt_red));
            tvPhotoSelectAdd.setClickable(true);
            tvPhotoSelectAdd.setTypeface(null, Typeface.BOLD);
        } else {
            tvPhotoSelectAdd.setText("继续");
            tvPhotoSelectAdd.setTextColor(getResources().getColor(R.color.common_gray));
            tvPhotoSelectAdd.setClickable(false);
            tvPhotoSelectAdd.setTypeface(null, Typeface.NORMAL);
        }
    }

    private Map<String, ImageFolder> longRunningOperation() {
        // Runs on an IO thread via updatePhotoList and returns folders keyed by name, each holding
        // its photo list.
        return PhotoScanner.getPhotos(this);
    }

    private class ReloadPhotoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the RELOADPHOTO action triggers a rescan.
            if (intent.getAction().equals(reloadPhoto)) {
                reload = true;
                Log.e("Bing", "------接到信息刷新数据啦");
                updatePhotoList();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview's answer is recognised by its result code matching REQUESTCODE_PRE. Its list
        // replaces the selection, which is then submitted straight away, closing this picker.
        if (resultCode == REQUESTCODE_PRE) {
            Log.d("Bing", "走到这里了===");
            selectedPhotoList = data.getStringArrayListExtra(ALREADY_ADD_IMAGE_URLS);
            handlePhotoSelect();
        }
    }
}
