/*
 * Shows a splash layout for one second, then opens MainActivity and finishes, so Back cannot
 * return to the splash.
 */
package com.melvevia.scj_mobile.recha;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class second_splash_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_splash_activity);

        // Created on the main thread, so the delayed runnable runs there too.
        Handler h=new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(second_splash_activity.this,MainActivity.class));
                finish();
            }
        },1000);

    }


}
