/*
 * Lets a retailer verify a customer number by one-time password before moving on to document
 * capture. onCreate binds the views and loads the retailer number, connection type and server base
 * URL. The buttons then call generateOTP or validateOTP, and each posts a JSON request through
 * NetworkConnectionManager with this activity as listener. Every reply returns to onTaskComplete,
 * which routes it by the service_id in the reply. After a sent OTP it swaps the buttons; after a
 * validated OTP it passes the number, retailer data and transaction to
 * ForignDocumentCaptureActivity.
 */
package com.draravex.oneact.forign;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.draravex.oneact.R;
import com.draravex.oneact.common.AssetsPropertyReader;
import com.draravex.oneact.common.AsyncTaskCompleteListener;
import com.draravex.oneact.common.NetworkConnectionManager;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.ApplicationConstant;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.RegisterDbHelper;

import java.util.Properties;

import org.json.JSONObject;

public class ForignMsisdnOtpActivity extends NavigationDrawerbaseActivtityFourMenu implements AsyncTaskCompleteListener<Object> {
    private AssetsPropertyReader assetsPropertyReader;
    private Properties properties;
    /**
     * Turns true after the first successful OTP send and is never cleared in this class, so from
     * then on any edit of the number re-enables Generate.
     */
    private boolean isOTPgernated = false;
    private EditText msisdn, validateOtp;
    private Button generateOtp, resendOtp, submit;
    private RegisterDbHelper registerDBHelper;
    private String retType;
    private String retailerNo;
    /**
     * Extras of the starting intent; they are extended with the customer and retailer data and
     * forwarded whole to the capture screen.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forign_msisdn_otp);
        onCreateDrawer();
        initViews();
        // Loads the values the request builders read: the server base URL from profile.properties,
        // plus retailerNo and retType.
        init();

        msisdn.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After an OTP has been sent, changing the number swaps the buttons back to
                // Generate on and Resend off, so the new number goes out through Generate, which
                // also moves focus to the OTP field.
                if (isOTPgernated) {
                    generateOtp.setEnabled(true);
                    resendOtp.setEnabled(false);
                    generateOtp.setBackgroundColor(getResources().getColor(R.color.red));
                    resendOtp.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
                }
            }
        });
        generateOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateOTP();
                // Focus moves to the OTP field as soon as the request is started, without waiting
                // for a reply.
                validateOtp.requestFocus();
            }
        });
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateOTP();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateOTP();
            }
        });
    }

    private void init() {
        bundle = getIntent().getExtras();
        assetsPropertyReader = new AssetsPropertyReader(this);
        properties = assetsPropertyReader.getProperties("profile.properties");
        registerDBHelper = new RegisterDbHelper(this);
        RetailerRegister retailerReg = registerDBHelper.getUser();
        retailerNo = retailerReg.getRetailerNum();
        // retType stays null when no retailer is stored; any connection type other than exactly
        // "Prepaid" counts as Postpaid.
        if (registerDBHelper.isRetailerExist()) {
            if (registerDBHelper.getUser().getConnType().equals("Prepaid")) {
                retType = "Prepaid";
            } else {
                retType = "Postpaid";
            }
        }
    }

    private void initViews() {
        msisdn = (EditText) findViewById(R.id.msisdn_edttext);
        validateOtp = (EditText) findViewById(R.id.otp_edttext);
        generateOtp = (Button) findViewById(R.id.generateOTP);
        resendOtp = (Button) findViewById(R.id.regenerateOTP);
        submit = (Button) findViewById(R.id.submit);
    }

    /**
     * Sends the OTP request for the typed number. The number is trimmed, as in validateOTP and the
     * hand-off, so both requests carry the same number.
     */
    private void generateOTP() {
        try {
            String pattern = "ekyc/rest/generatereveificustotp";
            JSONObject json = new JSONObject();
            // onTaskComplete routes a reply by the service_id it carries, and this value selects
            // the send branch there.
            json.put("service_id", ApplicationConstant.FORIGN_CUST_OTP_FIRST);
            // The country code goes in front of the trimmed entry, so " 12345 " becomes "9112345".
            json.put("cus_msisdn", "91" + msisdn.getText().toString().trim());
            json.put("r_msisdn", retailerNo);
            json.put("conn_type", "prepaid");
            json.put("roaming", true);
            json.put("r_type", retType);
            json.put("foreign", true);
            // Without a connection nothing is sent and only a toast appears; any reply reaches
            // onTaskComplete because this activity is passed as the listener.
            if (new NetworkConnectionManager(this).checkInternetConenction()) {
                new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp") + pattern, json.toString());
            } else {
                Toast.makeText(this, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the typed OTP with the same customer number, retailer and connection type as the send
     * request, but under the key "msisdn" instead of "cus_msisdn"; its service id selects the
     * validation branch of onTaskComplete.
     */
    private void validateOTP() {
        try {
            String pattern = "ekyc/rest/revotp";
            JSONObject json = new JSONObject();
            json.put("service_id", ApplicationConstant.FORIGN_CUST_VAl_OTP_FIRST);
            json.put("msisdn", "91" + msisdn.getText().toString().trim());
            json.put("r_msisdn", retailerNo);
            json.put("otp", validateOtp.getText().toString().trim());
            json.put("roaming", true);
            json.put("conn_type", "prepaid");
            json.put("r_type", retType);
            json.put("foreign", true);
            if (new NetworkConnectionManager(this).checkInternetConenction()) {
                new NetworkConnectionManager(this, this).execute(properties.getProperty("urlhttp") + pattern, json.toString());
            } else {
                Toast.makeText(this, getString(R.string.internet_conn_error), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles replies to both requests. A null result becomes the text "null" through
     * String.valueOf and, like the SERVER_ERR text, shows the server error toast; any other result
     * must parse as JSON with service_id and success, and a missing key or bad JSON ends in the
     * common exception toast.
     */
    @Override
    public void onTaskComplete(Object result) {
        try {
            String resStr = String.valueOf(result);
            if (!"null".equals(resStr) && !ApplicationConstant.SERVER_ERR.equals(resStr) && !resStr.equals(null)) {
                JSONObject jsonResult = new JSONObject(resStr);
                String calledService = jsonResult.getString("service_id");
                boolean isSuccess = jsonResult.getBoolean("success");
                String message = null;
                // Only a successful send swaps the buttons and sets the flag, while a failure just
                // shows the server message. The two ids differ, so at most one branch runs, and a
                // reply with any other id shows nothing.
                if (ApplicationConstant.FORIGN_CUST_OTP_FIRST.equals(calledService)) {
                    message = jsonResult.getString("message");
                    if (isSuccess) {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        generateOtp.setEnabled(false);
                        generateOtp.setBackgroundColor(getResources().getColor(R.color.buttonDisable));
                        resendOtp.setEnabled(true);
                        resendOtp.setBackgroundColor(getResources().getColor(R.color.red));
                        isOTPgernated = true;
                    } else {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
                if (ApplicationConstant.FORIGN_CUST_VAl_OTP_FIRST.equals(calledService)) {
                    if (isSuccess) {
                        message = jsonResult.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        // A successful validation also needs a "transaction" object; without it
                        // getJSONObject throws, and the common exception toast follows the success
                        // toast.
                        moveToCaptureDocActivity(jsonResult.getJSONObject("transaction"));
                    } else {
                        message = jsonResult.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, "Server Error Please try after sometime", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds the prefixed customer number, retailer number, type and the transaction JSON text to
     * the incoming extras, then nests the whole bundle under the single "bundle" extra.
     */
    private void moveToCaptureDocActivity(JSONObject object) {
        bundle.putString("cust_msisdn", "91" + msisdn.getText().toString().trim());
        bundle.putString("r_msisdn", retailerNo);
        bundle.putString("r_type", retType);
        bundle.putString("transtion_first", object.toString());

        startActivity(new Intent(this, ForignDocumentCaptureActivity.class).putExtra("bundle", bundle));
    }

    /**
     * Consumes the back key with no action, so back does not leave this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
