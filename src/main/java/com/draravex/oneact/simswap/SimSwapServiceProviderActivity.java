/*
 * Fills a SIM swap form screen with data passed in the launching Intent and with the stored
 * retailer record. onCreate inflates the layout, sets up the drawer, binds every checkbox and text
 * field, creates the database helper and then hands the Intent to getCefForm. getCefForm parses
 * three JSON string extras (cust_res, cust_res2, agent_res) and copies their transaction stamps,
 * identity and address data into the fields. It also copies plain string extras and fills the
 * point-of-sale fields from the retailer row when one exists. Any failure while filling stops at
 * the failing field and shows a toast; the back key is ignored.
 */
package com.draravex.oneact.simswap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.draravex.oneact.R;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.helper.NavigationDrawerbaseActivtityFourMenu;
import com.draravex.oneact.helper.RegisterDbHelper;
import com.draravex.oneact.helper.Utils;

import org.json.JSONObject;

/**
 * Views are bound once in onCreate; getCefForm only writes into them with setText and setChecked
 * and never reads them back.
 */
public class SimSwapServiceProviderActivity extends NavigationDrawerbaseActivtityFourMenu
{
    private EditText birthDateEdt,alternateNumberBusinessPRAEdt,professionPRAEdt, adharNumberEdt,fathersName;
    private EditText subscriberNameEdt,streetAddLRAEdt,houseNoPRAEdt,alternateNumberHomePRAEdt,stateLRAEdt,stateCAEdt;
    private EditText imsiEdttxt;
    String LastNtfRefresh;

    private CheckBox maleCheckBox,femaleCheckBox,transGenderCheckBox,sameAsAboveChkBox,prePaidchkBox,postPaidchkBox;
    private EditText posnSPEdt,poscSPEdt,poanSPEdt,poaAdhaarSPEdt,dateValueSPEdt,unicodeSPEdt,imsSPEdt;
    private  EditText timeValueSPEdt,newSIMNoEdt,oldSIMNoEdt,mobileNumSPEdt,reasonSIMReplaceEdt;
    private EditText houseFlatCAEdt,villageaddCAEdt,pinCodeEdt,subDateValEdt,subTimeValEdt,cityInfoCAEdt;
    private EditText cefcoLRAEdt,tehsilInfoCAEdt,pinCodeLRAEdt,streetNamePRAEdt,localityNamePRAEdt;
    private EditText cityNamePRAEdt,statePRAEdt,pinCodePRAEdt,emailAddPRAEdt,alternateNumberMobilePRAEdt;
    private EditText panPRAEdt,subUnicodevalDBSEdt,subDatevalDBSEdt,subTimevalDBSEdt;
    private EditText uniquevalEdt,cityLRAEdt,localityLRAEdt,housenumLRAEdt,cefNumberEdt;

    Context appContext;
    /**
     * Created in onCreate from the application context and queried once in getCefForm for the
     * stored retailer.
     */
    private RegisterDbHelper registerDBHelper;
    /**
     * Stays null unless getCefForm finds a stored retailer, and the point-of-sale fields are
     * filled only when it is non-null.
     */
    private RetailerRegister retailerReg;

    Bundle prevBundle;
    Intent prevIntent;
    public static final String LAST_NOTIFICATIONREFRESH = "Last_NotRefresh";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The try only catches Resources.NotFoundException from inflating and lookups. getCefForm
        // still runs afterwards, so a view left unbound here makes its setText throw inside
        // getCefForm's own catch.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_simswap_service_provider);
            onCreateDrawer();

            prePaidchkBox = (CheckBox) findViewById(R.id.prePaidchkBox);
            postPaidchkBox = (CheckBox) findViewById(R.id.postPaidchkBox);
            maleCheckBox = (CheckBox) findViewById(R.id.maleCheckBox);
            femaleCheckBox = (CheckBox) findViewById(R.id.femaleCheckBox);
            transGenderCheckBox = (CheckBox) findViewById(R.id.transGenderCheckBox);
            sameAsAboveChkBox = (CheckBox) findViewById(R.id.sameAsAboveChkBox);
            cefNumberEdt = (EditText) findViewById(R.id.cefNumberEdt);
            adharNumberEdt = (EditText) findViewById(R.id.adharNumberEdt);
            reasonSIMReplaceEdt=(EditText)findViewById(R.id.reasonSIMReplaceEdt);
            subscriberNameEdt = (EditText) findViewById(R.id.subscriberNameEdt);

