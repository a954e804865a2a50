/*
 * Drives the app under Robolectric through its splash, permission requests, provider choice, pin
 * dialogs and camera scanning, and also tests CameraSource on its own. launch builds the launcher
 * activity, lets its delay pass and opens the MainActivity that it started. click, scan and await
 * then act on that activity, and the assert helpers read the next activity it started. scan draws
 * text into a frame and pushes it through the shadow camera's preview callback, after which
 * detection runs on CameraSource's worker thread, so tests that scan must await the result.
 * Constants.SIMCODE is static and shared by every test, so phone resets it before each one.
 */
package com.melvevia.scj_mobile.recha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode makes Canvas drawing put real pixels into bitmaps, which scan turns into
 * camera frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Permission names as granted through the shadow application and as compared with the last
     * permission request.
     */
    static final String CAMERA="android.permission.CAMERA",CALL="android.permission.CALL_PHONE";

    @Before
    public void phone(){
        Constants.SIMCODE=0;
        // The shadow camera list starts empty; this adds camera 0 with a default CameraInfo, whose
        // facing 0 matches CameraSource's default, so start finds it and a request for facing 1
        // finds none.
        ShadowCamera.addCameraInfo(0,new Camera.CameraInfo());
    }

    /** Starts the app from its launcher activity and returns the MainActivity that it opens. */
    static MainActivity launch(String operator,String... granted){
        // Grants only the listed permissions; with none listed, none is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // The operator name is what the app matches to choose a provider; an empty name leaves
        // none chosen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class))
                .setNetworkOperatorName(operator);
        Context phone=RuntimeEnvironment.getApplication();
        splashAcivity splash=Robolectric.buildActivity(splashAcivity.class,
                phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName())).setup().get();
        // Advances the main looper by 1500 ms, the splash delay that
        // splashOpensMainAfterOneAndAHalfSeconds checks, so the splash has started MainActivity.
        ShadowLooper.idleMainLooper(1500,TimeUnit.MILLISECONDS);
        // Building from the intent that the splash started keeps whatever that intent carries.
        return Robolectric.buildActivity(MainActivity.class,shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    static void click(View root,String text){
        ArrayList<View> found=new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        root.findViewsWithText(found,text,View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match; with no match, get(0) throws and the test fails.
        found.get(0).performClick();
    }

    /** Runs the camera preview's surface callback, then pushes one NV21 frame showing the lines. */
    static Camera scan(MainActivity main,String... lines) throws InterruptedException{
        SurfaceHolder holder=main.cameraView.getHolder();
        // The fake surface holder creates no surface by itself, so its callbacks are run by hand;
        // the check below confirms that they started the preview.
        for(SurfaceHolder.Callback c:shadowOf(main.cameraView).getFakeSurfaceHolder().getCallbacks()){
            c.surfaceCreated(holder);
        }
        Camera camera=main.cameraSource.camera;
        assertTrue(shadowOf(camera).isPreviewing());
        // The frame is drawn at the camera's chosen preview size, because that is the size
        // CameraSource hands on with each frame.
        Camera.Size size=camera.getParameters().getPreviewSize();
        Bitmap image=Bitmap.createBitmap(size.width,size.height,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(image);
        canvas.drawColor(Color.WHITE);
        Paint paint=new Paint();
        paint.setTextSize(36);
        for(int i=0;i<lines.length;i++){
            // Spreads the lines down the frame: with 240 rows and three lines they sit at y 60,
            // 140 and 220.
            canvas.drawText(lines[i],20,60+i*size.height/lines.length,paint);
        }
        // NV21 holds a full-size grey plane plus a half-size colour plane, so 320x240 needs
        // 76800+38400=115200 bytes.
        byte[] nv21=new byte[size.width*size.height*3/2];
        // 128 is neutral chroma, so only the grey plane carries the picture.
        java.util.Arrays.fill(nv21,(byte)128);
        for(int i=0;i<size.width*size.height;i++){
            // The picture is black text on white, so its red channel equals its grey level.
            nv21[i]=(byte)Color.red(image.getPixel(i%size.width,i/size.width));
        }
        // The shadow runs the preview callback on this thread; CameraSource then posts the frame
        // to its worker.
        shadowOf(camera).invokePreviewCallback(nv21);
        return camera;
    }

    /** Waits for the camera's worker thread, running the main looper, until the check is true. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException{
        // Polls up to 100 times at 100 ms, about ten seconds, idling the main looper so that work
        // posted to the main thread runs; on timeout it returns and the caller's own asserts fail.
        for(int i=0;i<100 && !done.getAsBoolean();i++){
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    static void assertRestarted(Activity main){
        // A restart means MainActivity is the next started activity while the current one is
        // finishing.
        assertEquals(MainActivity.class.getName(),shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    static void assertDialled(MainActivity main,String number){
        Intent call=shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL,call.getAction());
        // The data Uri is compared in its encoded form, so a # in a dial code appears as %23.
        assertEquals(number,call.getData().toString());
    }

    static void assertOpensMainAfter(Class<? extends Activity> splashClass,int millis){
        Activity splash=Robolectric.buildActivity(splashClass).setup().get();
        // Checks a window around the delay: for 1500 ms, nothing has started by 1400 ms and
        // MainActivity has started by 1600 ms.
        ShadowLooper.idleMainLooper(millis-100,TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(200,TimeUnit.MILLISECONDS);
        assertRestarted(splash);
    }

    @Test
    public void splashOpensMainAfterOneAndAHalfSeconds(){
        assertOpensMainAfter(splashAcivity.class,1500);
    }

    @Test
    public void secondSplashOpensMainAfterOneSecond(){
        assertOpensMainAfter(second_splash_activity.class,1000);
    }

    @Test
    public void withoutCameraAsksCameraAndCallTogether(){
        MainActivity main=launch("");
        // With neither permission granted, both are asked for in one request.
        assertArrayEquals(new String[]{CAMERA,CALL},shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The preview surface asks again while this request is open, and Android cancels that.
        main.onRequestPermissionsResult(MainActivity.REQUEST_CAMERA,new String[0],new int[0]);
        assertFalse(main.isFinishing());
        // Denied for good, the next request would be refused at once.
        main.onRequestPermissionsResult(MainActivity.REQUEST_ALL,new String[]{CAMERA,CALL},new int[]{-1,-1});
        assertFalse(main.isFinishing());
        // Once Android would show a rationale for the camera, the same refusal makes MainActivity
        // restart.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA,true);
        main.onRequestPermissionsResult(MainActivity.REQUEST_ALL,new String[]{CAMERA,CALL},new int[]{-1,-1});
        assertRestarted(main);
    }

    @Test
    public void withCameraAsksCallAlone(){
        MainActivity main=launch("",CAMERA);
        assertArrayEquals(new String[]{CALL},shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals(MainActivity.REQUEST_CALL,shadowOf(main).getLastRequestedPermission().requestCode);
        // Result 0 is PackageManager.PERMISSION_GRANTED; the -1s above are PERMISSION_DENIED.
        main.onRequestPermissionsResult(MainActivity.REQUEST_CALL,new String[]{CALL},new int[]{0});
        assertRestarted(main);
    }

    @Test
    public void operatorNamePicksProvider(){
        // An operator name with more text than the provider's still matches.
        MainActivity main=launch("MOBITEL LK",CAMERA,CALL);
        assertEquals("Mobitel",main.btnSpMain.getText().toString());
        assertEquals(R.drawable.rec_mobitel_sh,shadowOf(main.btnSpMain.getBackground()).getCreatedFromResId());
        assertEquals(MainActivity.MOBITEL,Constants.SIMCODE);

        // Reset by hand because the second launch runs in the same test, after phone has already
        // run.
        Constants.SIMCODE=0;
        main=launch("Vodafone",CAMERA,CALL);
        assertNull(main.sp);
        assertEquals(0,Constants.SIMCODE);
    }

    @Test
    public void pickerSetsProvider(){
        MainActivity main=launch("",CAMERA,CALL);
        main.btnSpMain.performClick();
        main.spDialog.findViewById(R.id.btn_sp_Hutch).performClick();
        assertFalse(main.spDialog.isShowing());
        assertEquals("Hutch",main.btnSpMain.getText().toString());
        assertEquals(R.drawable.rec_hutch_sh,shadowOf(main.btnSpMain.getBackground()).getCreatedFromResId());
        assertEquals("Hutch",ShadowToast.getTextOfLatestToast());
        assertEquals("12",main.sp.getPinSize());
    }

    @Test
    public void typedPinOfProvidersLengthIsDialled(){
        MainActivity main=launch("AIRTEL",CAMERA,CALL);
        click(main.getWindow().getDecorView(),"Type pin");
        assertEquals("Airtel",main.txtTypePin.getText().toString());
        // Thirteen digits are typed; the field keeps the first twelve, Airtel's pin length.
        main.edTypePin.setText("1234567890123");
        assertEquals("123456789012",main.edTypePin.getText().toString());
        click(main.typePinAD.getWindow().getDecorView(),"Recharge");
        // Airtel's code wraps the pin as *567*pin#, with # encoded as %23.
        assertDialled(main,"tel:*567*123456789012%23");
        assertFalse(main.typePinAD.isShowing());
    }

    @Test
    public void typedPinEmptyOrOfWrongLengthShowsError(){
        MainActivity main=launch("ETISALAT",CAMERA,CALL);
        click(main.getWindow().getDecorView(),"Type pin");
        // An empty pin and a short one get different messages; each pass dismisses the error and
        // checks that the pin dialog is still open for another try.
        for(String pin:new String[]{"","123"}){
            main.edTypePin.setText(pin);
            click(main.typePinAD.getWindow().getDecorView(),"Recharge");
            TextView message=main.errDialog.findViewById(android.R.id.message);
            assertEquals(pin.isEmpty()?"Please enter pin code":"You entered pin that was incorrect ... Please enter correct pin",
                    message.getText().toString());
            main.errDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Runs the dismissal posted to the main looper before checking that the dialog has
            // closed.
            ShadowLooper.idleMainLooper();
            assertFalse(main.errDialog.isShowing());
            assertTrue(main.typePinAD.isShowing());
        }
        // No call is started for either pin.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void checkDialogDialsEditedPinAndRetryKeepsProvider(){
        MainActivity main=launch("DIALOG",CAMERA,CALL);
        // The scanned text has a letter O in place of a zero; the check dialog lets the user
        // correct it, and the edited text is what gets dialled.
        main.checkPinDialog("123456789O12");
        main.edTxtPin.setText("123456789012");
        main.dialogCheckPin.findViewById(R.id.btn_recharge).performClick();
        assertDialled(main,"tel:%23123*123456789012%23");
        assertTrue(main.gotPin);

        main.checkPinDialog("123456789012");
        // Retry restarts through an intent; clearing SIMCODE and the operator name before building
        // from that intent shows that the new activity gets Dialog from the intent alone.
        main.dialogCheckPin.findViewById(R.id.btn_retry).performClick();
        Intent retry=shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        Constants.SIMCODE=0;
        shadowOf(main.getSystemService(android.telephony.TelephonyManager.class)).setNetworkOperatorName("");
        MainActivity again=Robolectric.buildActivity(MainActivity.class,retry).setup().get();
        assertEquals("Dialog",again.btnSpMain.getText().toString());
        assertEquals(MainActivity.DIALOG,Constants.SIMCODE);
    }

    @Test
    public void dialWithoutCallPermissionRequestsIt(){
        MainActivity main=launch("HUTCH",CAMERA,CALL);
        // Taken away after launch, so the app's start did not already ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL);
        main.checkPinDialog("123456789012");
        main.dialogCheckPin.findViewById(R.id.btn_recharge).performClick();
        // Something other than a call is started, and the call permission is requested instead.
        assertNotEquals(Intent.ACTION_CALL,shadowOf(main).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{CALL},shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void backOpensExitDialogWhoseRetryRestarts(){
        MainActivity main=launch("",CAMERA,CALL);
        main.onBackPressed();
        assertTrue(main.exit_alertDialog.isShowing());
        main.exit_alertDialog.findViewById(R.id.btn_exit_retry).performClick();
        assertFalse(main.exit_alertDialog.isShowing());
        // The restart carries isRetry set to true.
        assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("isRetry",false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void scannedPinOfProvidersLengthOpensCheckDialog() throws Exception{
        MainActivity main=launch("MOBITEL",CAMERA,CALL);
        // Only the middle line has 14 digits, Mobitel's pin length; the other lines hold words and
        // a shorter number.
        Camera camera=scan(main,"RECHARGE CARD Rs 100","12345678901234","Scratch here");
        // The check dialog appears only after detection on the worker, so the test waits for it.
        await(() -> main.dialogCheckPin!=null);
        assertEquals("12345678901234",main.edTxtPin.getText().toString());
        assertEquals("Mobitel",main.txtCheckSp.getText().toString());
        assertEquals("scanning completed...",main.txtV.getText().toString());
        // Finishing a scan releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void scanWithoutProviderAsksForOne() throws Exception{
        MainActivity main=launch("",CAMERA,CALL);
        scan(main,"12345678901234");
        // Waits for the status text rather than a dialog, because without a provider no dialog
        // opens.
        await(() -> main.txtV.getText().toString().startsWith("Please"));
        assertEquals("Please select your sim Provider...",main.txtV.getText().toString());
        assertNull(main.dialogCheckPin);
    }

    @Test
    public void flashTogglesTorchSource(){
        MainActivity main=launch("",CAMERA,CALL);
        // Turning the flash on puts the source in torch mode, and the preview keeps running after
        // the change.
        main.btnFlash.performClick();
        assertEquals("Flash Off",main.btnFlash.getText().toString());
        assertEquals(Color.rgb(242,12,77),main.btnFlash.getCurrentTextColor());
        assertEquals(R.drawable.rec_flash_off,shadowOf(main.btnFlash.getBackground()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH,main.cameraSource.flashMode);
        assertTrue(shadowOf(main.cameraSource.camera).isPreviewing());

        main.btnFlash.performClick();
        assertEquals("Flash On",main.btnFlash.getText().toString());
        assertEquals(R.drawable.rec,shadowOf(main.btnFlash.getBackground()).getCreatedFromResId());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF,main.cameraSource.flashMode);
        assertTrue(shadowOf(main.cameraSource.camera).isPreviewing());
    }

    @Test
    public void cameraSourceHandsNearestSizeAtRequestedRate() throws Exception{
        // A copy-on-write list, because the detector adds to it from the worker thread while this
        // thread reads it.
        final java.util.List<String> frames=new java.util.concurrent.CopyOnWriteArrayList<>();
        Detector<Object> detector=new Detector<Object>(){
            @Override
            public SparseArray<Object> detect(byte[] grey,int width,int height){
                frames.add(width+"x"+height);
                return new SparseArray<>();
            }
        };
        // The request is 300x200, and the frames below expect 320x240 as the nearest supported
        // size.
        CameraSource source=new CameraSource.Builder(null,detector).setRequestedPreviewSize(300,200).setRequestedFps(2).build();
        source.start(null);
        shadowOf(source.camera).invokePreviewCallback(new byte[320*240*3/2]);
        // Arrives at the same clock time as the first, inside the 500 ms gap that 2 fps sets, so
        // it is dropped.
        shadowOf(source.camera).invokePreviewCallback(new byte[320*240*3/2]);
        // Advancing the main looper by 500 ms moves SystemClock forward, making the third frame
        // due.
        ShadowLooper.idleMainLooper(500,TimeUnit.MILLISECONDS);
        shadowOf(source.camera).invokePreviewCallback(new byte[320*240*3/2]);
        await(() -> frames.size()>=2);
        // Waits a little longer so that any extra frame handed on would reach the list before it
        // is checked.
        Thread.sleep(200);
        assertEquals(java.util.Arrays.asList("320x240","320x240"),frames);

        source.stop();
        // Only camera 0, with facing 0, exists, so asking for facing 1 makes start throw.
        assertThrows(IOException.class,() -> new CameraSource.Builder(null,detector).setFacing(1).build().start(null));
    }
}
