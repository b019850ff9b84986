package org.calmetix.scalar;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nbsp.materialfilepicker.MaterialFilePicker;

import org.calmetix.scalar.lite.R;

import util.AppLogger;

/**
 * Opens the file picker only once write access to external storage is granted.
 */
abstract class StoragePermissionHelper {

     // Static log tag used by this class (for logging purpose)
    static String TAG = AppLogger.tagFor(StoragePermissionHelper.class.getSimpleName());

    /**
     * Without the permission, this call either explains or requests access, and in neither case
     * opens the picker. The user must trigger it again after granting.
     */
    static void pickFileWithPermission(BaseActivity baseActivity, String startPath) {

        // Check if WRITE_EXTERNAL_STORAGE permission has been granted
        if( ContextCompat.checkSelfPermission(baseActivity,
                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if( ActivityCompat.shouldShowRequestPermissionRationale(
                    baseActivity,
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {

                // Show an explanation to the user
                UiHelper.showMessage(baseActivity, baseActivity.getString(R.string.info_allow_external_storage));
            }
            else {
                // No explanation needed; request the permission
                UiHelper.hideKeyboard();
                // The grant result arrives in onRequestPermissionsResult with request code 0.
                ActivityCompat.requestPermissions(
                        baseActivity,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        0);
            }
        }
        else {
            // Permission has already been granted
            openFilePicker(baseActivity, startPath);
        }
    }

    /**
     * startPath is the folder that the picker shows first.
     */
    static void openFilePicker(BaseDrawerActivity drawerActivity, String startPath) {
        // Open the file picker
        UiHelper.hideKeyboard();
        String prompt = drawerActivity.getString(R.string.file_picker_title);


        new MaterialFilePicker()
                .withActivity(drawerActivity)
                .withRequestCode(1)
                .withHiddenFiles(true)
                .withTitle(prompt)
                .withCloseMenu(true)
                .withPath(startPath)
                .start();
    }
}
