/*
 * Base activity that builds a white custom action bar and a navigation drawer whose first row
 * greets the stored retailer. Subclasses must set a layout containing drawer_layout and
 * left_drawer and call onCreateDrawer before onPostCreate runs, because onPostCreate,
 * onOptionsItemSelected and onConfigurationChanged all use the toggle created there. Drawer taps
 * open the home screen, the unreserve screen, or log out, which wipes the retailer, notification
 * and SR tables plus preferences before opening the login screen. The database and preference
 * helpers created in onCreateDrawer are shared with the click handlers.
 */
package com.draravex.oneact.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draravex.oneact.LauncherOptionsActivity;
import com.draravex.oneact.LoginActivity;
import com.draravex.oneact.R;
import com.draravex.oneact.UnReserveActivity;
import com.draravex.oneact.entity.RetailerRegister;

public class NavigationDrawerbaseActivtityFourMenu extends Activity {

    public DrawerLayout drawerLayout;
    public ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Titles shown in the drawer rows; entry 0 is replaced with the welcome text, and the click
     * handler reads titles by row position.
     */
    private String[] mPlanetTitles;

    /**
     * Public and filled from navigation_items_reverify in onCreateDrawer; the drawer rows are
     * built from mPlanetTitles instead.
     */
    public String[] layers;

    private RegisterDbHelper registerDBHelper;
    private SRDbHelper srDBHelper = null;
    private PrefsHelper prefHelper;
    private RetailerRegister retailerRegister;


    protected void onCreateDrawer() {
        //Action bar customization code

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        ColorDrawable colorDrawable = new ColorDrawable(
                Color.parseColor("#ffffff"));
        getActionBar().setBackgroundDrawable(colorDrawable);
        getActionBar().setDisplayShowHomeEnabled(false);
        // The custom layout takes over the bar: the home icon is hidden above, the default title
        // is hidden below, and setDisplayShowCustomEnabled makes the custom view visible.
        getActionBar().setCustomView(R.layout.actionbar_custom_view);

        getActionBar().getCustomView();
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);




        // retailerRegister stays null when no retailer is stored, and the welcome line below then
        // has no name.
        registerDBHelper = new RegisterDbHelper(this);
        if (registerDBHelper.isRetailerExist()) {
            retailerRegister = registerDBHelper.getUser();
        }

        prefHelper = new PrefsHelper(this);

        srDBHelper = new SRDbHelper(this);


        //Fetching array of Navigation Items from resources
        mPlanetTitles = getResources().getStringArray(R.array.navigation_items);

        //Setting welcome message at the top of the navigation menu

        mPlanetTitles[0] = "Welcome " + (retailerRegister != null ? retailerRegister.getPosName() : "");

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Ties the action bar icon to the drawer with the menu drawable as indicator; the two zero
        // arguments are the open and close content-description string ids.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.menu, 0, 0) {
            public void onDrawerClosed(View view) {
                // Closing sets the action bar title back to the app name after a row tap has
                // changed it.
                getActionBar().setTitle(R.string.app_name);
            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle("Sam Taylor");
            }
        };
        // Registering the toggle lets it follow slide and open/close events to update the
        // indicator.
        drawerLayout.setDrawerListener(drawerToggle);

        //Enabliong Back Navigation on Action Bar icon functionality
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        //Getting reference to the drawer list view
        layers = getResources().getStringArray(R.array.navigation_items_reverify);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, mPlanetTitles) {
            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(R.id.text1);
                // Only row 6 is tinted; the check is by position, so the tint follows whatever
                // title sits at index 6.
                if (position == 6) {
                    text.setBackgroundColor(Color.parseColor("#fff0f0ff"));
                }
                return view;
            }
        });

        //Setting the actions on click of menu items

        //Menu Item 1 - Home
        //Menu Item 2 - Unreserve Connection
        //Menu Item 3 - Logout
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long arg3) {
                // Row 0 holds the welcome text and falls to default, as do rows past 3.
                switch (pos) {

                    case 1:
                        callGohome();
                        break;

                    case 2:
                        // if database exist and not Postpaid so show the use case
                        if (registerDBHelper.isRetailerExist()) {
                            String connectionType = registerDBHelper.getUser().getConnType();
                            if (!connectionType.equals("Postpaid")) {
                                callUnreserve();
                            }
                        }


                        break;

                    case 3:
                        callLogout();
                        break;
                    default:
                        break;

                }

                // Runs for every row, even when the case did nothing, such as case 2 for a
                // Postpaid user.
                drawerList.setItemChecked(pos, true);
                setTitle(mPlanetTitles[pos]);
                drawerLayout.closeDrawer(drawerList);

            }

        });
    }


    //handle on click behaviour events of action bar items

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes taps on the home icon to open or close the drawer; other items go to
        // the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Aligns the indicator with the drawer's restored open or closed state; drawerToggle is
        // null here unless onCreateDrawer has already run.
        drawerToggle.syncState();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Forwarded so the toggle can refresh its indicator for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }


    //Clearing all data and initiating Login Screen on click of Logout menu
    private void callLogout() {

        // Each deletion is guarded by an existence check, so logout proceeds when any store is
        // already empty.
        if (registerDBHelper.isRetailerExist()) {
            registerDBHelper.deleteRecord();
        }
        if (registerDBHelper.isNotiifcationAvailable()) {
            registerDBHelper.deleteNotificationRecord();
            // The saved refresh time is reset together with the notification rows, so the next
            // refresh starts from an empty value.
            SaveLastRefreshNotification("");
        }

        if (srDBHelper.isDBexist()) {
            srDBHelper.deleteTable();
        }

        // Preferences are cleared after the database records and before the login screen opens.
        prefHelper.clearAllPref();

        Intent intent = new Intent(this,
                LoginActivity.class);
        startActivity(intent);

    }


    /**
     * Stores the value under last_refresh in the Last_NotRefresh preference file; commit writes
     * synchronously and errors are only logged.
     */
    public void SaveLastRefreshNotification(String currentRefresh) {

        try {
            SharedPreferences sharedPref = getSharedPreferences("Last_NotRefresh", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("last_refresh", currentRefresh);
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //navigate to LauncherOptionsActivity screen on click of menu
    private void callGohome() {
        Intent intent = new Intent(this,
                LauncherOptionsActivity.class);
        startActivity(intent);
    }

    //navigate to Unreserve screen on click of menu
    private void callUnreserve() {

        Intent unreserveIntent = new Intent(this, UnReserveActivity.class);
        startActivity(unreserveIntent);

    }





}
