/*
 * Lets the user compose or edit a post about an item: a buy link, a one-line recommendation of at
 * most 14 characters, a longer reason and up to nine images in a three-column grid whose order can
 * be changed by dragging. Intent extras decide where the form's content comes from: an existing
 * post fetched by id for editing, a draft saved in preferences, or image paths and link details
 * handed over by the previous screen. The grid is driven by imageArrayInfoList, which ends with an
 * add tile while fewer than nine entries exist. headAreadlyList keeps the image paths in the same
 * order as the grid. Publishing checks the form, then uploads the images one at a time to COS,
 * fetching a new signature for each one and collecting the public URLs in TXYBackListHeader. It
 * then posts the whole post as JSON to the app server. Leaving a new post without publishing
 * offers to save the form as a draft.
 */
package com.valrenia.www.activity.materialpublish;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import okhttp3.MediaType;

import com.alibaba.fastjson.JSONObject;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.tencent.cos.common.COSEndPoint;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.valrenia.http.HttpClient;
import com.valrenia.www.BaseApplication;
import com.valrenia.www.R;
import com.valrenia.www.share.CosSignInfo;
import com.valrenia.www.model.Product;
import com.valrenia.www.model.RecommendInfo;
import com.valrenia.www.model.UploadItem;
import com.valrenia.www.activity.BuyLinkIntroduceActivity;
import com.valrenia.www.activity.CheckLoginActivity;
import com.valrenia.www.activity.PublishListActivity;
import com.valrenia.www.adapter.ImageDataProvider;
import com.valrenia.www.adapter.PhotoClipAdapter;
import com.valrenia.www.customerview.QuitDialog;
import com.valrenia.www.customerview.countdownview.DensityUtils;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.popup.PublishSuccessPopup;
import com.valrenia.www.photo.HandleImageBean;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.PrefsStore;
import com.valrenia.www.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles every click on the form through one onClick switch and receives the success popup's two
 * callbacks, both of which clear the saved draft.
 */
public class SimplePublishActivity extends CheckLoginActivity implements View.OnClickListener, PublishSuccessPopup.PublishSuccessListener {
    private View rootView;
    private ImageView back;
    private TextView editFilterCount, rescFilterCount;
    private RelativeLayout ll_publish,ll_cgx;
    private EditText etLink;
    private ImageView ic_close;
    private EditText etPublishMessageSingle;        // 编辑推荐
    private EditText etPublishMessage;        // 推荐理由
    private TextView tv_jump;
    private PublishSuccessPopup publishSuccessPopwindow;
    /**
     * Holds the most recent batch of paths: first from the intent extra, later from the picker
     * result. It is replaced each time, not merged.
     */
    private ArrayList<String> handleImageUrls;
    private ProgressDialog progressDialog;
    private com.tencent.cos.COSClient cos;
    /**
     * Public image URLs gathered during one publish run, in grid order. The list is cleared at the
     * start of each publish, and its first entry becomes the cover image_url.
     */
    private List<String> TXYBackListHeader = new ArrayList<>();
    private RelativeLayout rel_editor, rel_resc,rl_Link;
    int mWidth;
    /**
     * Paths of the chosen images, kept parallel to the image entries of imageArrayInfoList, so
     * index i refers to the same image in both lists. Its size is the image count that the
     * nine-image limit and the picker's chooseNum use.
     */
    private ArrayList<String> headAreadlyList = new ArrayList<>();
    /**
     * The post id from the intent. When it is non-empty the screen is in edit mode: the draft
     * button is hidden, the existing post is loaded, and back leaves without asking.
     */
    private String did = "";
    /**
     * Extra link details from the previous screen. On publish its title, brand name and price are
     * copied into the Product.
     */
    private Bundle linkInfo;

    public static final String PUBLISH_IMAGE_INFOS = "PUBLISH_IMAGE_INFOS";
    public static final String PUBLISH_IMAGE_INFOSS = "PUBLISH_IMAGE_INFOSS";
    private String comeFrome;
    /**
     * The grid's backing list: image entries in display order, followed by a trailing ADD_IMAGE
     * tile whenever fewer than nine entries exist.
     */
    public ArrayList<HandleImageBean> imageArrayInfoList;
    private QuitDialog quitDialog;
    private LinearLayout ll_root;
    /**
     * Id of the post loaded in edit mode. It is sent back with the publish request so that the
     * server receives the same id.
     */
    private String ids;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mWrappedAdapter;
    private PhotoClipAdapter myItemAdapter;
    private ImageDataProvider imageDataProvider;
    private GridLayoutManager mLayoutManager;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * Serves both as the request code for the picker and as the result code that onActivityResult
     * checks.
     */
    public static final int SIMPLE_ADD_TAG = 1234;
    int screenWidth;
    /**
     * Square layout params sized by initData from the screen width.
     */
    RelativeLayout.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent. rootView is kept for finding views, for the window token that
        // hides the keyboard, and as the anchor of the success popup.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_simple_publish, null);
        setContentView(rootView);
        // bindViews must run first, because it creates imageArrayInfoList, the data provider and
        // the adapter that every branch below writes into.
        bindViews();

