/*
 * Base activity that builds a white action bar with a notification icon and a navigation drawer
 * whose entries open the app's other screens. A subclass calls onCreateDrawer after setting a
 * layout that contains drawer_layout and left_drawer. That call creates the drawer toggle that
 * onPostCreate, onOptionsItemSelected and onConfigurationChanged then use, so it has to run during
 * onCreate. The stored retailer record supplies the greeting and gates the unreserve entry. Logout
 * wipes that record, stored notifications, the SR table and all preferences before opening the
 * login screen.
 */
package com.draravex.oneact.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.draravex.oneact.AgentManagement;
import com.draravex.oneact.CheckStatusActivity;
import com.draravex.oneact.HelpSupport;
import com.draravex.oneact.LauncherOptionsActivity;
import com.draravex.oneact.LoginActivity;
import com.draravex.oneact.MyAccountActivity;
import com.draravex.oneact.NotificationActivity;
import com.draravex.oneact.POA_POI_Activity;
import com.draravex.oneact.R;
import com.draravex.oneact.SRCreationActivity;
import com.draravex.oneact.Search_Msisdn_Ecaf;
import com.draravex.oneact.UnReserveActivity;
import com.draravex.oneact.entity.RetailerRegister;
import com.draravex.oneact.simswap.SimSwapActivity;

public class BaseNavigationActivity extends Activity {

    /**
     * Drawer labels; entry 0 is replaced by the greeting, and a tapped position also picks the
     * action-bar title from this array.
     */
    private String[] mPlanetTitles;
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    /**
     * Created in onCreateDrawer; the lifecycle and menu overrides below dereference it, so they
     * depend on that call having run.
     */
    private ActionBarDrawerToggle drawerToggle;
    private RegisterDbHelper registerDBHelper;
    private PrefsHelper prefHelper;
    private RetailerRegister retailerRegister;
    private SRDbHelper srDBHelper = null;
    /**
     * Kept as a field so the Proceed listener can dismiss the dialog it belongs to.
     */
    private Dialog dialog;

    public String[] layers;

