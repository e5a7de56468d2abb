/*
 * Robolectric tests that drive MainActivity through its ring list, the looping preview player,
 * each row's settings dialog and the write-settings, storage and contacts flows, then check copied
 * files, content resolver statements, system default sound URIs and toasts. setUp gives every
 * media source a length of 1000 ms and puts the write-settings app op at ignored, so each set
 * action must first ask for access. The helpers tap views inside list rows or the row's dialog and
 * then idle the main looper, so posted work has run before anything is asserted. setWithGrants
 * walks the two-step grant: a result from the write-settings screen under a request code, then the
 * storage permission request under that same code.
 */
package bratelix.setcallertunefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The one permission the file-copying actions request; setWithGrants denies it and then grants
     * it.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // A duration of 1000 ms with no preparation delay, which the rows show as "00:01"; it is
        // set before the activity is built so the players made during setup already see it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        resolver = activity.getContentResolver();
        // With the op ignored, the app lacks write-settings access, so a set action opens the
        // settings screen that settingsRequest expects.
        writeSettings(AppOpsManager.MODE_IGNORED);
        idle();
    }

    @Test
    public void listShowsEveryRingWithItsLength() {
        // Thirty-four rows. Row 1 shows "Ring 2" while its copied file is "Ring 2.mp3", so the
        // shown name has no extension.
        assertEquals(34, activity.listView.getAdapter().getCount());
        View row = activity.listView.getChildAt(1);
        assertEquals("Ring 2", text(row, R.id.myring_list_name));
        assertEquals("00:01", text(row, R.id.myring_list_time));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
    }

    @Test
    public void playStartsALoopingPreviewWithThePauseIcon() {
        tap(0, R.id.myring_list_play);
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(activity.mediaPlayer.isLooping());
        assertEquals(R.mipmap.gopause, icon(0));
    }

    @Test
    public void anotherRingStopsTheFirstAndASecondTapStopsIt() {
        tap(0, R.id.myring_list_play);
        MediaPlayer first = activity.mediaPlayer;
        tap(1, R.id.myring_list_play);
        // END means the first player was released, not merely paused, when another ring started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.goplay, icon(0));
        assertEquals(R.mipmap.gopause, icon(1));

        tap(1, R.id.myring_list_play);
        // A second tap on the ring that is playing leaves no player at all.
        assertNull(activity.mediaPlayer);
        assertEquals(R.mipmap.goplay, icon(1));
    }

    @Test
    public void rowTapStopsPlaybackAndSelectsThatRing() {
        tap(0, R.id.myring_list_play);
        MediaPlayer player = activity.mediaPlayer;
        // Position 2 and id 2 select the third ring, and a preview that is playing must stop.
        activity.listView.performItemClick(activity.listView.getChildAt(2), 2, 2);
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(activity.mediaPlayer);
        assertEquals(R.mipmap.goplay, icon(0));
        assertEquals(activity.list.get(2), activity.myRing);
    }

    @Test
    public void backIconFinishesTheScreen() {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneRingtoneAsksForGrantsThenIsCopiedRegisteredAndSet() throws Exception {
        // Request code 1 equals RingtoneManager.TYPE_RINGTONE, as notification and alarm below
        // pass their type constants.
        setWithGrants(R.id.ring_info_phone, 1);
        File copy = copy("Ring 2.mp3");
        assertArrayEquals(raw(activity.list.get(1)), Files.readAllBytes(copy.toPath()));
        ShadowContentResolver.InsertStatement insert = lastInsert();
        assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString("_data"));
        assertTrue(insert.getContentValues().getAsBoolean("is_ringtone"));
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        // The new default is a single row under the insert URI, which is the table URI plus "/"
        // and the new row id.
        assertTrue(set.toString().startsWith(insert.getUri() + "/"));
        assertEquals("Ring 2 set as phone ringtone", ShadowToast.getTextOfLatestToast());
    }

    // Setting the alarm second reuses the media store row of the notification.
    @Test
    public void notificationAndAlarmAskForGrantsThenSet() {
        File copy = copy("Ring 2.mp3");
        Uri media = MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath());
        // An empty cursor on the media table makes the first lookup by path find nothing, so the
        // notification step inserts a row.
        RoboCursor rows = new RoboCursor();
        shadowOf(resolver).setCursor(media, rows);

        setWithGrants(R.id.ring_info_notifill, RingtoneManager.TYPE_NOTIFICATION);
        assertTrue(copy.exists());
        assertEquals("Ring 2 set as notification sound", ShadowToast.getTextOfLatestToast());
        assertEquals(copy.getAbsolutePath(), lastInsert().getContentValues().getAsString("_data"));
        Uri row = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
        assertTrue(row.toString().startsWith(media + "/"));

        // The cursor now returns the notification's row id with the copy's path, so the alarm step
        // finds it, inserts nothing (checked by the unchanged count) and points at the same URI.
        rows.setColumnNames(Arrays.asList("_id", "_data"));
        rows.setResults(new Object[][]{{row.getLastPathSegment(), copy.getAbsolutePath()}});
        int inserts = shadowOf(resolver).getInsertStatements().size();
        setWithGrants(R.id.ring_info_alerm, RingtoneManager.TYPE_ALARM);
        assertEquals("Ring 2 set as alarm sound", ShadowToast.getTextOfLatestToast());
        assertEquals(inserts, shadowOf(resolver).getInsertStatements().size());
        assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void contactRingtoneIsSetOnThePickedContact() throws Exception {
        dialogRow(1, R.id.ring_info_contactr);
        // Code 100 covers both the contacts permission prompt and the contact pick that follows
        // it.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = pickRequest();

        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        // The picked contact "7" resolves to a display name and id; the update below is built from
        // that id.
        cursor.setColumnNames(Arrays.asList("display_name", "_id"));
        cursor.setResults(new Object[][]{{"Ann", "7"}});
        shadowOf(resolver).setCursor(contact, cursor);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

        List<ShadowContentResolver.UpdateStatement> updates = shadowOf(resolver).getUpdateStatements();
        ShadowContentResolver.UpdateStatement update = updates.get(updates.size() - 1);
        assertEquals(contact, update.getUri());
        assertEquals("_id = 7", update.getWhere());
        File copy = copy("Ring 2.mp3");
        // The contact gets the copy's plain file path, not a media store URI.
        assertEquals(copy.getPath(), update.getContentValues().getAsString("custom_ringtone"));
        assertTrue(copy.exists());
        assertEquals("Ring 2 set as contact ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedGrantOrCancelledPickChangesNothing() {
        dialogRow(1, R.id.ring_info_notifill);
        // A cancelled settings screen while the op is still ignored fails with a toast and does
        // not reach the storage prompt.
        shadowOf(activity).receiveResult(settingsRequest(2), Activity.RESULT_CANCELED, null);
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        dialogRow(1, R.id.ring_info_notifill);
        // Now settings access is allowed, but storage is denied.
        activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        dialogRow(1, R.id.ring_info_contactr);
        shadowOf(activity).receiveResult(pickRequest(), Activity.RESULT_CANCELED, null);

        assertFalse(copy("Ring 2.mp3").exists());
        assertTrue(shadowOf(resolver).getUpdateStatements().isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        // Only two toasts for these three failed flows, and no file, update or default sound came
        // out of any of them.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void anExistingCopyIsReused() throws Exception {
        File copy = copy("Ring 2.mp3");
        copy.getParentFile().mkdirs();
        // Three bytes placed at the copy path beforehand must survive, so an existing file is
        // registered as it is and not overwritten.
        Files.write(copy.toPath(), new byte[]{1, 2, 3});
        setWithGrants(R.id.ring_info_phone, 1);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getAbsolutePath(), lastInsert().getContentValues().getAsString("_data"));
    }

    @Test
    public void setCardOpensTheSetCardScreen() {
        // This dialog entry starts SetCardActivity, whose screen text is its title, "Set card".
        dialogRow(1, R.id.ring_info_contactr1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetCardActivity.class.getName(), started.getComponent().getClassName());
        SetCardActivity card = Robolectric.buildActivity(SetCardActivity.class, started).setup().get();
        View title = ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Set card", ((TextView) title).getText().toString());
    }

    @Test
    public void leavingTheScreenStopsAndReleasesPlayback() {
        tap(0, R.id.myring_list_play);
        MediaPlayer player = activity.mediaPlayer;
        // Pausing alone must release the player and reset row 0's flag and icon; destroy then
        // leaves the field null.
        controller.pause();
        idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(activity.list.get(0).isPlaying());
        assertEquals(R.mipmap.goplay, icon(0));
        controller.stop().destroy();
        assertNull(activity.mediaPlayer);
    }

    private void idle() {
        // Runs every task posted to the main looper, such as list redraws and work queued by
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int row, int id) {
        activity.listView.getChildAt(row).findViewById(id).performClick();
        idle();
    }

    private void dialogRow(int row, int id) {
        tap(row, R.id.myring_list_setting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
    }

    // The write-settings screen opens, then the storage prompt; each pauses the screen, the list
    // redraws meanwhile, and the user allows both.
    private void setWithGrants(int id, int code) {
        // Resetting both grants lets a test call this twice, as the notification then alarm test
        // does, with each call starting from no access.
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        writeSettings(AppOpsManager.MODE_IGNORED);
        dialogRow(1, id);
        Intent settings = settingsRequest(code);
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // The settings screen returns RESULT_CANCELED, yet the flow goes on, because the op set
        // just above is what grants access.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // A pause and resume stand in for the system prompt covering the screen; the list redraws
        // in between.
        controller.pause().resume();
        idle();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // The grant is reported under the same code, so the action chosen in the dialog is still
        // the one that completes.
        activity.onRequestPermissionsResult(code, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private Intent settingsRequest(int code) {
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(code, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        return settings.intent;
    }

    private void writeSettings(int mode) {
        AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    private int icon(int row) {
        View play = activity.listView.getChildAt(row).findViewById(R.id.myring_list_play);
        // The play button's background records the drawable resource it was made from, goplay or
        // gopause.
        return shadowOf(play.getBackground()).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static File copy(String name) {
        // Copies go to the "system/picx" folder under external storage, named by the ring's file
        // name.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/system/picx", name);
    }

    private byte[] raw(MyRing ring) throws Exception {
        // The bundled ring's raw bytes, which the copy must match exactly.
        return activity.getResources().openRawResource(ring.getId()).readAllBytes();
    }

    private ShadowContentResolver.InsertStatement lastInsert() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
        return inserts.get(inserts.size() - 1);
    }

    private Intent pickRequest() {
        // The pick must target the contacts table under code 100; the returned intent is the key
        // for receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        return pick.intent;
    }
}
