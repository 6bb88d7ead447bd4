/*
 * Lets the user pick the first track for a mix, either one of the tones bundled as raw resources
 * or any audio file chosen through the system picker. names and mSongs are paired by index, with
 * row 0 "None" mapped to resource id 0, meaning no tone. A chosen bundled tone is copied into the
 * hidden .Ringtones folder under the app folder, and its path and display name are handed over
 * through the static MainActivity.music1Path and music1FileName, while Const.musicfilepos
 * remembers which row to tick. A tapped row or a successfully resolved picked file finishes the
 * screen.
 */
package welberel.djmusicmixer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MusicFilesActivity extends AppCompatActivity {
    Uri songURI;
    File f;
    RecycleAdapter adapter;
    RecyclerView musicFilesRV;
    FloatingActionButton fab;
    TextView next;
    RelativeLayout back;

    /**
     * Display names in the same order as mSongs; both arrays must keep the same length, since the
     * adapter counts mSongs but reads names by the same position.
     */
    public static String[] names = {"None", "Alone", "Army Wizard", "Beats Mix", "Disco Remix", "DJ Hakki", "DJ Mix",
            "DJ Remix", "Middle DJ Snake", "Mix",
            "Naagin", "New DJ Effect", "Nice Tone", "Remix", "Shenai", "Techno",
            "Tiesto", "Usher"};

    /**
     * Raw resource ids; the 0 at index 0 means no resource, which CopyRAWtoSDCard skips.
     */
    int[] mSongs = { 0, R.raw.alone, R.raw.armywizard, R.raw.beatsmix, R.raw.discoremix, R.raw.djhakki, R.raw.djmixx,
    R.raw.djremix, R.raw.middledjsnake, R.raw.mix,
    R.raw.nagin, R.raw.newdjeffect, R.raw.nicetone, R.raw.remix, R.raw.shenai, R.raw.techno,
    R.raw.tiesto, R.raw.usher};

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);

        musicFilesRV = findViewById(R.id.musicListRV);

        fab = findViewById(R.id.fab);
        next = findViewById(R.id.nextTV);
        back = findViewById(R.id.back);

        adapter = new RecycleAdapter();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is what onActivityResult checks before handling the picked file.
                startActivityForResult(intent, 1);
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        musicFilesRV.setHasFixedSize(true);
        musicFilesRV.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicFilesRV.setAdapter(adapter);

    }

    private class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ItemRowHolder> {
        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(@NonNull final ItemRowHolder itemRowHolder, @SuppressLint("RecyclerView") final int position) {
            itemRowHolder.tv.setText(names[position]);
            if (position % 2 == 1) {
                itemRowHolder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                itemRowHolder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Ticks only the row stored in Const.musicfilepos; -1 after a picked file ticks none.
            if (Const.musicfilepos == position) {
                itemRowHolder.ticked.setVisibility(View.VISIBLE);
            } else {
                itemRowHolder.ticked.setVisibility(View.GONE);
            }

            itemRowHolder.tvLay.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {
                    // The cached copy is named after the integer resource id, not the display
                    // name, so each tone has one fixed file name.
                    MainActivity.music1Path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones" +
                            File.separator + mSongs[position] + ".mp3";
                    MainActivity.music1FileName = names[position];

                    // The copy is skipped when that file already exists, so choosing the cached
                    // tone again reuses it.
                    if (!checkPathAvailability(MainActivity.music1Path)) {
                        // The app folder is made first because mkdir creates only the last level
                        // of the path.
                        File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!appFolder.exists()) {
                            appFolder.mkdir();
                        }
                        File ringtonesFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones");
                        if (!ringtonesFolder.exists()) {
                            ringtonesFolder.mkdir();
                        }

                        if (ringtonesFolder != null && ringtonesFolder.exists()) {
                            // Empties .Ringtones so only the newly chosen tone stays cached;
                            // choosing "None" also reaches this, since 0.mp3 is never written.
                            deleteDirectory(ringtonesFolder);
                        }
                        String fileName = mSongs[position] + ".mp3";
                        try {
                            // For id 0 nothing is copied, so the path set above names no file
                            // until it is cleared below.
                            CopyRAWtoSDCard(mSongs[position], ringtonesFolder.getAbsolutePath() + File.separator + fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A tone that could not be copied is not chosen.
                            new File(MainActivity.music1Path).delete();
                            MainActivity.music1Path = null;
                            MainActivity.music1FileName = null;
                        }
                    }

                    // finish only schedules closing, so the lines after it still run.
                    finish();
                    Const.musicfilepos = position;
                    // Row 0 is "None", which clears the choice after its tick position is stored.
                    if (position == 0) {
                        MainActivity.music1Path = null;
                        MainActivity.music1FileName = null;
                    }

                    notifyDataSetChanged();

                }

                private boolean checkPathAvailability(String path) {
                    return new File(path).exists();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts mSongs, including the "None" row at index 0.
            return mSongs.length;
        }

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
                more = itemView.findViewById(R.id.more);
                ticked = itemView.findViewById(R.id.ticked);

            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        if (id != 0) {
            in = getResources().openRawResource(id);
            try {
                out = new FileOutputStream(path);
                byte[] buff = new byte[1024];
                int read = 0;
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                // A failed copy reaches the caller as IOException once both streams are closed.
                if (out != null) out.close();
                if (id != 0) in.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 is handled; a cancelled pick leaves the
        // previous choice unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                songURI = data.getData();
                Ringtone ringtone = RingtoneManager.getRingtone(this, songURI);
                if (ringtone != null) {
                    ringtone.getTitle(this);
                }
                try {
                    // PathUtil.getPath turns the content URI into a file path for MainActivity to
                    // use.
                    MainActivity.music1Path = PathUtil.getPath(getApplicationContext(), data.getData());
                    Log.d("aaaaaaaaaaa", MainActivity.music1Path + "");
                    // Keeps the text after the last '/', for example /storage/Music/a.mp3 gives
                    // a.mp3. If the path is null this throws, the catch clears the choice as
                    // "None" does and says so, and the screen stays open.
                    MainActivity.music1FileName = MainActivity.music1Path.substring(MainActivity.music1Path.lastIndexOf("/") + 1);
                    // A picked file is none of the bundled rows, so none is ticked.
                    Const.musicfilepos = -1;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.music1Path = null;
                    MainActivity.music1FileName = null;
                    Const.musicfilepos = 0;
                    Toast.makeText(this, R.string.error_file, Toast.LENGTH_LONG).show();
                }

            }
        }
        // super runs last, after this activity has recorded the choice.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Deletes the direct children of dir but keeps dir itself, so the next copy can be written
     * into it; a child that is a non-empty directory stays, because File.delete only removes empty
     * directories.
     */
    private void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                new File(dir, child).delete();
            }
        }
    }
}