        // 初始化cos
        com.tencent.cos.COSConfig configBuilder = new com.tencent.cos.COSConfig();
        // 使用固定域名
        configBuilder.setEndPoint(COSEndPoint.COS_TJ);

        Context context = getApplicationContext();
        String appid = "YOUR_COS_APP_ID";
        // The client is kept in a field and used only by upLoadIconNew to run the asynchronous
        // puts.
        cos = new com.tencent.cos.COSClient(context, appid, configBuilder, null);

        // 判断是否传过来的did不为空走编辑页面
        did = getIntent().getStringExtra("did");
        // Edit mode. The fetch is asynchronous, so its images arrive after the rest of onCreate
        // has run. It removes any add tile before appending them.
        if (!AppUtils.isEmpty(did)) {
            ll_cgx.setVisibility(View.GONE);
            getEditorData(did);
        }

        // 判断是否是由上一页不为空走保存
        comeFrome = getIntent().getStringExtra("comeFrome");

        if (!AppUtils.isEmpty(comeFrome)) {
            // Restores the draft that dealCgx saved. At this point the list is still empty, since
            // bindViews only creates it, so the images can be appended directly and
            // updateAddStatus then adds the tile.
            RecommendInfo recommendInfo = PrefsStore.getPublish_temp(this);
            etPublishMessageSingle.setText(recommendInfo.editor_rec_desc);
            etPublishMessage.setText(recommendInfo.rec_desc);
            etLink.setText(recommendInfo.url);
            if (recommendInfo.images != null && recommendInfo.images.size() > 0) {
                for (String url : recommendInfo.images) {
                    HandleImageBean handleImageBean = new HandleImageBean();
                    handleImageBean.setFilePath(url);
                    handleImageBean.setCurrentType(HandleImageBean.ImageType.COMMON_IMAGE);
                    imageArrayInfoList.add(handleImageBean);
                    headAreadlyList.add(url);
                }
                updateAddStatus();
                imageDataProvider.setDataList(imageArrayInfoList);
                myItemAdapter.notifyDataSetChanged();
            }
        }