            uniquevalEdt = (EditText) findViewById(R.id.uniquevalEdt);


            subDateValEdt = (EditText) findViewById(R.id.subDateValEdt);
            subTimeValEdt = (EditText) findViewById(R.id.subTimeValEdt);


            fathersName = (EditText) findViewById(R.id.fatherNameEdt);

            birthDateEdt = (EditText) findViewById(R.id.birthDateEdt);
            cefcoLRAEdt = (EditText) findViewById(R.id.cefcoLRAEdt);
            housenumLRAEdt = (EditText) findViewById(R.id.housenumLRAEdt);
            streetAddLRAEdt = (EditText) findViewById(R.id.streetAddLRAEdt);
            localityLRAEdt = (EditText) findViewById(R.id.localityLRAEdt);
            cityLRAEdt = (EditText) findViewById(R.id.cityLRAEdt);
            stateLRAEdt = (EditText) findViewById(R.id.stateLRAEdt);
            pinCodeLRAEdt = (EditText) findViewById(R.id.pinCodeLRAEdt);


            houseNoPRAEdt = (EditText) findViewById(R.id.houseNoPRAEdt);
            streetNamePRAEdt = (EditText) findViewById(R.id.streetNamePRAEdt);
            localityNamePRAEdt = (EditText) findViewById(R.id.localityNamePRAEdt);
            cityNamePRAEdt = (EditText) findViewById(R.id.cityNamePRAEdt);
            statePRAEdt = (EditText) findViewById(R.id.statePRAEdt);
            pinCodePRAEdt = (EditText) findViewById(R.id.pinCodePRAEdt);
            emailAddPRAEdt = (EditText) findViewById(R.id.emailAddPRAEdt);
            alternateNumberHomePRAEdt = (EditText) findViewById(R.id.alternateNumberHomePRAEdt);
            alternateNumberBusinessPRAEdt = (EditText) findViewById(R.id.alternateNumberBusinessPRAEdt);
            alternateNumberMobilePRAEdt = (EditText) findViewById(R.id.alternateNumberMobilePRAEdt);
            professionPRAEdt = (EditText) findViewById(R.id.professionPRAEdt);
            panPRAEdt = (EditText) findViewById(R.id.panPRAEdt);

            subUnicodevalDBSEdt = (EditText) findViewById(R.id.subUnicodevalDBSEdt);
            subDatevalDBSEdt = (EditText) findViewById(R.id.subDatevalDBSEdt);
            subTimevalDBSEdt = (EditText) findViewById(R.id.subTimevalDBSEdt);
            mobileNumSPEdt = (EditText) findViewById(R.id.mobileNumSPEdt);

            newSIMNoEdt = (EditText) findViewById(R.id.newSIMNoEdt);
            oldSIMNoEdt = (EditText) findViewById(R.id.oldSIMNoEdt);
            imsSPEdt = (EditText) findViewById(R.id.imsSPEdt);
            poscSPEdt = (EditText) findViewById(R.id.poscSPEdt);
            posnSPEdt = (EditText) findViewById(R.id.posnSPEdt);
            poanSPEdt = (EditText) findViewById(R.id.poanSPEdt);
            poaAdhaarSPEdt = (EditText) findViewById(R.id.poaAdhaarSPEdt);
            unicodeSPEdt = (EditText) findViewById(R.id.unicodeSPEdt);
            dateValueSPEdt = (EditText) findViewById(R.id.dateValueSPEdt);
            timeValueSPEdt = (EditText) findViewById(R.id.timeValueSPEdt);

            houseFlatCAEdt = (EditText) findViewById(R.id.houseFlatCAEdt);
            villageaddCAEdt = (EditText) findViewById(R.id.villageaddCAEdt);
            tehsilInfoCAEdt = (EditText) findViewById(R.id.tehsilInfoCAEdt);
            cityInfoCAEdt = (EditText) findViewById(R.id.cityInfoCAEdt);
            stateCAEdt = (EditText) findViewById(R.id.stateCAEdt);
            pinCodeEdt = (EditText) findViewById(R.id.pinCodeEdt);

