/*
 * Launcher screen that shows its layout and, on each press of Start, opens FirstActivity on top of
 * itself.
 */
package welberel.djmusicmixer.SplashExit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import welberel.djmusicmixer.FirstActivity;
import welberel.djmusicmixer.R;

/**
 * The launcher screen: its Start button opens the list of mixes.
 */
public class StartingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_starting);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The starting screen is not finished here, so it stays under the list.
                startActivity(new Intent(StartingActivity.this, FirstActivity.class));
            }
        });
    }
}
