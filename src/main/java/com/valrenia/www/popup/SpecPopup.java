/*
 * Bottom sheet for choosing a product's specifications and quantity before it goes to the cart.
 * The constructor inflates layout_buytingpop, binds views in initView, configures the window and
 * plays the entry animation. initSpecification must then be called with a ProductDetail; it fills
 * in the image, price and purchase-limit tip and builds one SkuContainer per spec group. Container
 * clicks come back through propsItemClickListener and deleteItemClickListener, which keep
 * itemCheck and the chosen-options text up to date, and a choice in the first group also sets the
 * unit price. The buy button hands the chosen sku ids and the quantity to
 * OptionChooser.chooseOption. The close button, a touch above the header and the buy button all go
 * through invokeStopAnim, which dismisses through a Handler message once the 300 ms exit animation
 * has played.
 */
package com.valrenia.www.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valrenia.www.R;
import com.valrenia.www.customerview.OptionChooser;
import com.valrenia.www.customerview.SkuContainer;
import com.valrenia.www.share.ProductDetail;
import com.valrenia.www.util.AppUtils;
import com.valrenia.www.util.EventTracker;
import com.valrenia.www.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecPopup extends PopupWindow implements View.OnClickListener, SkuContainer.OnPropItemClickListener {
    private ImageView mBackgroudView;
    private RelativeLayout mMenuView;
    private View mRootView;
    /**
     * Message code handled by mHandler; invokeStopAnim posts it with a 300 ms delay so that
     * dismissal waits for the exit animation.
     */
    protected final int DISMISS = 1212;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the popup, so the
     * popup must be constructed on a thread with a looper, such as the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS:
                    SpecPopup.this.dismiss();
                    break;
            }
        }
    };
    private OptionChooser listener;
    /**
     * Quantity shown in tv_shop_num; it starts at 1 and subOne never takes it below 1.
     */
    private int shopNumbers = 1;
    private Context mcontext;
    private List<ProductDetail.SkuGroup> skuInfoBeanList;
    private ImageView mShopImage;
    private TextView mShopNum;
    private TextView mHaveChooseTv;
    private TextView mSubOne;
    private TextView mAddOne;
    private TextView goingToBuy;
    private LinearLayout Scontainer;
    private ImageView closePop;
    private TextView moneyText;
    private ScrollView scrollView;
    /**
     * One container per spec group; its size is the number of choices addShoping requires before
     * buying.
     */
    private List<SkuContainer> skuContainersList = new ArrayList<>();
    /**
     * At least one integer digit and at most two decimals, with trailing zeros dropped: 12.5 shows
     * as "12.5" and 8.0 as "8".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("######0.##");
    private ProductDetail goodsDetail;
    /**
     * SkuItems chosen so far; created in initSpecification, so the click callbacks and addShoping
     * need that call first.
     */
    List<ProductDetail.SkuItem> itemCheck;
    Map<Integer, String> map = new HashMap<>();
    /**
     * Unit price in yuan: the goods' price, which is in yuan, or a SKU's price in cents divided
     * by 100, so 1999 becomes 19.99.
     */
    private double price;
    /**
     * Rebuilt from scratch on each showChooseText call.
     */
    StringBuilder sb = null;
    private TextView tv_tip;

    public SpecPopup(Context context, OptionChooser listener) {
        super(context);
        this.mcontext = context;
        this.listener = listener;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = mInflater.inflate(R.layout.layout_buytingpop, null);
        initView(mRootView);
        this.setContentView(mRootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // 点击弹框头部以上的区域时关闭弹框
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mRootView.findViewById(R.id.pop_head).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < height) {
                        invokeStopAnim();
                    }
                }
                return true;
            }

        });
        invokeStartAnim();
        this.setFocusable(true);
    }

    /**
     * Shows the unit price, not price times shopNumbers: a price of 19.99 displays as "￥19.99"
     * whatever the quantity.
     */
    public void setMsg() {
        double price1 = price * 1.0;
        moneyText.setText("￥" + decimalFormat.format(price1));
    }

    /**
     * Only finds views and wires click listeners; product data arrives later through
     * initSpecification. The quantity label starts at "1".
     */
    private void initView(View view) {
        mBackgroudView = (ImageView) view.findViewById(R.id.iv_pop_bg);
        mMenuView = (RelativeLayout) view.findViewById(R.id.layout_pop_menu);
        moneyText = (TextView) view.findViewById(R.id.redlips_cost);
        mHaveChooseTv = (TextView) view.findViewById(R.id.tv_have_choose);
        mShopImage = (ImageView) view.findViewById(R.id.iv_pop_image);
        goingToBuy = (TextView) view.findViewById(R.id.tv_going_buy);
        closePop = (ImageView) view.findViewById(R.id.iv_back_choose_option);
        mAddOne = (TextView) view.findViewById(R.id.add_one);
        mSubOne = (TextView) view.findViewById(R.id.sub_one);
        mShopNum = (TextView) view.findViewById(R.id.tv_shop_num);
        Scontainer = (LinearLayout) view.findViewById(R.id.container_sku);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        tv_tip = (TextView) view.findViewById(R.id.tip);
        mSubOne.setOnClickListener(this);
        mAddOne.setOnClickListener(this);
        goingToBuy.setOnClickListener(this);
        closePop.setOnClickListener(this);
        mShopImage.setOnClickListener(this);
        mShopNum.setText(shopNumbers + "");
    }


    /**
     * Dispatches on view id. The product image is registered here too but matches no case, so
     * tapping it has no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_one:
                subOne();
                break;
            case R.id.add_one:
                addOne();
                break;
            case R.id.tv_going_buy:
                addShoping();
                break;
            case R.id.iv_back_choose_option:
                invokeStopAnim();
                break;
        }
    }

    /**
     * Floors the quantity at 1 and shows a toast at the floor. The label and price are refreshed
     * in either case.
     */
    private void subOne() {
        if (shopNumbers > 1) {
            shopNumbers--;
        } else {
            ToastUtil.showAtCenter(mcontext, "数量已经最低了哦", Toast.LENGTH_SHORT);
        }
        mShopNum.setText(shopNumbers + "");
        setMsg();
    }

    /**
     * Does nothing until initSpecification has set goodsDetail. Each limit is -1 when unset, and
     * the branch is chosen by which limits are set; the tighter one caps the quantity. For
     * example, with limit 5 and order_limit 3, the cap is 3 with the per-order toast. With limit 2
     * and order_limit 3, or with equal limits, the per-person limit applies.
     */
    private void addOne() {
        if (goodsDetail == null) {
            return;
        }
        if (goodsDetail.getDisclosure().getLimit() != -1 && goodsDetail.getDisclosure().getOrder_limit() == -1) {
            if (shopNumbers < goodsDetail.getDisclosure().getLimit()) {
                mShopNum.setText(++shopNumbers + "");
            } else {
                ToastUtil.showAtCenter(mcontext, "此商品每人限购" + goodsDetail.getDisclosure().getLimit() + "件哦", Toast.LENGTH_SHORT);
            }
        } else if (goodsDetail.getDisclosure().getOrder_limit() != -1 && goodsDetail.getDisclosure().getLimit() == -1) {
            if (shopNumbers < goodsDetail.getDisclosure().getOrder_limit()) {
                mShopNum.setText(++shopNumbers + "");
            } else {
                ToastUtil.showAtCenter(mcontext, "此商品本单限购" + goodsDetail.getDisclosure().getOrder_limit() + "件哦", Toast.LENGTH_SHORT);
            }
        } else if (goodsDetail.getDisclosure().getLimit() != -1 && goodsDetail.getDisclosure().getOrder_limit() != -1) {
            if (goodsDetail.getDisclosure().getLimit() > goodsDetail.getDisclosure().getOrder_limit()) {
                if (shopNumbers < goodsDetail.getDisclosure().getOrder_limit()) {
                    mShopNum.setText(++shopNumbers + "");
                } else {
                    ToastUtil.showAtCenter(mcontext, "此商品本单限购" + goodsDetail.getDisclosure().getOrder_limit() + "件哦", Toast.LENGTH_SHORT);
                }
            } else {
                if (shopNumbers < goodsDetail.getDisclosure().getLimit()) {
                    mShopNum.setText(++shopNumbers + "");
                } else {
                    ToastUtil.showAtCenter(mcontext, "此商品每人限购" + goodsDetail.getDisclosure().getLimit() + "件哦", Toast.LENGTH_SHORT);
                }
            }
        } else if (goodsDetail.getDisclosure().getLimit() == -1 && goodsDetail.getDisclosure().getOrder_limit() == -1) {
            // Neither limit set, so the quantity grows with no cap.
            mShopNum.setText(++shopNumbers + "");
        }
        setMsg();
    }

    /**
     * The tracking event fires before the completeness check, so it is also sent when the user is
     * told the selection is incomplete.
     */
    private void addShoping() {
        // 商品加入购物车
        EventTracker.traceGoodsConfirmEvent(mcontext, goodsDetail);
        List<String> chooselist = new ArrayList<>();
        Map<Integer, String> valueStock = new HashMap<>();
        // Compares the number of picks with the number of groups: with 2 groups and 1 pick, a
        // toast shows and nothing is sent. With no groups, 0 < 0 is false, so an empty id list
        // goes through.
        if ((itemCheck.size() < skuContainersList.size())) {
            ToastUtil.showAtCenter(mcontext, "规格没有选全哦", Toast.LENGTH_SHORT);//规格没有选全
            return;
        }

        // Sku ids are sent as strings, in the order the items were picked.
        for (int i = 0; i < itemCheck.size(); i++) {
            chooselist.add(itemCheck.get(i).getSku_id() + "");
        }
        listener.chooseOption(chooselist, shopNumbers);

        // Closes the sheet after handing the choice to the listener.
        invokeStopAnim();
    }

    /**
     * The menu slides up from one of its own heights below while the background fades in, both
     * over 300 ms.
     */
    private void invokeStartAnim() {
        mMenuView.setVisibility(View.VISIBLE);
        AnimationSet menuAnimationSet = new AnimationSet(true);
        TranslateAnimation menuAnimationInset = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        menuAnimationInset.setDuration(300);
        menuAnimationSet.addAnimation(menuAnimationInset);
        mMenuView.startAnimation(menuAnimationSet);

        mBackgroudView.setVisibility(View.VISIBLE);
        AnimationSet BackgroundAnimationSet = new AnimationSet(true);
        AlphaAnimation backgroundAlphaAnimation = new AlphaAnimation(0f, 1.0f);
        backgroundAlphaAnimation.setDuration(300);
        BackgroundAnimationSet.addAnimation(backgroundAlphaAnimation);
        mBackgroudView.startAnimation(backgroundAlphaAnimation);
    }

    public void invokeStopAnim() {
        AnimationSet menuAnimationSet = new AnimationSet(true);
        TranslateAnimation menuAnimationoutset = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        menuAnimationoutset.setDuration(300);
        menuAnimationSet.addAnimation(menuAnimationoutset);

        mMenuView.startAnimation(menuAnimationSet);
        AnimationSet BackgroundAnimationSet = new AnimationSet(true);

        AlphaAnimation backgroundAlphaAnimation = new AlphaAnimation(1f, 0f);
        backgroundAlphaAnimation.setDuration(300);
        BackgroundAnimationSet.addAnimation(backgroundAlphaAnimation);
        mBackgroudView.startAnimation(backgroundAlphaAnimation);
        // The 300 ms delay matches the animation duration; if one changes, the other must too, or
        // the window vanishes mid-animation or lingers after it.
        mHandler.sendEmptyMessageDelayed(DISMISS, 300);
    }

    /**
     * Requires goods_imgs to have at least one entry, since index 0 is loaded without a check. Sku
     * prices are in cents, while the goods price is already in yuan.
     */
    public void initSpecification(ProductDetail detail) {
        this.goodsDetail = detail;
        List<String> photoList = detail.getDisclosure().getGoods_imgs();
        ProductDetail.ProductInfo dis = detail.getDisclosure();
        Glide.with(mcontext).load(photoList.get(0)).into(mShopImage);
        price = dis.getPrice();

        skuInfoBeanList = detail.getSpecs();
        if (detail.getSpecs().size() > 0) {
            double maxPrice = detail.getSpecs().get(0).getSku_item().get(0).getPrice();
            double minPrice = maxPrice;
            // The range comes from the first spec group's items only.
            for (int j = 0; detail.getSpecs().size() > 0 && j < detail.getSpecs().get(0).getSku_item().size(); j++) {
                double price1 = detail.getSpecs().get(0).getSku_item().get(j).getPrice();
                if (price1 > maxPrice) {
                    maxPrice = price1;
                }
                if (price1 < minPrice) {
                    minPrice = price1;
                }
            }
            // Differing prices show a range: items at 1999 and 2999 cents give "￥19.99-29.99".
            // Otherwise the goods price is shown.
            if (maxPrice != minPrice) {
                moneyText.setText("￥" + AppUtils.doubleTrans1(minPrice / 100.0) + "-" + AppUtils.doubleTrans1(maxPrice / 100.0));
            } else {
                moneyText.setText("￥" + AppUtils.doubleTrans1(decimalFormat.format(dis.getPrice())));
            }
        } else {
            moneyText.setText("￥" + AppUtils.doubleTrans1(decimalFormat.format(dis.getPrice())));
        }

        // Uses the same branch rules as addOne, so the tip names the limit that will actually cap
        // the quantity. It is hidden when both limits are -1.
        if (detail.getDisclosure().getLimit() != -1 && detail.getDisclosure().getOrder_limit() == -1) {
            tv_tip.setVisibility(View.VISIBLE);
            tv_tip.setText("每人限购" + detail.getDisclosure().getLimit() + "件");
        } else if (detail.getDisclosure().getOrder_limit() != -1 && detail.getDisclosure().getLimit() == -1) {
            tv_tip.setVisibility(View.VISIBLE);
            tv_tip.setText("每单限购" + detail.getDisclosure().getOrder_limit() + "件");
        } else if (detail.getDisclosure().getLimit() != -1 && detail.getDisclosure().getOrder_limit() != -1) {
            if (detail.getDisclosure().getLimit() > detail.getDisclosure().getOrder_limit()) {
                tv_tip.setVisibility(View.VISIBLE);
                tv_tip.setText("每单限购" + detail.getDisclosure().getOrder_limit() + "件");
            } else {
                tv_tip.setVisibility(View.VISIBLE);
                tv_tip.setText("每人限购" + detail.getDisclosure().getLimit() + "件");
            }
        } else {
            tv_tip.setVisibility(View.GONE);
        }

        // Starts an empty selection for this product.
        itemCheck = new ArrayList<>();
        // With no spec groups, the options area is hidden and no containers are created.
        if (skuInfoBeanList.size() == 0) {
            mHaveChooseTv.setText("");
            scrollView.setVisibility(View.GONE);
        } else {
            mHaveChooseTv.setText("请选择以下规格");
            for (int i = 0; i < skuInfoBeanList.size(); i++) {
                ProductDetail.SkuGroup skuInfoBean = detail.getSpecs().get(i);
                SkuContainer container = new SkuContainer(mcontext);
                container.setPropItemClickListener(this);
                // The index i is what the container reports back as propIndex.
                container.setCategorys(skuInfoBean, i);
                Scontainer.addView(container);
                skuContainersList.add(container);
            }
        }
    }

    @Override
    public void propsItemClickListener(int propIndex, ProductDetail.SkuItem skuItem) {
        // Only a choice in the first group changes the price, converting cents to yuan: 2590
        // becomes 25.9.
        if (propIndex == 0) {
            price = skuItem.getPrice() / 100.0;
            setMsg();
        }
        itemCheck.add(skuItem);
        showChooseText();
    }

    /**
     * Removes the item only if it was recorded, then refreshes the text.
     */
    @Override
    public void deleteItemClickListener(ProductDetail.SkuItem skuItem) {
        if (itemCheck.contains(skuItem)) {
            itemCheck.remove(skuItem);
            showChooseText();
        }

    }

    /**
     * The text is rebuilt from each item's isClicked flag rather than from itemCheck, group by
     * group, with two spaces after each name. With no groups, the label is left as it was.
     */
    public void showChooseText() {
        sb = new StringBuilder();
        if (skuInfoBeanList.size()>0) {
            for (int i = 0; i < skuInfoBeanList.size(); i++) {
                ProductDetail.SkuGroup skuInfoBean = skuInfoBeanList.get(i);
                for (int j = 0; j < skuInfoBean.getSku_item().size(); j++) {
                    ProductDetail.SkuItem item = skuInfoBean.getSku_item().get(j);
                    if (item.isClicked) {
                        sb.append(item.getSku_text() + "  ");
                    }
                }
            }
            mHaveChooseTv.setText(sb.toString());
        }
    }
}
