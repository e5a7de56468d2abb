/*
 * Lists the app's bundled raw ringtones with their lengths, plays them on tap, and lets the user
 * apply one as the phone ringtone, the notification sound, the alarm sound or a contact's
 * ringtone, with banner and interstitial ads around this. onCreate builds the MyRing list once,
 * and the inner ListAdapter draws it. The play and settings buttons of each row write the shared
 * fields myRing, mediaPlayer, ring_name and ring_id. Applying a sound first passes runtime
 * permission checks whose request codes (1, 2, 4, 100) come back in onActivityResult or
 * onRequestPermissionsResult, and these then call setRing. setRing copies the raw resource to a
 * file on external storage and hands its path to setUserCustomVoice, which writes the media store,
 * the system default or the contact.
 */
package bratelix.setcallertunefree;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity {
    RelativeLayout lastitem, lastitem1;
    Context context;
    OnFACallListener callListener;
    public static String flag = "MyRing";
    View footview;
    ListView listView;
    /**
     * The ring last chosen by a row's play or settings button or by a row tap; the permission and
     * result callbacks read its name.
     */
    MyRing myRing;
    /**
     * The one player shared by the whole screen; each path that starts a new sound stops and
     * releases the old one first, and onDestroy releases whatever is left.
     */
    MediaPlayer mediaPlayer;
    /**
     * Entries built in onCreate, one per raw resource that MediaPlayer could open; list row
     * positions index into it.
     */
    ArrayList<MyRing> list = new ArrayList<>();
    ImageView back;
    /**
     * Display names from the ring_names string array, read by the same index as id.
     */
    String[] name;
    ListAdapter listAdapter;
    boolean isAD = true;

    public static int pos = 0;

    // Set to 1 once a ringtone has been played
    public static int playedOnce;

    SimpleDateFormat formatter;

    Intent intent;

    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Background image names passed to each MyRing by the same index as id, so this array needs at
     * least as many entries as id.
     */
    String[] bgs = {
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg", "bg1.jpg",
            "bg1.jpg", "bg1.jpg", "bg1.jpg"
    };

    /**
     * Raw audio resources in list order; each value is stored in MyRing and later kept as ring_id
     * in decimal string form.
     */
    @SuppressLint("HandlerLeak")
    int[] id = {
            R.raw.ringtone_1, R.raw.ringtone_2, R.raw.ringtone_3, R.raw.ringtone_4,
            R.raw.ringtone_5, R.raw.ringtone_6,  R.raw.ringtone_7, R.raw.ringtone_8,
            R.raw.ringtone_9, R.raw.ringtone_10, R.raw.ringtone_11,R.raw.ringtone_12,
            R.raw.ringtone_13, R.raw.ringtone_14, R.raw.ringtone_15,R.raw.ringtone_16,
            R.raw.ringtone_17, R.raw.ringtone_18, R.raw.ringtone_19,R.raw.ringtone_20,
            R.raw.ringtone_21, R.raw.ringtone_22, R.raw.ringtone_23,R.raw.ringtone_24,
            R.raw.ringtone_25, R.raw.ringtone_26, R.raw.ringtone_27,R.raw.ringtone_28,
            R.raw.ringtone_29, R.raw.ringtone_30, R.raw.ringtone_31,R.raw.ringtone_32,
            R.raw.ringtone_33, R.raw.ringtone_34
    };


    /**
     * Asks for the single permission str with request code i; the answer arrives in
     * onRequestPermissionsResult, which uses the same code to choose the sound type.
     */
    void requestPermission(String str, int i) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, str)) {
            ActivityCompat.requestPermissions(this, new String[]{str}, i);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{str}, i);
        }
    }

    /**
     * Starts the intent held in the intent field, which requestWriteSettings creates on first use.
     */
    public void goInfo() {
        context.startActivity(intent);
    }

    public interface OnFACallListener {
        void mesg(int i);
    }


    /**
     * Handles the screens started for a result. Request code 100 is the contact picker; the other
     * codes come from the write-settings screen opened by requestWriteSettings. For those, the
     * write-settings grant is checked first, then the storage permission, and setRing runs only
     * when both hold.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        Cursor cursor = null;
        String[] strArr;
        if (i == 100) {
            if (intent != null) {
                // Kept in contactUri because setUserCustomVoice later queries and updates this
                // same contact.
                contactUri = intent.getData();
                strArr = new String[]{"display_name", "_id"};
                if (contactUri != null) {
                    if (getContentResolver() != null) {
                        try {
                            // The projection order puts the display name in column 0 and the _id
                            // in column 1; a failing query leaves cursor null, and nothing is
                            // applied.
                            cursor = getContentResolver().query(contactUri, strArr, null, null, null);
                        } catch (Exception e) {
                        }
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                setRing(myRing.getName(), 100, cursor.getString(1), cursor.getString(0));
                            }
                            cursor.close();
                        }
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this)) {
            // Back from the write-settings screen without the grant.
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT).show();
        } else {
            if (i == 1) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 1);
                }else{
                    setRing(myRing.getName(), 1, null, null);
                }
            } else if (i == 2) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 2);
                }else {
                    setRing(myRing.getName(), 2, null, null);
                }
            } else {
                // Any request code other than 1 and 2 ends up here and is treated as the alarm
                // type, 4.
                if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 4);
                }else {
                    setRing(myRing.getName(), 4, null, null);
                }
            }
        }
    }

    /**
     * Closes the activity; the back image's click listener also routes here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The interstitial is loaded once here so it can be shown later, after a sound is applied
        // or the card screen opens; its listener callbacks do nothing.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();

        // The banner is added to banner_container and loaded right away.
        adView = new AdView(this, getResources().getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();


        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new BackClickListener(this));
        context = context;
        name = this.getResources().getStringArray(R.array.ring_names);
        callListener = (OnFACallListener) this.context;
        // Durations are formatted as minutes:seconds in UTC so no local time-zone offset shifts
        // them; for example, 65000 ms gives 01:05.
        formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Each raw resource is opened only to read its duration, and the previous player is
        // released before the next is created, so at most one is held. The last player stays in
        // mediaPlayer after the loop. A resource MediaPlayer cannot open is skipped, and then
        // later list positions no longer line up with the index into id, name and bgs.
        for (int i = 0; i< id.length; i++){
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = MediaPlayer.create(getApplicationContext(), id[i]);
            if (mediaPlayer != null){
                // The four-character ".mp3" suffix is stripped again for display, so a name "Bell"
                // becomes "Bell.mp3" here and shows as "Bell" in its row.
                myRing = new MyRing(name[i] +".mp3", id[i] , formatter.format(mediaPlayer.getDuration()), bgs[i]);
                list.add(myRing);
            }
        }

        listView = (ListView) findViewById(R.id.myring_list);
        // The adapter reads list directly, so list must be filled before the adapter is set on the
        // ListView.
        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    /**
     * Forwards taps on the back image to the held activity's onBackPressed.
     */
    class BackClickListener implements View.OnClickListener {
        final MainActivity activity;

        BackClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View view) {
            this.activity.onBackPressed();
        }
    }

    /**
     * A tap on a row body stops and releases any sound, clears every playing flag and makes the
     * tapped entry the selected myRing; it does not start playback itself.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        final MainActivity activity;

        ItemClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (this.activity.mediaPlayer != null) {
                this.activity.mediaPlayer.stop();
                this.activity.mediaPlayer.release();
                this.activity.mediaPlayer = null;
            }
            for (int i2 = 0; i2 < this.activity.list.size(); i2++) {
                this.activity.list.get(i2).setPlaying(false);
            }
            this.activity.myRing = this.activity.list.get(i);
            // Redraws the rows so their icons return to the play state.
            this.activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        final MainActivity activity;
        ImageView iconView;
        TextView nameView;
        ImageView playButton;
        ImageView settingButton;
        TextView timeView;

        ViewHolder(MainActivity mainActivity) {
            this.activity = mainActivity;
        }
    }

    ListAdapter adapter;

    /**
     * Draws one row per entry of the activity's list and wires each row's play and settings
     * buttons.
     */
    class ListAdapter extends BaseAdapter {
        ListAdapter(MainActivity mainActivity) {
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the MyRing; code that needs the entry reads list
            // instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            View view2;
            if (view == null) {
                viewHolder = new ViewHolder(MainActivity.this);
                view2 = LayoutInflater.from(MainActivity.this.getApplicationContext()).inflate(R.layout.ring_tab1_list_item, null);
                viewHolder.nameView = (TextView) view2.findViewById(R.id.myring_list_name);
                viewHolder.timeView = (TextView) view2.findViewById(R.id.myring_list_time);
                viewHolder.playButton = (ImageView) view2.findViewById(R.id.myring_list_play);
                viewHolder.settingButton = (ImageView) view2.findViewById(R.id.myring_list_setting);
                view2.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
                view2 = view;
            }
            // The drawn row's ring is read without changing the selected ring, myRing.
            MyRing ring = list.get(i);
            viewHolder.nameView.setText(ring.getName().substring(0, ring.getName().length() - 4));
            viewHolder.nameView.setLinkTextColor(Color.WHITE);
            viewHolder.timeView.setText(ring.getTime());
            // The icon follows the entry's playing flag, which the play handler keeps true for at
            // most one entry.
            if (ring.isPlaying()) {
                viewHolder.playButton.setBackgroundResource(R.mipmap.gopause);
            } else {
                viewHolder.playButton.setBackgroundResource(R.mipmap.goplay);
            }
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles playback for this row. A flagged entry has its player stopped and
                    // released. Otherwise any other sound is released, and a new looping player
                    // for this entry's raw id is started.
                    myRing = list.get(i);
                    if (myRing != null) {
                        if (myRing.isPlaying()) {
                            // The playing flag is set true only right after this player is
                            // started, so here mediaPlayer is expected to hold this entry's sound.
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            list.get(i).setPlaying(false);
                            System.out.println("1" + myRing.isPlaying());
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            }
                            mediaPlayer = MediaPlayer.create(MainActivity.this.getApplicationContext(), myRing.getId());
                            mediaPlayer.setLooping(true);
                            mediaPlayer.start();
                            list.get(i).setPlaying(true);
                        }
                    }
                    // Resets all flags, then flags only this row again if the player is really
                    // running, so at most one row shows the pause icon. After the loop, i again
                    // means the row position captured from getView.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setPlaying(false);
                    }
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        list.get(i).setPlaying(true);
                    }
                    adapter.notifyDataSetChanged();
                    // playedOnce is static, so once any play button is pressed it stays 1 for the
                    // rest of the process.
                    if (playedOnce == 0) {
                        playedOnce = 1;
                    }
                }
            });
            viewHolder.settingButton.setOnClickListener(new View.OnClickListener() {

                // Opens SetCardActivity and then shows the interstitial.
                class SetCardClickListener implements View.OnClickListener {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), SetCardActivity.class);
                        startActivity(intent);
                        interstitialAd.show();
                    }
                }

                @Override
                public void onClick(View view) {
                    // Records the chosen entry in myRing, ring_name and ring_id, which setRing
                    // reads after any permission round trip. It then opens a full-screen dialog
                    // with one option per target.
                    myRing = list.get(i);
                    ring_name = myRing.getName();
                    // The raw resource id is kept as a decimal string; setRing parses it back with
                    // Integer.parseInt to open the resource.
                    ring_id = String.valueOf(myRing.getId());
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setPlaying(false);
                    }
                    final Dialog dialog = new Dialog(MainActivity.this);
                    // A window feature has to be requested before setContentView.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    MainActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    // The dialog is as large as the display.
                    dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
                    dialog.getWindow().setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setContentView(R.layout.set_ringtone_layout);
                    ((LinearLayout) dialog.findViewById(R.id.ring_info_phone)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Setting a default sound needs the write-settings grant, whose
                            // screen returns through onActivityResult with the same code.
                            if (Build.VERSION.SDK_INT < 23) {
                                setRing(myRing.getName(), 1, null, null);
                            } else if (!Settings.System.canWrite(MainActivity.this)) {
                                requestWriteSettings(1);
                            } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                // The storage permission is asked for only after write-settings is
                                // granted; its answer arrives in onRequestPermissionsResult with
                                // code 1.
                                requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 1);
                            }else {
                                setRing(myRing.getName(), 1, null, null);
                            }
                            // The dialog closes whether or not the sound has been applied yet; the
                            // rest finishes in the result callbacks.
                            dialog.dismiss();
                        }
                    });
                    ((LinearLayout) dialog.findViewById(R.id.ring_info_notifill)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same chain as the phone option, with code 2 for the notification
                            // type.
                            if (Build.VERSION.SDK_INT < 23) {
                                setRing(myRing.getName(), 2, null, null);
                            } else if (!Settings.System.canWrite(MainActivity.this)) {
                                requestWriteSettings(2);
                            } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 2);
                            }else {
                                setRing(myRing.getName(), 2, null, null);
                            }
                            dialog.dismiss();
                        }
                    });
                    ((LinearLayout) dialog.findViewById(R.id.ring_info_alerm)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same chain again, with code 4 for the alarm type.
                            if (Build.VERSION.SDK_INT < 23) {
                                setRing(myRing.getName(), 4, null, null);
                            } else if (!Settings.System.canWrite(MainActivity.this)) {
                                requestWriteSettings(4);
                            } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                                requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 4);
                            }else {
                                setRing(myRing.getName(), 4, null, null);
                            }
                            dialog.dismiss();
                        }
                    });
                    ((LinearLayout) dialog.findViewById(R.id.ring_info_contactr)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The contact option needs only READ_CONTACTS; the picker's result
                            // returns to onActivityResult with code 100, where the picked contact
                            // is read.
                            if (Build.VERSION.SDK_INT < 23) {
                                startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI), 100);
                            } else if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                                requestPermission("android.permission.READ_CONTACTS", 100);
                            }else {
                                startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI), 100);
                            }
                            dialog.dismiss();
                        }
                    });
                    ((LinearLayout) dialog.findViewById(R.id.ring_info_contactr1)).setOnClickListener(new SetCardClickListener());
                    dialog.show();
                }
            });
            return view2;
        }
    }

    /**
     * Releases the shared player when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Leaving the screen clears every playing flag and redraws, so no row shows the pause icon on
     * return. The player is released only while it is playing; a held player that is not playing
     * stays for later handlers to release.
     */
    @Override
    public void onPause() {
        super.onPause();
        for (int i = 0; i < this.list.size(); i++) {
            this.list.get(i).setPlaying(false);
        }
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        if (iArr.length <= 0 || iArr[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Authorization failed", Toast.LENGTH_SHORT).show();
        } else if (i == 1) {
            setRing(myRing.getName(), 1, null, null);
        } else if (i == 2) {
            setRing(myRing.getName(), 2, null, null);
        } else if (i == 4) {
            setRing(myRing.getName(), 4, null, null);
        } else if (i == 100) {
            startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI), 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Opens the system screen where the user lets this package change system settings. The intent
     * is built once and kept in the field, and the request code i returns to onActivityResult,
     * which uses it as the sound type.
     */
    void requestWriteSettings(int i) {
        if (this.intent == null) {
            this.intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            this.intent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivityForResult(this.intent, i);
    }

    /**
     * Name and raw resource id of the entry picked in the settings dialog; setRing builds the
     * target file name and opens the resource from them.
     */
    private String ring_id;
    private String ring_name;

    // Copies the selected raw ringtone to external storage and applies it for the given type
    void setRing(String str, int i, String str2, String str3) {
        // The file written depends only on ring_name and ring_id; the type i and the contact name
        // str3 pass through to setUserCustomVoice. The target is the system/picx folder under
        // external storage, and both folders are created when missing.
        String str4;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        stringBuilder.append("/");
        stringBuilder.append("system");
        stringBuilder.append("/");
        String stringBuilder2 = stringBuilder.toString();
        File file2 = new File(stringBuilder2);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        stringBuilder = new StringBuilder(String.valueOf(stringBuilder2));
        stringBuilder.append("/");
        stringBuilder.append("picx");
        file2 = new File(stringBuilder.toString());
        if (!file2.exists()) {
            file2.mkdirs();
        }
        stringBuilder = new StringBuilder(String.valueOf(stringBuilder2));
        stringBuilder.append("/");
        stringBuilder.append("picx");
        file2 = new File(stringBuilder.toString(), this.ring_name);
        // An existing file with that name is reused without copying, so the first copy made for a
        // name is kept.
        if (!file2.exists()) {
            try {
                InputStream openRawResource = getResources().openRawResource(Integer.parseInt(this.ring_id));
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                // Copies in 1 KB blocks until read returns no more bytes; a 5000-byte resource
                // takes four full reads of 1024 and one of 904.
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = openRawResource.read(bArr);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                openRawResource.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                // A failed copy is neither applied nor left behind to be reused.
                file2.delete();
                return;
            }
        }
        StringBuilder stringBuilder3 = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()));
        stringBuilder3.append("/");
        stringBuilder3.append("system");
        stringBuilder3.append("/");
        stringBuilder3.append("picx");
        stringBuilder3.append("/");
        stringBuilder3.append(this.ring_name);
        str4 = stringBuilder3.toString();
        // The path rebuilt here points to the same file written above.
        setUserCustomVoice(str4, i, this.ring_id, str3);
        // The interstitial is shown only once it has finished loading, after any setRing call that
        // gets this far.
        if (interstitialAd != null && this.interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
    }


    /**
     * Contact URI returned by the picker; it must be set before setUserCustomVoice runs with type
     * 100.
     */
    private Uri contactUri;

    // Registers the file in the media store and applies it as ringtone (1), notification (2),
    // alarm (4) or ringtone of the picked contact (100)
    private void setUserCustomVoice(String str, int i, String str2, String str3) {
        // The shared values hold the path and a generic audio MIME type; types 2 and 4 add one
        // flag each before the media-store step at the end.
        File file = new File(str);
        ContentValues contentValues = new ContentValues();
        contentValues.put("_data", file.getAbsolutePath());
        contentValues.put("mime_type", "audio/*");
        if (i == 1) {
            ContentValues ringValues = new ContentValues();
            ringValues.put("_data", file.getAbsolutePath());
            // Type 1 uses its own values, with fixed size and duration numbers and all four sound
            // flags set.
            ringValues.put("_size", 215454);
            ringValues.put("mime_type", "audio/*");
            ringValues.put("duration", 230);
            ringValues.put("is_ringtone", true);
            ringValues.put("is_notification", true);
            ringValues.put("is_alarm", true);
            ringValues.put("is_music", true);
            Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Any existing media-store row for this path is deleted first, so the insert makes a
            // fresh row whose URI becomes the default ringtone.
            getContentResolver().delete(contentUri, "_data=?", new String[]{file.getAbsolutePath()});
            Uri newUri = getContentResolver().insert(contentUri, ringValues);
            System.out.println("uri==" + contentUri);
            // The values 1, 2 and 4 used as codes in this
            // class match the ringtone, notification and alarm types.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);
            Toast.makeText(getApplicationContext(),
                    myRing.getName().substring(0, myRing.getName().length() - 4)
                    + getText(R.string.ringi_info_setringtoast), Toast.LENGTH_SHORT).show();
        } else if (i == 2) {
            contentValues.put("is_notification", true);
            Toast.makeText(getApplicationContext(),
                    myRing.getName().substring(0, myRing.getName().length() - 4)
                    + getText(R.string.ringi_info_setnotifitoast), Toast.LENGTH_SHORT).show();
        } else if (i == 4) {
            contentValues.put("is_alarm", true);
            Toast.makeText(getApplicationContext(),
                    myRing.getName().substring(0, myRing.getName().length() - 4)
                    + getText(R.string.ringi_info_setalarmtoast), Toast.LENGTH_SHORT).show();
        } else if (i == 100) {
            ContentValues contactValues = new ContentValues();
            // The contact gets the plain file path rather than a media-store URI, and the method
            // returns before the media-store step.
            contactValues.put("custom_ringtone", file.getPath());
            Cursor cursor = getContentResolver().query(contactUri, null, null, null, null);
            // contactId is null when the contact query returns no cursor or no row, and the update
            // filter then reads "_id = null".
            String contactId = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("_id")) : null;
            if (cursor != null) {
                cursor.close();
            }
            getContentResolver().update(contactUri, contactValues, "_id = " + contactId, null);
            Toast.makeText(getApplicationContext(),
                    ring_name.substring(0, ring_name.length() - 4)
                    + getText(R.string.ringi_info_setcontact_1), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Any type other than 1, 2, 4 and 100 is flagged as a ringtone and, like 2 and 4, goes
            // through the step below.
            contentValues.put("is_ringtone", true);
        }
        // Looks up the row for this path. An existing row is updated with the new flags, and its
        // URI is built from the first column's id, so id 57 gives a content URI ending in /57. A
        // failing update is only logged.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        if (getContentResolver() != null) {
            Cursor cursor = getContentResolver()
                    .query(contentUri, null, "_data=?", new String[]{file.getAbsolutePath()}, null);
            Uri uri;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String rowId = cursor.getString(0);
                    try {
                        getContentResolver()
                                .update(contentUri, contentValues, "_data=?", new String[]{file.getAbsolutePath()});
                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }
                    try {
                        uri = ContentUris.withAppendedId(contentUri, Long.valueOf(rowId));
                    } catch (Exception e) {
                        cursor.close();
                        return;
                    }
                } else {
                    // Only a path with no row yet is inserted.
                    uri = getContentResolver().insert(contentUri, contentValues);
                }
                cursor.close();
            } else {
                // Without a cursor there is no URI, and nothing is applied.
                uri = null;
            }
            if (uri != null) {
                if (i == 100) {
                    contentValues.put("custom_ringtone", uri.toString());
                    try {
                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, contentValues, "_id = " + str2, null);
                    } catch (Exception e) {
                    }
                    Toast.makeText(getApplicationContext(),
                            "successful assinged ringtone "
                            + myRing.getName().substring(0, myRing.getName().length() - 4) + " to " + str3,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // i is passed unchanged as the type of the default sound to replace.
                RingtoneManager.setActualDefaultRingtoneUri(this, i, uri);
            }
        }
    }
}
