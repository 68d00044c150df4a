/*
 * Lets the user create or edit a delivery address and submit it to the server. onCreate reads an
 * AddressInfo and an EditFlag from the starting intent, finds the views, prefills them when
 * editing and wires the buttons, all of which are handled in onClick. The area comes either from a
 * picker dialog or from a BD location fix, which also fills in the street; only the picker sets
 * areaSysNo. Saving validates the fields and posts them to the add or update service. A successful
 * response returns to the caller with RESULT_OK, and leaving any other way returns
 * RESULT_CANCELED.
 */
package com.daldevia.app.people;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.daldevia.R;
import com.daldevia.app.base.BaseActivity;
import com.daldevia.basic.MyApplication;
import com.daldevia.model.AddressInfo;
import com.daldevia.model.AreaInfo;
import com.daldevia.model.ResponseInfo;
import com.daldevia.model.ResponseStatusInfo;
import com.daldevia.model.util.AjaxModel;
import com.daldevia.model.util.LocationType;
import com.daldevia.model.util.YNStatus;
import com.daldevia.usercontrol.MyAreaSelect;
import com.daldevia.util.UserLocationManager;
import com.daldevia.util.UserLocationManagerBybd;
import com.daldevia.util.ajax.Ajax;
import com.daldevia.util.ajax.AjaxUrl;
import com.daldevia.util.ajax.ResponseUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the click listener itself, so every view wired with setOnClickListener(this) is
 * dispatched by view id in onClick.
 */
