package com.melvevia.scj_mobile.recha;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the splash layout for 1.5 seconds, then opens MainActivity (on API 24 and 25 at once);
 * finishing removes the splash from the back stack so Back cannot return to it.
 */
public class splashAcivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT==25 || Build.VERSION.SDK_INT==24) {
            //intent main activity
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }else{
            setContentView(R.layout.activity_splash_acivity);

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(splashAcivity.this, MainActivity.class));
                    finish();
                }
            }, 1500);
        }
    }

}