    /**
     * isForHomePage picks the label array and also changes what positions 6 and 7 do in the click
     * handler below.
     */
    protected void onCreateDrawer(final boolean isForHomePage) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#ffffff"));
        getActionBar().setBackgroundDrawable(colorDrawable);

        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setCustomView(R.layout.actionbar_custom_view_home);
        // The custom view replaces the title, and its notification image opens the notification
        // screen.
        ImageView homeButton = (ImageView) getActionBar().getCustomView().findViewById(R.id.notificationLogo);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNotification();
            }
        });
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);

        registerDBHelper = new RegisterDbHelper(BaseNavigationActivity.this);
        // retailerRegister is set only when a retailer exists; without one the greeting has no name.
        if (registerDBHelper.isRetailerExist())
            retailerRegister = registerDBHelper.getUser();

        prefHelper = new PrefsHelper(this);
        srDBHelper = new SRDbHelper(BaseNavigationActivity.this);

        if (isForHomePage) {
            mPlanetTitles = getResources().getStringArray(R.array.navigation_items_rd);
        } else {
            mPlanetTitles = getResources().getStringArray(R.array.navigation_items_1);

        }
        // With a stored retailer whose name is "Shop A" the first entry reads "Welcome Shop A";
        // with none it reads "Welcome ".
        mPlanetTitles[0] = "Welcome " + (retailerRegister != null ? retailerRegister.getPosName() : "");

        /* ------------- Navigation Drawer Code Start --------------------- */

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both description resources are zero; the toggle swaps the Up caret for the menu icon and
        // opens or closes the drawer from the home button.
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.drawable.menu,  /* nav drawer icon to replace 'Up' caret */
                0, /* "open drawer" description */
                0  /* "close drawer" description */
        ) {
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(R.string.app_name);
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle("Alex Sample");
            }
        };

        // Registering the toggle as the drawer listener makes the title switch on open and close
        // as defined above.
        drawerLayout.setDrawerListener(drawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        layers = getResources().getStringArray(R.array.navigation_items_reverify);

        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerList.setAdapter(new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, mPlanetTitles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view
                        .findViewById(R.id.text1);
                // Row 6 gets its own background with either array; on the home page that row is
                // the RD-service option, elsewhere it is FAQ.
                if (position == 6) {
                    text.setBackgroundColor(Color.parseColor("#fff0f0ff"));
                }
                return view;
            }
        });

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                // Position 0, the greeting, has no case. On the home page 6 opens the RD-service
                // dialog, 7 FAQ and 8 logout; on other pages 6 is FAQ and 7 logout. Positions 8 to
                // 11 run the same action for both arrays.
                switch (pos) {
                    case 1:
                        callMyAccount();
                        break;
                    case 2:
                        callAgentManagment();
                        break;

                    case 3:
                        // Unreserve opens only for a stored retailer whose connection type is not
                        // exactly "Postpaid"; otherwise the tap still marks the row, sets the
                        // title and closes the drawer.
                        if (registerDBHelper.isRetailerExist() && !registerDBHelper.getUser().getConnType().equals("Postpaid"))
                            callUreserve();

                        break;
                    case 4:
                        callCheckStatus();
                        break;
                    case 5:
                        callSRCreation();
                        break;

                    case 6:
                        if (isForHomePage) {
                            getRdServiceOptions();
                        } else {
                            callFAQ();
                        }
                        break;

                    case 7:
                        if (isForHomePage) {
                            callFAQ();
                        } else {
                            callLogout();
                        }
                        break;
                    case 8:
                        callLogout();
                        break;
                    case 9:
                        startActivity(new Intent(BaseNavigationActivity.this, HelpSupport.class));
                        break;
                    case 10:
                        startActivity(new Intent(BaseNavigationActivity.this, Search_Msisdn_Ecaf.class));
                        break;
                    case 11:
                        startActivity(new Intent(BaseNavigationActivity.this, POA_POI_Activity.class));
                        break;

                }
                // Runs after every tap, including ones whose case opened nothing.
                drawerList.setItemChecked(pos, true);
                setTitle(mPlanetTitles[pos]);
                drawerLayout.closeDrawer(drawerList);

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        drawerToggle.onConfigurationChanged(newConfig);
    }

    private void callMyAccount() {
        Intent myAccountIntent = new Intent(BaseNavigationActivity.this,
                MyAccountActivity.class);
        startActivity(myAccountIntent);
    }

    private void callAgentManagment() {
        Intent AgentIntent = new Intent(BaseNavigationActivity.this,
                AgentManagement.class);
        startActivity(AgentIntent);
    }

    private void callCheckStatus() {
        Intent checkStatus = new Intent(BaseNavigationActivity.this,
                CheckStatusActivity.class);
        startActivity(checkStatus);
    }

    private void callUreserve() {
        Intent unreserveIntent = new Intent(BaseNavigationActivity.this,
                UnReserveActivity.class);
        startActivity(unreserveIntent);
    }

    private void callLauncher() {
        Intent launcherScreen = new Intent(BaseNavigationActivity.this,
                LauncherOptionsActivity.class);
        startActivity(launcherScreen);
    }

    private void callSRCreation() {
        Intent srCreation_Intent = new Intent(BaseNavigationActivity.this,
                SRCreationActivity.class);
        startActivity(srCreation_Intent);
    }

    private void callSimSwap() {
        Intent SimSwap = new Intent(BaseNavigationActivity.this, SimSwapActivity.class);
        startActivity(SimSwap);
    }

    private void goToNotification() {
        Intent notification = new Intent(BaseNavigationActivity.this, NotificationActivity.class);
        startActivity(notification);
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so Proceed is the only way out,
     * and every Proceed writes the preference.
     */
    private void getRdServiceOptions() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.rdservice_options);
        dialog.setCancelable(false);

        final RadioButton rdRadio = (RadioButton) dialog.findViewById(R.id.radioRd);
        final RadioButton openRadio = (RadioButton) dialog.findViewById(R.id.radioOpen);

        // The saved choice preselects a radio button. If nothing was ever saved, neither is
        // checked, and Proceed without a pick stores false, the open-devices choice.
        if (prefHelper.isPrefExists("is_for_rd_service")) {
            if (prefHelper.getPref("is_for_rd_service", false)) {
                rdRadio.setChecked(true);
            } else {
                openRadio.setChecked(true);

            }
        }

        Button button = (Button) dialog.findViewById(R.id.proceed);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rdRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Rd service selected", Toast.LENGTH_SHORT).show();
                    prefHelper.savePref("is_for_rd_service", true);
                } else {
                    prefHelper.savePref("is_for_rd_service", false);
                    Toast.makeText(getApplicationContext(), "open devices selected", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callFAQ() {
        // Opens the FAQ page in whatever app handles web links.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://faq.example:444/faq/default.htm"));
        startActivity(browserIntent);
    }

    /**
     * Each clean-up step runs only when its data exists, except the preferences, which are cleared
     * unconditionally; the login screen starts after all of them.
     */
    private void callLogout() {
        if (registerDBHelper.isRetailerExist()) {
            registerDBHelper.deleteRecord();
        }

        if (registerDBHelper.isNotiifcationAvailable()) {
            registerDBHelper.deleteNotificationRecord();
            // The stored refresh time is set to empty along with the deleted notification records.
            SaveLastRefreshNotification("");
        }

        if (srDBHelper.isDBexist()) {
            srDBHelper.deleteTable();
        }

        prefHelper.clearAllPref();
        Intent intent = new Intent(BaseNavigationActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Stores the value under "last_refresh" in the private "Last_NotRefresh" preferences. commit
     * writes synchronously, its boolean result is ignored, and any exception is only printed.
     */
    public void SaveLastRefreshNotification(String currentRefresh) {

        try {
            SharedPreferences sharedPref = BaseNavigationActivity.this.getSharedPreferences(
                    "Last_NotRefresh", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("last_refresh", currentRefresh);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
