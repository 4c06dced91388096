/*
 * Collects the extra profile details after registration and sends them to the server, then returns
 * to the main tabs. The degree, income and industry fields open a wheel picker, and the address
 * field opens an area picker; their results are written into basicInfo or detailInfo as they
 * arrive. Tapping forward reads the typed fields, merges everything into profileObj and sends it
 * through AccountBiz. The response callback moves on to MainTabActivity only when the reply's "rc"
 * is 0, and tapping back goes there without sending anything.
 */
package com.ralderex.renrencupid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderex.net.OnVNetCallbackListener;
import com.ralderex.renrencupid.content.AppContext;
import com.ralderex.renrencupid.controller.AccountBiz;
import com.ralderex.renrencupid.utils.GZipUtils;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CompleteInfoActivity extends ActionBarActivity
{
	/**
	 * Built once in initialize with the user id and reused on every submit, so a repeat submit
	 * replaces "bi" and "di" rather than adding to them.
	 */
	private JSONObject profileObj;
	/**
	 * Filled by picker results ("in", "pro") and by completeRegister ("sc"); it is nested under
	 * profileObj's "di".
	 */
	private JSONObject detailInfo;
	/**
	 * Filled by picker results ("ed", "rs") and by completeRegister ("so", "age", "he"); it is
	 * nested under profileObj's "bi".
	 */
	private JSONObject basicInfo;
	
	private TextView tvDegree;
	private TextView tvIncome;
	private TextView tvIndustry;
	private TextView tvCurrentAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_complete);
		initializeActionBar();
		initialize();
	}
	
	private void initializeActionBar()
	{
		ActionBar bar = getSupportActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		bar.setCustomView(R.layout.tmpl_actionbar_dialog_finish);

		View customView = bar.getCustomView();
		TextView backwardView = (TextView)customView.findViewById(R.id.action_backward);
		backwardView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goMainActivity();
			}
		});
		
		TextView forwardView = (TextView)customView.findViewById(R.id.action_forward);
		forwardView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				completeRegister();
			}
		});
	}
	
	private void initialize()
	{
		try
		{
			// These objects must exist before any picker result arrives, because onActivityResult
			// writes into them directly.
			profileObj = new JSONObject();
			basicInfo = new JSONObject();
			detailInfo = new JSONObject();
			
			profileObj.put("id", AppContext.getCurrentUser().getUid());
			
			tvDegree = (TextView)findViewById(R.id.tvDegree);
			tvDegree.setOnClickListener(new View.OnClickListener()
		    {
				@Override
		        public void onClick(View v)
		        {
					// The XML resource id is passed as the picker's "code" and comes back
					// unchanged, which is how onActivityResult tells the three wheel lists apart.
					showWheelSelect(R.xml.degree, getResources().getString(R.string.degree));
		        }
		    });
			
			tvIncome = (TextView)findViewById(R.id.tvIncome);
			tvIncome.setOnClickListener(new View.OnClickListener()
		    {
				@Override
		        public void onClick(View v)
		        {
					showWheelSelect(R.xml.income, getResources().getString(R.string.income));
		        }
		    });
			
			tvCurrentAddress = (TextView)findViewById(R.id.tvCurrentAddress);
			tvCurrentAddress.setOnClickListener(new View.OnClickListener()
		    {
				@Override
		        public void onClick(View v)
		        {
					showWheelAreaSelect(getResources().getString(R.string.current_residential_address));
		        }
		    });
			
			tvIndustry = (TextView)findViewById(R.id.tvIndustry);
			tvIndustry.setOnClickListener(new View.OnClickListener()
		    {
				@Override
		        public void onClick(View v)
		        {
					showWheelSelect(R.xml.industry, getResources().getString(R.string.industry));
		        }
		    });
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void showWheelSelect(int requestCode, String title)
	{
		Intent wheelView = new Intent(CompleteInfoActivity.this, WidgetWheelHolo.class);
		wheelView.putExtra("code", requestCode);
		wheelView.putExtra("title", title);
        // Request code 10 covers all three list pickers; onActivityResult branches on the returned
        // "code" extra to pick the field.
        startActivityForResult(wheelView, 10);
	}
	
	private void showWheelAreaSelect(String title)
	{
		Intent wheelAreaView = new Intent(CompleteInfoActivity.this, WidgetWheelArea.class);
		wheelAreaView.putExtra("title", title);
        // Request code 11 marks an area result, handled separately because it has no list id.
        startActivityForResult(wheelAreaView, 11);
	}
	
	private void completeRegister()
	{
		try
		{
			HashMap<String, String> regData = getRegDetailInfo();
			
			basicInfo.put("so", regData.get("so"));
			// Age and height must be integers: an empty or non-numeric entry makes parseInt throw,
			// and the catch below just prints it, so no request is sent.
			basicInfo.put("age", Integer.parseInt(regData.get("age")));
			basicInfo.put("he", Integer.parseInt(regData.get("he")));
			profileObj.put("bi", basicInfo);
			
			detailInfo.put("sc", regData.get("sc"));
			profileObj.put("di", detailInfo);
			
			// The callback object is shared across submits, so its json field carries over between
			// requests.
			AccountBiz accountBiz = new AccountBiz(this, onVNetCallback);
			accountBiz.doModifyProfile(profileObj);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void goMainActivity()
	{
		Intent mainWindow = new Intent(CompleteInfoActivity.this, MainTabActivity.class);
		// CLEAR_TOP pops any activities above an existing MainTabActivity instead of stacking a
		// new one over this screen.
		mainWindow.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainWindow);
	}
	
	/**
	 * Reads the four text fields at submit time and keys them with the same short names used in
	 * the profile JSON.
	 */
	private HashMap<String, String> getRegDetailInfo()
	{
		EditText txtProfile = (EditText) findViewById(R.id.txtProfile);
		EditText txtAge = (EditText) findViewById(R.id.txtAge);
		EditText txtHeight = (EditText) findViewById(R.id.txtTall);
		EditText txtGraduate = (EditText) findViewById(R.id.txtGraduate);
		
		HashMap<String, String> data  = new HashMap<String, String>();
		data.put("so", txtProfile.getText().toString());
		data.put("age", txtAge.getText().toString());
		data.put("he", txtHeight.getText().toString());
		data.put("sc", txtGraduate.getText().toString());
		
		return data;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			// resultCode is not checked, so any returned Intent is applied. If data is null, the
			// first dereference throws, the catch skips the update, and super is not called.
			switch(requestCode)
			{
				case 10:
					int resCode = data.getIntExtra("code", 0);
					String text = data.getStringExtra("text");
					String value = data.getStringExtra("value");
					// For example, a value extra of "3" for the degree list stores "ed": 3 and
					// shows the returned text in tvDegree.
					int iValue = Integer.parseInt(value);
					
					if(R.xml.degree == resCode)
					{
						basicInfo.put("ed", iValue);
						tvDegree.setText(text);
					}
					else if(R.xml.income == resCode)
					{
						detailInfo.put("in", iValue);
						tvIncome.setText(text);
					}
					else if (R.xml.industry == resCode)
					{
						detailInfo.put("pro", iValue);
						tvIndustry.setText(text);
					}
					break;
				case 11:
					String area = data.getStringExtra("text");
					String resId = data.getStringExtra("value");
					// The area id arrives as a string and is stored as an int under "rs".
					int ires = Integer.parseInt(resId);
					
					basicInfo.put("rs", ires);
					tvCurrentAddress.setText(area);
					break;
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	private OnVNetCallbackListener onVNetCallback = new OnVNetCallbackListener()
	{
		// Holds the last successfully parsed reply; OnGetResponse must run before OnUpdateView
		// reads it.
		private JSONObject json;
		
		@Override
		public void OnGetResponse(HttpEntity resEntity)
		{
			try
			{
				byte[] bytes = EntityUtils.toByteArray(resEntity);
				// The response body is gzip-compressed JSON, so it is unpacked before parsing.
				String jsonStr = GZipUtils.decompress(bytes);
				json = new JSONObject(jsonStr);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		@Override
		public void OnUpdateView(boolean success, View view)
		{	
			if(success && json != null)
			{
				try
				{
					int resultCode = json.getInt("rc");
					if(resultCode == 0)
					{
						goMainActivity();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	};
}
