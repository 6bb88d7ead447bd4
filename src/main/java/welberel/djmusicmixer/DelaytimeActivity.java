/*
 * Lets the user pick a pause length for the mix from a fixed list and makes the matching silence
 * clip available on external storage for MainActivity. names and mSongs are parallel arrays: one
 * row position indexes both, giving the label shown and the raw resource to copy. A tap fills
 * MainActivity.silencePath and delayfileName and copies the clip if it is missing. It then records
 * the position in Const.delaypos for the tick mark and closes the screen.
 */
package welberel.djmusicmixer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DelaytimeActivity extends AppCompatActivity{
  RecyclerView musicFilesRV;
    RecycleAdapter adapter;
    File f;
    RelativeLayout back;
    TextView next, heading;
    FloatingActionButton fab;
    /**
     * Labels in the same order as mSongs. Both arrays must stay the same length, because
     * getItemCount counts mSongs while onBindViewHolder indexes names.
     */
    public static String names[] = {"2 Seconds", "5 Seconds", "10 Seconds", "15 Seconds", "20 Seconds", "30 Seconds", "60 Seconds"};
    /**
     * Raw resource ids of the silence clips. The id number also names the copied file on storage.
     */
    public static int mSongs[] = {R.raw.s2, R.raw.s5, R.raw.s10, R.raw.s15, R.raw.s20, R.raw.s30, R.raw.s60};

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_music_files);

        musicFilesRV = findViewById(R.id.musicListRV);
        fab = findViewById(R.id.fab);
        next = findViewById(R.id.nextTV);
        back = findViewById(R.id.back);
        heading = findViewById(R.id.heading);
        heading.setText(R.string.delaytime);
        adapter = new RecycleAdapter();
        // The floating button is hidden, so tapping a row is the only way to choose.
        fab.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        musicFilesRV.setHasFixedSize(true);
        musicFilesRV.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        musicFilesRV.setAdapter(adapter);
    }

    /**
     * A resource id of 0 copies nothing. A failed copy closes both streams and reaches the caller.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void CopyRAWtoSDCard(int id, String path) throws IOException {
        if (id != 0) {
            InputStream in = getResources().openRawResource(id);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(path);
                // Copies in chunks of 1024 bytes until read signals the end of the stream.
                byte[] buff = new byte[1024];
                int read = 0;
                try {
                    while ((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);

                    }
                } finally {
                    // The inner finally closes both streams after a normal copy or after a read or
                    // write error.
                    if (out != null)
                        out.close();
                    if (id != 0)
                        in.close();
                }
            } catch (Exception e) {
                if (out != null)
                    out.close();
                in.close();
                // The rethrown error reaches the click handler, which drops the choice.
                throw e;
            }
        }
    }

    /**
     * Deletes only the direct children of dir, leaving dir itself in place.
     */
    private void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    private class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ItemRowHolder> {

        public class ItemRowHolder extends RecyclerView.ViewHolder {
            RelativeLayout tvLay, playPause, more;
            TextView tv;
            ImageView ticked, img;

            ItemRowHolder(View v) {
                super(v);
                tvLay = v.findViewById(R.id.rel);
                playPause = v.findViewById(R.id.playPause);
                tv = v.findViewById(R.id.pretv);
                more = v.findViewById(R.id.more);
                ticked = v.findViewById(R.id.ticked);
                img = v.findViewById(R.id.img);
                img.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ItemRowHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.tv.setText(names[position]);

            // Odd rows get the translucent colour and even rows white, which makes alternating
            // stripes.
            if (position % 2 == 1) {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));
            } else {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // Const.delaypos is static, so the row chosen last stays ticked the next time the list
            // opens.
            if (Const.delaypos==position) {
                holder.ticked.setVisibility(View.VISIBLE);
            } else {
                holder.ticked.setVisibility(View.GONE);
            }

            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onClick(View view) {
                    // silencePath is set before the copy, and it names the same file as the copy
                    // target built below. The existence check and the cleanup after a failed copy
                    // both rely on this.
                    MainActivity.silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + ".Silence" + File.separator + mSongs[position] + ".mp3";
                    MainActivity.delayfileName = names[position];
                    // copy the silence clip out of the raw resources unless it is already on storage
                    if (!checkPathAvailability(MainActivity.silencePath)) {
                        // Folders are created one level at a time with mkdir: first the app
                        // folder, then .Silence inside it.
                        File appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!appFolder.exists()) {
                            appFolder.mkdir();
                        }
                        File silenceFolder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + ".Silence");
                        if (!silenceFolder.exists()) {
                            silenceFolder.mkdir();
                        }
                        // Emptying .Silence before copying keeps only the newest clip there, so a
                        // clip chosen earlier is copied again when it is picked once more.
                        if (silenceFolder != null && silenceFolder.exists()) {
                            deleteDirectory(silenceFolder);
                        }
                        String fileName = mSongs[position] + ".mp3";
                        try {
                            CopyRAWtoSDCard(mSongs[position], new File(silenceFolder.getAbsolutePath() + File.separator + fileName).getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A clip that could not be copied is not chosen.
                            new File(MainActivity.silencePath).delete();
                            MainActivity.silencePath = null;
                            MainActivity.delayfileName = null;
                        }
                    }
                    // finish only schedules the close, so the lines after it still run.
                    // notifyDataSetChanged redraws the tick on the list that is still showing.
                    finish();
                    Const.delaypos=position;
                    adapter.notifyDataSetChanged();

                }

                private boolean checkPathAvailability(String path) {
                    return new File(path).exists();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One row per silence clip.
            return mSongs.length;
        }
    }
}
