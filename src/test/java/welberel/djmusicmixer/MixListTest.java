/*
 * Builds FirstActivity over real files in the external "DJ Music Mixer/Merged" folder and drives
 * it through its views and dialogs, reading the opened screens and intents from Robolectric's
 * shadows. Each test creates its own empty .mp3 files with set modification times, so the list
 * order is known. Most tests drop the permission request that FirstActivity starts on setup before
 * reading later intents. The last tests call getPostDataString, Const.removeExtension and
 * PathUtil.getPath directly.
 */
package welberel.djmusicmixer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import welberel.djmusicmixer.SplashExit.StartingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list of saved mixes in FirstActivity: listing, play, share, delete, back and new mix.
 */
@RunWith(RobolectricTestRunner.class)
public class MixListTest {
    private File merged;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The folder the list reads its mixes from; files made here appear as rows.
        merged = new File(Environment.getExternalStorageDirectory(), "DJ Music Mixer/Merged");
    }

    private File mix(String name, long modified) throws IOException {
        merged.mkdirs();
        File file = new File(merged, name + ".mp3");
        // Fails when the name already exists, so two mixes in one test need different names.
        assertTrue(file.createNewFile());
        // Only the order of these times matters to the list, which shows the newest first.
        file.setLastModified(modified);
        return file;
    }

    private static View row(FirstActivity activity, int position) {
        // Row views come from the mix list RecyclerView, recyleToneList, by adapter position.
        return TestSupport.row((RecyclerView) activity.findViewById(R.id.recyleToneList), position);
    }

    private static String rowName(FirstActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.pretv)).getText().toString();
    }

    @Test
    public void listsMixesNewestFirstWithoutExtensionAndRefreshesOnResume() throws Exception {
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity activity = controller.get();
        // With no mixes in the folder, the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());

        mix("older", 1000000L);
        mix("newer", 2000000L);
        // Files added after setup show only after pause and resume, which reloads the list.
        controller.pause().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals(2, FirstActivity.ringtones.size());
        assertEquals("newer", rowName(activity, 0));
        // 2000000 is later than 1000000, so "newer" is row 0, and both names show without ".mp3".
        assertEquals("older", rowName(activity, 1));
    }

    @Test
    public void rowTapAndPlayOpenTheMixThroughTheProvider() throws Exception {
        mix("song", 1000L);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Discards the permission screen started on setup, so the next started intent is the one
        // from the tap.
        shadowOf(activity).getNextStartedActivity();

        row(activity, 0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/mp3", view.getType());
        // The mix goes out as a content Uri under the app's FileProvider authority, not as a file
        // Uri.
        assertEquals("content", view.getData().getScheme());
        assertEquals("welberel.djmusicmixer.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/Merged/song.mp3"));

        row(activity, 0).findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.play).performClick();
        // Play in the row's options dialog opens the same Uri as tapping the row.
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareSendsTheProviderUriThroughAChooser() throws Exception {
        mix("song", 1000L);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();

        row(activity, 0).findViewById(R.id.more).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.shareRingtone).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("welberel.djmusicmixer.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Merged/song.mp3"));
        // Choosing share also closes the options dialog.
        assertFalse(options.isShowing());
    }

    @Test
    public void deleteRemovesFileAndRowOnlyWhenConfirmed() throws Exception {
        File older = mix("older", 1000000L);
        File newer = mix("newer", 2000000L);
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();

        // Row 1 is "older", since rows are newest first.
        row(activity, 1).findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteRingtone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(older.exists());
        // Cancel leaves the file and both rows.
        assertEquals(2, FirstActivity.ringtones.size());

        row(activity, 1).findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteRingtone).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(1, FirstActivity.ringtones.size());
        // Only the confirmed file goes; "newer" moves up to row 0 and the success toast shows.
        assertEquals("newer", rowName(activity, 0));
        assertEquals(activity.getString(R.string.success_file_delete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backButtonAndBackKeyOpenTheStartScreen() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.back).performClick();
        // Back opens StartingActivity rather than just closing the list.
        assertEquals(StartingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(StartingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Neither the button nor the key finishes the list screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listIconShowsTheNewMixButtonWhichOpensTheMixer() {
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity();
        View fab = activity.findViewById(R.id.fabNew);
        assertEquals(View.GONE, fab.getVisibility());
        // The new-mix button stays hidden until the list icon is tapped.
        activity.findViewById(R.id.ringtoneList).performClick();
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postDataIsFormEncodedInKeyOrder() throws Exception {
        // The activity is only constructed, without setup, to call getPostDataString directly.
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).get();
        JSONObject params = new JSONObject().put("a", "x y").put("b", 1);
        // Values are form-encoded, the space in "x y" becoming "+", and pairs are joined by "&" in
        // the order they were put; an empty object gives an empty string.
        assertEquals("a=x+y&b=1", activity.getPostDataString(params));
        assertEquals("", activity.getPostDataString(new JSONObject()));
    }

    @Test
    public void removeExtensionDropsOnlyTheLastExtension() {
        assertEquals("mix.one", Const.removeExtension("mix.one.mp3"));
        assertEquals("plain", Const.removeExtension("plain"));
    }

    @Test
    public void pathUtilReadsFileAndExternalStorageDocumentUris() {
        // A file Uri returns its path with the space as written.
        assertEquals("/sdcard/Music/a b.mp3", PathUtil.getPath(RuntimeEnvironment.getApplication(), Uri.fromFile(new File("/sdcard/Music/a b.mp3"))));
        // The encoded document id is "primary:Music/a.mp3", and only its part after the first
        // colon is joined to the storage directory.
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMusic%2Fa.mp3");
        assertEquals(Environment.getExternalStorageDirectory() + "/Music/a.mp3", PathUtil.getPath(RuntimeEnvironment.getApplication(), document));
    }
}
