package com.draravex.oneact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.ApplicationConstant;
import com.draravex.oneact.helper.PrefsHelper;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.ReverificationHelper;
import com.draravex.oneact.helper.Validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.json.JSONObject;

/**
 * Starts the reverification of an existing number: an OTP sent to the customer's number and
 * checked by the server, which answers the Aadhaar number the connection was activated with; then
 * the reverified state is set and the launcher's bundle goes on to agent authentication with the
 * number (num1, msisdn_list) and that Aadhaar number (adhNo).
 */
public class ReverificationActivity extends Activity implements View.OnClickListener,
		AsyncTaskCompleteListener<Object> {

	private EditText customerNumber, otp;
	private Button generateOtp, submit;
	private Properties properties;
	private Validation validation;
	private String retailerNo, retType;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reverify);
		bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		properties = new AssetsPropertyReader(this).getProperties("profile.properties");
		validation = new Validation(this);
		RetailerRegister retailer = new RegisterDbHelper(this).getUser();
		retailerNo = retailer.getRetailerNum();
		retType = retailer.getConnType();
		customerNumber = (EditText) findViewById(R.id.CustomerNumber);
		otp = (EditText) findViewById(R.id.otp_edttext);
		generateOtp = (Button) findViewById(R.id.gen_otp);
		submit = (Button) findViewById(R.id.submitBtn);
		generateOtp.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			JSONObject json = new JSONObject();
			json.put("r_msisdn", retailerNo);
			json.put("r_type", retType);
			json.put("conn_type", bundle.getString("typVal"));
			if (v.getId() == R.id.gen_otp && validation.isValidPhoneNumber(customerNumber, true)) {
				json.put("service_id", ApplicationConstant.CUST_OTP);
				json.put("cus_msisdn", "91" + customerNumber.getText().toString().trim());
				post("ekyc/rest/generatereveificustotp", json);
			} else if (v.getId() == R.id.submitBtn && validation.isValidPhoneNumber(customerNumber, true)
					&& validation.isValidReverifyOTP(otp)) {
				json.put("service_id", ApplicationConstant.VALIDATE_OTP);
				json.put("msisdn", "91" + customerNumber.getText().toString().trim());
				json.put("otp", otp.getText().toString().trim());
				post("ekyc/rest/revotp", json);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}

	private void post(String pattern, JSONObject json) {
		if (new NetworkConnectionManager(this).checkInternetConenction()) {
			new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp") + pattern,
					json.toString());
		} else {
			Toast.makeText(this, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onTaskComplete(Object result) {
		try {
			String resStr = String.valueOf(result);
			if ("null".equals(resStr) || ApplicationConstant.SERVER_ERR.equals(resStr)) {
				Toast.makeText(this, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject jsonResult = new JSONObject(resStr);
			Toast.makeText(this, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
			if (ApplicationConstant.VALIDATE_OTP.equals(jsonResult.getString("service_id"))
					&& jsonResult.getBoolean("success")) {
				new ReverificationHelper(this).setTrueReverified();
				String number = customerNumber.getText().toString().trim();
				bundle.putString("adhNo", jsonResult.getString("aadhar_num"));
				bundle.putString("num1", number);
				bundle.putStringArrayList("msisdn_list", new ArrayList<String>(Arrays.asList("91" + number)));
				ReverificationHelper.reVerificationIntent = bundle;
				Class<?> next = new PrefsHelper(this).getPref("is_for_rd_service", false)
						? POSAuthentictionActivityRD.class : POSAuthenticationActivity.class;
				startActivity(new Intent(this, next).putExtras(bundle));
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
		}
	}
}
