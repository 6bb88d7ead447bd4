/*
 * Lists the mixed tracks saved in the app's Merged folder on external storage, newest first, and
 * lets the user play, share or delete each one. getRingtones fills the static ringtones list with
 * file names, RingAdapter renders that list and rebuilds each file path as path + "/" + name +
 * ".mp3", and refreshRingAdapter shows or hides the empty-list text from the list size. findViews
 * must run before the first refresh because emptyTxt is only assigned there. The list is reloaded
 * in onResume, so tracks made in MainActivity appear when this screen comes back.
 */
package welberel.djmusicmixer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import welberel.djmusicmixer.SplashExit.StartingActivity;

public class FirstActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so the view reference is shared across instances; findViews reassigns it on each
     * onCreate.
     */
    @SuppressLint("StaticFieldLeak")
    public static LinearLayout recycleRel;
    /**
     * Static list shared by every instance of this activity; getRingtones clears and refills it,
     * and the adapter reads it by position, so its order is the display order.
     */
    public static ArrayList<String> ringtones = new ArrayList<>();

    RelativeLayout back;
    RelativeLayout shareLyt;
    FloatingActionButton fabNew;
    RecyclerView adsView;

    TextView headingMain, emptyTxt;
    RelativeLayout headerLayout;
    ImageView ringtoneList;
    RecyclerView recyclerView;
    RingAdapter ringAdapter;
    Preference mPreference;
    /**
     * Merged folder path, set by getRingtones and reused by every row action to rebuild file
     * paths.
     */
    String path;
    /**
     * Position of the row whose options dialog was opened last; the delete confirmation reads it
     * instead of the row's own position.
     */
    int selectedPosition;
    boolean sameName = false;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd hh:mm:ss", Locale.getDefault());

    RelativeLayout play;
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_first);
        // Starts the permission screen only above API 22 (LOLLIPOP_MR1), that is from API 23,
        // where permissions are granted at run time.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            RequestPermissionsActivity.startPermissionActivity(this);
        }


        mPreference = new Preference(this);
        adsView = findViewById(R.id.recycler_view);
        adsView.setLayoutManager(new GridLayoutManager(this, 3));

        try {
            new JSONObject(mPreference.getString("AdJson","{}"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Views are bound first because refreshRingAdapter below uses emptyTxt.
        findViews();
        // The list is filled before the adapter is attached so the first layout already has rows;
        // onResume loads it again right after onCreate.
        this.getRingtones();
        ringAdapter = new RingAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(ringAdapter);
        this.refreshRingAdapter();

        // Undoes the GONE set in findViews and keeps the new-mix button hidden until the
        // ringtoneList icon is tapped.
        headerLayout.setVisibility(View.VISIBLE);
        fabNew.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        shareLyt.setVisibility(View.GONE);
        headerLayout.setBackgroundResource(R.drawable.actionbar_gd);
        headingMain.setText(getResources().getString(R.string.ringtone_list));
        recycleRel.setVisibility(View.VISIBLE);


    }

    @Override
    public void onBackPressed() {
        // Back starts StartingActivity; this activity is not finished here.
        Intent intent = new Intent(this, StartingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, for example from MainActivity after fabNew, so
        // newly merged or deleted files are shown.
        getRingtones();
        ringAdapter.notifyDataSetChanged();
        this.refreshRingAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:

                Intent intent = new Intent(this, StartingActivity.class);
                startActivity(intent);
                break;
            case R.id.fabNew:
                // Request code 11 is passed, but onActivityResult does not act on it; the list
                // refresh comes from onResume.
                startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 11);
                break;
            case R.id.ringtoneList:
                // Shows the header and the new-mix button, the one visible change from the state
                // onCreate sets up.
                headerLayout.setVisibility(View.VISIBLE);
                fabNew.setVisibility(View.VISIBLE);
                back.setVisibility(View.VISIBLE);
                shareLyt.setVisibility(View.GONE);
                headerLayout.setBackgroundResource(R.drawable.actionbar_gd);
                headingMain.setText(getResources().getString(R.string.ringtone_list));
                recycleRel.setVisibility(View.VISIBLE);
              
                break;
        }
    }

    private void findViews() {
        back = findViewById(R.id.back);
        shareLyt = findViewById(R.id.share);
        fabNew = findViewById(R.id.fabNew);

        headingMain = findViewById(R.id.headingMain);
        headerLayout = findViewById(R.id.headerLayout);
        ringtoneList = findViewById(R.id.ringtoneList);
        recycleRel = findViewById(R.id.recycleRel);
        recyclerView = findViewById(R.id.recyleToneList);
        emptyTxt = findViewById(R.id.emptyView);
        ringtoneList.setOnClickListener(this);
        back.setOnClickListener(this);
        shareLyt.setOnClickListener(this);
        fabNew.setOnClickListener(this);
        // Hidden until onCreate finishes configuring the header.
        headerLayout.setVisibility(View.GONE);
    }

    private void getRingtones() {

        try {
            // Clearing first means a missing folder leaves the list empty rather than holding old
            // names.
            ringtones.clear();
            // For example, with app_name "Mixer" this is the external storage root followed by
            // /Mixer/Merged.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Merged";
            // listFiles returns null when the folder does not exist or cannot be read; Arrays.sort
            // then throws NullPointerException, which the catch below absorbs, leaving the list
            // empty.
            File listFile[] = new File(path).listFiles();

            // Sort files by last-modified time, newest first
            Arrays.sort(listFile, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Returns -1 when o1 is newer, so files modified at 200 and 100 sort as 200
                    // then 100; equal times give 0 and keep their relative order, since
                    // Arrays.sort on objects is stable.
                    return o1.lastModified() > o2.lastModified() ? -1 : (o1.lastModified() < o2.lastModified()) ? 1 : 0;
                }
            });

            for (File srcFile : listFile) {
                // The stored name is what Const.removeExtension returns for the file name; row
                // actions later append ".mp3" to it to rebuild the path.
                ringtones.add(Const.removeExtension(srcFile.getName()));
            }
        } catch (NullPointerException e) {

        }


    }

    /**
     * Adapter over the static ringtones list; each row gets a tap-to-play handler and an options
     * button.
     */
    private class RingAdapter extends RecyclerView.Adapter<RingAdapter.ItemRowHolder> {
        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ring_item, null));
        }


        @Override
        public void onBindViewHolder(@NonNull final ItemRowHolder itemRowHolder, @SuppressLint("RecyclerView") final int position) {
            // Each bind reads the shared list at the current position, and the listeners below
            // capture that position, so notifyDataSetChanged after a delete is what rebinds them
            // to the shifted indices.
            itemRowHolder.tv.setText(ringtones.get(position));
            itemRowHolder.playPause.setVisibility(View.VISIBLE);
            itemRowHolder.ticked.setVisibility(View.GONE);
            itemRowHolder.more.setVisibility(View.VISIBLE);
            // Alternates row colours: position 0 white, 1 tinted, 2 white, and so on.
            if (position % 2 == 1) {
                itemRowHolder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                itemRowHolder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }
            itemRowHolder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("iiiiiiiiiiiiiiiiii", "" + Uri.parse("file://" + path + "/" + ringtones.get(position) + ".mp3"));
                    File file = new File(path + "/" + ringtones.get(position) + ".mp3");
                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From API 22 on, the file is exposed through the FileProvider authority
                    // "welberel.djmusicmixer.provider" as a content URI; older versions pass a
                    // plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent1.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "welberel.djmusicmixer.provider", file), "audio/mp3");
                    } else {
                        intent1.setDataAndType(Uri.fromFile(file), "audio/mp3");
                    }
                    // Lets the receiving player read the content URI without holding storage
                    // permission itself.
                    intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent1);

                }
            });
            itemRowHolder.more.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("SetTextI18n")
                @Override
                public void onClick(View v) {
                    // Stored in the field so the nested confirmation dialog can read it after this
                    // listener returns.
                    selectedPosition = position;
                    final Dialog dialog = new Dialog(FirstActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom);
                    TextView tvName = dialog.findViewById(R.id.ringtoneName);


                    RelativeLayout deleteRingtone = dialog.findViewById(R.id.deleteRingtone);
                    RelativeLayout play = dialog.findViewById(R.id.play);
                    RelativeLayout shareRingtone = dialog.findViewById(R.id.shareRingtone);


                    shareRingtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The plain file path is wrapped in a Uri and turned back into a
                            // string to build the File, so the File gets the same path string.
                            Uri uri = Uri.parse(path +"/"+ringtones.get(position)+".mp3");
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("audio/*");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                // Same FileProvider split by API level as playback, so the target
                                // app receives a readable stream.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                                        "welberel.djmusicmixer.provider", new File(String.valueOf(uri)) ));
                            }  else {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(uri.toString())));
                            }
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // A chooser lets the user pick the receiving app each time.
                            startActivity(Intent.createChooser(shareIntent,"Share audio File"));
                            dialog.dismiss();
                        }
                    });

                    deleteRingtone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation is built over the options dialog, which is
                            // dismissed as soon as the confirmation is shown.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(FirstActivity.this);
                            builder.setTitle(getResources().getString(R.string.dlg_confm_title));
                            builder.setMessage(getResources().getString(R.string.dlg_delete_msg));
                            builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    String sdCardRootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                                    String appName = getResources().getString(R.string.app_name);
                                    // Uses selectedPosition set when the options dialog opened,
                                    // not the bound position.
                                    String selectedName = ringtones.get(selectedPosition);
                                    File fileToDelete = new File(sdCardRootDirectory + "/" + appName + "/Merged/" + selectedName + ".mp3");

                                    fileToDelete.delete();
                                    Const.deleteFile(FirstActivity.this, fileToDelete, "audio/*");

                                    // Removing from the list keeps it in step with the folder
                                    // until the next getRingtones in onResume.
                                    ringtones.remove(selectedPosition);

                                    Toast.makeText(FirstActivity.this, getResources().getString(R.string.success_file_delete), Toast.LENGTH_SHORT).show();

                                    ringAdapter.notifyDataSetChanged();
                                    // Shows the empty-list text if this removed the last entry.
                                    refreshRingAdapter();

                                }
                            });
                            // Cancel only closes the confirmation; nothing is changed.
                            builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                            // Closes the options dialog while the confirmation stays open.
                            dialog.dismiss();
                            ringAdapter.notifyDataSetChanged();
                        }
                    });
                    // Same playback intent as a row tap, followed by closing the options dialog.
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("iiiiiiiiiiiiiiiiii", "" + Uri.parse("file://" + path + "/" + ringtones.get(position) + ".mp3"));
                            File file = new File(path + "/" + ringtones.get(position) + ".mp3");
                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                intent1.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), "welberel.djmusicmixer.provider", file), "audio/mp3");
                            } else {
                                intent1.setDataAndType(Uri.fromFile(file), "audio/mp3");
                            }
                            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent1);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            });


        }

        @Override
        public int getItemCount() {
            // Row count follows the shared list, so the list should only change together with a
            // notify call.
            return ringtones.size();
        }

        /**
         * Holds the views of one ring_item row; playPause, ticked and more are toggled in
         * onBindViewHolder.
         */
        public class ItemRowHolder extends RecyclerView.ViewHolder {

            RelativeLayout tvLay;
            RelativeLayout playPause;
            TextView tv;
            RelativeLayout more;
            ImageView ticked;

            ItemRowHolder(View itemView) {
                super(itemView);
                tvLay = itemView.findViewById(R.id.rel);
                playPause = itemView.findViewById(R.id.playPause);
                tv = itemView.findViewById(R.id.pretv);
                ticked = itemView.findViewById(R.id.ticked);
                more = itemView.findViewById(R.id.more);
            }
        }
    }

    public void refreshRingAdapter() {
        // The empty text is shown only when the list has zero entries.
        if (ringtones.size() == 0) {
            emptyTxt.setVisibility(View.VISIBLE);
        } else {
            emptyTxt.setVisibility(View.GONE);
        }
    }
  

    /**
     * Builds a URL-encoded form body from the object's entries in the order params.keys() yields
     * them; for example {"a":"1","b":"x y"} gives a=1&b=x+y. An empty object gives an empty
     * string, and each key and each value's toString goes through UTF-8 URL encoding.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            // The separator goes before every pair but the first, so there is no leading or
            // trailing '&'.
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
   


    /**
     * True only when there is an active network and it reports itself connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }
}
