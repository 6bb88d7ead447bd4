/*
 * Walks from the launcher to the permission request. It resolves the app's launch intent and
 * builds each screen from the intent the previous one started. It then checks the request and that
 * answering it closes the screen.
 */
package welberel.djmusicmixer;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import welberel.djmusicmixer.SplashExit.StartingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from its launcher as Android does, presses Start and opens the list screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void startOpensTheListWhichAsksForPermissions() {
        // Resolving through the package manager checks that the manifest marks StartingActivity as
        // the launcher, not just that the class exists.
        Intent resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("welberel.djmusicmixer");
        assertEquals(StartingActivity.class.getName(), resolved.getComponent().getClassName());
        StartingActivity start = Robolectric.buildActivity(StartingActivity.class, resolved).setup().get();
        start.findViewById(R.id.start).performClick();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class, next).setup().get();
        // FirstActivity starts the permission screen during its setup because the permissions are
        // not granted here.
        Intent ask = shadowOf(first).getNextStartedActivity();
        assertEquals(RequestPermissionsActivity.class.getName(), ask.getComponent().getClassName());

        RequestPermissionsActivity permissions = Robolectric.buildActivity(RequestPermissionsActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // The grant values do not matter; the screen finishes on any answer.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        assertTrue(permissions.isFinishing());
    }
}
