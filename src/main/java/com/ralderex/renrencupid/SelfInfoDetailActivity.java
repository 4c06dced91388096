/*
 * Shows a user's profile, fetched by id, and in edit mode lets the user change fields and send
 * them to the server. onCreate reads the intent extras, may hide all sections but one, then
 * requests the profile through FriendBiz. onVNetCallback decompresses and parses the reply and
 * hands it to displayFriendInfo, which fills the views through FriendInfoAdapter. In edit mode,
 * tapping a field opens a picker or input activity under one of four request codes.
 * onActivityResult writes the returned value into the matching view and into basicInfo or
 * detailInfo, which the finish button posts with AccountBiz and, on success, returns to the
 * caller.
 */
package com.ralderex.renrencupid;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.adapter.FriendInfoAdapter;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.controller.FriendBiz;
import com.ralderex.renrencupid.controller.RrhnCallback;
import com.ralderex.renrencupid.utils.ExtLog;
import com.ralderex.renrencupid.utils.GZipUtils;
import com.ralderex.renrencupid.utils.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SelfInfoDetailActivity extends Activity {

    private static ExtLog elog = new ExtLog(4, ExtLog.TurnOn);

    /**
     * Id whose profile is loaded and shown; defaults to the current user's uid when the intent has
     * no "fid" extra.
     */
    private int friendId;
    /**
     * Decides the whole mode: the title, the finish button, whether the profile text is editable,
     * whether field clicks are wired, and whether the edit JSON objects exist.
     */
    private boolean editable;

    private TextView tvName;
    private EditText tvProfile;

    /**
     * Pending edits for the basic section, keyed by the short field names the server uses ("nn",
     * "he", "bir", ...). It is created empty only in edit mode, so it holds just the keys the user
     * changed, plus "so" added on submit.
     */
    private JSONObject basicInfo;
    /**
     * Pending edits for the detail and mate-selection sections, built the same way as basicInfo
     * and also null outside edit mode.
     */
    private JSONObject detailInfo;

    /**
     * Loading overlay, shown with a spinning image while the profile request runs and handed to
     * AccountBiz during the update.
     */
    private View vLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_info_detail);
        // Must run before initialize, because it sets friendId and editable, which initialize
        // reads to enable the profile field, create the edit objects and load the right profile.
        initializeActionBar();
        initialize();
    }

    private void initializeActionBar() {
        Intent intent = getIntent();
        // Without a "fid" extra the activity shows the signed-in user's own profile.
        friendId = intent.getIntExtra("fid", AppContext.getCurrentUser().getUid());
        editable = intent.getBooleanExtra("editable", false);

        TextView tvTitle = (TextView) findViewById(R.id.action_title);
        if(editable) {
            tvTitle.setText(R.string.self_edit);
        } else {
            tvTitle.setText(R.string.detail);
        }

        View actionLeft = findViewById(R.id.action_left);
        actionLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        });
        ImageView actionRight = (ImageView) findViewById(R.id.action_right);
        // In read-only mode the right action is hidden but keeps its space (INVISIBLE rather than
        // GONE), so the title stays in place.
        if(!editable) {
            actionRight.setVisibility(View.INVISIBLE);
        } else {
            actionRight.setImageResource(R.drawable.finish);
            actionRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doUpdateDetailInfo();
                }
            });
        }
    }

    private void initialize() {

        // An optional "block" extra picks a single section to show; -1, the default, keeps every
        // section visible.
        int block = getIntent().getIntExtra("block", -1);
        if(-1 != block) {
            showBlock(block);
        }

        tvName = (TextView) findViewById(R.id.tvName);
        tvProfile = (EditText) findViewById(R.id.tvProfile);
        // The profile text can be typed into only in edit mode; its contents are sent as "so" when
        // the update is submitted.
        tvProfile.setEnabled(editable);

        // These objects exist only in edit mode. Every path that writes to them starts from a
        // click handler that displayFriendInfo attaches only when editable is true.
        if(editable) {
            basicInfo = new JSONObject();
            detailInfo = new JSONObject();
        }

        vLoading = findViewById(R.id.layLoading);

        // Starts the network load last, after vLoading is found, because bindFriendInfo starts the
        // loading animation on it.
        bindFriendInfo();
    }

    /**
     * Hides the other sections so that one remains: 0 keeps the mood section, 1 the basic section,
     * 2 the detail section and 3 the mate-selection section. Any other index hides nothing.
     */
    private void showBlock(int index) {
        if(index == 0) {
            findViewById(R.id.layBasic).setVisibility(View.GONE);
            findViewById(R.id.layDetail).setVisibility(View.GONE);
            findViewById(R.id.laySelection).setVisibility(View.GONE);
        } else if(1 == index) {
            findViewById(R.id.layMood).setVisibility(View.GONE);
            findViewById(R.id.layDetail).setVisibility(View.GONE);
            findViewById(R.id.laySelection).setVisibility(View.GONE);

            // When the current user's married value is 2, the basic section is cut down further:
            // eight rows from age to industry are hidden, leaving its remaining rows.
            if(AppContext.getCurrentUser().getMarried() == 2) {
                View vbasic = findViewById(R.id.layBasic);
                vbasic.findViewById(R.id.layAge).setVisibility(View.GONE);
                vbasic.findViewById(R.id.layBirth).setVisibility(View.GONE);
                vbasic.findViewById(R.id.layBodyHeight).setVisibility(View.GONE);
                vbasic.findViewById(R.id.layEducation).setVisibility(View.GONE);
                vbasic.findViewById(R.id.layUniversity).setVisibility(View.GONE);
                vbasic.findViewById(R.id.layCompany).setVisibility(View.GONE);
                vbasic.findViewById(R.id.laySalary).setVisibility(View.GONE);
                vbasic.findViewById(R.id.layIndustry).setVisibility(View.GONE);
            }
        } else if(2 == index) {

            findViewById(R.id.layMood).setVisibility(View.GONE);
            findViewById(R.id.layBasic).setVisibility(View.GONE);
            findViewById(R.id.laySelection).setVisibility(View.GONE);
        } else if(3 == index) {

            findViewById(R.id.layMood).setVisibility(View.GONE);
            findViewById(R.id.layBasic).setVisibility(View.GONE);
            findViewById(R.id.layDetail).setVisibility(View.GONE);
        }
    }

    private void closeWindow() {
        finish();
    }

    private void goMainWindow() {
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /**
     * Sends the detail request for friendId; the reply arrives through onVNetCallback, which
     * parses it, displays it and ends the loading state that is started here.
     */
    private void bindFriendInfo() {
        FriendBiz biz = new FriendBiz(this, onVNetCallback);
        biz.getFriendInfoDetail(friendId);
        startLoading();
    }

    /**
     * Shared click handler for the editable fields, attached only in edit mode. Each view id
     * selects a dialog type, and the same id travels as "vid" so onActivityResult can find the
     * view and the JSON key to update.
     */
    private View.OnClickListener onViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch(id) {
                case R.id.tvName:
                    // The input dialog gets the field's current text as its starting value, so the
                    // user edits the shown name rather than retyping it.
                    showInputDialog(R.string.name, id, 1, 1, ((TextView)v).getText().toString());
                    break;
                case R.id.tvAge:
                    // Passes start 18, count 43 and step 1; if the wheel lists count values from
                    // the start by step, that covers ages 18 to 60.
                    showWheelRangeSelectSingle(R.string.age, id, 18, 43, 1);
                    break;
                case R.id.tvBirth:
                    showDateSelect(R.string.birth, id, ((TextView)v).getText().toString());
                    break;
                case R.id.tvHeight:
                    // Start 150, count 61, step 1 covers heights 150 to 210 under the same reading
                    // of the wheel's arguments.
                    showWheelRangeSelectSingle(R.string.height, id, 150, 61, 1);
                    break;
                case R.id.tvDegree:
                    // List pickers take an XML resource that supplies their choices; the chosen
                    // entry comes back as a numeric value string plus display text.
                    showWheelSelect(R.string.degree, id, R.xml.degree);
                    break;
                case R.id.tvGraduate:
                    showInputDialog(R.string.graduate, id, 1, 4, ((TextView)v).getText().toString());
                    break;
                case R.id.tvCompany:
                    showInputDialog(R.string.company, id, 1, 6, ((TextView)v).getText().toString());
                    break;
                case R.id.tvIncome:
                    showWheelSelect(R.string.income, id, R.xml.income);
                    break;
                case R.id.tvIndustry:
                    showWheelSelect(R.string.industry, id, R.xml.industry);
                    break;
                case R.id.tvEstate:
                    showWheelSelect(R.string.private_estate, id, R.xml.estate);
                    break;
                case R.id.tvPrivateCar:
                    showWheelSelect(R.string.private_car, id, R.xml.car);
                    break;
                case R.id.tvSeniority:
                    showWheelSelect(R.string.seniority, id, R.xml.seniority);
                    break;
                case R.id.tvReligious:
                    showWheelSelect(R.string.religious, id, R.xml.religion);
                    break;
                case R.id.tvCurrentAddress:
                    showWheelAreaSelect(R.string.current_residential_address, id);
                    break;
                case R.id.tvResident:
                    showWheelAreaSelect(R.string.resident, id);
                    break;
                case R.id.tvNationality:
                    showWheelSelect(R.string.nationality, id, R.xml.nationality);
                    break;
                case R.id.tvWeight:
                    showWheelRangeSelectSingle(R.string.weight, id, 40, 111, 1);
                    break;
                case R.id.tvConstellation:
                    showWheelSelect(R.string.constellation, id, R.xml.constellation);
                    break;
                case R.id.tvDegree_mate:
                    // Although it sits with the other detail fields, this mate preference uses a
                    // different choice list and is stored under "sed".
                    showWheelSelect(R.string.degree, id, R.xml.degree_range);
                    break;

                // selection
                case R.id.tvAge_mate:
                    // Mate fields open the range wheel, request code 12, which returns a lower and
                    // an upper value instead of one.
                    showWheelRangeSelect(R.string.age, id, 18, 43, 1);
                    break;
                case R.id.tvCurrentAddress_mate:
                    // Passes 1 as "required", whereas the resident and address fields use the
                    // default of 3 from the two-argument overload.
                    showWheelAreaSelect(R.string.current_residential_address, id, 1);
                    break;
                case R.id.tvHeight_mate:
                    // Step 10 here: start 150, count 7, step 10 gives 150 to 210 in tens, coarser
                    // than the single height wheel.
                    showWheelRangeSelect(R.string.height, id, 150, 7, 10);
                    break;
                case R.id.tvIncome_mate:
                    // The income range takes its choices from an XML list instead of a numeric
                    // start, count and step.
                    showWheelRangeSelect(R.string.income, id, R.xml.income1);
                    break;

            }
        }
    };

    /**
     * Fills every section from the "bi" and "di" objects of a successful reply. Any exception is
     * only printed, so a malformed reply can leave fields partly filled.
     */
    private void displayFriendInfo(JSONObject json) {
        try {
            TextView tvID = (TextView) findViewById(R.id.tvID);
            tvID.setText(String.valueOf(friendId));
            // A null listener is passed in read-only mode, so the adapter binds no field clicks
            // and none of the edit dialogs can open.
            View.OnClickListener onClick = null;
            if(editable) {
                onClick = onViewClick;
            }

            // This local hides the basicInfo field: the loaded values are only displayed and never
            // copied into the edit object, which is why an update carries only the changed keys.
            final JSONObject basicInfo = json.getJSONObject("bi");
            // The age row is hidden before the adapter fills the basic section.
            findViewById(R.id.layAge).setVisibility(View.GONE);
            FriendInfoAdapter.displayFriendInfoBasic(getWindow().getDecorView(), basicInfo, onClick);

            JSONObject di;
            // A missing or JSON-null "di" becomes an empty object, so the detail section is still
            // rendered instead of throwing.
            if(!json.isNull("di")) {
                di = json.getJSONObject("di");
            } else {
                di = new JSONObject();
            }
            FriendInfoAdapter.displayFriendInfoDetail(getWindow().getDecorView(), di, onClick);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Opens a date picker seeded from the field's "yyyy-MM-dd" text. Text that fails to parse
     * throws here, and the catch means no dialog appears.
     */
    private void showDateSelect(int resTitle, int vId, String defaultValue) {
        try {
            int year, month, day;
            if(!TextUtils.isEmpty(defaultValue)){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(defaultValue);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, as is the month argument of DatePickerDialog, so
                // the value is passed on without an offset.
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DATE);
            } else {
                Calendar cal = Calendar.getInstance();
                // With no birth date yet, the picker starts at the same day twenty years before
                // today.
                year = cal.get(Calendar.YEAR) - 20;
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DATE);
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                    DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        // set changes only the date fields, so the stored instant keeps the
                        // current time of day.
                        cal.set(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        String text = sdf.format(cal.getTime());

                        // Stored as epoch milliseconds under "bir", while the view shows the
                        // formatted "yyyy-MM-dd" text.
                        basicInfo.put("bir", cal.getTime().getTime());

                        TextView tv = (TextView) findViewById(vId);
                        tv.setText(text);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, year,  month, day);
            datePickerDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request code 10 is shared with showWheelRangeSelectSingle; both open WidgetWheelHolo and
     * return "vid", "text" and a numeric "value".
     */
    private void showWheelSelect(int resTitle, int vId, int resCode) {
        Intent intent = new Intent(this, WidgetWheelHolo.class);
        intent.putExtra("title", resTitle);
        intent.putExtra("vid", vId);
        intent.putExtra("code", resCode);
        startActivityForResult(intent, 10);
    }

    private void showWheelAreaSelect(int resTitle, int vId) {
        showWheelAreaSelect(resTitle, vId, 3);
    }
    /**
     * Request code 11 marks an area result; "required" goes to WidgetWheelArea as given.
     */
    private void showWheelAreaSelect(int resTitle, int vId, int required) {
        Intent intent = new Intent(this, WidgetWheelArea.class);
        intent.putExtra("title", resTitle);
        intent.putExtra("vid", vId);
        intent.putExtra("required", required);
        startActivityForResult(intent, 11);
    }

    /**
     * Request code 13 marks text input; "type" and "vtype" go to WidgetInputDialog unchanged, and
     * the result comes back as "value".
     */
    private void showInputDialog(int resTitle, int vId, int inputType, int validationType, String defaultText) {
        Intent intent = new Intent(this, WidgetInputDialog.class);
        intent.putExtra("title", resTitle);
        intent.putExtra("vid", vId);
        intent.putExtra("type", inputType);
        intent.putExtra("vtype", validationType);
        intent.putExtra("text", defaultText);
        startActivityForResult(intent, 13);
    }

    private void showWheelRangeSelectSingle(int resTitle, int vId, int from, int count, int step) {
        Intent intent = new Intent(this, WidgetWheelHolo.class);
        intent.putExtra("title", resTitle);
        intent.putExtra("vid", vId);
        intent.putExtra("from", from);
        intent.putExtra("count", count);
        intent.putExtra("step", step);
        startActivityForResult(intent, 10);
    }
    /**
     * Request code 12 marks a range result, read back as "value0" and "value1".
     */
    private void showWheelRangeSelect(int resTitle, int vId, int from, int count, int step) {
        Intent intent = new Intent(this, WidgetWheelRange.class);
        intent.putExtra("title", resTitle);
        intent.putExtra("vid", vId);
        intent.putExtra("from", from);
        intent.putExtra("count", count);
        intent.putExtra("step", step);
        startActivityForResult(intent, 12);
    }
    private void showWheelRangeSelect(int resTitle, int vId, int resCode) {
        Intent intent = new Intent(this, WidgetWheelRange.class);
        intent.putExtra("title", resTitle);
        intent.putExtra("vid", vId);
        intent.putExtra("resCode", resCode);
        startActivityForResult(intent, 12);
    }

    /**
     * Returns the edited name, the profile text and the submitted edit objects as JSON strings to
     * the activity that started this one, then closes. The null checks matter only in read-only
     * mode, where the objects were never created.
     */
    private void finishUpdate() {
        Intent intent = new Intent();
        // Passed as a CharSequence, not a String, unlike the profile text on the next line.
        intent.putExtra("name", tvName.getText());
        intent.putExtra("profile", tvProfile.getText().toString());
        if(basicInfo != null) {
            intent.putExtra("bi", basicInfo.toString());
        }
        if(detailInfo != null) {
            intent.putExtra("di", detailInfo.toString());
        }
        setResult(RESULT_OK, intent);
        closeWindow();
    }

    /**
     * Routes each picker result by request code: 10 single wheel, 11 area, 12 range, 13 text
     * input. resultCode is not checked, so a cancelled picker that returns no data makes the first
     * data read throw, and the catch leaves the views and the edit objects unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            //clear focus
            tvProfile.clearFocus();

            switch (requestCode) {
                case 10:
                    int vid = data.getIntExtra("vid", 0);
                    String text = data.getStringExtra("text");
                    String value = data.getStringExtra("value");
                    // Parsed before the vid check, so a result without a numeric "value" throws
                    // and nothing is updated for that request.
                    int iValue = Integer.parseInt(value);

                    // Each id maps to one server key; the age, height and degree keys go into
                    // basicInfo, the others into detailInfo. An id with no branch still gets its
                    // text updated below.
                    if (vid != 0) {
                        if(vid == R.id.tvAge) {
                            basicInfo.put("age", iValue);
                        } else if(vid == R.id.tvHeight) {
                            basicInfo.put("he", iValue);
                        } else if(vid == R.id.tvDegree) {
                            basicInfo.put("ed", iValue);
                        } else if(vid == R.id.tvWeight){
                            detailInfo.put("we", iValue);
                        } else if(vid == R.id.tvIncome) {
                            detailInfo.put("in", iValue);
                        } else if(vid == R.id.tvIndustry) {
                            detailInfo.put("pro", iValue);
                        } else if(vid == R.id.tvEstate) {
                            detailInfo.put("ho", iValue);
                        } else if(vid == R.id.tvPrivateCar) {
                            detailInfo.put("car", iValue);
                        } else if(vid == R.id.tvSeniority) {
                            detailInfo.put("se", iValue);
                        } else if(vid == R.id.tvReligious) {
                            detailInfo.put("re", iValue);
                        } else if(vid == R.id.tvNationality) {
                            detailInfo.put("na", iValue);
                        } else if(vid == R.id.tvConstellation) {
                            detailInfo.put("co", iValue);
                        } else if(vid == R.id.tvDegree_mate) {
                            detailInfo.put("sed", iValue);
                        }

                        TextView tv = (TextView) findViewById(vid);
                        tv.setText(text);
                    }
                    break;
                case 11:
                    int vid0 = data.getIntExtra("vid", 0);
                    String text0 = data.getStringExtra("text");
                    String value0 = data.getStringExtra("value");
                    // Reuses iValue from the case-10 block; Java switch cases share one scope,
                    // which is also why each case declares differently named locals.
                    iValue = Integer.parseInt(value0);

                    // The current address is kept in basicInfo ("rs"), but the resident and
                    // mate-address values go into detailInfo.
                    if(vid0 == R.id.tvCurrentAddress) {
                        basicInfo.put("rs", iValue);
                    } else if(vid0 == R.id.tvResident) {
                        detailInfo.put("pr", iValue);
                    } else if(vid0 == R.id.tvCurrentAddress_mate) {
                        detailInfo.put("sre", iValue);
                    }

                    TextView tv = (TextView) findViewById(vid0);
                    tv.setText(text0);
                    break;
                case 12:
                    int vId = data.getIntExtra("vid", 0);
                    String value1 = data.getStringExtra("value0");
                    String value2 = data.getStringExtra("value1");
                    String selval = "";
                    // Age and height ranges are stored as two integers, for example a returned
                    // pair "25" and "30" becomes sas=25 and sae=30. The label is built by
                    // TextUtils.
                    if(vId == R.id.tvAge_mate) {
                        int age0 = Integer.parseInt(value1);
                        int age1 = Integer.parseInt(value2);
                        selval = TextUtils.formatAgeRange(this, age0, age1);
                        detailInfo.put("sas", age0);
                        detailInfo.put("sae", age1);
                    } else if(vId == R.id.tvHeight_mate) {
                        int h0 = Integer.parseInt(value1);
                        int h1 = Integer.parseInt(value2);
                        selval = TextUtils.formatHeightRange(this, h0, h1);
                        detailInfo.put("shs", h0);
                        detailInfo.put("she", h1);
                    } else if(vId == R.id.tvIncome_mate) {
                        text0 = data.getStringExtra("text0");
                        String text1 = data.getStringExtra("text1");
                        // A lower value of 1 or an upper value of 7 nulls that end's label before
                        // formatting, so formatIncomeRange gets no text for that side.
                        if(1 == Integer.parseInt(value1)) {
                            text0 = null;
                        }
                        if(7 == Integer.parseInt(value2)) {
                            text1 = null;
                        }
                        selval = TextUtils.formatIncomeRange(this, text0, text1);

                        // Income bounds are stored as the raw strings, not parsed integers like
                        // the age and height bounds.
                        detailInfo.put("sis", value1);
                        detailInfo.put("sie", value2);
                    }

                    TextView tvRange = (TextView) findViewById(vId);
                    tvRange.setText(selval);
                    break;
                case 13:
                    int vId0 = data.getIntExtra("vid", 0);
                    String value3 = data.getStringExtra("value");
                    // Trimmed first, so a name made only of spaces counts as empty.
                    value3 = value3.trim();
                    String sText = "";
                    boolean bValid = true;
                    if(vId0 == R.id.tvName){
                        if("".equals(value3)) {
                            // A blank name is rejected without a message: nothing is stored and
                            // the view keeps its previous text.
                            bValid = false;
                        } else {
                            sText = value3;
                            basicInfo.put("nn", value3);
                        }
                    } else if(vId0 == R.id.tvGraduate) {
                        sText = value3;
                        detailInfo.put("sc", value3);
                    } else if(vId0 == R.id.tvCompany) {
                        sText = value3;
                        detailInfo.put("com", value3);
                    } else if(vId0 == R.id.tvWeight) {
                        // The shown text comes from the weight_format string, while the stored
                        // "we" is the parsed integer; non-numeric input throws here and nothing is
                        // stored.
                        sText = String.format(getResources().getString(R.string.weight_format), value3);
                        iValue = Integer.parseInt(value3);
                        detailInfo.put("we", iValue);
                    }

                    if(bValid) {
                        TextView tvInput = (TextView) findViewById(vId0);
                        tvInput.setText(sText);
                    }

                    break;
            }
            // Reached only when no step above threw.
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the profile text to basicInfo, wraps both edit objects with the current user's uid and
     * posts them. It is reachable only from the edit-mode finish button, so both objects exist.
     */
    private void doUpdateDetailInfo() {
        try {
            basicInfo.put("so", tvProfile.getText().toString());

            JSONObject json = new JSONObject();
            // The id comes from the signed-in user, not from friendId.
            json.put("id", AppContext.getCurrentUser().getUid());
            json.put("bi", basicInfo);
            json.put("di", detailInfo);

            AccountBiz biz = new AccountBiz(this);
            // Success closes the screen through finishUpdate with the edited data; failure stays
            // open so the user can retry. vLoading is handed to AccountBiz along with the request.
            biz.doModifyProfile(json, new RrhnCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    finishUpdate();
                }

                @Override
                public void onFail(int resCode) {
                    // The failure code is used directly as a string resource id for the toast
                    // text.
                    String sAlert = getString(resCode);
                    Toast.makeText(SelfInfoDetailActivity.this, sAlert, Toast.LENGTH_SHORT).show();
                }
            }, vLoading);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the overlay and spins its image in 800 ms turns that repeat until endLoading cancels
     * the animation.
     */
    private void startLoading() {
        vLoading.setVisibility(View.VISIBLE);
        View img = vLoading.findViewById(R.id.imgLoading);
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        rotation.setDuration(800);
        rotation.setRepeatCount(Animation.INFINITE);
        img.startAnimation(rotation);
    }

    private void endLoading() {
        vLoading.setVisibility(View.GONE);
        View img = vLoading.findViewById(R.id.imgLoading);
        // The image may have no animation attached, so the cancel is guarded against null.
        if(null != img.getAnimation()) {
            img.getAnimation().cancel();
        }
    }

    /**
     * Handles the detail request in two steps: OnGetResponse parses the body into the json field,
     * and OnUpdateView reads that field afterwards. If parsing fails, json stays null, nothing is
     * displayed and only the loading state ends.
     */
    private OnVNetCallbackListener onVNetCallback = new OnVNetCallbackListener() {

        private JSONObject json;

        @Override
        public void OnGetResponse(HttpEntity entity) {

            try {

                byte[] data = EntityUtils.toByteArray(entity);
                // The body is gzip-compressed, so it is decompressed with GZipUtils before it is
                // parsed as JSON.
                String jsonString = GZipUtils.decompress(data);
                json = new JSONObject(jsonString);


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void OnUpdateView(boolean isSuccess, View view) {

            try {
                if(null != json) {
                    int rc = json.getInt("rc");
                    // Only rc 0 is displayed; any other code leaves the views empty but still ends
                    // the loading state below.
                    if (rc == 0) {
                        displayFriendInfo(json);
                    }
                }

                endLoading();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