        // Whatever this leaves behind is replaced on the next statement by the intent extra, which
        // may be null.
        if (handleImageUrls == null)
            handleImageUrls = new ArrayList<>();
        else
            handleImageUrls.clear();
        handleImageUrls = getIntent().getStringArrayListExtra(PUBLISH_IMAGE_INFOSS);
        if (handleImageUrls != null && handleImageUrls.size() > 0) {
            // The limit counts images already restored. For example, three draft images plus seven
            // from the intent make ten, so a toast is shown and none of the seven are added.
            if (headAreadlyList.size() + handleImageUrls.size() > 9) {
                ToastUtil.showAtCenter(this, "上传的图片应不多于9张!");
            } else {
                // The tile is taken off so the new images land before it; updateAddStatus puts it
                // back while there are fewer than nine entries.
                removeAddTile();
                for (String url : handleImageUrls) {
                    HandleImageBean handleImageBean = new HandleImageBean();
                    handleImageBean.setFilePath(url);
                    handleImageBean.setCurrentType(HandleImageBean.ImageType.COMMON_IMAGE);
                    imageArrayInfoList.add(handleImageBean);
                    headAreadlyList.add(url);
                }
                updateAddStatus();
                imageDataProvider.setDataList(imageArrayInfoList);
                myItemAdapter.notifyDataSetChanged();
            }
        }
        // A new post without images starts with the add tile alone; an edit gets it with its images.
        if (AppUtils.isEmpty(did) && imageArrayInfoList.isEmpty()) {
            imageArrayInfoList.add(new HandleImageBean().setCurrentType(HandleImageBean.ImageType.ADD_IMAGE));
            imageDataProvider.setDataList(imageArrayInfoList);
            myItemAdapter.notifyDataSetChanged();
        }
        // The link-first screen (WriteLinkActivity) hands on the link and what it found of the goods.
        linkInfo = getIntent().getBundleExtra("bundle");
        if (linkInfo != null) {
            etLink.setText(linkInfo.getString("url"));
        }
    }

    // 获取编辑数据
    private void getEditorData(String did) {
        // An earlier dialog is dismissed first, so dialogs never stack when this runs again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // Fetches the post by id. On success the fields, ids and images are filled; on error only
        // a toast is shown and the form keeps whatever it already had.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get()
                .url("https://www.app-server.example/lsj/v3/disclosure/by_id?id=" + did))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        ToastUtil.showAtCenter(SimplePublishActivity.this, "获取发布信息数据失败!");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // The response is parsed straight into a Product. The cursor is then
                        // placed at the end of the reason text so that typing continues it.
                        Product product = JSONObject.parseObject(response, Product.class);
                        etLink.setText(product.url);
                        etPublishMessageSingle.setText(product.editor_rec_desc);
                        etPublishMessage.setText(product.rec_desc);
                        etPublishMessage.setSelection(product.rec_desc.length());
                        ids = product.id;
                        // Same tile handling as the intent path: drop the tile, append the post's
                        // image URLs to both parallel lists, then let updateAddStatus add a tile
                        // if there is room.
                        removeAddTile();
                        for (String url : product.images) {
                            HandleImageBean handleImageBean = new HandleImageBean();
                            handleImageBean.setFilePath(url);
                            handleImageBean.setCurrentType(HandleImageBean.ImageType.COMMON_IMAGE);
                            imageArrayInfoList.add(handleImageBean);
                            headAreadlyList.add(url);
                        }
                        updateAddStatus();
                        imageDataProvider.setDataList(imageArrayInfoList);
                        myItemAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Wires the views, the two text counters and the draggable grid, then calls initData. It
     * creates imageArrayInfoList only if it is still null, so the adapter and the provider are
     * built on that same list object.
     */
    private void bindViews() {
        if (imageArrayInfoList == null)
            imageArrayInfoList = new ArrayList<>();

        //键盘隐藏监听
        ll_root = (LinearLayout) rootView.findViewById(R.id.ll_root);
        ll_root.setOnClickListener(this);

        View titleView = rootView.findViewById(R.id.container_title);
        ((TextView) titleView.findViewById(R.id.ttgwm_title)).setText("我要晒单");
        back = (ImageView) titleView.findViewById(R.id.back);
        back.setImageResource(R.mipmap.publish_close);
        editFilterCount = (TextView) rootView.findViewById(R.id.editFilterCount);
        rescFilterCount = (TextView) rootView.findViewById(R.id.rescFilterCount);
        back.setOnClickListener(this);
        ll_publish = (RelativeLayout) rootView.findViewById(R.id.ll_publish);
        ll_cgx = (RelativeLayout) rootView.findViewById(R.id.ll_cgx);
        ll_publish.setOnClickListener(this);
        ll_cgx.setOnClickListener(this);
        etLink = (EditText) rootView.findViewById(R.id.etLink);
        ic_close = (ImageView) rootView.findViewById(R.id.ic_close);
        ic_close.setOnClickListener(this);
        etPublishMessageSingle = (EditText) rootView.findViewById(R.id.etPublishMessageSingle);
        // Caps the one-line recommendation at 14 characters and drops typed newlines. The watcher
        // below shows the count against the same 14.
        setEditTextInputSpace(etPublishMessageSingle, 14);
        etPublishMessageSingle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editFilterCount.setText(s.length() + "/14");
            }
        });
        etPublishMessage = (EditText) rootView.findViewById(R.id.etPublishMessage);
        etPublishMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many characters the reason holds; this field has no length filter.
                rescFilterCount.setText("已输入" + s.length() + "个字");
            }
        });
        tv_jump = (TextView) rootView.findViewById(R.id.tv_jump);
        tv_jump.setOnClickListener(this);
        rel_editor = (RelativeLayout) rootView.findViewById(R.id.rel_editor);
        rel_resc = (RelativeLayout) rootView.findViewById(R.id.rel_resc);

        rl_Link = (RelativeLayout) rootView.findViewById(R.id.rl_Link);

        mRecyclerView = (RecyclerView) findViewById(R.id.dynamicGridView);
        // Three columns, so nine entries fill three rows.
        mLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Dragging starts either on move or on long press, and the dragged item stays fully
        // opaque.
        mRecyclerViewDragDropManager.setInitiateOnMove(true);
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setDragStartItemAnimationDuration(250);
        mRecyclerViewDragDropManager.setDraggingItemAlpha(1F);
        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {

            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // A drop is ignored when either end is the add tile, so the tile always stays
                // last. Because the lists are left as they were, the grid's order and the data
                // stay the same.
                if (imageArrayInfoList.get(fromPosition).getCurrentType() == HandleImageBean.ImageType.ADD_IMAGE ||
                        imageArrayInfoList.get(toPosition).getCurrentType() == HandleImageBean.ImageType.ADD_IMAGE) {
                    Log.d("Alex", "直接返回了，拖动失败");
                } else {
                    // Moves the entry in the data list. For example, with four images plus the
                    // tile (five entries), a drag from 0 to 3 removes index 0, leaving four
                    // entries, and inserts it at 3. The tile remains at index 4.
                    HandleImageBean handleImageBean = imageArrayInfoList.get(fromPosition);
                    imageArrayInfoList.remove(fromPosition);
                    // A target index past the shortened list's end appends instead of inserting.
                    if (toPosition > imageArrayInfoList.size())
                        imageArrayInfoList.add(handleImageBean);
                    else
                        imageArrayInfoList.add(toPosition, handleImageBean);

                    // 调整imageUrls的位置
                    String imageUrl = headAreadlyList.get(fromPosition);
                    headAreadlyList.remove(fromPosition);
                    if (toPosition > headAreadlyList.size())
                        headAreadlyList.add(imageUrl);
                    else
                        headAreadlyList.add(toPosition, imageUrl);
                    // updateAddStatus finds the tile still last, so here it only confirms the
                    // tile. The provider and the adapter are then refreshed from the reordered
                    // list.
                    updateAddStatus();
                    imageDataProvider.setDataList(imageArrayInfoList);
                    myItemAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

            }
        });

        imageDataProvider = new ImageDataProvider(imageArrayInfoList);
        myItemAdapter = new PhotoClipAdapter(this, imageDataProvider);
        myItemAdapter.setOnAddNewImage(new PhotoClipAdapter.OnAddImageListener() {
            @Override
            public void addImage() {
                // Opens the picker and passes chooseNum, the current image count, so the picker
                // knows how many are already chosen. The result comes back in onActivityResult.
                Intent intent = new Intent();
                intent.setClass(SimplePublishActivity.this, PhotoReleaseActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("chooseNum", headAreadlyList.size());
                startActivityForResult(intent, SIMPLE_ADD_TAG);
            }
        }).setOnItemDeleteListener(new PhotoClipAdapter.OnItemDeleteListener() {
            @Override
            public void onDelete(int pos) {
                // The add tile is always last, so pos indexes the same image in headAreadlyList
                // and imageArrayInfoList. All lists drop it before updateAddStatus adds a tile
                // back if there is room.
                headAreadlyList.remove(pos);
                imageArrayInfoList.remove(pos);
                imageDataProvider.removeItem(pos);
                updateAddStatus();
                imageDataProvider.setDataList(imageArrayInfoList);
                myItemAdapter.notifyDataSetChanged();
            }
        });
        // The library's wrapped adapter is what the RecyclerView gets. attachRecyclerView comes
        // after setAdapter and setLayoutManager.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(myItemAdapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
        initData();
    }

    /**
     * Appends an add tile when there are fewer than nine entries and the last one is not already a
     * tile; otherwise it does nothing. For example, five images and no tile become six entries,
     * and nine entries are left as they are. It reads the last entry, so the list must hold at
     * least one entry when called.
     */
    private void updateAddStatus() {
        if (imageArrayInfoList.size() < 9) {
            if (imageArrayInfoList.get(imageArrayInfoList.size() - 1).getCurrentType() == HandleImageBean.ImageType.ADD_IMAGE) {
                return;
            } else {
                HandleImageBean handleImageBean = new HandleImageBean();
                handleImageBean.setCurrentType(HandleImageBean.ImageType.ADD_IMAGE);
                imageArrayInfoList.add(handleImageBean);
            }
        }
    }

    /**
     * Removes a trailing tile. It does nothing when the list is empty or when the last entry is an
     * image.
     */
    private void removeAddTile() {
        if (!imageArrayInfoList.isEmpty() && imageArrayInfoList.get(imageArrayInfoList.size() - 1).getCurrentType() == HandleImageBean.ImageType.ADD_IMAGE)
            imageArrayInfoList.remove(imageArrayInfoList.size() - 1);
    }

    @Override
    protected void onDestroy() {
        // Teardown runs from the drag manager to the RecyclerView's animator and adapter, then the
        // wrapper chain, and super.onDestroy is called last.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        myItemAdapter = null;
        mLayoutManager = null;
        super.onDestroy();
    }

    private void initData() {
        // 获取屏幕宽度
        screenWidth = AppUtils.getScreenWidth(this);
        // 计算出imageview的宽度
        mWidth = (screenWidth - DensityUtils.getInstance(this).dip2px(6F)) / 4;

        params = new RelativeLayout.LayoutParams(mWidth, mWidth);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // In edit mode back finishes at once. Otherwise the quit dialog asks: confirm
                // saves a draft through dealCgx, and cancel discards the draft and closes.
                if (!AppUtils.isEmpty(did)) {
                    finish();
                } else {
                    quitDialog = new QuitDialog(this);
                    quitDialog.setOnConfirmListener(new QuitDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            dealCgx();
                        }
                    });
                    quitDialog.setOnCancelListener(new QuitDialog.CancelListener() {
                        @Override
                        public void onCancel() {
                            PrefsStore.setPublish_temp(SimplePublishActivity.this, "");
                            finish();
                        }
                    });
                    quitDialog.setCanceledOnTouchOutside(false);
                    quitDialog.show();
                }
                break;
            case R.id.ll_publish:
                // checkValid marks every invalid field and returns a message when anything is
                // missing. Only null lets the publish go ahead.
                if (checkValid() != null) {
                    ToastUtil.showAtCenter(this, "请将信息补充完整", Toast.LENGTH_SHORT);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("正在上传");
                    progressDialog.setProgress(0);
                    progressDialog.show();

                    // 获取签名之前封装好的URL
                    if (TXYBackListHeader != null && TXYBackListHeader.size() > 0)
                        TXYBackListHeader.clear();
                    java.util.List<UploadItem> uploadItem = new ArrayList<>();
                    // With fewer than nine entries the last one is taken to be the add tile and is
                    // dropped from a copy before upload items are built. For example, three images
                    // plus the tile give three items.
                    if (imageArrayInfoList.size() < 9) {
                        ArrayList<HandleImageBean> imageArrayInfoLists = new ArrayList<>();
                        imageArrayInfoLists.addAll(imageArrayInfoList);
                        imageArrayInfoLists.remove(imageArrayInfoLists.size() - 1);
                        for (HandleImageBean item : imageArrayInfoLists) {
                            UploadItem uploads = new UploadItem();
                            uploads.setPath(item.getFilePath());
                            // Type 0 marks an image whose resulting URL is added to
                            // TXYBackListHeader during upload.
                            uploads.setType(0);
                            uploadItem.add(uploads);
                        }
                    } else if (imageArrayInfoList.size() == 9) {
                        if (imageArrayInfoList.get(imageArrayInfoList.size() - 1).getCurrentType() == HandleImageBean.ImageType.ADD_IMAGE) {
                            ArrayList<HandleImageBean> imageArrayInfoLists = new ArrayList<>();
                            imageArrayInfoLists.addAll(imageArrayInfoList);
                            imageArrayInfoLists.remove(imageArrayInfoLists.size() - 1);
                            for (HandleImageBean item : imageArrayInfoLists) {
                                UploadItem uploads = new UploadItem();
                                uploads.setPath(item.getFilePath());
                                uploads.setType(0);
                                uploadItem.add(uploads);
                            }
                        } else {
                            for (HandleImageBean item : imageArrayInfoList) {
                                UploadItem uploads = new UploadItem();
                                uploads.setPath(item.getFilePath());
                                uploads.setType(0);
                                uploadItem.add(uploads);
                            }
                        }
                    }

                    // The upload chain starts only with at least one item. Without one the
                    // progress dialog stays as shown.
                    if (uploadItem != null && uploadItem.size() > 0)
                        upLoadIconNew(uploadItem);
                }
                break;
            case R.id.ll_root:
                hideSoftInput();
                break;
            case R.id.ic_close:
                // Clears the link and restores its hint; it does nothing when the field is already
                // blank.
                if (!AppUtils.isEmpty(etLink.getText().toString().trim())) {
                    etLink.setText("");
                    etLink.setHint("购买链接");
                }
                break;
            case R.id.tv_jump:
                jumpToDetail();
                break;
            case R.id.ll_cgx:
                dealCgx();
                break;
            default:
                break;
        }
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideSoftInput() {
        // Hides the keyboard when the root layout is tapped, if an input method is active.
        InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Same choice as the back button. A quit dialog left from an earlier press is dismissed
        // before a new one is built.
        if (!AppUtils.isEmpty(did)) {
            finish();
        } else {
            if (quitDialog != null) {
                quitDialog.dismiss();
                quitDialog = null;
            }
            quitDialog = new QuitDialog(this);
            quitDialog.setOnConfirmListener(new QuitDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    dealCgx();
                }
            });
            quitDialog.setOnCancelListener(new QuitDialog.CancelListener() {
                @Override
                public void onCancel() {
                    PrefsStore.setPublish_temp(SimplePublishActivity.this, "");
                    finish();
                }
            });
            quitDialog.setCanceledOnTouchOutside(false);
            quitDialog.show();
        }
    }

    // 处理草稿箱
    private void dealCgx() {
        // Refuses to save a completely empty form, as decided by checkNull; otherwise it stores
        // the fields and finishes.
        if (checkNull()) {
            ToastUtil.showAtCenter(SimplePublishActivity.this, "你好歹填点东西吧");
        } else {
            String url = etLink.getText().toString().trim();
            String editMsg = etPublishMessageSingle.getText().toString().trim();
            // The reason is kept untrimmed here, as it is in checkNull and on publish, so leading
            // and trailing spaces are kept in it.
            String resMsg = etPublishMessage.getText().toString();
            RecommendInfo info = new RecommendInfo();
            info.url = AppUtils.isEmpty(url) ? "" : url;
            info.editor_rec_desc = AppUtils.isEmpty(editMsg) ? "" : editMsg;
            info.rec_desc = AppUtils.isEmpty(resMsg) ? "" : resMsg;
            ArrayList<String> imagesList = new ArrayList<>();
            // Only image entries are saved; the add tile is skipped.
            for (HandleImageBean imageInfo : imageArrayInfoList) {
                if (imageInfo.getCurrentType() == HandleImageBean.ImageType.COMMON_IMAGE) {
                    imagesList.add(imageInfo.getFilePath());
                }
            }
            // An empty images list makes the draft restore in onCreate skip the image loop.
            info.images = imagesList;
            // Saves the draft as the RecommendInfo's string form. onCreate reads it back through
            // PrefsStore.getPublish_temp when comeFrome is set.
            PrefsStore.setPublish_temp(SimplePublishActivity.this, info.toString());
            ToastUtil.showAtCenter(this, "保存成功!");
            finish();
        }
    }

    // 校验是否是空
    private boolean checkNull() {
        String url = etLink.getText().toString().trim();
        String editMsg = etPublishMessageSingle.getText().toString().trim();
        String resMsg = etPublishMessage.getText().toString();
        // Returns true only when the link, the recommendation and the reason are all blank and no
        // image is chosen. One picture alone is enough to count as content.
        if (AppUtils.isEmpty(url) && AppUtils.isEmpty(editMsg) && AppUtils.isEmpty(resMsg)
                && headAreadlyList.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    private void jumpToDetail() {
        Intent intent = new Intent();
        intent.setClass(this, BuyLinkIntroduceActivity.class);
        startActivity(intent);
    }

    /**
     * Handles one item per call: it fetches one signature, processes the head of uploadItem, then
     * removes that head and calls itself for the rest. After the last item it calls
     * goUpLoadOurData. The list passed in is consumed as it goes, and URLs are appended to
     * TXYBackListHeader in grid order.
     */
    private void upLoadIconNew(final java.util.List<UploadItem> uploadItem) {
        // num=1 asks for a single signature, which is used for this one item.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get().url("https://www.app-server.example/lsj/v1/get_sign?num=1"))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ToastUtil.showAtCenter(SimplePublishActivity.this, "发布失败!");
            }

            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                java.util.List<CosSignInfo> cosBack = JSONObject.parseArray(response, CosSignInfo.class);

                // The first returned entry provides both the COS object path and its signature.
                final String cosPath = cosBack.get(0).getFilename();
                String sign = cosBack.get(0).getSign();
                String path = uploadItem.get(0).getPath();
                // A path containing "http" is treated as already hosted, for example an image
                // loaded in edit mode. Its URL is recorded as it is and nothing is uploaded; the
                // fetched signature goes unused.
                if (path.contains("http")) {
                    if (uploadItem.get(0).getType() == 0)
                        TXYBackListHeader.add(path);
                    // More items remain, so the chain moves on. For the last item, the dialog is
                    // closed and the server post is made.
                    if (uploadItem.size() > 1) {
                        uploadItem.remove(0);
                        upLoadIconNew(uploadItem);
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        goUpLoadOurData();
                    }
                } else {
                    String filePath = path;
                    if (uploadItem.get(0).getType() == 1) {
                    }
                    String bucket = "xcximage";

                    final PutObjectRequest putObjectRequest = new PutObjectRequest();
                    putObjectRequest.setBucket(bucket);
                    // 设置COS源路径
                    putObjectRequest.setCosPath(cosPath);
                    // Decodes the local file. A file that cannot be decoded ends the whole publish
                    // with a toast, and the URLs collected so far are left unused.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    if (bitmap == null) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        ToastUtil.showAtCenter(SimplePublishActivity.this, "发布失败!");
                        return;
                    }
                    // The decoded bitmap is re-encoded through Bitmap2Bytes and sent as raw bytes.
                    putObjectRequest.setDataByte(Bitmap2Bytes(bitmap));
                    // 设置签名串
                    putObjectRequest.setSign(sign);
                    // 设置插入同名文件策略
                    putObjectRequest.setInsertOnly("1");

                    // 设置结果回调，异步操作
                    putObjectRequest.setListener(new com.tencent.cos.task.listener.IUploadTaskListener() {
                        @Override
                        public void onSuccess(com.tencent.cos.model.COSRequest request, com.tencent.cos.model.COSResult result) {
                            PutObjectResult putObjectResult = (PutObjectResult) result;
                            String outStr = " 上传结果： ret=" + putObjectResult.code + "; msg =" + putObjectResult.msg + "\n";
                            String outStr2 = " access_url= " + putObjectResult.access_url + "\n";
                            String outStr3 = " resource_path= " + putObjectResult.resource_path + "\n";
                            String outStr4 = " url= " + putObjectResult.url;
                            Log.w("TEST", outStr + outStr2 + outStr3 + outStr4);
                            // Turns the stored object path into a public URL by replacing
                            // everything up to and including its third slash. For example,
                            // "/a/b/dir/x.png" becomes the prefix followed by "dir/x.png".
                            String cosPathUrl = putObjectResult.resource_path.replaceAll("^(/.*?){3}", "https://s.app-server.example/");
                            Log.d("alexlee", "---->" + cosPathUrl);
                            if (uploadItem.get(0).getType() == 0)
                                TXYBackListHeader.add(cosPathUrl);
                            // The same step-or-finish logic as for hosted paths, so local and
                            // remote items can be mixed in any order.
                            if (uploadItem.size() > 1) {
                                uploadItem.remove(0);
                                upLoadIconNew(uploadItem);
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                                goUpLoadOurData();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });

                        }

                        @Override
                        public void onFailed(com.tencent.cos.model.COSRequest request, com.tencent.cos.model.COSResult result) {
                            String errMsg = "上传出错："
                                    + " ret =" + result.code + "; msg =" + result.msg;
                            Log.w("TEST", errMsg);
                            // A failed upload ends the publish; a new tap on publish starts over.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                        progressDialog = null;
                                    }
                                    ToastUtil.showAtCenter(SimplePublishActivity.this, "发布失败!");
                                }
                            });
                        }

                        @Override
                        public void onProgress(com.tencent.cos.model.COSRequest request, long currentSize, long totalSize) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }

                        @Override
                        public void onCancel(com.tencent.cos.model.COSRequest request, com.tencent.cos.model.COSResult result) {

                        }
                    });

                    // 执行异步请求
                    cos.putObjectAsyn(putObjectRequest);
                }
            }
        });
    }


    // 进行自己服务器的请求
    private void goUpLoadOurData() {
        // The fields are read now, at the end of the upload chain, so edits made while uploading
        // are included.
        final String url = etLink.getText().toString().trim();
        final String editMsg = etPublishMessageSingle.getText().toString().trim();
        final String resMsg = etPublishMessage.getText().toString();
        // The first collected URL, which is the first image in the grid, becomes the cover.
        final String TXYImageBackList = TXYBackListHeader.get(0);


        // This is the same list object as TXYBackListHeader, not a copy.
        final java.util.List<String> listUrl = TXYBackListHeader;

        Product product = new Product();
        // The id is set only in edit mode. A new post goes out without one.
        if (!AppUtils.isEmpty(ids))
            product.id = ids;
        product.mall = "国内";
        product.url = url;
        product.editor_rec_desc = editMsg;
        product.rec_desc = resMsg;
        product.image_url = TXYImageBackList;
        product.images = listUrl;
        // Title, brand and price come only from the previous screen's bundle. Without it these
        // Product fields are left unset.
        if (linkInfo != null) {
            product.title = linkInfo.getString("title");
            product.chinese_brand_name = linkInfo.getString("chinese_brand_name");
            product.price = linkInfo.getInt("price");
        }

        // Sends the Product's string form as the JSON body.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.postString()
                .mediaType(MediaType.parse("application/json"))
                .content(product.toString())
                .url("https://www.app-server.example/lsj/v3/disclosure/add_by_user"))
                .build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // On success the popup is shown at the bottom, lifted by the virtual navigation
                // bar height. Its okConfirm and jumpToPublish callbacks end this screen.
                publishSuccessPopwindow = new PublishSuccessPopup(SimplePublishActivity.this, SimplePublishActivity.this);
                publishSuccessPopwindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, BaseApplication.getInstance().getVirturalHeight());

                // After a successful publish, asks the server to sync the item's link.
                getPythonData(url);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);

                Log.d("Alex", "e.msg==" + e.getMessage());
                // A failed post only shows a toast. The uploaded images are not retried, so a new
                // tap on publish uploads them again.
                ToastUtil.showAtCenter(SimplePublishActivity.this, "发布失败!", 1000);
            }
        });
    }

    // 同步商品链接
    private void getPythonData(String url) {
        // Encodes the link for the query string, for example "a b&c" becomes "a+b%26c". If
        // encoding throws, the raw link is used.
        String newUrl = url;
        try {
            newUrl = URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is not used beyond what the base callback does.
        new NetworkRequest.RequestBuilder().configDefault(HttpClient.get()
                .url("https://www.app-server.example/lsj/v2/disclosure/sync/goods_url?url=" + newUrl))
                .build()
                .execute(new AuthAwareCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        super.onResponse(response, id);
                    }
                });
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value of 100 has no effect on the output.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    // 检验上传的数据是否符合标准
    private String checkValid() {
        // Runs every check without stopping early, so each invalid field gets the error
        // background. Later checks overwrite tips, so the message returned is the last failing
        // one. For example, an empty link with no images returns the image message.
        String tips = null;
        // The link check does not trim, so a link of only spaces passes here; the two text checks
        // do trim.
        if (etLink.getText().toString().isEmpty()) {
            tips = "请填写购买链接";
            etLink.setBackgroundResource(R.drawable.publish_common_bg_wrong);
        } else {
            etLink.setBackgroundResource(R.drawable.publish_common_bg);
        }
        if (etPublishMessageSingle.getText().toString().trim().isEmpty()) { // 编辑推荐
            tips = "请填写一句话推荐";
            rel_editor.setBackgroundResource(R.drawable.publish_common_bg_wrong);
        } else {
            rel_editor.setBackgroundResource(R.drawable.publish_common_bg);
        }
        if (etPublishMessage.getText().toString().trim().isEmpty()) { // 推荐理由
            tips = "请填写推荐理由";
            rel_resc.setBackgroundResource(R.drawable.publish_common_bg_wrong);
        } else {
            rel_resc.setBackgroundResource(R.drawable.publish_common_bg);
        }
        if (AppUtils.isEmpty(headAreadlyList)) {
            tips = "需要上传商品图片信息";
        }

        // A grid holding only the add tile also counts as having no images.
        if (imageArrayInfoList.size() == 1 && imageArrayInfoList.get(0).getCurrentType() == HandleImageBean.ImageType.ADD_IMAGE)
            tips = "需要上传商品图片信息";
        return tips;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests the result code rather than the request code, so the picker has to finish with
        // SIMPLE_ADD_TAG as its result code.
        if (resultCode == SIMPLE_ADD_TAG) {
            handleImageUrls = data.getStringArrayListExtra(PUBLISH_IMAGE_INFOS);
            ArrayList<String> newUrls = new ArrayList<>();
            // Skips paths already chosen. For example, if the picker returns three paths and one
            // of them is already in the grid, only two count as new.
            if (handleImageUrls.size() > 0) {
                for (String handleImageBean : handleImageUrls) {
                    if (!headAreadlyList.contains(handleImageBean))
                        newUrls.add(handleImageBean);
                }
            }
            // The limit counts existing images plus new ones. For example, four existing and two
            // new make six, which is allowed, while eight and two would be rejected with a toast.
            if (headAreadlyList.size() + newUrls.size() > 9) {
                ToastUtil.showAtCenter(this, "上传的图片应不多于9张!");
            } else {
                // Drops the last entry, the add tile when fewer than nine entries exist, so the
                // new images follow the existing ones. updateAddStatus then adds the tile again if
                // there is room.
                imageArrayInfoList.remove(imageArrayInfoList.size() - 1);
                for (String url : newUrls) {
                    HandleImageBean handleImageBean = new HandleImageBean();
                    handleImageBean.setFilePath(url);
                    handleImageBean.setCurrentType(HandleImageBean.ImageType.COMMON_IMAGE);
                    headAreadlyList.add(url);
                    imageArrayInfoList.add(handleImageBean);
                }
                updateAddStatus();
                imageDataProvider.setDataList(imageArrayInfoList);
                myItemAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void okConfirm() {
        // finish() does not end the method, so the draft is still cleared after it is called.
        finish();
        PrefsStore.setPublish_temp(SimplePublishActivity.this, "");
    }

    @Override
    public void jumpToPublish() {
        // Clears the draft, opens the post list with a marker naming this screen as the caller,
        // then closes this screen.
        PrefsStore.setPublish_temp(SimplePublishActivity.this, "");
        Intent intent = new Intent();
        intent.setClass(SimplePublishActivity.this, PublishListActivity.class);
        intent.putExtra("fromWhere", "SimplePublishActivity");
        startActivity(intent);
        finish();
    }

    /**
     * 限制EditText 可输入的长度，并屏蔽换行
     */
    public static void setEditTextInputSpace(EditText editText, int maxLength) {
        // Applied before the length filter, since filters run in array order.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only input that is exactly one newline is dropped; pasted text that contains a
                // newline among other characters passes through.
                if (source.toString().contentEquals("\n")) { //此处为得到的字符串
                    return "";
                }
                return null;
            }
        };

        // setFilters replaces any filters the field already had with these two.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(maxLength)});
    }
}
