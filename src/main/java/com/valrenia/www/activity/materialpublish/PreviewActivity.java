/*
 * Shows a swipeable full-screen preview of the images in the static totalImages list, and lets the
 * user mark or unmark each one while the total with previously added images stays at nine or
 * fewer. bindViews reads the starting page and the two path lists from the Intent, then wires up
 * the pager and the check box. Each toggle updates selectedImageUrls and posts an ImageSelectEvent
 * carrying the page and path, then refreshes the completion button through updateSelectCount and
 * initCompleteStatus. Pressing that button returns the paths picked here with result code 3333,
 * and any PhotoUtils event on the bus closes the screen.
 */
package com.valrenia.www.activity.materialpublish;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrenia.www.R;
import com.valrenia.www.adapter.PhotoPagerAdapter2;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.ToastUtil;
import com.valrenia.www.photo.HackyViewPager;
import com.valrenia.www.photo.PhotoUtils;
import com.valrenia.www.photo.PhotoItem;
import com.valrenia.www.photo.ImageSelectEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PreviewActivity extends Activity implements View.OnClickListener {

    //传递数据的key:正在预览第几项
    public final static String SELECTED_ITEM = "SELECTED_ITEM";
    //传递数据的key:图片列表数据key
    public final static String TOTAL_IMAGE_URLS = "TOTAL_IMAGE_URLS";
    //传递数据的key:已选择的图片列表数据key
    public final static String SELECTED_IMAGE_URLS = "SELECTED_IMAGE_URLS";
    //加载图片的adapter
    private PhotoPagerAdapter2 imagePreviewAdapter;
    //显示图片的viewpager
    private HackyViewPager hackyViewPager;
    //保存所有图片的集合
    private List<PhotoItem> localImageUrls = new ArrayList<>();
    // Handed over in memory: a whole folder's list in the Intent can exceed the binder limit.
    public static List<PhotoItem> totalImages;
    //显示选择的切换至第几项,一共选择了多少项
    private TextView tvPhotoSelectComplete, tvPageIndex;
    //选择当前的图片
    private CheckBox cbSelectImage;
    //已经被选择的图片
    private ArrayList<String> selectedImageUrls;
    //已经添加的图片
    private ArrayList<String> alreadyAddedImageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_previews);
        bindViews();
        // Because onFinishEvent is sticky, registering here delivers any PhotoUtils event still
        // held by the bus, and that finishes this screen straight away.
        EventBus.getDefault().register(this);
        ImageSelectEvent event = new ImageSelectEvent();
        // Posts an ImageSelectEvent with default fields as soon as the screen opens; this class
        // does not subscribe to that type, so only other subscribers receive it.
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no further events reach this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Priority 1000 places this subscriber ahead of lower-priority PhotoUtils subscribers on the
     * main thread; the event's content is ignored and any delivery closes the screen.
     */
    @Subscribe(priority = 1000, sticky = true, threadMode = ThreadMode.MAIN)
    public void onFinishEvent(PhotoUtils event){
        this.finish();
    }

    /**
     * 绑定各种View
     */
    private void bindViews(){
        // Page to show first; it is 0 when the extra is absent.
        int index = getIntent().getIntExtra(SELECTED_ITEM, 0);
        // The list is shared, not copied: the adapter and the page listener read the same object
        // that totalImages points to.
        localImageUrls = totalImages;
        // A missing list or extras become empty lists, so the size() and contains() calls below
        // need no null checks.
        if (localImageUrls == null)
            localImageUrls = new ArrayList<>();
        // Paths added before this screen opened; they count toward the nine-image cap but nothing
        // here changes them.
        alreadyAddedImageUrls = getIntent().getStringArrayListExtra(
                "ALREADY_ADD_IMAGE_URLS");
        if(alreadyAddedImageUrls == null){
            alreadyAddedImageUrls = new ArrayList<>();
        }
        // Paths picked on this screen; the check box adds to and removes from this list, and it is
        // what the screen returns as its result.
        selectedImageUrls = getIntent().getStringArrayListExtra(
                SELECTED_IMAGE_URLS);
        if(selectedImageUrls == null){
            selectedImageUrls = new ArrayList<>();
        }
        ImageView tv_back = (ImageView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
        hackyViewPager = (HackyViewPager) findViewById(R.id.viewPager);
        tvPageIndex = (TextView) findViewById(R.id.tv_pager);
        tvPhotoSelectComplete = (TextView) findViewById(R.id.tvPhotoSelectComplete);
        tvPhotoSelectComplete.setOnClickListener(this);
        // The tag records the selection count at the moment the screen opens.
        tvPhotoSelectComplete.setTag(selectedImageUrls.size());
        // Sets the button's look and enabled state from the initial list, so an empty list starts
        // grey and disabled.
        initCompleteStatus();
        updateSelectCount();
        imagePreviewAdapter = new PhotoPagerAdapter2(this, localImageUrls);
        hackyViewPager.setAdapter(imagePreviewAdapter);
        // The page is set before the listener is added, so this jump does not reach
        // onPageSelected, which reads cbSelectImage, a field that is only assigned further down.
        hackyViewPager.setCurrentItem(index);
        hackyViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Each page change recomputes the mark from whether that page's path is in
                // selectedImageUrls, so the mark never carries over from the previous page.
                PhotoItem item = localImageUrls.get(position);
                if(item != null && selectedImageUrls.contains(item.getPath())){
                    cbSelectImage.setSelected(true);
                }else{
                    cbSelectImage.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        cbSelectImage = (CheckBox)findViewById(R.id.cbSelectImage);
        // Same check as onPageSelected, applied to the first page shown; an empty list yields null
        // and the box starts unmarked.
        PhotoItem item = localImageUrls.isEmpty() ? null : localImageUrls.get(hackyViewPager.getCurrentItem());
        if(item != null && selectedImageUrls.contains(item.getPath())){
            cbSelectImage.setSelected(true);
        }else{
            cbSelectImage.setSelected(false);
        }
        cbSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(localImageUrls.isEmpty()){
                    return;
                }
                // The mark lives in the view's selected flag rather than its checked flag, and it
                // is read before anything changes.
                boolean isSelected = cbSelectImage.isSelected();
                ImageSelectEvent event = new ImageSelectEvent();
                int position = hackyViewPager.getCurrentItem();
                PhotoItem item = localImageUrls.get(position);
                if(!isSelected){
                    int originSize = alreadyAddedImageUrls == null? 0: alreadyAddedImageUrls.size();
                    int selectSize = selectedImageUrls == null? 0: selectedImageUrls.size();
                    // Nine is the cap across both lists. For example, 3 already added plus 6
                    // picked gives 9 >= 9, so the pick is refused and the toast names 9 - 3 = 6 as
                    // the limit.
                    if(originSize + selectSize >= 9){
                        String tip = "最多选择" + (9 - originSize) + "张图片哦";
                        ToastUtil.showAtCenter(PreviewActivity.this, tip);
                        return;
                    }
                    selectedImageUrls.add(item.getPath());
                    cbSelectImage.setSelected(true);
                    event.isSelected = true;
                }else{
                    // The removal and unmarking happen only if the path is present; otherwise the
                    // event still posts, with isSelected left at its default.
                    if(selectedImageUrls.contains(item.getPath())){
                        selectedImageUrls.remove(item.getPath());
                        cbSelectImage.setSelected(false);
                        event.isSelected = false;
                    }
                }
                // selectIndex is one-based, so the first page posts 1.
                event.selectIndex = position + 1;
                event.imagePath = item.getPath();
                EventBus.getDefault().post(event);
                // Both refreshes run after every toggle, so the count label and the enabled state
                // follow the list.
                updateSelectCount();
                initCompleteStatus();
            }
        });
    }

    /**
     * 完成按钮状态
     */
    private void initCompleteStatus() {
        // An empty selection makes the button grey, normal weight and disabled; any selection
        // makes it red, bold and enabled.
        if(AppUtils.isEmpty(selectedImageUrls)){
            tvPhotoSelectComplete.setTextColor(getResources().getColor(R.color.common_gray));
            tvPhotoSelectComplete.setTypeface(null, Typeface.NORMAL);
            tvPhotoSelectComplete.setEnabled(false);
        }else{
            tvPhotoSelectComplete.setTextColor(getResources().getColor(R.color.tt_red));
            tvPhotoSelectComplete.setTypeface(null, Typeface.BOLD);
            tvPhotoSelectComplete.setEnabled(true);
        }
    }

    /**
     * 更新选择项目的数量
     */
    private void updateSelectCount(){
        int originSelectCount  = 0;
        if(alreadyAddedImageUrls != null){
            originSelectCount = alreadyAddedImageUrls.size();
        }
        int count = 0;
        if(selectedImageUrls != null){
            count = selectedImageUrls.size();
        }
        // The label counts only images picked on this screen; two picks read as the completion
        // text followed by (2), whatever was added earlier.
        if(count > 0){
            tvPhotoSelectComplete.setText("完成" + "(" + count + ")");
            tvPhotoSelectComplete.setTextColor(getResources().getColor(R.color.tt_red));
            tvPhotoSelectComplete.setClickable(true);
            tvPhotoSelectComplete.setTypeface(null, Typeface.BOLD);
        }else{
            tvPhotoSelectComplete.setText("完成");
            tvPhotoSelectComplete.setTextColor(getResources().getColor(R.color.common_gray));
            tvPhotoSelectComplete.setClickable(false);
            tvPhotoSelectComplete.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
            case R.id.tvPhotoSelectComplete:
                // An empty selection shows a prompt and keeps the screen open.
                if(AppUtils.isEmpty(selectedImageUrls)){
                    ToastUtil.showAtCenter(this, "请选择图片", 0);
                    break;
                }
                Intent intent = new Intent();
                // The result holds only the paths picked here, under the same key the caller used
                // for the incoming already-added list, and it is delivered with result code 3333.
                intent.putStringArrayListExtra("ALREADY_ADD_IMAGE_URLS", selectedImageUrls);
                setResult(3333, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
