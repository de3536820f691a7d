/*
 * Helps build runtime permission requests: addPermission appends a permission to the caller's list
 * only when it is not yet granted, and checkAllPermissionsGranted reports whether every result in
 * a map is granted.
 */
package com.draravex.oneact.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionsUtil {

    private Context _context;


    public PermissionsUtil(Context context) {
        this._context = context;
    }


    public ArrayList<String> addPermission(ArrayList<String> permissionList, String permission) {


        if (ContextCompat.checkSelfPermission(_context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
        }
        return permissionList;
    }

    public boolean checkAllPermissionsGranted(HashMap<String, Integer> perms){


        boolean isAllPermitted = true;

        // An empty map returns true; the loop stops at the first denial.
        for (String key : perms.keySet()) {
            if (perms.get(key) != PackageManager.PERMISSION_GRANTED) {
                isAllPermitted = false;
                break;
            } else {
                isAllPermitted = true;
            }
        }

        return isAllPermitted;
    }
}
