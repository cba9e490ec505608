/*
 * Edits an existing shipping address that arrives through the intent and sends it back to the
 * server with a PUT. onCreate builds the form in two steps. bindViews finds the row views and
 * fills them from the address. setListeners then hooks clicks and wheel changes and loads the
 * region data from an XML asset. Wheel changes cascade from province to city to district through
 * onChanged, which keeps the mCurrent name fields in step. The picker's save button copies these
 * names into the region text and into split. The add button validates the form, turns split back
 * into separate fields, submits them as JSON, and finishes the activity once the server answers.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import com.alibaba.fastjson.JSONObject;
import com.valrenia.http.HttpClient;
import com.valrenia.www.R;
import com.valrenia.www.model.coupon.Address;
import com.valrenia.www.model.coupon.City;
import com.valrenia.www.model.coupon.District;
import com.valrenia.www.model.coupon.Province;
import com.valrenia.www.customerview.wheelwidget.OnWheelChangedListener;
import com.valrenia.www.customerview.wheelwidget.WheelView;
import com.valrenia.www.customerview.wheelwidget.adapter.ArrayWheelAdapter;
import com.valrenia.www.network.AuthAwareCallback;
import com.valrenia.www.network.NetworkRequest;
import com.valrenia.www.util.AreaXmlHandler;
import com.valrenia.www.util.StatusBarUtils;
import com.valrenia.www.util.ToastUtil;
import okhttp3.Call;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class EditAddressActivity extends CheckLoginActivity implements View.OnClickListener, OnWheelChangedListener {
    /**
     * Intent extra key under which the caller passes the Address to edit. The address id becomes
     * part of the PUT path.
     */
    public static final String KEY_EDITING_ADDRESS = "address";
    private View container;
    private EditText name;
    private EditText phone;
    private TextView province;
    private EditText houseNumber;
    private TextView addBtn;
    private EditText idcard;
    private Address address;
    private EditText postalCode;
    private LinearLayout containerConfirm;
    private LinearLayout containerWheel;
    private ImageView backgroundImageView;
    private RelativeLayout postCode;
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;
    private TextView close;
    private TextView save;
    private ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // May be null. Then the form stays empty and checkValid refuses to submit.
        address = (Address) getIntent().getSerializableExtra(KEY_EDITING_ADDRESS);
        // Order matters: bindViews creates the wheels and the close and save views, and
        // setListeners dereferences them.
        bindViews();
        setListeners();
        StatusBarUtils.setStatusBarColor(this, R.color.my_header_desc);
        StatusBarUtils.StatusBarLightMode(this);
    }

    @SuppressLint("CutPasteId")
    private void bindViews() {
        // Lookups are scoped to a container because each form row reuses the same child ids; a
        // plain findViewById would return the first row's view.
        TextView titleTxt = findViewById(R.id.container_title).findViewById(R.id.ttgwm_title);
        titleTxt.setText("编辑地址");
         back = findViewById(R.id.container_title).findViewById(R.id.back);
        // container is reused for every row, so after bindViews it points at the last row looked
        // up.
        container = findViewById(R.id.activity_edit_address_name);
        TextView nameTxt = container.findViewById(R.id.cell_edit_address_title);
        nameTxt.setText("收件人：");
        name = container.findViewById(R.id.cell_edit_address_content);

        container = findViewById(R.id.activity_edit_address_phone);
        nameTxt = container.findViewById(R.id.cell_edit_address_title);
        nameTxt.setText("手机号：");
        phone = container.findViewById(R.id.cell_edit_address_content);
        phone.setHint("手机号");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);

        container = findViewById(R.id.activity_edit_address_province);
        TextView provinceTitle = container.findViewById(R.id.cell_edit_province_title);
        provinceTitle.setText("所在地区：");
        province = container.findViewById(R.id.cell_edit_province_content);
        province.setHint("省/市、区级（直辖市）");

        container = findViewById(R.id.activity_edit_address_house_number);
        nameTxt = container.findViewById(R.id.cell_edit_address_title);
        nameTxt.setText("收货地址：");
        houseNumber = container.findViewById(R.id.cell_edit_address_content);
        houseNumber.setHint("详细地址（区县、街道、小区、门牌号）");

        container = findViewById(R.id.activity_edit_address_postalCode);
        nameTxt = container.findViewById(R.id.cell_edit_address_title);
        nameTxt.setText("邮政编码：");
        postalCode = container.findViewById(R.id.cell_edit_address_content);
        postalCode.setHint("非必填");
        postalCode.setInputType(InputType.TYPE_CLASS_PHONE);

        addBtn = (TextView) findViewById(R.id.activity_edit_address_add_btn);

        containerConfirm = (LinearLayout) findViewById(R.id.container_address);
        containerWheel = (LinearLayout) findViewById(R.id.container_wheel);

        backgroundImageView = (ImageView) findViewById(R.id.address_background);
        // reload runs before the wheels exist, so it may touch only the form fields.
        reload();
        setUpWheel();
    }

    private void reload() {
        if (address == null) return;
        name.setText(address.getUserName());
        phone.setText(address.getTelNumber());
        // Joins the three region names with single spaces, the same format the picker's save
        // writes, so both paths can be split the same way.
        province.setText(address.getProvinceName()+" "+address.getCityName()+" "+address.getCountryName());
        // Keeps split in line with the shown text; gotoUpdateAddress reads the parts from split,
        // not from the TextView.
        split = province.getText().toString().split(" ");
        houseNumber.setText(address.getDetailInfo());
        postalCode.setText(address.getPostalCode());
        // Moves each cursor to the end of the prefilled text.
        name.setSelection(name.length());
        phone.setSelection(phone.length());
        houseNumber.setSelection(houseNumber.length());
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

        // Region data is loaded last, once the wheels and their listeners are in place.
        setUpData();
    }

    private void setUpData() {
        // Must fill mProvinceDatas before the province adapter is built from it.
        initProvinceDatas();
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
        mViewProvince.setVisibleItems(7);
        mViewCity.setVisibleItems(7);
        mViewDistrict.setVisibleItems(7);
        // updateCities already ends by calling updateAreas, so after this the city and district
        // wheels both show their first entries.
        updateCities();
        updateAreas();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // Each level resets the levels below it: a province change rebuilds the cities and
        // districts, and a city change rebuilds the districts.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // The district name is taken by wheel index from the current city's list, and the zip
            // code is then looked up by that name.
            if(mDistrictDatasMap.get(mCurrentCityName).length > 0)
                mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
            mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
        }
    }

    /**
     * Rebuilds the district wheel for the selected city and selects its first entry. A missing or
     * empty list becomes a single empty string, so the wheel still has one row and
     * mCurrentDistrictName is "". For a province with no cities, mCurrentCityName is also "".
     */
    private void updateAreas() {
        int pCurrent = mViewCity.getCurrentItem();
        String[] currentCities = mCitisDatasMap.get(mCurrentProviceName);
        mCurrentCityName = (currentCities == null || currentCities.length == 0) ? "" : currentCities[pCurrent];
        String[] areas = mDistrictDatasMap.get(mCurrentCityName);

        if (areas == null || areas.length==0) {
            areas = new String[]{""};
        }
        mCurrentDistrictName = areas[0];
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * Reads the selected province, rebuilds the city wheel and selects its first city. A province
     * with no cities gets a single empty row, for the same reason as in updateAreas.
     */
    private void updateCities() {
        int pCurrent = mViewProvince.getCurrentItem();
        mCurrentProviceName = mProvinceDatas[pCurrent];
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);
        if (cities == null || cities.length == 0) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    protected String[] mProvinceDatas;
    /**
     * Maps a province name to its city names. It is filled in parse order, so each array keeps the
     * order of the XML.
     */
    protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
    /**
     * Keyed by city name alone, so when two provinces share a city name, the city parsed later
     * replaces the earlier list.
     */
    protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * Keyed by district name alone, so a district name found in several cities keeps the zip code
     * of the last one parsed.
     */
    protected Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    protected String mCurrentProviceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName = "";
    protected String mCurrentZipCode = "";

    /**
     * 解析省市区的XML数据
     */
    protected void initProvinceDatas() {
        AssetManager asset = getAssets();
        try {
            InputStream input = asset.open("province_data.xml");
            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 解析xml
            SAXParser parser = spf.newSAXParser();
            AreaXmlHandler handler = new AreaXmlHandler();
            // AreaXmlHandler collects the parsed tree, which getDataList returns below as
            // provinces, each with its cities and each city with its districts.
            parser.parse(input, handler);
            input.close();
            // 获取解析出来的数据
            List<Province> provinceList = handler.getDataList();
            // 初始化默认选中的省、市、区
            if (provinceList != null && !provinceList.isEmpty()) {
                // Defaults are the first province, its first city and that city's first district,
                // matching the wheels' initial position 0.
                mCurrentProviceName = provinceList.get(0).getName();
                List<City> cityList = provinceList.get(0).getCityList();
                if (cityList != null && !cityList.isEmpty()) {
                    mCurrentCityName = cityList.get(0).getName();
                    List<District> districtList = cityList.get(0).getDistrictList();
                    mCurrentDistrictName = districtList.get(0).getName();
                    mCurrentZipCode = districtList.get(0).getZipcode();
                }
            }
            // The three nested loops flatten the tree into the lookup maps. For example, a
            // province with two cities holding three and one districts adds one entry to
            // mCitisDatasMap, two to mDistrictDatasMap and four to mZipcodeDatasMap.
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
                    String[] distrinctArray = new String[districtList.size()];
                    District[] districtArray = new District[districtList.size()];
                    for (int k = 0; k < districtList.size(); k++) {
                        // 遍历市下面所有区/县的数据
                        District districtModel = new District(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        // 区/县对于的邮编，保存到mZipcodeDatasMap
                        mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
                        districtArray[k] = districtModel;
                        distrinctArray[k] = districtModel.getName();
                    }
                    // 市-区/县的数据，保存到mDistrictDatasMap
                    mDistrictDatasMap.put(cityNames[j], distrinctArray);
                }
                // 省-市的数据，保存到mCitisDatasMap
                mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
            }
        } catch (Throwable e) {
            // Any failure, including one in the asset or in the parsed data, is only logged. The
            // maps keep whatever was added before the failure.
            e.printStackTrace();
        } finally {

        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves every clickable view, told apart by view id.
        switch (view.getId()) {
            case R.id.activity_edit_address_add_btn:
                gotoUpdateAddress();
                break;
            case R.id.cell_edit_province_content:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the picker shows so that it does not cover the
                // wheels.
                boolean active = imm.isActive();
                if(active) {
                    imm.hideSoftInputFromWindow(findViewById(R.id.address_rootView).getWindowToken(), 0); //强制隐藏键盘
                }
                // The picker consists of three views that are always shown and hidden together:
                // the wheels, the confirm bar and the background.
                containerWheel.setVisibility(View.VISIBLE);
                containerConfirm.setVisibility(View.VISIBLE);
                backgroundImageView.setVisibility(View.VISIBLE);
                break;
            // Tapping the background or close dismisses the picker without changing the region
            // text.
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
                // With an empty district, the text ends in a space, and String.split drops
                // trailing empty strings. "P C " therefore splits into two parts, and "P  " into
                // one part.
                province.setText(mCurrentProviceName+" "+mCurrentCityName+" "+mCurrentDistrictName);
                split = province.getText().toString().split(" ");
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
     * Region parts from the last reload or picker save. It stays null only when no address came
     * in, and checkValid rejects that case before split is read.
     */
    String[] split;
    private void gotoUpdateAddress() {
        String invalid = checkValid();
        if (invalid != null) {
            ToastUtil.showAtCenter(this, invalid, Toast.LENGTH_SHORT);
            return;
        }
        // Disabled until the request ends, so a second tap cannot send a second PUT while one is
        // in flight. Both callbacks turn it back on.
        addBtn.setClickable(false);
        String provinceName = "";
        String cityName ="";
        String countryName = "";
        String detailInfo = "";
        String telNumber = "";
        String address_name = "";
        String postalCode1 = "";
        // A missing city or district part becomes an empty string. For example, split ["P", "C"]
        // sends cityName "C" and countryName "".
        provinceName = split[0];
        if (split.length>1){
            cityName = split[1];
        }
        if (split.length>2){
            countryName = split[2];
        }else{
            countryName = "";
        }
        detailInfo = houseNumber.getText().toString();
        telNumber = phone.getText().toString();
        address_name = name.getText().toString();
        postalCode1 = postalCode.getText().toString();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userName", address_name);
        jsonObject.put("postalCode", postalCode1);
        jsonObject.put("provinceName", provinceName);
        jsonObject.put("cityName", cityName);
        jsonObject.put("countryName", countryName);
        jsonObject.put("detailInfo", detailInfo);
        // The country code is fixed; only the fields above come from the form.
        jsonObject.put("nationalCode", "CN");
        jsonObject.put("telNumber", telNumber);
        final String s = jsonObject.toString();
        new NetworkRequest.RequestBuilder()
                .configDefault(HttpClient.put()
                        .requestBody(RequestBody.create(MediaType.parse("application/json"),s))
                        .url("https://www.shop.example/lsj/v1/user/address/"+address.getId()))
                .build()
                .execute(new AuthAwareCallback() {
                             @Override
                             public void onResponse(String response, int id) {
                                 super.onResponse(response, id);
                                 addBtn.setClickable(true);
                                 // Closes the screen on any response that reaches onResponse,
                                 // without reading its body.
                                 finish();
                             }

                             @Override
                             public void onError(Call call, Exception e, int id) {
                                 addBtn.setClickable(true);
                                 super.onError(call, e, id);
                             }
                        });
    }

    /**
     * Returns the first failing rule's message, or null when all pass. The presence checks come
     * first, then the length limits: name at most 20, phone at most 11 and detail at most 40
     * characters. The postal code is never checked.
     */
    private String checkValid() {
        if (address == null) return "地址信息缺失";
        if (name.getText().toString().isEmpty()) return "请填写收件人";
        if (phone.getText().toString().isEmpty()) return "请填写收件人电话";
        if (province.getText().toString().isEmpty()) return "请填写省级信息";
        if (houseNumber.getText().toString().isEmpty()) return "请填写收货地址";
        if(name.getText().toString().length()>20) return "收货人姓名最多为20字符";
        if(phone.getText().toString().length()>11) return "联系电话最多为11字符";
        if(houseNumber.getText().toString().length()>40) return "详细收货地址最多为40字符";
        return null;
    }

}