            // This looks up the same view id as imsSPEdt, so imsiEdttxt and imsSPEdt refer to one
            // field.
            imsiEdttxt=(EditText)findViewById(R.id.imsSPEdt);

            // The application context is used for both the database helper and the error toast in
            // getCefForm.
            appContext = getApplicationContext();
            registerDBHelper = new RegisterDbHelper(appContext);
            prevIntent = getIntent();
            prevBundle = prevIntent.getExtras();


        } catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

        // This is called outside the try above, with the Intent read during setup.
        getCefForm(prevIntent);

    }

    /**
     * The empty body swallows the back key, so pressing it does not close this screen.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Copies every value into the form in a fixed order. Because a throw anywhere jumps to the
     * catch, fields after the failing value stay blank.
     */
    private void getCefForm(Intent prevIntent)
    {
        try
        {
            // new JSONObject throws on malformed text and on a missing extra. If any of these
            // three fails, no field gets filled.
            JSONObject custIntentJSON= new JSONObject(prevIntent.getExtras().getString("cust_res"));
            JSONObject cust2IntentJSON= new JSONObject(prevIntent.getExtras().getString("cust_res2"));
            JSONObject agentIntentJSON= new JSONObject(prevIntent.getExtras().getString("agent_res"));

            // Each of the three responses supplies a resCode, resDate and resTime triplet. The
            // customer response fills the unique value group, the agent response fills the service
            // provider group, and the second customer response fills the DBS group.
            JSONObject Cust_transaction = custIntentJSON.getJSONObject("transaction");
            uniquevalEdt.setText( Cust_transaction.getString("resCode"));
            subDateValEdt.setText( Cust_transaction.getString("resDate"));
            subTimeValEdt.setText(Cust_transaction. getString("resTime"));

            JSONObject Agent_transaction = agentIntentJSON.getJSONObject("transaction");
            unicodeSPEdt.setText( Agent_transaction.getString("resCode"));
            dateValueSPEdt.setText( Agent_transaction.getString("resDate"));
            timeValueSPEdt.setText(Agent_transaction. getString("resTime"));

            JSONObject Cust_transaction2 = cust2IntentJSON.getJSONObject("transaction");
            subUnicodevalDBSEdt.setText( Cust_transaction2.getString("resCode"));
            subDatevalDBSEdt.setText( Cust_transaction2.getString("resDate"));
            subTimevalDBSEdt.setText(Cust_transaction2. getString("resTime"));

            // The cust_uidai extra goes through Utils.replaceLastEightDigit with the range 0 to 8
            // and an eight-character X mask, and only the returned text is shown.
            String agent_uidai_XXXX = Utils.replaceLastEightDigit(prevIntent.getExtras().getString("cust_uidai"),0,8,"XXXXXXXX").toString();
            adharNumberEdt.setText( agent_uidai_XXXX);
            // JSONObject.getString throws when the key is absent. Missing name, dob, address or
            // gender data therefore ends the filling here rather than leaving one field empty.
            subscriberNameEdt.setText(custIntentJSON. getString("name"));
            fathersName.setText(prevIntent.getExtras().getString("fatherName"));
            birthDateEdt.setText(custIntentJSON. getString("dob"));

            // The local address comes from the nested address object of the customer response. Its
            // co, addline_1 to addline_3, vtc, state and pin keys fill the LRA fields in that
            // order.
            JSONObject custAdd =custIntentJSON.getJSONObject("address");
            cefcoLRAEdt.setText(custAdd.getString("co"));
            housenumLRAEdt.setText(custAdd.getString("addline_1"));
            streetAddLRAEdt.setText(custAdd.getString("addline_2"));
            localityLRAEdt.setText(custAdd.getString("addline_3"));
            cityLRAEdt.setText(custAdd.getString("vtc"));
            stateLRAEdt.setText(custAdd.getString("state"));
            pinCodeLRAEdt.setText(custAdd.getString("pin"));

            // The permanent address fields come from plain Bundle extras. Bundle.getString returns
            // null for an absent key instead of throwing, so these keys are optional.
            houseNoPRAEdt.setText(prevIntent.getExtras().getString("pHouseNo"));
            streetNamePRAEdt.setText(prevIntent.getExtras().getString("pStreet"));
            localityNamePRAEdt.setText(prevIntent.getExtras().getString("pLocality"));
            cityNamePRAEdt.setText(prevIntent.getExtras().getString("pDistrict"));
            statePRAEdt.setText(prevIntent.getExtras().getString("pState"));
            pinCodePRAEdt.setText(prevIntent.getExtras().getString("pPinCode"));

            // Bundle.getBoolean returns false when pSameAddress is absent, which leaves the box
            // unchecked.
            if(prevIntent.getExtras().getBoolean("pSameAddress")){
                sameAsAboveChkBox.setChecked(true);
            }
            else{
                sameAsAboveChkBox.setChecked(false);
            }

            // The comparison is exact and case-sensitive. For example, "m" or an empty string
            // matches no branch, so all three gender boxes stay unchecked.
            String gender = custIntentJSON.getString("gender");
            if(gender.equals("M")) { maleCheckBox.setChecked(true); }
            else if(gender.equals("F")){ femaleCheckBox.setChecked(true); }
            else if(gender.equals("T")){ transGenderCheckBox.setChecked(true); }

            // This imsi value is replaced further down by sim_swap_new_imsi, because imsiEdttxt
            // writes into this same view.
            imsSPEdt.setText(prevIntent.getExtras().getString("imsi"));
            emailAddPRAEdt.setText(prevIntent.getExtras().getString("email"));
            alternateNumberHomePRAEdt.setText(prevIntent.getExtras().getString("alHomeNo"));
            alternateNumberBusinessPRAEdt.setText(prevIntent.getExtras().getString("alBusinessNo"));
            alternateNumberMobilePRAEdt.setText(prevIntent.getExtras().getString("alMobileNo"));
            professionPRAEdt.setText(prevIntent.getExtras().getString("profession"));
            panPRAEdt.setText(prevIntent.getExtras().getString("panNo"));

            cefNumberEdt.setText(prevIntent.getExtras().getString("eCef"));

            //fetch user data from db
            if(registerDBHelper.isRetailerExist())
            {
                // The retailer row is loaded only when isRetailerExist() reports one.
                retailerReg = registerDBHelper.getUser();
            }
            // retailerReg is set only when isRetailerExist() is true. With no stored retailer it
            // stays null, and the retailer fields are left blank.
            if(retailerReg != null)
            {
                poscSPEdt.setText(retailerReg.getPosCode());
                posnSPEdt.setText(retailerReg.getPosName());
            }

            // The agent's name comes from the agent JSON response, while the agent_uidai extra is
            // shown as passed, with no masking step.
            poanSPEdt.setText(agentIntentJSON. getString("name"));
            poaAdhaarSPEdt.setText(prevIntent.getExtras().getString("agent_uidai"));

            if(retailerReg != null)
            {
                houseFlatCAEdt.setText(retailerReg.getPosAdd1());
                villageaddCAEdt.setText(retailerReg.getPosAdd2());
                tehsilInfoCAEdt.setText(retailerReg.getPosAdd3());
                cityInfoCAEdt.setText(retailerReg.getVtc());
                stateCAEdt.setText(retailerReg.getState());
                pinCodeEdt.setText(retailerReg.getPin());
            }

            // The SIM swap details are the last values copied, so any earlier failure leaves them
            // empty.
            reasonSIMReplaceEdt.setText(prevIntent.getExtras().getString("sim_swap_reason"));
            newSIMNoEdt.setText(prevIntent.getExtras().getString("sim_swap_new_number"));
            oldSIMNoEdt.setText(prevIntent.getExtras().getString("sim_swap_old_sim_number"));
            imsiEdttxt.setText(prevIntent.getExtras().getString("sim_swap_new_imsi"));
            mobileNumSPEdt.setText(prevIntent.getExtras().getString("sim_swap_mobile_number"));
            // The connection type is always set to prepaid here, whatever the Intent carries.
            prePaidchkBox.setChecked(true);
            postPaidchkBox.setChecked(false);

        }
        catch (Exception e)
        {
            // Catching Exception covers JSON errors and null extras alike; each one ends in the
            // same generic CommonException toast.
            e.printStackTrace();
            Toast.makeText(appContext, getString(R.string.CommonException), Toast.LENGTH_LONG).show();
        }
    }
}
