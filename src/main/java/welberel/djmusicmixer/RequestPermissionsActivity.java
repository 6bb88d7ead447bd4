/*
 * Checks three permissions. The static entry point starts the screen only when some are missing,
 * onCreate asks the system for exactly those still missing, and any answer closes the screen.
 */
package welberel.djmusicmixer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions that the app still lacks (storage and microphone), then closes
 * once the user has answered.
 */
public class RequestPermissionsActivity extends AppCompatActivity {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Starts this screen only when at least one permission is missing.
     */
    public static void startPermissionActivity(Activity activity) {
        if (!missingPermissions(activity).isEmpty()) {
            activity.startActivity(new Intent(activity, RequestPermissionsActivity.class));
        }
    }

    /**
     * Returns the permissions not yet granted, in the order of PERMISSIONS; an empty list means
     * all three are granted.
     */
    private static ArrayList<String> missingPermissions(Context context) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> missing = missingPermissions(this);
        // The check runs again because permissions may have been granted between the start request
        // and this point; with none missing, the screen closes without asking.
        if (missing.isEmpty()) {
            finish();
        } else {
            // The request code 1 is not checked when the result comes back.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishes whatever the grant results are, so a denial also just closes the screen;
        // startPermissionActivity would open it again on a later call.
        finish();
    }
}
