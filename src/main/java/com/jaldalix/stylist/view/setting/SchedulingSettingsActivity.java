package com.jaldalix.stylist.view.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.jaldalix.stylist.R;
import com.jaldalix.stylist.service.PermissionService;
import com.jaldalix.stylist.view.client.ImportContactsActivity;
import com.jaldalix.stylist.view.custom.CustomAppCompatActivity;
import com.jaldalix.stylist.view.dashboard.ToolbarFragment;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class SchedulingSettingsActivity extends CustomAppCompatActivity {

    // member variables
    public static final String TAG = SchedulingSettingsActivity.class.getName();
    public ToolbarFragment toolbarFragment;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Listener of the back arrow button in the left corner of the screen.
     *
     * @param   view    The view that contains the click listener.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Listener for one of the list items in this layout.
     *
     * @param   view    The view that contains the click listener.
     */
    public void goTo(View view) {
        // Stays null for the import-contacts row, which starts its own screen after a permission
        // check, and for any id not listed, so nothing is started then.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.schedulingSettingsBusinessHoursLL:
                intent = new Intent(this, BusinessHoursActivity.class);
                break;
            case R.id.schedulingSettingsImportContactsLL:
                goToImportContacts();
                break;
            case R.id.schedulingSettingsManageYourProfileLL:
                intent = new Intent(this, ProfileSettingsActivity.class);
                break;
            case R.id.schedulingSettingsTimeZoneAndRemindersLL:
                intent = new Intent(this, TimeZoneAndRemindersActivity.class);
                break;
        }
        if (intent != null) {
            // If the target activity is already in the task, the activities above it are finished
            // and it is brought forward instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling_settings);
        FragmentManager fragmentManager = getSupportFragmentManager();
        toolbarFragment = (ToolbarFragment)
                fragmentManager.findFragmentById(R.id.schedulingSettingsToolbarFragment);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 6 is the request code used for the contacts permission
        if (requestCode == 6) {
            // An empty result array means the request was cancelled, so it goes down the denied
            // path.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                goToImportContacts();
            } else {
                PermissionService.getInstance().manageDeniedPermissions(
                        this,
                        permissions,
                        getString(R.string.get_contacts_permissions_warning));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarFragment.updateToolbarIcons(TAG);
        decreaseApiCallsCount();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart always runs before onResume, so the timing is set up with 1 before onResume
        // decreases it.
        initApiCallsTiming(1);
    }

    /**
     * Handles the display of the import contact screen. It first checks if it has the required
     * permissions to display it. If it does, it will start the import contacts screen.
     */
    private void goToImportContacts() {
        // Request code 6 must match the one checked in onRequestPermissionsResult, which calls
        // this method again once the permission is granted.
        if (PermissionService.getInstance()
                .hasPermission(this, 6, null)) {
            startActivity(new Intent(this, ImportContactsActivity.class));
        }
    }
}
