/*
 * Shows the list of values for one echo setting, chosen by the intent extra pp, and stores the
 * tapped value as a string in the matching Const field before closing. Gain rows come from the
 * in_out_gain string array, and the other rows come from delays, which onCreate fills. A row is
 * ticked when its text equals the current Const value, so selection works on strings throughout.
 */
package welberel.djmusicmixer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class EchoParamActivity extends AppCompatActivity {
    EchoParamsAdapter echoParamsAdapter;
    RelativeLayout back;
    RecyclerView recyclerView;
    TextView headingMain;
    /**
     * Holds -1 when the extra is missing. Then the heading reads decay, the rows come from delays,
     * and a tap sets Const.decays.
     */
    int echoParam=-1;

   /**
    * Delay choices from 100 to 1900 in steps of 10, which makes 181 strings, filled in onCreate.
    */
   ArrayList<String> delays=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_echo_param);

        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        headingMain = findViewById(R.id.headingMain);

        for (int i=100;i<=1900;i=i+10){
            delays.add(""+i);
        }
        // which echo parameter is edited: 1 in gain, 2 out gain, 3 delay, otherwise decay
       echoParam = this.getIntent().getIntExtra("pp", -1);
        if (echoParam==1){
        headingMain.setText(getString(R.string.in_gain));
        }else if (echoParam==2){
            headingMain.setText(getString(R.string.out_gain));
        }else if (echoParam==3){
            headingMain.setText(getString(R.string.delay));
        }else {
            headingMain.setText(getString(R.string.decay));
        }

        echoParamsAdapter = new EchoParamsAdapter();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(echoParamsAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private class EchoParamsAdapter extends RecyclerView.Adapter<EchoParamsAdapter.ItemRowHolder> {

        public class ItemRowHolder extends RecyclerView.ViewHolder {
            RelativeLayout tvLay, playPause;
            TextView tv;
            ImageView ticked, img;

            ItemRowHolder(View v) {
                super(v);
                tvLay = v.findViewById(R.id.rel);
                playPause = v.findViewById(R.id.playPause);
                tv = v.findViewById(R.id.pretv);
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
        public void onBindViewHolder(@NonNull final ItemRowHolder holder, @SuppressLint("RecyclerView") final int position) {

            // Odd rows are translucent and even rows white, which makes alternating stripes.
            if (position % 2 == 1) {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.AquaGreenTrans));

            } else {
                holder.tvLay.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // echoParam 1, 2 and 4 list the in_out_gain array, and any other value lists delays.
            // echoParam 4 shows gain values but the click stores them in Const.decays.
            if (echoParam==1||echoParam==2||echoParam==4) {
                holder.tv.setText(getResources().getStringArray(R.array.in_out_gain)[position]);
            }
            else {
                holder.tv.setText(delays.get(position));
            }

         // equals is called on the Const value, so that field must not be null here. The match is
         // on exact text, so "100" ticks only a row that reads "100".
         if (echoParam==1) {
             if (Const.inGain.equals(holder.tv.getText().toString())){
                 holder.ticked.setVisibility(View.VISIBLE);
             }else {
                 holder.ticked.setVisibility(View.GONE);
             }
         }
         else if (echoParam==2){
             if (Const.outGain.equals(holder.tv.getText().toString())){
                 holder.ticked.setVisibility(View.VISIBLE);
             }else {
                 holder.ticked.setVisibility(View.GONE);
             }
         }
         else if (echoParam==3){
             if (Const.delays.equals(holder.tv.getText().toString())){
                 holder.ticked.setVisibility(View.VISIBLE);
             }else {
                 holder.ticked.setVisibility(View.GONE);
             }
         }
         else {
             if (Const.decays.equals(holder.tv.getText().toString())){
                 holder.ticked.setVisibility(View.VISIBLE);
             }else {
                 holder.ticked.setVisibility(View.GONE);
             }
         }
            holder.tvLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each branch writes one Const field and closes. The stored value is the row's
                    // shown text, not a number.
                    if (echoParam==1){
                        Const.inGain=holder.tv.getText().toString();
                        finish();
                    }
                    else if (echoParam==2){
                        Const.outGain=holder.tv.getText().toString();
                        finish();
                    }
                    else if (echoParam==3){
                        Const.delays=holder.tv.getText().toString();
                        finish();
                    }
                    else {
                        Const.decays=holder.tv.getText().toString();
                        finish();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
          // Must use the same echoParam test as onBindViewHolder, so the count matches the list
          // that the rows are read from.
          return (echoParam==1||echoParam==2||echoParam==4)?getResources().getStringArray(R.array.in_out_gain).length:delays.size();
        }
    }

}
