/*
 * Collects a foreign customer's identity, local address, passport address, passport and visa
 * details for mobile number reverification, then drives a three-stage server exchange. First an
 * OTP is generated for the customer's number, then that OTP is validated, and finally the agent
 * gives a fingerprint through an external registered-device capture app and the whole record is
 * posted. Every request goes through NetworkConnectionManager and returns to the single
 * onTaskComplete callback, which dispatches on the service_id echoed back in the reply. Fields
 * carry state between stages: the transaction from OTP validation, the attached reader's package
 * and USB IDs, and the state-to-city map from pin code lookup. The stages must run in order,
 * because later buttons are only shown or enabled by the replies to earlier ones, and a successful
 * submission forwards the incoming bundle, extended with the form values, to
 * ForignCustomerCafScreen.
 */
package com.draravex.oneact.forign;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.R;
import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.CommonMethods;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.RdServiceConfig;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.Validation;
import com.draravex.oneact.rdservice_model.CustOpts;
import com.draravex.oneact.rdservice_model.Demo;
import com.draravex.oneact.rdservice_model.DeviceInfo;
import com.draravex.oneact.rdservice_model.Opts;
import com.draravex.oneact.rdservice_model.Param;
import com.draravex.oneact.rdservice_model.PidData;
import com.draravex.oneact.rdservice_model.PidOptions;
import com.draravex.oneact.rdservice_model.RDService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Implements AsyncTaskCompleteListener so that every NetworkConnectionManager task started here
 * reports back through onTaskComplete, whichever request it was.
 */
