/*
 * Collects a new shipping address and posts it to the server: recipient, phone, region, detail
 * address and an optional postal code. The region comes from three linked wheels (province, city,
 * district). They are fed from an XML asset that is parsed once, at creation, into maps keyed by
 * name. Turning the province wheel rebuilds the city wheel, and turning the city wheel rebuilds
 * the district wheel, while the mCurrent* fields track the chosen names. The panel's save button
 * writes those names, joined by spaces, into the region field. gotoAddAddress splits that text
 * back into three request parameters.
 */
package com.valrenia.www.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrenia.www.R;
import com.valrenia.www.customerview.wheelwidget.OnWheelChangedListener;
import com.valrenia.www.customerview.wheelwidget.WheelView;
import com.valrenia.www.customerview.wheelwidget.adapter.ArrayWheelAdapter;
import com.valrenia.www.model.coupon.Address;
import com.valrenia.www.model.coupon.City;
import com.valrenia.www.model.coupon.District;
import com.valrenia.www.model.coupon.Province;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AreaXmlHandler;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;
import com.valrenia.http.HttpClient;
import okhttp3.Call;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class AddAddressActivity extends CheckLoginActivity implements View.OnClickListener, OnWheelChangedListener {


    // 编辑地址
    private View container;
    /**
     * The buttons of the wheel panel: close only hides the panel, while save also copies the
     * chosen names into the region field.
     */
    private TextView save, close;
    private EditText name;
    private EditText phone;
    /**
     * A clickable TextView, not an editable field; its text is only set by the save button, as
     * province, city and district joined by single spaces.
     */
    private TextView province;
    /**
     * houseNumber is required and capped at 40 characters by checkValid; postalCode is never
     * validated.
     */
    private EditText houseNumber, postalCode;
    /**
     * Read only in onClick; the add button submits only while this is null.
     */
    private Address address;
    private TextView addBtn;
    private ImageView back;
    private EditText city;
    /**
     * 所有省
     */
    protected String[] mProvinceDatas;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<>();

    /**
     * key - 区 values - 邮编
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<>();

    /**
     * 当前省的名称
     */
    protected String mCurrentProviceName;
    /**
     * 当前市的名称
     */
    protected String mCurrentCityName;
    /**
     * 当前区的名称
     */
    protected String mCurrentDistrictName = "";

    /**
     * 当前区的邮政编码
     */
    protected String mCurrentZipCode = "";
    /**
     * A backdrop shown behind the wheel panel; tapping it dismisses the panel, just as close does.
     */
    private ImageView backgroundImageView;
    /**
     * These two containers are always shown and hidden together with backgroundImageView.
     */
    private LinearLayout containerWheel, containerConfirm;
    /**
     * Each wheel's current index points into the array its adapter was built from, which is the
     * map entry for the parent's current name.
     */
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // bindViews must run first: setListeners attaches listeners to the fields it assigns and
        // then loads the wheel data into the wheel views.
        bindViews();
        setListeners();
    }

    /**
     * Several rows reuse one cell layout, so the same child ids are looked up under different row
     * views; the lint suppression covers these repeated lookups.
     */
    @SuppressLint("CutPasteId")
    private void bindViews() {
        View titleView = findViewById(R.id.container_title);
        TextView title = (TextView) titleView.findViewById(R.id.ttgwm_title);
        title.setText("新增地址");
        back = (ImageView) titleView.findViewById(R.id.back);
        View editName = findViewById(R.id.activity_edit_address_name);
        TextView nameTitle = (TextView) editName.findViewById(R.id.cell_edit_address_title);
        nameTitle.setText("收件人：");
        name = (EditText) editName.findViewById(R.id.cell_edit_address_content);

        View editPhone = findViewById(R.id.activity_edit_address_phone);
        TextView phoneTitle = (TextView) editPhone.findViewById(R.id.cell_edit_address_title);
        phoneTitle.setText("手机号：");
        phone = (EditText) editPhone.findViewById(R.id.cell_edit_address_content);
        phone.setHint("联系电话");
        // The phone keypad limits what is easy to type; checkValid still requires exactly 11
        // characters.
        phone.setInputType(InputType.TYPE_CLASS_PHONE);

        View editProvince = findViewById(R.id.activity_edit_address_province);
        TextView provinceTitle = (TextView) editProvince.findViewById(R.id.cell_edit_province_title);
        provinceTitle.setText("所在地区：");
        province = (TextView) editProvince.findViewById(R.id.cell_edit_province_content);
        // This hint shows until a region is saved from the wheels, and checkValid rejects the form
        // while the text is empty.
        province.setHint("省/市、区级（直辖市）");


        View editHouseNum = findViewById(R.id.activity_edit_address_house_number);
        TextView houseNumTitle = (TextView) editHouseNum.findViewById(R.id.cell_edit_address_title);
        houseNumTitle.setText("收货地址：");
        houseNumber = (EditText) editHouseNum.findViewById(R.id.cell_edit_address_content);
        houseNumber.setHint("详细地址（区县、街道、小区、门牌号）");


        View editPostalCode = findViewById(R.id.activity_edit_address_postalCode);
        TextView postalCodeTitle = (TextView) editPostalCode.findViewById(R.id.cell_edit_address_title);
        postalCodeTitle.setText("邮政编码：");
        postalCode = (EditText) editPostalCode.findViewById(R.id.cell_edit_address_content);
        postalCode.setHint("非必填");
        // The postal code also uses the phone keypad and may be left blank; it is sent as an empty
        // string.
        postalCode.setInputType(InputType.TYPE_CLASS_PHONE);

        addBtn = (TextView) findViewById(R.id.activity_edit_address_add_btn);
        containerConfirm = (LinearLayout) findViewById(R.id.container_address);
        containerWheel = (LinearLayout) findViewById(R.id.container_wheel);
        backgroundImageView = (ImageView) findViewById(R.id.address_background);
        // The wheel views and panel buttons must be found here, because setListeners runs next and
        // dereferences them.
        setUpWheel();


        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);

    }

    private void setUpWheel() {
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        close = (TextView) findViewById(R.id.address_close);
        save = (TextView) findViewById(R.id.address_save);
    }

    private void setListeners() {
        addBtn.setOnClickListener(this);
        province.setOnClickListener(this);
        backgroundImageView.setOnClickListener(this);
        mViewProvince.addChangingListener(this);
        mViewCity.addChangingListener(this);
        mViewDistrict.addChangingListener(this);
        close.setOnClickListener(this);
        save.setOnClickListener(this);
        back.setOnClickListener(this);
        setUpData();
    }


    /**
     * Parses the asset, fills the province wheel, then cascades down so the city and district
     * wheels show the lists for the first province.
     */
    private void setUpData() {
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<>(this, mProvinceDatas));
        // 设置可见条目数量
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        updateCities();
        updateAreas();

    }

    /**
     * Dispatches on which wheel moved. A province change cascades through updateCities into
     * updateAreas; a city change only rebuilds the districts. A district change looks up the name
     * and zip directly: moving to index 2 sets the name to mDistrictDatasMap[current city][2] and
     * the zip code to mZipcodeDatasMap[that name].
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // This relies on mCurrentCityName still being the key that the district wheel's
            // adapter was built from.
            mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);

        }

    }

    /**
     * 根据当前的市，更新区WheelView的信息
     */
    private void updateAreas() {
        // The city index is read from the wheel, so updateCities must reset that wheel first. If a
        // province has no cities, the city name becomes "" and the district lookup falls through
        // to the blank fallback below.
        int pCurrent = mViewCity.getCurrentItem();
        String[] currentCities = mCitisDatasMap.get(mCurrentProviceName);
        mCurrentCityName = (currentCities == null || currentCities.length == 0) ? "" : currentCities[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        if (areas == null || areas.length == 0) {
            // A single blank entry keeps the adapter non-empty, so index 0 and areas[0] stay
            // valid.
            areas = new String[]{""};
        }
        mCurrentDistrictName = areas[0];

        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        // Resetting to 0 keeps the wheel's position in line with mCurrentDistrictName, which was
        // just set to areas[0].
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        // The province wheel's adapter is built from mProvinceDatas, so its index maps straight
        // into that array.
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null || cities.length == 0) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        // This must come before updateAreas, which reads the city index; an index left over from
        // the previous province could lie past the end of the new city list.
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    /**
     * 解析省市区的XML数据
     */

    protected void initProvinceDatas() {
        // A SAX handler builds a Province, City and District tree. The first entry at each level
        // seeds the current names and zip code, and then three flat maps are built. Keys are
        // names, so a city or district name that occurs twice keeps only the entry stored last.
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            AreaXmlHandler handler = new AreaXmlHandler();
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<Province> provinceList = handler.getDataList();
            // 初始化默认选中的省、市、区
            if (provinceList != null && !provinceList.isEmpty()) {
                mCurrentProviceName = provinceList.get(0).getName();
                List<City> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    mCurrentCityName = cityList.get(0).getName();
                    List<District> districtList = cityList.get(0).getDistrictList();
                    mCurrentDistrictName = districtList.get(0).getName();
                    mCurrentZipCode = districtList.get(0).getZipcode();
                }
            }
            if (provinceList != null) {
                // The array is built in list order, so wheel index i is province i of the parsed
                // list.
                mProvinceDatas = new String[provinceList.size()];
                for (int i = 0; i < provinceList.size(); i++) {
                    // 遍历所有省的数据
                    mProvinceDatas[i] = provinceList.get(i).getName();
                    List<City> cityList = provinceList.get(i).getCityList();
                    String[] cityNames = new String[cityList.size()];
                    for (int j = 0; j < cityList.size(); j++) {
                        // 遍历省下面的所有市的数据
                        cityNames[j] = cityList.get(j).getName();
                        List<District> districtList = cityList.get(j).getDistrictList();
                        String[] distrinctNameArray = new String[districtList.size()];
                        for (int k = 0; k < districtList.size(); k++) {
                            // 遍历市下面所有区/县的数据
                            District district = new District(districtList.get(k).getName(), districtList.get(k).getZipcode());
                            // 区/县对于的邮编，保存到mZipcodeDatasMap
                            mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
                            distrinctNameArray[k] = district.getName();
                        }
                        // 市-区/县的数据，保存到mDistrictDatasMap
                        mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
                    }
                    // 省-市的数据，保存到mCitisDatasMap
                    mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
                }
            }


        } catch (Throwable e) {
            // Any failure is only printed; the maps keep whatever was added before it, and
            // mProvinceDatas stays null if the failure came before it was created.
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on view id. Opening the picker hides the soft keyboard first so the panel is not
     * covered. The backdrop, close and save all hide the three picker views, and only save also
     * writes the region text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_edit_address_add_btn:
                if (address == null) {
                    gotoAddAddress();
                }
                break;
            case R.id.cell_edit_province_content:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(findViewById(R.id.address_rootView).getWindowToken(), 0);
                }
                containerWheel.setVisibility(View.VISIBLE);
                containerConfirm.setVisibility(View.VISIBLE);
                backgroundImageView.setVisibility(View.VISIBLE);
                break;
            case R.id.address_background:
                containerWheel.setVisibility(View.INVISIBLE);
                containerConfirm.setVisibility(View.INVISIBLE);
                backgroundImageView.setVisibility(View.INVISIBLE);
                break;
            case R.id.address_close:
                containerWheel.setVisibility(View.INVISIBLE);
                containerConfirm.setVisibility(View.INVISIBLE);
                backgroundImageView.setVisibility(View.INVISIBLE);
                break;
            case R.id.address_save:
                // Example: names P, C and D give "P C D", which gotoAddAddress splits back into
                // provinceName P, cityName C and countryName D.
                province.setText(mCurrentProviceName + " " + mCurrentCityName + " " + mCurrentDistrictName);
                containerWheel.setVisibility(View.INVISIBLE);
                containerConfirm.setVisibility(View.INVISIBLE);
                backgroundImageView.setVisibility(View.INVISIBLE);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 校验并提交新地址
     */
    private void gotoAddAddress() {
        // checkValid returns the first failing message, or null when everything passes; on failure
        // only a toast is shown.
        String errorString = checkValid();
        if (errorString != null) {
            ToastUtil.showAtCenter(this, errorString, Toast.LENGTH_SHORT);
            return;
        }

        // The button stays unclickable until one of the callbacks below re-enables it, so a second
        // tap cannot send a duplicate request.
        addBtn.setClickable(false);
        // If the city and district were blank, the text is "P  ". Java's split drops trailing
        // empty strings, so it yields only ["P"], and cityName and countryName stay "".
        String[] addressString = province.getText().toString().split(" ");
        String provinceName = addressString[0];
        String cityName = "";
        if (addressString.length > 1) cityName = addressString[1];
        String countryName = "";
        if (addressString.length > 2) countryName = addressString[2];
        String detailIndo = houseNumber.getText().toString();
        String telNumber = phone.getText().toString();
        String userName = name.getText().toString();
        String postalCode = AddAddressActivity.this.postalCode.getText().toString();
        // The address fields go out as POST parameters, with the national code fixed to CN.
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder().configDefault(HttpClient.post()
                .addParams("userName", userName)
                .addParams("postalCode", postalCode)
                .addParams("provinceName", provinceName)
                .addParams("cityName", cityName)
                .addParams("countryName", countryName)
                .addParams("detailInfo", detailIndo)
                .addParams("nationalCode", "CN")
                .addParams("telNumber", telNumber)
                .url("https://www.shopapp.example/lsj/v1/user/address?set_primary=0"));
        // On success the button is re-enabled and the screen closes; on error it is re-enabled and
        // handling is left to the base callback.
        builder.build().execute(new AuthAwareCallback() {
            @Override
            public void onResponse(String result, int statusCode) {
                super.onResponse(result, statusCode);
                addBtn.setClickable(true);
                finish();
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                addBtn.setClickable(true);
                super.onError(call, e, statusCode);

            }


        });
    }

    /**
     * Runs emptiness checks first, then length rules, and returns the first failure in that order.
     * The name is trimmed for the empty test but counted untrimmed for the 20-character limit. The
     * phone must be exactly 11 characters, so a 10-digit number fails.
     */
    private String checkValid() {

        if (name.getText().toString().trim().isEmpty()) {
            return "请填写收件人";
        }
        if (phone.getText().toString().isEmpty()) {
            return "请填写收件人电话";
        }
        if (province.getText().toString().isEmpty()) {
            return "请填写省级信息";
        }
        if (houseNumber.getText().toString().isEmpty()) {
            return "请填写收货地址";
        }
        if (name.getText().toString().length() > 20) {
            return "收货人姓名最多为20字符";
        }
        if (phone.getText().toString().length() != 11) {
            return "联系电话格式不正确";
        }
        if (houseNumber.getText().toString().length() > 40) {
            return "详细收货地址最多为40字符";
        }
        return null;
    }
}
