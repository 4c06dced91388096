/*
 * Collects marital status and gender as a registration step for RegisterActivity, writing them
 * straight into the 'bi' object of that activity's profile. Each button stores 1 or 2 under 'st'
 * or 'gd', and both keys default to 1 when the view is built. The next button runs validate, then
 * either shows the returned message or asks the activity to move to the next step.
 */
package com.ralderex.renrencupid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralderex.renrencupid.data.IRegisterStep;

import org.json.JSONObject;

/**
 * 注册基础信息上.
 *
 */
public class RegBasicFragment extends Fragment implements IRegisterStep {

    private View thisView;
    private JSONObject basicInfo;

	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
	    // Not attached here, because the fragment manager adds the returned view to the container.
	    thisView = inflater.inflate(R.layout.fragment_reg_basic, container, false);// 加载fragment的布局文件  

        initialize();

	    return thisView;  
	}

    private void initialize() {
        // 未婚
        View btnSingle = thisView.findViewById(R.id.btnSingle);

        // 已婚
        View btnMarried = thisView.findViewById(R.id.btnMarried);

        btnSingle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                saveMarried(1);
            }
        });

        btnMarried.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                saveMarried(2);
            }
        });

        // Male 男
        View btnMale = thisView.findViewById(R.id.btn_male);

        // Female 女
        View btnFemale = thisView.findViewById(R.id.btn_female);

        btnMale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                saveGender(1);
            }
        });

        btnFemale.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                saveGender(2);
            }
        });


        // Next Step
        View btnNext = thisView.findViewById(R.id.btnNext);

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // validate returns 0 or a string resource id, and a non-zero id goes straight into
                // the toast.
                int res = validate();
                if (res != 0) {
                    Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
                } else {
                    // The host must be a RegisterActivity, or this cast throws.
                    RegisterActivity thisActivity = (RegisterActivity)(getActivity());
                    thisActivity.goNextStep();
                }
            }
        });

        // Profile
        RegisterActivity activity = (RegisterActivity)getActivity();
        JSONObject jsonProfile = activity.getprofileObject();
        try {
            // getJSONObject returns the nested object held by the profile, so later puts change
            // the activity's profile directly.
            basicInfo = jsonProfile.getJSONObject("bi");

            // 默认
            saveMarried(1);
            saveGender(1);
        } catch (Exception ex) {}
    }

    private void saveMarried(int value) {
        try {
            basicInfo.put("st", value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void saveGender(int value) {
        try {
            basicInfo.put("gd", value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 检查填充的数据信息是否正确
     * @return 0 正确，其他返回检查信息提示资源Id
     */
    @Override
    public int validate() {
        // 'st' is checked before 'gd', so when both are missing only the marriage message is
        // returned.
        return basicInfo.isNull("st") ? R.string.code_marriage_empty :
            basicInfo.isNull("gd") ? R.string.code_gender_empty
                : 0;
    }

    /**
     * 恢复
     */
    @Override
    public void loadCurrentStep(Object data) {

    }

    /**
     * 保存当前步骤
     */
    @Override
    public void saveCurrentStep() {

    }
}