public class ForignCustomerDetailActivity extends NavigationDrawerbaseActivtityFourMenu
		implements AsyncTaskCompleteListener<Object> {
	/**
	 * generateOtp is enabled only while all three customer consent boxes are ticked, reGenOTP
	 * becomes usable after the first OTP reply, and valOTP is shown with the OTP field after that
	 * same reply.
	 */
	private Button generateOtp, valOTP, reGenOTP;
	private Spinner countarySpinner, nationalitySpinner, visaSpinner,
			stateSpinner, citySpinner;
	/**
	 * Index 0 is the placeholder that genOtp rejects; whichever text is chosen is sent verbatim as
	 * visatype and forwarded as visaType.
	 */
	private String[] visaArray = { "Select Visa Type", "Tourist Visa",
			"Student Visa", "Business OR Work Visa", "Immigration Visa" };
	/**
	 * Holds the country list loaded from resources at start, and is replaced by the fixed state
	 * list whenever pin code lookup falls back.
	 */
	private String[] statesArray;
	/**
	 * Loaded from the profile.properties asset; its urlhttp entry is the base that every request
	 * path in this activity is appended to.
	 */
	private Properties properties;
	private TextView subscriberDeclarationC, dobTxtvw, decByPos;
	private AssetsPropertyReader assetsPropertyReader;
	/**
	 * Extras received under the key "bundle"; read for the customer and retailer numbers, retailer
	 * type, agent reply and first transaction, then extended with the form values before being
	 * passed on.
	 */
	private Bundle bundle;
	/**
	 * State name to city list from the latest successful pin lookup; null until one succeeds, and
	 * the state spinner listener reads it only while the city spinner is in use.
	 */
	private Map<String, ArrayList<String>> map;
	/**
	 * checkBox1 to checkBox3 behave as a single-choice gender selector through their listeners;
	 * the two POS consent boxes together gate the posAuth button.
	 */
	private CheckBox checkBox1, checkBox2, checkBox3, posConsentFirstChk,
			posConsentSecondChk;
	private EditText validateOtpEdt, pinCodeEdt, freeCityEditText,
			subscriberName, fatherNameEdt, currentHouseNumberEdt,
			currentStreetEdt, currentLocalityEdt,
			alternateHomeNumberEdt, alternateBusinessNumberEdt,
			alterateMobileNumberEdt;
	private EditText passportHouseNumber, passportStreetNumber,
			passportLocality, passprtPinCode, passportState, passportCity,
			passportNumberEdt, visaNumberEdt, numberOfConnectionEdt,
			emailEdt, professionEdt;
	/**
	 * Used only for the optional email check in genOtp.
	 */
	private Validation validation;
	private ScrollView scrollView;
	/**
	 * True while the city comes from the lookup-filled spinner; false after a fallback, when the
	 * free-text city field is used instead. Validation, submission and forwarding all read the
	 * city from whichever widget this flag selects.
	 */
	private boolean flagIsCitySpinnerVisible = true;
	/**
	 * Defaults to "M" and keeps the last ticked value even if that box is later unticked; genOtp
	 * separately blocks when no gender box is ticked.
	 */
	private String gender = "M";
	private Button posAuth;
	private RelativeLayout posConsentText;
	private RelativeLayout posConsentSecond;
	private CheckBox custConsentCheckBoxFirst;
	private CheckBox custConsentCheckBoxSecond;
	private CheckBox custConsentCheckBoxThird;
	/**
	 * Package name of the capture app matched to the connected reader's vendor ID, or null when no
	 * known reader is attached; posAuth refuses to start capture while it is null.
	 */
	private String attachedDevice = null;
	/**
	 * Vendor ID of the last reader seen; it is only stored, never read in this activity.
	 */
	int vendorID = 0;

	/**
	 * Added to the receiver's filter, but onReceive acts only on the attach and detach actions.
	 */
	private static final String ACTION_USB_PERMISSION = "com.ACPL.FM220_Airtel.USB_PERMISSION";
	private UsbManager manager;
	private IntentFilter filter;
	/**
	 * Names of the private SharedPreferences files that setmVID and setmPID write into.
	 */
	public static final String msavedVID = "Vid";
	public static final String msavedPID = "pid";
	/**
	 * Serial number read from the device-info reply on the two-step capture path; it becomes the
	 * srNo sent with that path's submission and stays null when the reply has no serial_number
	 * entry.
	 */
	private String morphoSerialNumber = null;
	/**
	 * Retailer record last read from the local database while building the final request.
	 */
	private RetailerRegister retailerReg;
	private RegisterDbHelper registerDBHelper;
	private CommonMethods commonMethods;
	/**
	 * Transaction object from a successful OTP validation, kept as JSON text; prepareFinaljson
	 * parses it back and passDataToEcafPage forwards it, so both depend on validation having
	 * succeeded first.
	 */
	private String tempTrastionSecond = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init must run before initViews because initViews reads the bundle to fill the
		// declaration text; initBioMetricDevices runs last to pick up a reader that is already
		// plugged in.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forign_customer_detail);
		onCreateDrawer();
		init();
		initViews();
		initBioMetricDevices();
	}

	/**
	 * Checks the required fields top to bottom and stops at the first failure, showing either a
	 * field error or a toast, so each tap reports one problem. Only when every check passes, the
	 * email is blank or valid, and all three consent boxes are ticked does it request an OTP.
	 */
	public void genOtp(View view) {
		if (isEditBlank(subscriberName)) {
			subscriberName.setError("Enter Subscriber Name");
			subscriberName.requestFocus();
		} else if (isEditBlank(fatherNameEdt)) {
			fatherNameEdt.setError("Enter Father Name");
			fatherNameEdt.requestFocus();
		} else if (!(checkBox1.isChecked() || checkBox2.isChecked() || checkBox3
				.isChecked())) {
			Toast.makeText(getApplicationContext(), "Please select gender",
					Toast.LENGTH_SHORT).show();
		} else if (dobTxtvw.getText().toString().trim().length() == 0) {
			dobTxtvw.requestFocus();
			Toast.makeText(getApplicationContext(),
					"Please enter date of birth", Toast.LENGTH_SHORT).show();
		} else if (!checkIfGreaterThan16(dobTxtvw.getText().toString())) {
			Toast.makeText(
					getApplicationContext(),
					"you are not eligible to reverify as your age is less than 16 years.",
					Toast.LENGTH_LONG).show();

		} else if (isEditBlank(currentHouseNumberEdt)) {
			currentHouseNumberEdt.requestFocus();
			currentHouseNumberEdt.setError("Please enter house number");
		} else if (isEditBlank(currentStreetEdt)) {
			currentStreetEdt.requestFocus();
			currentStreetEdt.setError("Please enter street address");
		} else if (isEditBlank(currentLocalityEdt)) {
			currentLocalityEdt.requestFocus();
			currentLocalityEdt.setError("Please enter locality address");
		} else if (isEditBlank(pinCodeEdt)) {
			pinCodeEdt.requestFocus();
			pinCodeEdt.setError("Please enter pin code");
		} else if (stateSpinner.getSelectedItem().toString()
				.equalsIgnoreCase("Select State")) {
			Toast.makeText(getApplicationContext(), "Please select state",
					Toast.LENGTH_SHORT).show();
		} else if (flagIsCitySpinnerVisible
				&& citySpinner.getSelectedItem().toString()
						.equalsIgnoreCase("Select City")) {
			Toast.makeText(getApplicationContext(), "Please select city",
					Toast.LENGTH_SHORT).show();
		} else if (!flagIsCitySpinnerVisible && isEditBlank(freeCityEditText)) {
			freeCityEditText.requestFocus();
			freeCityEditText.setError("Please enter city");
		} else if (isEditBlank(passportHouseNumber)) {
			passportHouseNumber.requestFocus();
			passportHouseNumber.setError("Please enter house number");
		} else if (isEditBlank(passportStreetNumber)) {
			passportStreetNumber.requestFocus();
			passportStreetNumber.setError("Please enter street address");
		} else if (isEditBlank(passportLocality)) {
			passportLocality.requestFocus();
			passportLocality.setError("Please enter locality");
		} else if (isEditBlank(passprtPinCode)) {
			passprtPinCode.requestFocus();
			passprtPinCode.setError("Please enter pin code");
		} else if (isEditBlank(passportCity)) {
			passportCity.requestFocus();
			passportCity.setError("Please enter city");
		} else if (countarySpinner.getSelectedItem().toString()
				.equalsIgnoreCase("Select country")) {
			Toast.makeText(getApplicationContext(),
					"Please select the country", Toast.LENGTH_SHORT).show();
		} else if (nationalitySpinner.getSelectedItem().toString()
				.equalsIgnoreCase("Select country")) {
			Toast.makeText(getApplicationContext(),
					"Please select the nationality", Toast.LENGTH_SHORT)
					.show();
		} else if (isEditBlank(passportNumberEdt)) {
			passportNumberEdt.requestFocus();
			passportNumberEdt.setError("Please enter passport number");
		} else if (visaSpinner.getSelectedItem().toString()
				.equalsIgnoreCase("Select Visa Type")) {
			Toast.makeText(getApplicationContext(), "Please select visa type",
					Toast.LENGTH_SHORT).show();
		} else if (isEditBlank(visaNumberEdt)) {
			visaNumberEdt.requestFocus();
			visaNumberEdt.setError("Please visa number");
		} else if (isEditBlank(numberOfConnectionEdt)) {
			numberOfConnectionEdt.requestFocus();
			numberOfConnectionEdt.setError("Please number of connection");
		} else if (emailEdt.getText().toString().trim().length() == 0
				|| validation.isEmailAltAddress(emailEdt, true)) {
			// Consent is checked again here even though the button is normally disabled until all
			// three boxes are ticked.
			if (!(custConsentCheckBoxFirst.isChecked()
					&& custConsentCheckBoxSecond.isChecked() && custConsentCheckBoxThird
						.isChecked())) {
				Toast.makeText(getApplicationContext(),
						"Please select the declaration", Toast.LENGTH_SHORT)
						.show();
			} else {
				generateOTP();
			}
		}
	}

	/**
	 * Sends the entered OTP for validation only when the field holds something other than
	 * whitespace.
	 */
	public void valOtp(View view) {
		if (isEditBlank(validateOtpEdt)) {
			validateOtpEdt.setError("Please enter valid otp");
			validateOtpEdt.requestFocus();
		} else {
			validateOTP();
		}
	}

	/**
	 * Starts the agent's fingerprint capture. It first checks that an app answering the INFO
	 * action exists in the attached reader's package. For com.scl.rdservice it sends INFO with
	 * request code 1, so the serial number can be read before capture; every other package gets
	 * CAPTURE directly with request code 2. Both results return through onActivityResult.
	 */
	public void posAuth(View view) {
		if (attachedDevice != null) {
			Intent intentInfo = new Intent("in.gov.uidai.rdservice.fp.INFO");
			List<ResolveInfo> list = getPackageManager()
					.queryIntentActivities(intentInfo,
							PackageManager.MATCH_DEFAULT_ONLY);
			boolean isInstalled = checkIfPackageInstalled(list);
			if (isInstalled) {
				try {
					String pidOPtion = getPIDOptions();
					// A null here means building the PID options XML failed, and nothing is
					// launched.
					if (pidOPtion != null) {
						if (attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
							intentInfo.setPackage("com.scl.rdservice");
							// The INFO intent is pinned to this package so its result carries that
							// reader's device and service information.
							startActivityForResult(intentInfo, 1);
						} else {
							// setPackage pins capture to the app for the attached reader, so
							// another installed app that answers the same action is not chosen.
							Intent intent = new Intent();
							intent.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
							if (attachedDevice
									.equalsIgnoreCase("com.acpl.registersdk")) {
								intent.setPackage("com.acpl.registersdk");
							} else if (attachedDevice
									.equalsIgnoreCase("com.valdator.rdservice")) {
								intent.setPackage("com.valdator.rdservice");
							} else if (attachedDevice
									.equalsIgnoreCase("com.mantra.rdservice")) {
								intent.setPackage("com.mantra.rdservice");
							}
							intent.putExtra("PID_OPTIONS", pidOPtion);
							startActivityForResult(intent, 2);
						}
					}
				} catch (Exception e) {
					Toast toast = Toast.makeText(this, "RDService not found",
							Toast.LENGTH_SHORT);
					toast.show();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Please Installed Corresponding RD Service from playstore",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"Please Attach your Biometric device.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void init() {
		// getExtras is assumed non-null; starting this screen without extras fails here, before
		// any view is bound.
		bundle = getIntent().getExtras().getBundle("bundle");
		assetsPropertyReader = new AssetsPropertyReader(this);
		properties = assetsPropertyReader.getProperties("profile.properties");
		registerDBHelper = new RegisterDbHelper(this);
		commonMethods = new CommonMethods(this);
		validation = new Validation(this);
	}

	/**
	 * Binds every widget, fills the visa and country spinners, and attaches listeners that tie pin
	 * code, state, city, gender and consent widgets together.
	 */
	private void initViews() {
		countarySpinner = (Spinner) findViewById(R.id.country_spinner);
		nationalitySpinner = (Spinner) findViewById(R.id.nationality_spinner);
		visaSpinner = (Spinner) findViewById(R.id.visa_type_spinner);
		validateOtpEdt = (EditText) findViewById(R.id.validate_otp_edt);
		valOTP = (Button) findViewById(R.id.val_otp);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		generateOtp = (Button) findViewById(R.id.generateOTP);
		pinCodeEdt = (EditText) findViewById(R.id.pincode_edt);

		stateSpinner = (Spinner) findViewById(R.id.state_spinner);
		citySpinner = (Spinner) findViewById(R.id.city_spinner);

		freeCityEditText = (EditText) findViewById(R.id.free_city_edit_text);

		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
		subscriberName = (EditText) findViewById(R.id.name_edttxt);
		fatherNameEdt = (EditText) findViewById(R.id.father_edttxt);
		dobTxtvw = (TextView) findViewById(R.id.dob_edttxt);
		currentHouseNumberEdt = (EditText) findViewById(R.id.house_number_edt);
		currentStreetEdt = (EditText) findViewById(R.id.street_edt);
		currentLocalityEdt = (EditText) findViewById(R.id.locality_name_edt);
		passportHouseNumber = (EditText) findViewById(R.id.passport_house_number_edt);
		passportStreetNumber = (EditText) findViewById(R.id.passport_street_edt);
		passportLocality = (EditText) findViewById(R.id.passport_locality_name_edt);
		passprtPinCode = (EditText) findViewById(R.id.passport_pincode_edt);
		passportState = (EditText) findViewById(R.id.passport_state_edt);
		passportCity = (EditText) findViewById(R.id.passport_city_edt);

		passportNumberEdt = (EditText) findViewById(R.id.passport_number_edttxt);
		visaNumberEdt = (EditText) findViewById(R.id.visa_number_edttxt);
		numberOfConnectionEdt = (EditText) findViewById(R.id.number_of_mobile_connection_edttext);
		subscriberDeclarationC = (TextView) findViewById(R.id.subscriber_declaration_c);
		posAuth = (Button) findViewById(R.id.pos_auth);
		emailEdt = (EditText) findViewById(R.id.email_address_edttxt);
		alternateHomeNumberEdt = (EditText) findViewById(R.id.alternate_number_home_edt);
		alternateBusinessNumberEdt = (EditText) findViewById(R.id.alternate_number_business_edt);
		alterateMobileNumberEdt = (EditText) findViewById(R.id.alternate_number_mobile_edt);
		professionEdt = (EditText) findViewById(R.id.profession_edttxt);
		posConsentText = (RelativeLayout) findViewById(R.id.pos_consent);
		custConsentCheckBoxFirst = (CheckBox) findViewById(R.id.cust_consent_check1);
		custConsentCheckBoxSecond = (CheckBox) findViewById(R.id.cust_consent_check2);
		custConsentCheckBoxThird = (CheckBox) findViewById(R.id.cust_consent_check3);
		reGenOTP = (Button) findViewById(R.id.regenerateOTP);
		posConsentSecond = (RelativeLayout) findViewById(R.id.pos_consent_second);
		posConsentFirstChk = (CheckBox) findViewById(R.id.pos_consent_check1);
		posConsentSecondChk = (CheckBox) findViewById(R.id.pos_consent_check2);
		decByPos = (TextView) findViewById(R.id.dec_by_pos);
		// The declaration text embeds the customer number from the bundle, so the bundle must be
		// read before this runs.
		subscriberDeclarationC
				.setText("(C) I am the existing user of mobile number "
						+ this.bundle.getString("cust_msisdn")
						+ " and the sim card of this mobile number is under my possession.");

		ArrayList<String> visaList = new ArrayList<String>(
				Arrays.asList(visaArray));
		ArrayAdapter visaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, visaList);
		visaAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
		visaSpinner.setAdapter(visaAdapter);

		// One adapter over the country list serves both the country and nationality spinners, so
		// the same position means the same country in both.
		statesArray = getResources().getStringArray(R.array.countaries_array);
		ArrayList<String> statesList = new ArrayList<String>(
				Arrays.asList(statesArray));
		ArrayAdapter stateAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, statesList);
		stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);
		countarySpinner.setAdapter(stateAdapter);
		nationalitySpinner.setAdapter(stateAdapter);
		countarySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Any real country choice copies its position onto the nationality spinner
						// and locks it; the placeholder, which is also selected when the spinner
						// is first laid out, is ignored.
						if (!countarySpinner.getSelectedItem().toString()
								.equalsIgnoreCase("select country")) {
							nationalitySpinner.setSelection(position);
							nationalitySpinner.setEnabled(false);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		dobTxtvw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the managed date picker created in onCreateDialog.
				showDialog(DATE_PICKER_ID);
			}
		});

		pinCodeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly six trimmed characters start a lookup. For example, typing the sixth
				// digit of 123456 sends it, and deleting any digit afterwards clears the state and
				// city widgets.
				if (pinCodeEdt.getText().toString().trim().length() == 6) {
					checkStateAndCityWithPinCode(pinCodeEdt.getText()
							.toString());
				} else {
					// Checking for an adapter first means the clearing runs once after a lookup
					// result, not again on every later keystroke below six characters.
					if (stateSpinner.getAdapter() != null) {
						stateSpinner.setAdapter(null);
						if (flagIsCitySpinnerVisible) {
							citySpinner.setAdapter(null);
						} else {
							freeCityEditText.setText("");
						}
					}
				}
			}
		});

		stateSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// More than one entry means a "Select State" placeholder sits at index 0,
						// either from a lookup with several states or from the fallback list, so
						// position 0 builds no city list. In the fallback case the flag is false,
						// and no cities are built at all.
						if (stateSpinner.getAdapter().getCount() > 1) {
							if ((position > 0) && flagIsCitySpinnerVisible) {
								ArrayList<String> citiesList = new ArrayList<>();
								citiesList.add(0, "Select City");
								// A state missing from the map would make map.get return null and
								// addAll throw; the keys come from the same lookup that filled
								// this spinner.
								citiesList.addAll(map.get(stateSpinner
										.getSelectedItem().toString()));

								ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(
										ForignCustomerDetailActivity.this,
										android.R.layout.simple_spinner_item,
										citiesList);
								citiesAdapter
										.setDropDownViewResource(R.layout.spinner_custom_textview);
								citySpinner.setAdapter(citiesAdapter);
							}
						} else {
							// A single entry means the lookup returned one state without a
							// placeholder, so cities are built right away. A city placeholder is
							// added only for more than one city; a state with a single city shows
							// it already selected, which satisfies genOtp's city check.
							if (flagIsCitySpinnerVisible) {
								ArrayList<String> citiesList = new ArrayList<>();
								if ((map.get(stateSpinner.getSelectedItem()
										.toString())).size() > 1) {
									citiesList.add(0, "Select City");
								}
								citiesList.addAll(map.get(stateSpinner
										.getSelectedItem().toString()));
								ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(
										ForignCustomerDetailActivity.this,
										android.R.layout.simple_spinner_item,
										citiesList);
								citiesAdapter
										.setDropDownViewResource(R.layout.spinner_custom_textview);
								citySpinner.setAdapter(citiesAdapter);
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		checkBox1
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Ticking one gender box unticks the other two; their listeners then fire
						// with false and change nothing.
						if (isChecked) {
							gender = "M";
							checkBox2.setChecked(false);
							checkBox3.setChecked(false);
						}
					}
				});

		checkBox2
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							gender = "F";
							checkBox1.setChecked(false);
							checkBox3.setChecked(false);
						}
					}
				});

		checkBox3
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							gender = "T";
							checkBox1.setChecked(false);
							checkBox2.setChecked(false);
						}
					}
				});

		custConsentCheckBoxFirst
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// generateOtp becomes enabled only when this tick completes the set of
						// three; unticking any box disables it again. The second and third boxes
						// repeat the same rule.
						if (isChecked) {
							if (custConsentCheckBoxFirst.isChecked()
									&& custConsentCheckBoxSecond.isChecked()
									&& custConsentCheckBoxThird.isChecked()) {
								generateOtp.setEnabled(true);
								generateOtp.setBackgroundColor(getResources()
										.getColor(R.color.red));
							}
						} else {
							generateOtp.setEnabled(false);
							generateOtp.setBackgroundColor(getResources()
									.getColor(R.color.buttonDisable));
						}
					}
				});

		custConsentCheckBoxSecond
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (custConsentCheckBoxFirst.isChecked()
									&& custConsentCheckBoxSecond.isChecked()
									&& custConsentCheckBoxThird.isChecked()) {
								generateOtp.setEnabled(true);
								generateOtp.setBackgroundColor(getResources()
										.getColor(R.color.red));
							}
						} else {
							generateOtp.setEnabled(false);
							generateOtp.setBackgroundColor(getResources()
									.getColor(R.color.buttonDisable));
						}
					}
				});

		custConsentCheckBoxThird
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (custConsentCheckBoxFirst.isChecked()
									&& custConsentCheckBoxSecond.isChecked()
									&& custConsentCheckBoxThird.isChecked()) {
								generateOtp.setEnabled(true);
								generateOtp.setBackgroundColor(getResources()
										.getColor(R.color.red));
							}
						} else {
							generateOtp.setEnabled(false);
							generateOtp.setBackgroundColor(getResources()
									.getColor(R.color.buttonDisable));
						}
					}
				});
		posConsentFirstChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// posAuth is enabled only when both POS consent boxes are ticked, and
						// unticking either disables it; the second box mirrors this listener.
						if (isChecked) {
							if (posConsentSecondChk.isChecked()) {
								posAuth.setEnabled(true);
								posAuth.setBackgroundColor(getResources()
										.getColor(R.color.red));
							}
						} else {
							posAuth.setEnabled(false);
							posAuth.setBackgroundColor(getResources().getColor(
									R.color.buttonDisable));
						}
					}
				});
		posConsentSecondChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							if (posConsentFirstChk.isChecked()) {
								posAuth.setEnabled(true);
								posAuth.setBackgroundColor(getResources()
										.getColor(R.color.red));
							}
						} else {
							posAuth.setEnabled(false);
							posAuth.setBackgroundColor(getResources().getColor(
									R.color.buttonDisable));
						}
					}
				});
	}

	/**
	 * Dialog id shared by the date-of-birth click handler and onCreateDialog.
	 */
	static final int DATE_PICKER_ID = 1111;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_PICKER_ID:
			Calendar cal = Calendar.getInstance();
			dialog = new DatePickerDialog(this, myDateListener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			// The picker's month is zero-based, so a month index of 0 is written as 1. Days and
			// months are not zero padded, and checkIfGreaterThan16's numeric parse still accepts
			// the shorter fields.
			month = month + 1;
			dobTxtvw.setText(new StringBuilder().append(day).append("-")
					.append(month).append("-").append(year));
		}
	};

	/**
	 * Asks the server for the states and cities of a six-digit pin code; the reply arrives in
	 * onTaskComplete under outstation_pincode. With no connection it falls back straight away to
	 * the fixed state list and the free-text city.
	 */
	private void checkStateAndCityWithPinCode(String pincode) {
		try {
			String pattern = "/ekyc/rest/getstatecity";

			JSONObject pinobject = new JSONObject();
			pinobject.put("service_id", "outstation_pincode");
			pinobject.put("pincode", pincode);

			if (new NetworkConnectionManager(this).checkInternetConenction()) {
				new NetworkConnectionManager(this, this).execute(
						properties.getProperty("urlhttp") + pattern,
						pinobject.toString());
			} else {
				setDefaultValueToStateSpinner();
				Toast.makeText(this, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends the customer's OTP; a successful reply, under FOREIGN_CUST_OTPVAL_21, supplies the
	 * second transaction and reveals the agent consent and capture section. The customer number
	 * goes under the key msisdn here, while generation uses cus_msisdn.
	 */
	private void validateOTP() {
		try {
			String pattern = "ekyc/rest/revotp";

			JSONObject json = new JSONObject();
			json.put("service_id", "FOREIGN_CUST_OTPVAL_21");
			json.put("msisdn", bundle.getString("cust_msisdn"));
			json.put("r_msisdn", bundle.getString("r_msisdn"));
			json.put("otp", validateOtpEdt.getText().toString().trim());
			json.put("roaming", true);
			json.put("conn_type", "prepaid");
			json.put("r_type", bundle.getString("r_type"));
			json.put("foreign", true);

			if (new NetworkConnectionManager(this).checkInternetConenction()) {
				new NetworkConnectionManager(this, this).execute(
						properties.getProperty("urlhttp") + pattern,
						json.toString());
			} else {
				Toast.makeText(this, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shared by the generate and regenerate buttons; the reply is matched by
	 * FOREIGN_CUST_OTPGEN_21 and moves the screen into OTP entry.
	 */
	private void generateOTP() {
		try {
			String pattern = "ekyc/rest/generatereveificustotp";

			JSONObject json = new JSONObject();
			json.put("service_id", "FOREIGN_CUST_OTPGEN_21");
			json.put("cus_msisdn", bundle.getString("cust_msisdn"));
			json.put("r_msisdn", bundle.getString("r_msisdn"));
			json.put("conn_type", "prepaid");
			json.put("roaming", true);
			json.put("r_type", bundle.getString("r_type"));
			json.put("foreign", true);

			if (new NetworkConnectionManager(this).checkInternetConenction()) {
				new NetworkConnectionManager(this, this).execute(
						properties.getProperty("urlhttp") + pattern,
						json.toString());
			} else {
				Toast.makeText(this, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	public void reGenotp(View view) {
		generateOTP();
	}

	@Override
	public void onTaskComplete(Object result) {
		try {
			String resStr = String.valueOf(result);
			if (!"null".equals(resStr) && !"Server Error".equals(resStr)
					&& !resStr.equals(null)) {
				final JSONObject jsonResult = new JSONObject(resStr);
				String calledService = jsonResult.getString("service_id");

				if ("FOREIGN_CUST_OTPGEN_21".equals(calledService)) {
					// The reply message is shown either way, and the screen moves to OTP entry
					// even when generation reports failure, so the user can still retry with
					// regenerate.
					boolean isSuccess = jsonResult.getBoolean("success");
					String message = jsonResult.getString("message");
					if (isSuccess) {
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}

					generateOtp.setEnabled(false);
					generateOtp.setBackgroundColor(getResources().getColor(
							R.color.buttonDisable));
					reGenOTP.setEnabled(true);
					reGenOTP.setBackgroundColor(getResources().getColor(
							R.color.red));

					validateOtpEdt.setVisibility(View.VISIBLE);
					valOTP.setVisibility(View.VISIBLE);

					// Posting the scroll lets it run after the newly shown OTP views are laid out,
					// so it reaches the real bottom.
					scrollView.post(new Runnable() {
						public void run() {
							scrollView.fullScroll(View.FOCUS_DOWN);
						}
					});

				} else if ("outstation_pincode".equals(calledService)) {
					// A true status means the reply lists states with their cities; the city
					// spinner replaces the free-text field and the map is rebuilt from scratch.
					if (jsonResult.getBoolean("status")) {
						flagIsCitySpinnerVisible = true;
						citySpinner.setVisibility(View.VISIBLE);
						freeCityEditText.setVisibility(View.INVISIBLE);
						map = new HashMap<>();

						JSONArray pincodeResult = jsonResult
								.getJSONArray("state_city_list");
						for (int i = 0; i < pincodeResult.length(); i++) {
							ArrayList<String> citiesArrayList = new ArrayList<>();

							JSONObject object = pincodeResult.getJSONObject(i);
							JSONArray citiesArray = object
									.getJSONArray("city_list");
							for (int j = 0; j < citiesArray.length(); j++) {
								citiesArrayList.add(citiesArray.get(j)
										.toString());
							}
							map.put(object.getString("state"), citiesArrayList);
						}
						// States appear in the map's key order rather than the reply's order. The
						// "Select State" placeholder is added only when there are several states,
						// and the state listener relies on that count to choose its branch.
						Set<String> stateList = map.keySet();
						ArrayList<String> list = new ArrayList<String>(
								stateList);
						if (list.size() > 1) {
							list.add(0, "Select State");
						}
						ArrayAdapter stateAdapter = new ArrayAdapter<String>(
								this, android.R.layout.simple_spinner_item, list);
						stateAdapter
								.setDropDownViewResource(R.layout.spinner_custom_textview);

						stateSpinner.setAdapter(stateAdapter);
					} else {
						// A false status falls back to the fixed state list and free-text city,
						// and shows the server's message.
						setDefaultValueToStateSpinner();
						Toast.makeText(getApplicationContext(),
								jsonResult.getString("message"),
								Toast.LENGTH_LONG).show();
					}
				} else if ("FOREIGN_CUST_OTPVAL_21".equals(calledService)) {
					// On success the transaction is kept for the final request, the agent consent
					// section and posAuth appear, the OTP controls are locked, and every form
					// field is disabled so the later submission uses the values shown now.
					boolean isSuccess = jsonResult.getBoolean("success");
					if (isSuccess) {
						String message = jsonResult.getString("message");
						Toast.makeText(this, message, Toast.LENGTH_LONG)
								.show();
						tempTrastionSecond = jsonResult.getJSONObject(
								"transaction").toString();
						posConsentText.setVisibility(View.VISIBLE);
						posConsentSecond.setVisibility(View.VISIBLE);
						posAuth.setVisibility(View.VISIBLE);
						decByPos.setVisibility(View.VISIBLE);

						validateOtpEdt.setEnabled(false);
						valOTP.setEnabled(false);
						valOTP.setBackgroundColor(getResources().getColor(
								R.color.buttonDisable));

						reGenOTP.setEnabled(false);
						reGenOTP.setBackgroundColor(getResources().getColor(
								R.color.buttonDisable));

						scrollView.post(new Runnable() {
							public void run() {
								scrollView.fullScroll(View.FOCUS_DOWN);
							}
						});
						disableAllFields();
					} else {
						String message = jsonResult.getString("message");
						Toast.makeText(this, message, Toast.LENGTH_LONG)
								.show();
					}

				} else if ("ECAF".equals(calledService)) {
					// A successful submission shows a dialog that cannot be cancelled; only its Ok
					// button moves on to the next screen, carrying this reply. On failure the
					// server message is shown as a toast.
					boolean isSuccess = jsonResult.getBoolean("success");
					final String message = jsonResult.getString("message");
					final JSONObject tempObject = jsonResult;
					if (isSuccess) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this);
						builder.setTitle("");
						builder.setMessage(getString(R.string.recefSummisionTxt));
						builder.setCancelable(false);
						builder.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										passDataToEcafPage(tempObject);
									}
								});

						builder.show();

					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this, "Server Error Please try after sometime",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e1) {
			e1.printStackTrace();
			Toast.makeText(this, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Whitespace-only input counts as blank because the text is trimmed first.
	 */
	private boolean isEditBlank(EditText edt) {
		return edt.getText().toString().trim().length() == 0;
	}

	private void setDefaultValueToStateSpinner() {
		// Fallback used when the lookup fails or there is no connection: the city spinner is
		// hidden and emptied, the flag is cleared, and the user picks from a fixed state list and
		// types the city. The list starts with a placeholder, so the state listener treats
		// position 0 as no choice.
		flagIsCitySpinnerVisible = false;
		stateSpinner.setAdapter(null);
		citySpinner.setAdapter(null);
		citySpinner.setVisibility(View.INVISIBLE);

		statesArray = new String[] { "Select State", "Andaman Nicobar",
				"Andhra Pradesh", "Arunachal Pradesh", "Assam", "Bihar",
				"Chandigarh", "Chhattisgarh", "Dadra and Nagar Haveli",
				"Daman and Diu", "Delhi", "Goa", "Gujarat", "Haryana",
				"Himachal Pradesh", "Jammu Kashmir", "Jharkhand", "Karnataka",
				"Kerala", "Lakshadweep", "Madhya Pradesh", "Maharashtra",
				"Manipur", "Meghalaya", "Mizoram", "Nagaland", "Odisha",
				"Pondicherry", "Punjab", "Rajasthan", "Sikkim", "Tamil Nadu",
				"Telangana", "Tripura", "Uttar Pradesh", "Uttarakhand",
				"West Bengal" };
		ArrayList<String> statesList = new ArrayList<String>(
				Arrays.asList(statesArray));
		ArrayAdapter stateAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, statesList);
		stateAdapter.setDropDownViewResource(R.layout.spinner_custom_textview);

		stateSpinner.setAdapter(stateAdapter);
		freeCityEditText.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds and posts the final request; the reply comes back under service_id ECAF. If
	 * prepareFinaljson returns null after a JSON error, the toString call throws and the generic
	 * toast is shown instead of a request.
	 */
	private void makeFinalSubmission(JSONObject bioObject, String srNo) {
		try {
			String pattern = "/ekyc/rest/genforeigncef";

			JSONObject sendData = prepareFinaljson(bioObject, srNo);

			if (new NetworkConnectionManager(this).checkInternetConenction()) {
				new NetworkConnectionManager(this, this).execute(
						properties.getProperty("urlhttp") + pattern,
						sendData.toString());
			} else {
				Toast.makeText(this, getString(R.string.internet_conn_error),
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.CommonException),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Registers the USB attach and detach receiver and then scans readers that are already
	 * connected. With several devices, mVID and mPID end up as the last one scanned, even an
	 * unknown one, while attachedDevice keeps the last device whose vendor ID matches one of the
	 * branches.
	 */
	private void initBioMetricDevices() {
		manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		PendingIntent.getBroadcast(this, 0, new Intent(
				ACTION_USB_PERMISSION), 0);
		filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		registerReceiver(mUsbReceiver, filter);

		// getDeviceList returns the currently connected devices keyed by name; iteration order
		// follows that map.
		HashMap<String, UsbDevice> devices = manager.getDeviceList();
		for (UsbDevice mdevice : devices.values()) {
			int pidResponse = mdevice.getProductId();
			int midResponse = mdevice.getVendorId();
			this.mPID = pidResponse;
			this.mVID = midResponse;
			setmVID(midResponse);
			setmPID(pidResponse);
			setVendorID(midResponse);
			if (midResponse == 3018) {
				attachedDevice = "com.acpl.registersdk";
			} else if (midResponse == 3018) {
				attachedDevice = "com.acpl.registersdk";
			} else if (midResponse == 4450) {
				attachedDevice = "com.valdator.rdservice";
			} else if (midResponse == 1947 || midResponse == 8797) {
				attachedDevice = "com.scl.rdservice";
			} else if (midResponse == 11279) {
				attachedDevice = "com.mantra.rdservice";
			}
		}
	}

	int mVID;
	int mPID;
	/**
	 * Keeps attachedDevice, the stored IDs and the user in step with readers plugged in or removed
	 * while this screen is running.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();

				// A detach clears attachedDevice only for the known vendor IDs; removing any other
				// device leaves it unchanged. A detach intent without a device makes getProductId
				// throw, and the outer catch only logs it.
				if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					UsbDevice dev = (UsbDevice) intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					int pidResponse = dev.getProductId();
					int midResponse = dev.getVendorId();

					if (midResponse == 3018 || midResponse == 3018) {
						Toast.makeText(getApplicationContext(),
								"Startek detach", Toast.LENGTH_SHORT).show();
						attachedDevice = null;
					} else if (midResponse == 4450) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(),
								"Valdator detach", Toast.LENGTH_SHORT).show();
					} else if (midResponse == 1947 || midResponse == 8797) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(),
								"Morpho detach", Toast.LENGTH_SHORT).show();
					} else if (midResponse == 11279) {
						attachedDevice = null;
						Toast.makeText(getApplicationContext(),
								"Mantra detach", Toast.LENGTH_SHORT).show();
					}
				}

				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

					synchronized (this) {

						UsbDevice usbDevice = intent
								.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						// An attach with an unknown vendor ID still overwrites the stored IDs but
						// leaves attachedDevice as it was, and tells the user no reader was found.
						if (usbDevice != null) {
							int pidResponse = usbDevice.getProductId();
							int midResponse = usbDevice.getVendorId();
							setVendorID(midResponse);
							setmVID(midResponse);
							setmPID(pidResponse);
							if (midResponse == 3018) {
								attachedDevice = "com.acpl.registersdk";
								Toast.makeText(getApplicationContext(),
										"Startek Attached", Toast.LENGTH_SHORT)
										.show();

							} else if (midResponse == 3018) {
								attachedDevice = "com.acpl.registersdk";
								Toast.makeText(getApplicationContext(),
										"Startek Attached", Toast.LENGTH_SHORT)
										.show();

							} else if (midResponse == 4450) {
								attachedDevice = "com.valdator.rdservice";
								Toast.makeText(getApplicationContext(),
										"Valdator Attached", Toast.LENGTH_SHORT)
										.show();
							} else if (midResponse == 1947
									|| midResponse == 8797) {
								attachedDevice = "com.scl.rdservice";
								Toast.makeText(getApplicationContext(),
										"Morpho Attached", Toast.LENGTH_SHORT)
										.show();
							} else if (midResponse == 11279) {
								attachedDevice = "com.mantra.rdservice";
								Toast.makeText(getApplicationContext(),
										"Mantra Attached", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"No Biometric device attached",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Assembles the ECAF request from the capture result, the retailer record, the agent reply,
	 * both OTP transactions, the form fields and the stored images. Any JSONException makes it
	 * return null. Failures that are not JSON errors, such as a missing image file, are thrown on
	 * to makeFinalSubmission's catch.
	 */
	private JSONObject prepareFinaljson(JSONObject bioObject, String srNo) {
		JSONObject object = null;
		try {
			object = new JSONObject();
			object.put("service_id", "ECAF");

			// These stay null when no retailer is stored; putting a null value into an org.json
			// object removes the key, so those fields are then left out.
			String otp = null, retailerNo = null, posName = null, posCode = null, posVtc = null, posState = null, posPin = null, posAdd1 = null, posAdd2 = null, posAdd3 = null;
			// agent_res must be JSON text holding aadhar_num, name and transaction, or a
			// JSONException makes the whole request null.
			JSONObject agentIntentJSON = new JSONObject(
					bundle.getString("agent_res"));
			if (registerDBHelper.isRetailerExist()) {
				retailerReg = registerDBHelper.getUser();

				otp = retailerReg.getOtp();
				retailerNo = retailerReg.getRetailerNum();
				posName = retailerReg.getPosName();
				posCode = retailerReg.getPosCode();
				posVtc = retailerReg.getVtc();
				posState = retailerReg.getState();
				posPin = retailerReg.getPin();
				posAdd1 = retailerReg.getPosAdd1();
				posAdd2 = retailerReg.getPosAdd2();
				posAdd3 = retailerReg.getPosAdd3();
			}
			object.put("r_msisdn", retailerNo);
			object.put("r_otp", otp);

			// Joined as vendor|product|serial; for example vendor 4450, product 32 and no serial
			// gives "4450|32|null".
			object.put("devInfo", getmVID() + "|" + getmPID() + "|" + srNo);
			object.put("consent_text", "AgentForeignDeclarationConsent_1");
			object.put("biometric", bioObject);

			JSONObject customerDetailsJSON = new JSONObject();
			customerDetailsJSON.put("uid", "");
			customerDetailsJSON.put("name", subscriberName.getText()
					.toString());
			customerDetailsJSON.put("gender", gender);
			customerDetailsJSON.put("father_name", fatherNameEdt.getText()
					.toString());
			customerDetailsJSON.put("poitype", "Passport");
			customerDetailsJSON.put("poinum", passportNumberEdt.getText()
					.toString());
			customerDetailsJSON.put("visatype", visaSpinner.getSelectedItem()
					.toString());
			customerDetailsJSON.put("visanum", visaNumberEdt.getText()
					.toString());
			// transaction1 comes from the earlier stage through the bundle and transaction2 from
			// this screen's OTP validation; parsing a null second transaction throws, which is why
			// capture only becomes reachable after validation.
			customerDetailsJSON.put("transaction1",
					new JSONObject(bundle.getString("transtion_first")));
			customerDetailsJSON
					.put("transaction2", new JSONObject(tempTrastionSecond));

			// The customer photo is read from the temp folder on external storage and re-encoded
			// to Base64 by convertToBase64.
			customerDetailsJSON
					.put("pht",
							convertToBase64(new File(
									Environment.getExternalStorageDirectory()
											+ File.separator
											+ EKYC_TEMPFOLDER
											+ File.separator
											+ USER_AVTAR_COMPRESSED_FILE_NAME)
									.getAbsolutePath()));

			customerDetailsJSON.put("dob", dobTxtvw.getText().toString());

			JSONObject locAddressobject = new JSONObject();
			// The city comes from whichever widget the last pin lookup left active.
			if (flagIsCitySpinnerVisible) {
				locAddressobject.put("vtc", citySpinner.getSelectedItem()
						.toString());
			} else {
				locAddressobject.put("vtc", freeCityEditText.getText()
						.toString());
			}
			locAddressobject.put("state", stateSpinner.getSelectedItem()
					.toString());
			locAddressobject.put("pin", pinCodeEdt.getText().toString());
			
			locAddressobject.put("addline_1", this.currentHouseNumberEdt
					.getText().toString());
			locAddressobject.put("addline_2", this.currentStreetEdt.getText()
					.toString());
			locAddressobject.put("addline_3", this.currentLocalityEdt.getText()
					.toString());
			customerDetailsJSON.put("localaddr", locAddressobject);

			// The passport address is sent both as named parts and again as three address lines
			// built from the same house, street and locality fields.
			JSONObject permanentAddressobject = new JSONObject();
			permanentAddressobject.put("hno", passportHouseNumber.getText()
					.toString());
			permanentAddressobject.put("street", passportStreetNumber.getText()
					.toString());
			permanentAddressobject.put("locality", passportLocality.getText()
					.toString());
			permanentAddressobject.put("vtc", passportCity.getText()
					.toString());
			permanentAddressobject.put("state", passportState.getText()
					.toString());
			permanentAddressobject
					.put("pin", passprtPinCode.getText().toString());
			permanentAddressobject.put("country", countarySpinner
					.getSelectedItem().toString());
			permanentAddressobject.put("addline_1", this.passportHouseNumber
					.getText().toString());
			permanentAddressobject.put("addline_2", this.passportStreetNumber
					.getText().toString());
			permanentAddressobject.put("addline_3", this.passportLocality
					.getText().toString());
			customerDetailsJSON.put("permaddr", permanentAddressobject);

			customerDetailsJSON.put("email", emailEdt.getText().toString());
			customerDetailsJSON.put("status", "");

			customerDetailsJSON.put("nationality", nationalitySpinner
					.getSelectedItem().toString());
			customerDetailsJSON.put("total_conn", numberOfConnectionEdt
					.getText().toString());
			customerDetailsJSON.put("altcontact_home", alternateHomeNumberEdt
					.getText().toString());
			customerDetailsJSON.put("altcontact_business",
					alternateBusinessNumberEdt.getText().toString());
			customerDetailsJSON.put("altcontact_mobile", alterateMobileNumberEdt
					.getText().toString());
			customerDetailsJSON.put("profession", professionEdt.getText()
					.toString());
			customerDetailsJSON.put("pan", "");
			customerDetailsJSON.put("donor_opr", "");

			object.put("custdetail", customerDetailsJSON);

			JSONObject posDetails = new JSONObject();
			posDetails.put("uid", agentIntentJSON.getString("aadhar_num"));
			posDetails.put("name", agentIntentJSON.getString("name"));
			posDetails.put("pos_code", posCode);
			posDetails.put("pos_name", posName);
			posDetails.put("transaction",
					agentIntentJSON.getJSONObject("transaction"));
			JSONObject posAddress = new JSONObject();
			posAddress.put("vtc", posVtc);
			posAddress.put("state", posState);
			posAddress.put("pin", posPin);
			posAddress.put("addline_1", posAdd1);
			posAddress.put("addline_2", posAdd2);
			posAddress.put("addline_3", posAdd3);

			posDetails.put("address", posAddress);

			object.put("posdetail", posDetails);

			// serdetail stays an empty object when no retailer record exists.
			JSONObject serDetails = new JSONObject();
			if (registerDBHelper.isRetailerExist()) {
				serDetails.put("conn_type",
						registerDBHelper.getUser().getConnType());
			}
			object.put("serdetail", serDetails);

			// Only the customer's own number is listed for reverification.
			ArrayList<String> numArray = new ArrayList<>();
			numArray.add(bundle.getString("cust_msisdn"));
			object.put("reverify_num", new JSONArray(numArray));

			object.put("attachments", craeteAttachmentJsonObject());

		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	public void setVendorID(int vendorID) {
		this.vendorID = vendorID;
	}

	public void setmVID(int mVID) {
		// Keeps the value in the field and also stores it as text under "mVID" in a private
		// preferences file; commit writes synchronously before returning.
		this.mVID = mVID;
		SharedPreferences sharedPref = getSharedPreferences(msavedVID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("mVID", String.valueOf(mVID));
		editor.commit();
	}

	public void setmPID(int mPID) {
		// Same pattern as setmVID, with the product ID under "mPID" in its own preferences file.
		this.mPID = mPID;
		SharedPreferences sharedPref = getSharedPreferences(msavedPID,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("mPID", String.valueOf(mPID));
		editor.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			if (intent.getAction().equals(
					UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				UsbDevice dev = (UsbDevice) intent
						.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (dev != null) {
					int pidResponse = dev.getProductId();
					int midResponse = dev.getVendorId();
					setmVID(midResponse);
					setmPID(pidResponse);
					if (midResponse == 3018) {
						attachedDevice = "com.acpl.registersdk";
						Toast.makeText(getApplicationContext(),
								"Startek Attached", Toast.LENGTH_SHORT).show();

					} else if (midResponse == 3018) {
						attachedDevice = "com.acpl.registersdk";
						Toast.makeText(getApplicationContext(),
								"Startek Attached", Toast.LENGTH_SHORT).show();

					} else if (midResponse == 4450) {
						attachedDevice = "com.valdator.rdservice";
						Toast.makeText(getApplicationContext(),
								"Valdator Attached", Toast.LENGTH_SHORT).show();
					} else if (midResponse == 1947 || midResponse == 8797) {
						attachedDevice = "com.scl.rdservice";
						Toast.makeText(getApplicationContext(),
								"Morpho Attached", Toast.LENGTH_SHORT).show();

					} else if (midResponse == 11279) {
						attachedDevice = "com.mantra.rdservice";
						Toast.makeText(getApplicationContext(),
								"Mantra Attached", Toast.LENGTH_SHORT).show();

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the PID options XML the capture app expects, using the finger, iris, face, format,
	 * timeout and environment settings from RdServiceConfig. It returns null if serialization
	 * fails, and assumes attachedDevice is non-null, which both callers ensure.
	 */
	private String getPIDOptions() {
		try {
			Opts opts = new Opts();
			opts.fCount = RdServiceConfig.RdServiceFingerCount;
			opts.fType = RdServiceConfig.RdServiceFingerType;
			opts.iCount = RdServiceConfig.RdServiceICount;
			opts.iType = RdServiceConfig.RdServiceIType;
			opts.pCount = RdServiceConfig.RdServicePCount;
			opts.pType = RdServiceConfig.RdServicePType;
			opts.format = RdServiceConfig.RdServiceFingerFormat;
			opts.pidVer = RdServiceConfig.RdServicePIDVersion;
			opts.timeout = RdServiceConfig.RdServiceTimeOut;
			opts.posh = RdServiceConfig.RdServicePosh;
			opts.env = RdServiceConfig.RdServiceEnvironment;

			CustOpts cust = new CustOpts();
			Param param = new Param();
			param.name = "ValidationKey";
			param.value = commonMethods.getStartekDeviceKey();
			cust.params = new ArrayList<Param>();
			cust.params.add(param);

			PidOptions pidOptions = new PidOptions();
			pidOptions.ver = "1.0";
			pidOptions.Opts = opts;
			// Only com.acpl.registersdk gets the custom ValidationKey parameter; com.scl.rdservice
			// gets an empty CustOpts plus a Demo element, and other packages get neither.
			if (attachedDevice.equalsIgnoreCase("com.acpl.registersdk")) {
				pidOptions.CustOpts = cust;
			} else if (attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {
				CustOpts cust1 = new CustOpts();
				pidOptions.CustOpts = cust1;
				Demo demo = new Demo();
				pidOptions.Demo = demo;
			}

			// The Format supplies the XML declaration line written ahead of the serialized
			// options.
			Format format = new Format(
					"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");

			Serializer serializer = new Persister(format);
			StringWriter writer = new StringWriter();
			serializer.write(pidOptions, writer);
			String pidOPtion = writer.toString();

			return pidOPtion;
		} catch (Exception ex) {
			Log.e("Error", ex.toString());
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns true as soon as one resolved activity belongs to the attached reader's package; the
	 * name comparison ignores case and an empty list gives false.
	 */
	private boolean checkIfPackageInstalled(List<ResolveInfo> list) {
		boolean isInstalled = false;
		for (ResolveInfo info : list) {
			Log.e("package name", info.activityInfo.packageName);
			if (info.activityInfo.packageName
					.equalsIgnoreCase(attachedDevice)) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// resultCode is not checked in this branch; a cancelled call with null data throws and
			// is only logged.
			try {
				String deviceInfoData = data.getStringExtra("DEVICE_INFO");
				String rdServiceData = data.getStringExtra("RD_SERVICE_INFO");
				Serializer rdInfoSerializer = new Persister();
				RDService rdServiceInfo = rdInfoSerializer.read(RDService.class,
						rdServiceData);
				DeviceInfo deviceInfoDataSerizer = rdInfoSerializer.read(
						DeviceInfo.class, deviceInfoData);

				// A NOTREADY service status stops here and shows the service's own info text.
				if (rdServiceInfo.status.equalsIgnoreCase("NOTREADY")) {
					Toast.makeText(getApplicationContext(), rdServiceInfo.info,
							Toast.LENGTH_LONG).show();
				} else {
					// Stops at the first additional parameter named serial_number; that value
					// becomes the srNo for the later submission.
					for (int i = 0; i < deviceInfoDataSerizer.additional_info.Param
							.size(); i++) {
						if (deviceInfoDataSerizer.additional_info.Param.get(i).name
								.equalsIgnoreCase("serial_number")) {
							morphoSerialNumber = deviceInfoDataSerizer.additional_info.Param
									.get(i).value;
							break;
						}
					}

					// With no serial number found nothing further happens and no message is shown.
					if (morphoSerialNumber != null) {
						String pidOPtion = getPIDOptions();
						Intent intent2 = new Intent();
						intent2.setAction("in.gov.uidai.rdservice.fp.CAPTURE");
						intent2.setPackage("com.scl.rdservice");
						intent2.putExtra("PID_OPTIONS", pidOPtion);
						startActivityForResult(intent2, 2);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			// A cancelled or empty capture result is ignored without any message.
			if (resultCode == RESULT_OK && data != null) {
				try {
					if (attachedDevice.equalsIgnoreCase("com.scl.rdservice")) {

						Bundle b = data.getExtras();
						if (b != null) {

							String pidData = b.getString("PID_DATA");
							String dnc = b.getString("DNC", "");
							String dnr = b.getString("DNR", "");
							// Extras named DNC and DNR are checked before the PID data; either one
							// stops the submission, and DNR sends a registration broadcast to the
							// capture app.
							if (!dnc.isEmpty()) {
								Log.e("dnc data is : ", dnc);
								Toast.makeText(getApplicationContext(),
										"dnc data", Toast.LENGTH_LONG).show();
							} else if (!dnr.isEmpty()) {
								Toast.makeText(this,
										dnr + " call registration here",
										Toast.LENGTH_LONG).show();
								registeredIfRequired("ACL-1234-1234-124");

							} else {
								Log.e("capture data", pidData);
								Serializer serializer = new Persister();
								PidData deviceInfo = serializer.read(
										PidData.class, pidData);
								// An error code of "0" is the capture success case; any other code
								// shows the reply's error info and sends nothing.
								if (deviceInfo.resp.errCode.trim()
										.equalsIgnoreCase("0")) {
									JSONObject bioObject = new JSONObject();
									bioObject.put("pid", deviceInfo.data.text);
									bioObject.put("hmac", deviceInfo.hmac.text);
									bioObject.put("skey", deviceInfo.skey.text);
									bioObject.put("cert", deviceInfo.skey.ci);
									// pidts is always sent empty; the other fields are copied from
									// the parsed PID data.
									bioObject.put("pidts", "");
									bioObject.put("dpId",
											deviceInfo.deviceInfo.dpId);
									bioObject.put("rdsId",
											deviceInfo.deviceInfo.rdsId);
									bioObject.put("rdsVer",
											deviceInfo.deviceInfo.rdsVer);
									bioObject.put("dc",
											deviceInfo.deviceInfo.dc);
									bioObject.put("mi",
											deviceInfo.deviceInfo.mi);
									bioObject.put("mc",
											deviceInfo.deviceInfo.mc);

									makeFinalSubmission(bioObject,
											morphoSerialNumber);
								} else {
									Toast.makeText(
											getApplicationContext(),
											deviceInfo.resp.errInfo.trim(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else {
						String result = data.getStringExtra("PID_DATA");
						if (result != null) {
							Log.e("capture data", result);
							Serializer serializer = new Persister();
							PidData deviceInfo = serializer.read(
									PidData.class, result);
							if (deviceInfo.resp.errCode.trim().equalsIgnoreCase(
									"0")) {
								// Takes the value of a parameter named srno; with more than one
								// match the last one wins, and with none the serial is sent as
								// null.
								String srNo = null;
								List<Param> paramList = deviceInfo.deviceInfo.additional_info.Param;
								for (Param param : paramList) {
									if (param.getName().equalsIgnoreCase(
											"srno")) {
										srNo = param.getValue();
									}
								}
								JSONObject bioObject = new JSONObject();
								bioObject.put("pid", deviceInfo.data.text);
								bioObject.put("hmac", deviceInfo.hmac.text);
								bioObject.put("skey", deviceInfo.skey.text);
								bioObject.put("cert", deviceInfo.skey.ci);
								bioObject.put("pidts", "");
								bioObject
										.put("dpId", deviceInfo.deviceInfo.dpId);
								bioObject.put("rdsId",
										deviceInfo.deviceInfo.rdsId);
								bioObject.put("rdsVer",
										deviceInfo.deviceInfo.rdsVer);
								bioObject.put("dc", deviceInfo.deviceInfo.dc);
								bioObject.put("mi", deviceInfo.deviceInfo.mi);
								bioObject.put("mc", deviceInfo.deviceInfo.mc);

								makeFinalSubmission(bioObject, srNo);
							} else {
								Toast.makeText(getApplicationContext(),
										deviceInfo.resp.errInfo.trim(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Log.e("Error", "Error while deserialize pid data", e);
				}
			}
			break;
		}
	}

	/**
	 * Broadcasts the given OTP to the com.scl.rdservice package on its OTP receiver action.
	 */
	private void registeredIfRequired(String OTP) {
		Intent otpIntent = new Intent("android.intent.action.SCL_RDSERVICE_OTP_RECIEVER");
		otpIntent.putExtra("OTP", OTP);
		otpIntent.setPackage("com.scl.rdservice");
		try {
			sendBroadcast(otpIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "RD Service not installed", Toast.LENGTH_LONG);
		}
	}

	public int getmVID() {
		return mVID;
	}

	public int getmPID() {
		return mPID;
	}

	/**
	 * Decodes the image file and re-encodes it as JPEG at quality 90 before Base64 encoding. A
	 * missing or unreadable file makes decodeFile return null and compress throw. Base64.DEFAULT
	 * inserts line breaks into the output.
	 */
	private String convertToBase64(String path) {
		File img = new File(path);
		Bitmap bm = BitmapFactory.decodeFile(img.getAbsolutePath());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		byte[] byteArrayImage = baos.toByteArray();
		String img_str = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
		Log.e("coming here", "yes dear" + path);
		return img_str;
	}

	/**
	 * Folder and file names under external storage from which the customer photo and the passport
	 * and visa page images are read.
	 */
	private String EKYC_TEMPFOLDER = "kyc_tempfile";
	private String USER_AVTAR_COMPRESSED_FILE_NAME = "user_avtar_compressed.jpg";
	private String PASSPORT_FIRST_COMPRESSED_FILE_NAME = "passport_first_compressed.jpg";
	private String PASSPORT_SECOND_COMPRESSED_FILE_NAME = "passport_second_compressed.jpg";
	private String VISA_FIRST_COMPRESSED_FILE_NAME = "visa_first_compressed.jpg";
	private String VISA_SECOND_COMPRESSED_FILE_NAME = "visa_second_compressed.jpg";

	/**
	 * Builds the attachment list in a fixed order: passport first page, optional passport second
	 * page, visa first page, optional visa second page. The optional pages depend on the
	 * isPassportSecond and isVisaSecond flags in the bundle, which read as false when absent.
	 */
	private JSONArray craeteAttachmentJsonObject() {
		JSONArray array = null;
		try {
			array = new JSONArray();

			JSONObject passportfirst = new JSONObject();
			passportfirst.put("att_type", "passport first page");
			passportfirst.put("file_ext", "jpg");
			String firstpath = Environment.getExternalStorageDirectory()
					+ File.separator + EKYC_TEMPFOLDER + File.separator
					+ PASSPORT_FIRST_COMPRESSED_FILE_NAME;
			passportfirst.put("file_content",
					convertToBase64(new File(firstpath).getAbsolutePath()));

			array.put(passportfirst);

			if (this.bundle.getBoolean("isPassportSecond")) {
				JSONObject passportSecond = new JSONObject();
				passportSecond.put("att_type", "passport second page");
				passportSecond.put("file_ext", "jpg");
				String secondpath = Environment.getExternalStorageDirectory()
						+ File.separator + EKYC_TEMPFOLDER + File.separator
						+ PASSPORT_SECOND_COMPRESSED_FILE_NAME;
				passportSecond.put(
						"file_content",
						convertToBase64(new File(secondpath)
								.getAbsolutePath()));
				array.put(passportSecond);
			}

			JSONObject visaFirst = new JSONObject();
			visaFirst.put("att_type", "visa first page");
			visaFirst.put("file_ext", "jpg");
			String visafirstpath = Environment.getExternalStorageDirectory()
					+ File.separator + EKYC_TEMPFOLDER + File.separator
					+ VISA_FIRST_COMPRESSED_FILE_NAME;
			visaFirst.put(
					"file_content",
					convertToBase64(new File(visafirstpath).getAbsolutePath()));

			array.put(visaFirst);

			if (this.bundle.getBoolean("isVisaSecond")) {
				JSONObject visaSecond = new JSONObject();
				visaSecond.put("att_type", "visa second page");
				visaSecond.put("file_ext", "jpg");
				String visasecondpath = Environment
						.getExternalStorageDirectory() + File.separator
						+ EKYC_TEMPFOLDER + File.separator
						+ VISA_SECOND_COMPRESSED_FILE_NAME;
				visaSecond.put(
						"file_content",
						convertToBase64(new File(visasecondpath)
								.getAbsolutePath()));
				array.put(visaSecond);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			array = null;
		}
		return array;
	}

	/**
	 * Writes the form values and the submission reply into the same bundle this screen received,
	 * then opens the next screen with it. Only the first entry of reverifData is used; an empty
	 * array or a missing key throws JSONException, which is logged, and the screen does not move
	 * on.
	 */
	private void passDataToEcafPage(JSONObject jsonObject) {
		try {
			bundle.putString("subscriber_name", subscriberName.getText()
					.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("reverifData");
			bundle.putString("posSecond",
					jsonObject.getJSONObject("transaction").toString());

			bundle.putString("ecaf_number", jsonArray.getJSONObject(0)
					.getString("ecef"));
			bundle.putString("number_type", jsonArray.getJSONObject(0)
					.getString("type"));
			bundle.putString("imsi", jsonArray.getJSONObject(0).getString(
					"imsi"));

			bundle.putString("subscriber_father_name", fatherNameEdt.getText()
					.toString());
			bundle.putString("gender", gender);
			bundle.putString("date_of_birth", dobTxtvw.getText().toString());
			bundle.putString("curr_housenum", currentHouseNumberEdt.getText()
					.toString());
			bundle.putString("curr_street", currentStreetEdt.getText()
					.toString());
			bundle.putString("curr_locality", currentLocalityEdt.getText()
					.toString());

			bundle.putString("curr_pincode", pinCodeEdt.getText().toString());
			bundle.putString("curr_state", stateSpinner.getSelectedItem()
					.toString());
			if (flagIsCitySpinnerVisible) {
				bundle.putString("curr_city", citySpinner.getSelectedItem()
						.toString());
			} else {
				bundle.putString("curr_city", freeCityEditText.getText()
						.toString());
			}
			bundle.putString("passHouse", passportHouseNumber.getText()
					.toString());
			bundle.putString("passStreet", passportStreetNumber.getText()
					.toString());
			bundle.putString("passLocality", passportLocality.getText()
					.toString());
			bundle.putString("passPincode", passprtPinCode.getText().toString());
			bundle.putString("passState", passportState.getText().toString());
			bundle.putString("passCity", passportCity.getText().toString());
			bundle.putString("passCountry", countarySpinner.getSelectedItem()
					.toString());
			bundle.putString("passNationality", nationalitySpinner
					.getSelectedItem().toString());
			bundle.putString("passNumber", passportNumberEdt.getText()
					.toString());
			bundle.putString("visaType", visaSpinner.getSelectedItem()
					.toString());
			bundle.putString("visaNumber", visaNumberEdt.getText().toString());
			bundle.putString("connNumber", numberOfConnectionEdt.getText()
					.toString());
			bundle.putString("emailAddr", emailEdt.getText().toString());
			bundle.putString("alterHome", alternateHomeNumberEdt.getText()
					.toString());
			bundle.putString("alterBussiness", alternateBusinessNumberEdt
					.getText().toString());
			bundle.putString("alterMobile", alterateMobileNumberEdt.getText()
					.toString());
			bundle.putString("profession", professionEdt.getText().toString());
			bundle.putString("transtion_second", tempTrastionSecond);

			startActivity(new Intent(this, ForignCustomerCafScreen.class)
					.putExtra("bundle", bundle));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	/**
	 * Returns true when the birth date is no later than the moment exactly sixteen years before
	 * now. Because the parsed date falls at midnight while the cutoff keeps the current time of
	 * day, someone whose sixteenth birthday is today already passes. A string that cannot be
	 * parsed returns false.
	 */
	private boolean checkIfGreaterThan16(String dobString) {
		boolean isValidAge = false;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Date date;
		try {
			date = sdf.parse(dobString);
			Calendar dateOfBirth = Calendar.getInstance();
			dateOfBirth.setTime(date);
			Calendar eighteenYearsBackdate = Calendar.getInstance();
			eighteenYearsBackdate.add(Calendar.YEAR, -16);
			if (!dateOfBirth.after(eighteenYearsBackdate)) {
				isValidAge = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return isValidAge;
	}

	/**
	 * Locks every form and consent input after OTP validation so the values later submitted and
	 * forwarded are the ones on screen then; the OTP controls are locked separately and the agent
	 * consent boxes stay usable.
	 */
	private void disableAllFields() {
		subscriberName.setEnabled(false);
		fatherNameEdt.setEnabled(false);
		checkBox1.setEnabled(false);
		checkBox2.setEnabled(false);
		checkBox3.setEnabled(false);
		currentHouseNumberEdt.setEnabled(false);
		currentStreetEdt.setEnabled(false);
		currentLocalityEdt.setEnabled(false);
		passportHouseNumber.setEnabled(false);
		passportStreetNumber.setEnabled(false);
		passportLocality.setEnabled(false);
		pinCodeEdt.setEnabled(false);
		stateSpinner.setEnabled(false);
		citySpinner.setEnabled(false);
		freeCityEditText.setEnabled(false);
		passprtPinCode.setEnabled(false);
		passportState.setEnabled(false);
		passportCity.setEnabled(false);
		countarySpinner.setEnabled(false);
		nationalitySpinner.setEnabled(false);
		visaSpinner.setEnabled(false);
		passportNumberEdt.setEnabled(false);
		visaNumberEdt.setEnabled(false);
		numberOfConnectionEdt.setEnabled(false);
		emailEdt.setEnabled(false);
		alternateHomeNumberEdt.setEnabled(false);
		alternateBusinessNumberEdt.setEnabled(false);
		alterateMobileNumberEdt.setEnabled(false);
		professionEdt.setEnabled(false);
		dobTxtvw.setEnabled(false);
		custConsentCheckBoxFirst.setEnabled(false);
		custConsentCheckBoxSecond.setEnabled(false);
		custConsentCheckBoxThird.setEnabled(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mUsbReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
