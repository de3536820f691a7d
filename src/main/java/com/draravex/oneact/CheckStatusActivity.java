/*
 * Lets the user run four status lookups from one screen: ecafstatus (by subscriber MSISDN or CEF
 * number), a POI document, a POA document, and service requests for a number. Each "go" image
 * validates its own input, builds a JSON body carrying a service_id and sends it through
 * NetworkConnectionManager to a path appended to the "urlhttp" property, with this activity as the
 * completion listener. onTaskComplete routes the reply by the service_id read back from the
 * response and writes the result into the matching TextView. It then empties the other three
 * inputs and resets their result views to default strings.
 */
package com.draravex.oneact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.Validation;

import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckStatusActivity extends Activity implements
		android.view.View.OnClickListener,
		AsyncTaskCompleteListener<Object> {

	/**
	 * Application context, used for the toasts, the property reader, the database helper, the
	 * connectivity check and the home intent.
	 */
	Context appContext;
	/**
	 * Loaded once from the "profile.properties" asset. Its "urlhttp" entry is the base URL that
	 * every request path is appended to.
	 */
	Properties properties;
	AssetsPropertyReader assetsPropertyReader;
	/**
	 * One input per lookup. The TextView, go image and spinner fields on the following lines list
	 * the same lookups in the same order.
	 */
	EditText enterCEFNum, enterIdentityNum, enterAddressProffNum, enterSRNUm;
	TextView showCEFResult, showPOIResult, showPOAResult, showSRStatusResult;
	ImageView goCEFStatus, goPOIStatus, goPOAStatus, goSRStatus;
	Spinner cefSpinner, poiSpinner, poaSpinner;
	Button home;
	RegisterDbHelper registerDBHelper;
	/**
	 * Validators run in onClick before any request is built; when a check fails, nothing is sent.
	 */
	Validation validation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_status);
		appContext = getApplicationContext();
		assetsPropertyReader = new AssetsPropertyReader(appContext);
		// Must be loaded before any click is handled, because all three request methods read
		// "urlhttp" from properties.
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper = new RegisterDbHelper(appContext);
		validation = new Validation(this);
		
		// White action bar whose custom view replaces the home icon and the title.
		ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
		getActionBar().setBackgroundDrawable(colorDrawable);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setCustomView(R.layout.actionbar_custom_view);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		// View ids do not follow the field names; for example, the identity input is
		// R.id.textView5, which the cast treats as an EditText.
		enterCEFNum = (EditText) findViewById(R.id.editText1);
		enterIdentityNum = (EditText) findViewById(R.id.textView5);
		enterAddressProffNum = (EditText) findViewById(R.id.editView2);
		enterSRNUm = (EditText) findViewById(R.id.editText3);
		showCEFResult = (TextView) findViewById(R.id.textView3);
		showPOIResult = (TextView) findViewById(R.id.textView6);
		showPOAResult = (TextView) findViewById(R.id.textView8);
		showSRStatusResult = (TextView) findViewById(R.id.textView10);
		cefSpinner = (Spinner) findViewById(R.id.spinner0);
		poiSpinner = (Spinner) findViewById(R.id.spinner1);
		poaSpinner = (Spinner) findViewById(R.id.spinner2);
		goCEFStatus = (ImageView) findViewById(R.id.go);
		goPOIStatus = (ImageView) findViewById(R.id.go2);
		goPOAStatus = (ImageView) findViewById(R.id.go3);
		goSRStatus = (ImageView) findViewById(R.id.go4);
		home = (Button) findViewById(R.id.goToHome);

		// Both onClick and searchEcafstatus compare this spinner's selected text against the
		// literals "Subscriber MSISDN" and "CEF Number". If any other item is selected, the go
		// button does nothing.
		String[] cefArray = getResources().getStringArray(R.array.cefSearch);
		ArrayAdapter<String> dataAdaptercef = new ArrayAdapter<String>(
				CheckStatusActivity.this,
				R.layout.checkstatus_spinner_layout, cefArray);
		dataAdaptercef
				.setDropDownViewResource(R.layout.checkstatus_spinner_layout);
		cefSpinner.setAdapter(dataAdaptercef);
		
		// The POI and POA spinners share the DocType array, and getDocType maps their labels to
		// request codes.
		String[] poiArray = getResources().getStringArray(R.array.DocType);
		ArrayAdapter<String> dataAdapterpoi = new ArrayAdapter<String>(
				CheckStatusActivity.this, R.layout.checkstatus_spinner_layout,
				poiArray);
		dataAdapterpoi
				.setDropDownViewResource(R.layout.checkstatus_spinner_layout);
		poiSpinner.setAdapter(dataAdapterpoi);//---loading the POI spinner data---

		String[] poaArray = getResources().getStringArray(R.array.DocType);
		ArrayAdapter<String> dataAdapterpoa = new ArrayAdapter<String>(
				CheckStatusActivity.this, R.layout.checkstatus_spinner_layout,
				poaArray);
		dataAdapterpoa
				.setDropDownViewResource(R.layout.checkstatus_spinner_layout);
		poaSpinner.setAdapter(dataAdapterpoa);//---loading the POA spinner data---
		
              // This activity is the single listener for all five views; onClick tells them apart
              // by id.
              home.setOnClickListener(this);
              goCEFStatus.setOnClickListener(this);
	          goPOIStatus.setOnClickListener(this);
			  goPOAStatus.setOnClickListener(this);
			  goSRStatus.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go) {
			// The selected search type decides which validator checks the same input field.
			if (cefSpinner.getSelectedItem().toString()
					.equals("Subscriber MSISDN")) {
				if (validation.isValidPhoneNumber(enterCEFNum, true))
					searchEcafstatus();
			} else if (cefSpinner.getSelectedItem().toString()
					.equals("CEF Number")) {
				if (validation.isValidCEFNo(enterCEFNum))
					searchEcafstatus();
			}
		} else if (v.getId() == R.id.go2) {
			// Input is checked only as alphanumeric here; callPOIPOA trims and upper-cases it
			// afterwards.
			if (validation.isValidAlphaNumeric(enterIdentityNum))
				callPOIPOA("POI");

		} else if (v.getId() == R.id.go3) {
			if (validation
					.isValidAlphaNumeric(enterAddressProffNum))
				callPOIPOA("POA");

		} else if (v.getId() == R.id.go4) {
			if (validation.isValidPhoneNumber(enterSRNUm, true))
				callSRStatus();
		} else if (v.getId() == R.id.goToHome) {
			callGoHome();

		}
	}

	/**
	 * Receives the raw reply from NetworkConnectionManager. The soft keyboard is hidden first,
	 * whatever the outcome.
	 */
	@Override
	public void onTaskComplete(Object result) {
		try {
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// String.valueOf turns a null result into "null", so a missing reply and the literal
			// "Server Error" both end in the server-error toast.
			String resStr = String.valueOf(result);
			Log.d("DEBUG", "RESTR::" + resStr);
			if ("null".equals(resStr) || "Server Error".equals(resStr)
					|| resStr.equals(null)) {
				Toast.makeText(appContext, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
			} else {

				// The reply must contain "service_id" and "success". If either key is missing, a
				// JSONException goes to the catch below, which shows the generic message and
				// updates nothing.
				JSONObject jonresult = new JSONObject(resStr);
				String calledService = jonresult.getString("service_id");
				boolean isSuccess = jonresult.getBoolean("success");

				// A service_id that matches none of the four branches changes no view and clears
				// no field.
				if ("ecafstatus".equals(calledService)) {
					// code for handling cafstatus;
					JSONObject json = new JSONObject(resStr);
					String status = json.getString("ecafstatus");
					showCEFResult.setText(status);
					cefCheckClearOtherfield();
				} else if ("POI".equals(calledService)) {

					String poiresult = jonresult.getString("message");
					showPOIResult.setText(poiresult);
					poiCheckClearOtherfield();
				}

				else if ("POA".equals(calledService)) {
					String poares = jonresult.getString("message");
					showPOAResult.setText(poares);
					poaCheckClearOtherfield();

				} else if ("SRSTATUS".equals(calledService)) {

					// On success, each element of "srs" is parsed and appended as one line.
					// Example: srno 12, srtype X, srstatus Open and closedDate D gives "SR No: 12,
					// Type: X, Status: Open, Expected Closure Date: D"; any other status uses the
					// "Closed Date" label instead. An empty array leaves the result blank.
					if (isSuccess) {
						String srresult = "";
						JSONArray jSONArray = jonresult.getJSONArray("srs");
						for (int i = 0; i < jSONArray.length(); i++) {
							JSONObject sRStaus = new JSONObject(
									jSONArray.getString(i));
							String srNo = sRStaus.getString("srno");
							String srType = sRStaus.getString("srtype");
							String srStatus = sRStaus.getString("srstatus");
							String srCloseDate = sRStaus
									.getString("closedDate");
							if (srStatus.equals("Open"))
								srresult = srresult + "SR No: " + srNo
										+ ", Type: " + srType + ", Status: "
										+ srStatus + ", Expected Closure Date: "
										+ srCloseDate + "\n";
							else
								srresult = srresult + "SR No: " + srNo
										+ ", Type: " + srType + ", Status: "
										+ srStatus + ", Closed Date: "
										+ srCloseDate + "\n";

						}
						showSRStatusResult.setText(srresult);

					} else {
						String message = jonresult.getString("message");
						showSRStatusResult.setText(message);

					}

					// Runs after both the success and the failure branch.
					srCheckClearOtherfield();

				}

			}
		} catch (Exception e) {
			// Any failure in parsing, or a missing key in an SR entry, shows only the common
			// exception string.
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sends the lookup for whichever search type is selected. onClick calls it only after
	 * validation passes for that type.
	 */
	public void searchEcafstatus() {
		try {

			String pattern = "ekyc/rest/ecafstatus";
			JSONObject json = new JSONObject();
			json.put("service_id", "ecafstatus");

			String SearchType = cefSpinner.getSelectedItem().toString();
			if (SearchType.equals("Subscriber MSISDN")) {

				// For a number search, "91" is prepended to the trimmed input and the CEF field is
				// sent empty. For a CEF search, the number field is sent empty instead.
				json.put("sub_msisdn", "91"
						+ enterCEFNum.getText().toString().trim());
				json.put("sub_ecafno", "");
			} else if (SearchType.equals("CEF Number")) {

				json.put("sub_msisdn", "");
				json.put("sub_ecafno", enterCEFNum.getText().toString().trim());
			}
			// The connectivity check uses its own instance built from the context alone. The
			// request itself uses a new instance that reports back to this activity through
			// onTaskComplete.
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {
				new NetworkConnectionManager(this, this)
						.execute(properties.getProperty("urlhttp") + pattern,
								json.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					getString(R.string.CommonException), Toast.LENGTH_LONG)
					.show();
		}

	}

	/**
	 * Back presses are ignored, so this screen is left only through the home button.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Expects "POI" or "POA". With any other value, the body carries only r_msisdn, which is read
	 * from the user stored in the local register database.
	 */
	public void callPOIPOA(String callService) {
		try {
			String pattern = "ekyc/rest/poiservice";
			JSONObject json = new JSONObject();

			json.put("r_msisdn", registerDBHelper.getUser().getRetailerNum());
			if (callService.equals("POI")) {
				json.put("service_id", "POI");
				json.put("proof", "POI");
				json.put("type", getDocType(poiSpinner.getSelectedItem()
						.toString()));
				// The number is trimmed and upper-cased before sending; for example, " ab12 " is
				// sent as "AB12".
				json.put("number",
						enterIdentityNum.getText().toString().trim()
								.toUpperCase());
			} else if (callService.equals("POA")) {
				json.put("service_id", "POA");
				json.put("proof", "POA");
				json.put("type", getDocType(poaSpinner.getSelectedItem()
						.toString()));
				json.put("number",
						enterAddressProffNum.getText().toString().trim()
								.toUpperCase());
			}
			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {
				new NetworkConnectionManager(this, this)
						.execute(properties.getProperty("urlhttp") + pattern,
								json.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Looks up service requests for the number in the SR field, prefixed with "91" in the same way
	 * as the MSISDN search.
	 */
	private void callSRStatus() {
		try {
			String pattern = "ekyc/rest/getsrstatus";
			JSONObject json = new JSONObject();
			json.put("service_id", "SRSTATUS");
			json.put("c_msisdn",
					"91" + enterSRNUm.getText().toString().trim());

			if (new NetworkConnectionManager(appContext)
					.checkInternetConenction()) {
				new NetworkConnectionManager(this, this)
						.execute(properties.getProperty("urlhttp") + pattern,
								json.toString());
			} else {
				Toast.makeText(appContext, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();

			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(appContext, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Matches the spinner label exactly and case-sensitively; for example, "Aadhaar" gives "AD".
	 * An unmatched label returns null, and org.json's put with a null value leaves "type" out of
	 * the body.
	 */
	public String getDocType(String id) {
		String code = null;
		if (id.equals("Voter ID"))
			code = "VI";
		else if (id.equals("PassPort"))
			code = "PP";
		else if (id.equals("Aadhaar"))
			code = "AD";
		else if (id.equals("Driving Licence"))
			code = "DL";
		return code;
	}

	/**
	 * Starts the launcher options screen without finishing this one.
	 */
	private void callGoHome() {
		Intent posIntent = new Intent(appContext, LauncherOptionsActivity.class);
		startActivity(posIntent);
	}

	/**
	 * Each of the four clear helpers empties the other three inputs and resets the other three
	 * results to their default strings. The lookup's own input and result are left as they are.
	 */
	private void cefCheckClearOtherfield() {
		enterIdentityNum.setText("");
		enterAddressProffNum.setText("");
		enterSRNUm.setText("");
		showPOIResult.setText(getString(R.string.defaultPOIResult));
		showPOAResult.setText(getString(R.string.defaultPOAResult));
		showSRStatusResult.setText(getString(R.string.defaultSRResult));
	}

	private void poiCheckClearOtherfield() {
		enterCEFNum.setText("");
		enterAddressProffNum.setText("");
		enterSRNUm.setText("");
		showCEFResult.setText(getString(R.string.defaultCEFResult));
		showPOAResult.setText(getString(R.string.defaultPOAResult));
		showSRStatusResult.setText(getString(R.string.defaultSRResult));
		
	}

	private void poaCheckClearOtherfield() {
	
		enterIdentityNum.setText("");
		enterCEFNum.setText("");
		enterSRNUm.setText("");
		showCEFResult.setText(getString(R.string.defaultCEFResult));
		showPOIResult.setText(getString(R.string.defaultPOIResult));
		showSRStatusResult.setText(getString(R.string.defaultSRResult));
		
	}

	private void srCheckClearOtherfield() {
		
		enterIdentityNum.setText("");
		enterAddressProffNum.setText("");
		enterCEFNum.setText("");
		showCEFResult.setText(getString(R.string.defaultCEFResult));
		showPOIResult.setText(getString(R.string.defaultPOIResult));
		showPOAResult.setText(getString(R.string.defaultPOAResult));
		
	}

}