public class AddressAddActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * These ids are used as case labels in onClick, so each must be a compile-time constant.
     */
    private static final int btnbackid = R.id.addressadd_title_back;
    private static final int btnsaveid = R.id.addressadd_savebutton;
    private static final int btnlocationid = R.id.addressadd_btnlocation;

    private static final int txtareaid = R.id.addressadd_textarea;
    private static final String LOG_TAG = AddressAddActivity.class
            .getName();
    /**
     * True when the caller passed EditFlag; together with a non-null addressInfo it switches the
     * title, the prefilling and the save target to editing.
     */
    private boolean bEditFlag;
    /**
     * Set after a successful save, so any later save from this screen goes to the update service
     * instead of adding a second address.
     */
    private boolean bSaved;
    private Gson gson;
    private TextView txtName;
    private TextView txtTel;
    private TextView txtArea;
    private TextView txtAddress;
    private TextView txtZip;
    private CheckBox chkDefual;

    private ScrollView scrollView;

    private Button btnback;
    private ImageButton btnsave;
    private ImageButton btnlocation;
    private Spinner spnArea;
    private Location mLocation;

    /**
     * Decides the result code in ReturnBack; only a successful save sets it.
     */
    private boolean bChange;
    /**
     * The address passed in by the caller, replaced by the entity the server returns after a save;
     * its SysNo identifies the record in updateAddress.
     */
    private AddressInfo addressInfo;
    private AreaInfo areaInfo;
    private UserLocationManager locationManager;
    private UserLocationManagerBybd locationManagerBybd;

    private int locatinCount = 1;
    /**
     * Area key sent as AreaSysNo; it stays null until an existing address is loaded or the picker
     * chooses an area, and a null value is sent as 0.
     */
    private String areaSysNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_addressadd);
            gson = new Gson();
            // Both extras are optional: without them addressInfo is null and bEditFlag is false,
            // so the screen opens as an empty add form.
            Intent it = getIntent();
            addressInfo = (AddressInfo) it
                    .getSerializableExtra("AddressInfo");
            bEditFlag = it.getBooleanExtra("EditFlag", false);

            // initView must run before SetEditData, which writes into the views that initView
            // looks up.
            initView();
            SetEditData();
            initButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        txtName = (TextView) findViewById(R.id.addressadd_textname);
        txtTel = (TextView) findViewById(R.id.addressadd_texttel);
        txtArea = (TextView) findViewById(txtareaid);
        txtAddress = (TextView) findViewById(R.id.addressadd_textaddress);
        chkDefual = (CheckBox) findViewById(R.id.addressadd_checkdefual);
        txtZip = (TextView) findViewById(R.id.addresszip_textzip);

        // A non-focusable area field takes no keyboard input, so a tap reaches onClick and opens
        // the area picker; its text changes only through the picker or a location fix.
        txtArea.setFocusable(false);
        txtArea.setOnClickListener(this);
        scrollView = (ScrollView) this.findViewById(R.id.address_scorllview);

        // Whenever the address field gains focus, the form scrolls to a vertical offset of 220
        // pixels; losing focus does nothing.
        txtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollView.scrollTo(0, 220);
                }
            }
        });
    }

    private void initButton() {
        btnback = (Button) findViewById(btnbackid);
        btnback.setOnClickListener(this);

        btnlocation = (ImageButton) findViewById(btnlocationid);
        btnlocation.setOnClickListener(this);

        btnsave = (ImageButton) findViewById(btnsaveid);
        btnsave.setOnClickListener(this);
    }

    private void SetEditData() {
        // Prefills only when editing an existing address; the default checkbox is checked for
        // YNStatus.Yes and otherwise keeps its layout state.
        if (bEditFlag && addressInfo != null) {
            TextView textview = (TextView) findViewById(R.id.addressadd_title_text);
            textview.setText(R.string.edit_address_title);
            txtName.setText(addressInfo.getContact());
            txtTel.setText(addressInfo.getCellPhone());
            txtArea.setText(addressInfo.getAreaName());
            txtAddress.setText(addressInfo.getAddress());
            txtZip.setText(addressInfo.getZip());
            if (addressInfo.isIsDefault() == YNStatus.Yes) {
                chkDefual.setChecked(true);
            }
            areaSysNo = addressInfo.getAreaSysNo();
        }
    }

    /**
     * Finishes with RESULT_OK if a save succeeded here and RESULT_CANCELED otherwise; the intent
     * names SelectAddressActivity but carries no extras, so the caller learns only whether
     * something changed.
     */
    private void ReturnBack() {
        try {
            Intent it = new Intent(AddressAddActivity.this,
                    SelectAddressActivity.class);
            setResult(bChange ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                    it);
            this.finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks name, phone, area and street address in that order and stops at the first that is
     * empty or only whitespace, showing a toast and returning false; the zip code is never
     * checked. For example, a filled name and a blank phone return false after the phone toast,
     * and the area is never examined.
     */
    private boolean checkInput() {
        boolean bCorrect = true;
        String strname = txtName.getText().toString();
        if (strname == null || strname.trim().equals("")) {
            Toast.makeText(AddressAddActivity.this, "请输入收货人姓名",
                    Toast.LENGTH_SHORT).show();
            txtName.setFocusable(true);
            bCorrect = false;
            return bCorrect;
        }

        String strTel = txtTel.getText().toString();
        if (strTel == null || strTel.trim().equals("")) {
            Toast.makeText(AddressAddActivity.this, "请输入联系电话",
                    Toast.LENGTH_SHORT).show();
            txtTel.setFocusable(true);
            bCorrect = false;
            return bCorrect;
        }

        String strAr = txtArea.getText().toString();
        if (strAr == null || strAr.trim().equals("")) {
            Toast.makeText(AddressAddActivity.this, "请选择区域",
                    Toast.LENGTH_SHORT).show();
            bCorrect = false;
            return bCorrect;
        }

        String strAddress = txtAddress.getText().toString();
        if (strAddress == null || strAddress.trim().equals("")) {
            Toast.makeText(AddressAddActivity.this, "请选择区域",
                    Toast.LENGTH_SHORT).show();
            txtAddress.setFocusable(true);
            bCorrect = false;
            return bCorrect;
        }

        return bCorrect;
    }

    private void saveAddress() {
        if (checkInput()) {
            // An address being edited, or one already saved from this screen, is updated by its
            // SysNo; every other save adds a new address for the logged-in customer.
            if ((bEditFlag && addressInfo != null) || bSaved) {
                updateAddress();
            } else {
                addAddress();
            }
        }
    }

    private void addAddress() {
        showpBar(true);

        // New addresses are tied to the logged-in customer's SysNo, so MyApplication.LoginCustomer
        // must be set before saving.
        String url = AjaxUrl.getUrl("addcustomeraddressservice");
        Ajax ajax = new Ajax(this);
        // The callback is named here as a string, so it must be kept in step with the
        // saveAddressCallback method name if that method is renamed.
        ajax.callback = "saveAddressCallback";
        List<AjaxModel> params = new ArrayList<AjaxModel>();
        String customerSysNo = String.valueOf(MyApplication.LoginCustomer
                .getSysNo());
        params.add(new AjaxModel("CustomerSysNo", customerSysNo));
        getParams(params);
        ajax.ExecutPostJson(url, params);
    }

    private void updateAddress() {
        showpBar(true);

        String url = AjaxUrl.getUrl("updatecaddressservice");
        Ajax ajax = new Ajax(this);
        ajax.callback = "saveAddressCallback";
        List<AjaxModel> params = new ArrayList<AjaxModel>();
        String sysNo = String.valueOf(addressInfo.getSysNo());
        params.add(new AjaxModel("SysNo", sysNo));
        getParams(params);
        ajax.ExecutPostJson(url, params);
    }

    /**
     * Appends the fields shared by add and update after the key each caller put first. An area
     * with no key goes out as AreaSysNo 0, and the checkbox is sent as the string form of
     * YNStatus.Yes or YNStatus.No.
     */
    private void getParams(List<AjaxModel> params) {
        params.add(new AjaxModel("AreaName", txtArea.getText().toString()));
        if (areaSysNo != null) {
            params.add(new AjaxModel("AreaSysNo", String.valueOf(areaSysNo)));
        } else {
            params.add(new AjaxModel("AreaSysNo", "0"));
        }
        params.add(new AjaxModel("Address", txtAddress.getText().toString()));
        params.add(new AjaxModel("CellPhone", txtTel.getText().toString()));
        params.add(new AjaxModel("Contact", txtName.getText().toString()));
        params.add(new AjaxModel("Zip", txtZip.getText().toString()));
        params.add(new AjaxModel("IsDefault", chkDefual.isChecked() ? String
                .valueOf(YNStatus.Yes) : String.valueOf(YNStatus.No)));
    }

    /**
     * Handles the result of both add and update. Only an HTTP 200 with a JSON body is parsed;
     * anything else goes to ajaxError. A response accepted by ResponseUtil.checkResponse shows a
     * toast, stores the returned entity, marks the address as changed and saved, and leaves
     * through ReturnBack. A rejected response is reported through showResponseError and keeps the
     * user on the form. Parse failures are printed, and the progress bar is hidden at the end on
     * every path.
     */
    public void saveAddressCallback(String url, JSONObject json,
                                    AjaxStatus status) {
        if (status.getCode() == 200 && json != null) {
            try {
                ResponseInfo<AddressInfo> response = new ResponseInfo<AddressInfo>();
                // Gson needs the TypeToken to keep the AddressInfo type argument; without it the
                // entity would come back as a generic map rather than an AddressInfo.
                response = gson.fromJson(
                        json.toString(),
                        new TypeToken<ResponseInfo<AddressInfo>>() {
                        }.getType());
                ResponseStatusInfo responseStatus = response.getResponseStatus();
                if (ResponseUtil.checkResponse(responseStatus)) {
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    addressInfo = response.getEntity();
                    bChange = true;
                    bSaved = true;
                    showpBar(false);
                    ReturnBack();
                } else {
                    showResponseError(LOG_TAG, responseStatus);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.ajaxError(LOG_TAG, status);
        }
        showpBar(false);
    }

    /**
     * Any exception in the chosen action is printed, so a failed action leaves the screen open.
     */
    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            switch (id) {
                case btnbackid:
                    ReturnBack();
                    break;
                case btnsaveid:
                    saveAddress();
                    break;
                case txtareaid:
                    selectArea();
                    break;
                case btnlocationid:
                    getLocation();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single back press goes through ReturnBack, so the result code is set just as for the
     * on-screen back button; repeats from a held key and all other keys fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            ReturnBack();
            bReturn = true;
        } else {
            bReturn = super.onKeyDown(keyCode, event);
        }
        return bReturn;
    }

    private LayoutInflater dialogInflater;
    private MyAreaSelect myAreaSelect;
    private View dialogLayout;

    /**
     * Inflates a fresh picker layout each time the area field is tapped and preselects the area
     * text currently shown, or an empty string if there is none.
     */
    private void initDialogView() {
        dialogInflater = getLayoutInflater();
        dialogLayout = dialogInflater.inflate(R.layout.myareaselectdialog,
                (ViewGroup) findViewById(R.id.myareaselect_dialoglayout));
        myAreaSelect = (MyAreaSelect) dialogLayout
                .findViewById(R.id.myareaselect_dialogarea);
        String areaname = "";
        if (txtArea.getText() != null) {
            areaname = txtArea.getText().toString();
        }
        myAreaSelect.SetDefualArea(areaname);
    }

    /**
     * The positive button copies the picked area into the form only when the picker returns one;
     * cancelling leaves the form untouched.
     */
    private void selectArea() {

        this.initDialogView();
        Dialog dialog = new AlertDialog.Builder(this).setTitle("请选择区域")
                .setView(dialogLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            areaInfo = myAreaSelect.getSelectArea();
                            if (areaInfo != null) {
                                showTextArea();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", null)
                .create();
        dialog.show();
    }

    /**
     * Joins province, city and district with single spaces, so Province A, City B and District C
     * show as "Province A City B District C". It also keeps the area's SysNo for the save request.
     */
    private void showTextArea() {
        String strArea = String.format("%1$s %2$s %3$s", areaInfo.getProvinceName(),
                areaInfo.getCityName(), areaInfo.getDistrictName());
        txtArea.setText(strArea);
        areaSysNo = areaInfo.getSysNo();
    }

    /**
     * Uses reflection to write bClose into the private mShowing field declared by the dialog's
     * superclass; if that field cannot be found or set, the exception is printed and the dialog is
     * left as it was.
     */
    private void setDialogClose(Dialog dialog, boolean bClose) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, bClose);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Listener for the Default location branch: a reported fix hides the progress bar, is kept in
     * mLocation and stops locationManager. The provider and status callbacks do nothing.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                showpBar(false);
                mLocation = location;
                locationManager.stopLocation();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Receives BD location callbacks for the location button. An accepted fix hides the progress
     * bar, stops the manager and writes the area and street into the form. A rejected fix is
     * ignored and the manager is not stopped here, so the progress bar stays up until a usable fix
     * arrives.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // Only accept a GPS or network fix with valid coordinates
                if ((location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation)
                        && location.getLatitude() != Double.MIN_VALUE
                        && location.getLatitude() != 1
                        && location.getLongitude() != 1) {
                    showpBar(false);
                    locationManagerBybd.stopLocation();
                    if (location != null) {
                        setAddress(location);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * loctionType is fixed to LocationType.BD, so only the BD branch runs; the other branches are
     * reached only by changing that local value.
     */
    private void getLocation() {
        int loctionType = LocationType.BD;
        switch (loctionType) {
            case LocationType.Default:
                showpBar(true);
                locationManager = new UserLocationManager();
                locationManager.getLocation(this, locationListener);
                break;
            case LocationType.BD:
                showpBar(true);
                // A new listener and manager are created on every tap of the location button; the
                // manager an earlier tap started is stopped first.
                if (locationManagerBybd != null) {
                    stopLocationManager();
                }
                MyLocationListener myListener = new MyLocationListener();

                locationManagerBybd = new UserLocationManagerBybd();

                locationManagerBybd.getLocation(this, myListener);
                break;
            case LocationType.GD:
                showpBar(true);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A manager still waiting for a fix would keep reporting to this finished screen.
        if (locationManagerBybd != null) {
            stopLocationManager();
        }
    }

    /**
     * Builds the area text as "province city district" and the street as the street name followed
     * directly by the house number, keeping only the part before the first hyphen. For example,
     * number 12-14 becomes 12, so street Main Road gives Main Road12. areaSysNo is not touched
     * here, so it keeps its earlier value.
     */
    private void setAddress(BDLocation location) {
        String region = location.getDistrict();
        String province = location.getProvince();
        String city = location.getCity();
        String strArea = province + " " + city + " " + region;
        String number = location.getStreetNumber();
        if (number != null && number.contains("-")) {
            String[] strings = number.split("-");
            if (strings.length > 0)
                number = strings[0];
        }
        String streetAdress = location.getStreet() + number;

        txtArea.setText(strArea);
        txtAddress.setText(streetAdress);
    }

    /**
     * Stops the manager matching the same fixed LocationType.BD choice as getLocation; this method
     * does not check for null, so callers test locationManagerBybd before calling it.
     */
    private void stopLocationManager() {
        int loctionType = LocationType.BD;
        switch (loctionType) {
            case LocationType.Default:
                locationManager.stopLocation();
                break;
            case LocationType.BD:
                locationManagerBybd.stopLocation();
                break;
            default:
                break;
        }
    }
}
