package com.melvevia.scj_mobile.recha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start, left out of the test run: Robolectric stands in for the phone. It opens the
 * launcher activity, lets the splash pass, prints the main screen's texts and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception{
        // A new phone: no permissions granted, no network operator.
        MainActivity main=MainActivityTest.launch("");
        View screen=main.getWindow().getDecorView();
        print(screen);
        Bitmap image=Bitmap.createBitmap(screen.getWidth(),screen.getHeight(),Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(image));
        try(FileOutputStream png=new FileOutputStream("target/main-screen.png")){
            image.compress(Bitmap.CompressFormat.PNG,100,png);
        }
        System.out.println("Saved target/main-screen.png");
    }

    static void print(View view){
        if(view instanceof TextView){
            System.out.println(((TextView)view).getText());
        }
        for(int i=0;view instanceof ViewGroup && i<((ViewGroup)view).getChildCount();i++){
            print(((ViewGroup)view).getChildAt(i));
        }
    }
}
