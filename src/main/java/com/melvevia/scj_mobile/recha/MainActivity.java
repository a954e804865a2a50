/*
 * Scans a recharge card with the back camera, picks out a text block as long as the provider's
 * pin, and dials the provider's recharge code with that pin. onCreate first checks camera and call
 * permissions. Once both are granted it chooses a ServiceProvider, from the network operator name
 * or from the name a restart hands over, and then builds the recognizer, camera source and
 * detection processor, while onResume hooks the camera to the preview surface. A matched pin stops
 * the camera and opens a check dialog: its recharge button dials, and its retry button restarts
 * the activity. The provider can also be picked by hand and the pin typed in, with the chosen
 * provider's code shared through Constants.SIMCODE, where 0 means none is chosen.
 */
package com.melvevia.scj_mobile.recha;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;

public class MainActivity extends AppCompatActivity {
    //definitions*********************
    boolean gotPin=true;//check if pin identify & to make avoid identifying multiple times.
    static final int REQUEST_CAMERA =1021;//request code for camera permission.
    static final int REQUEST_CALL=1011;//request code for call phone permission.
    /**
     * Used on a first start to ask for camera and call permission together; the result handler
     * reads only the first answer, the camera one.
     */
    static final int REQUEST_ALL=1256;
    /**
     * Replaced by torchOn and torchOff, since the code sets flash mode only through the builder;
     * the surface callback reads this field on each call, so it starts and stops whichever source
     * is current.
     */
    CameraSource cameraSource;
    SurfaceHolder.Callback surfaceCallback;//the preview callback that startcamera added last
    TextRecognizer txtRec;
    SurfaceView cameraView;
    TextView btnFlash,txtV,txtTypePin,txtCheckSp;
    TextView btnSpMain;
    static final String TAG="TXT_RESULT";
    boolean flashOn=false;//keep flash on/off.
    boolean doublepressback=false;
    EditText edTxtPin,edTypePin;
    /**
     * Each dialog field is overwritten whenever its dialog is built again, and the click handlers
     * dismiss whatever the field holds at that moment.
     */
    AlertDialog dialogCheckPin,exit_alertDialog;
    AlertDialog spDialog,typePinAD,errDialog;
    /**
     * Provider in use; null until checkSim or a manual choice sets it, and the scanner matches
     * nothing while it is null.
     */
    ServiceProvider sp;
    //ad relate
    AdView adViewMain,adViewCheckPin;
    AdRequest request;
    //sim codes
    static final int MOBITEL=57,ETISALAT=58,AIRTEL=61,HUTCH=78,DIALOG=63;

    /**
     * Length a typed pin must have, set by onTypePin from the chosen provider; left at 0 when none
     * is chosen, which makes onRech reject every non-empty entry.
     */
    int orPinAmount=0;//original pin amount
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //get param
        boolean isRetry=getIntent().getBooleanExtra("isRetry",false);
        //get cam & camera text view
        cameraView=findViewById(R.id.surface_view);
        txtV=findViewById(R.id.txt);
        btnFlash=findViewById(R.id.btn_flash);
        // Found before the sim check below, because checkSim sets this button's text and
        // background.
        btnSpMain=findViewById(R.id.btn_sp_main);
        //check camera and call phone
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // With camera permission missing, both permissions are asked for at once and the
            // provider lookup is skipped; the result handler restarts the activity, which runs
            // these checks again.
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.CAMERA,Manifest.permission.CALL_PHONE},
                    REQUEST_ALL);//start request for camera & phone state permission
        }else if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Camera is granted but calling is not, so the provider stays unset until the restart
            // that follows the answer.
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_CALL);//start request for call phone permission
        }else{
            //check retry or not
            if(!isRetry){
                //check the sim
                TelephonyManager manager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                // Name of the network the phone is registered on, uppercased so it can meet the
                // all-caps spellings in checkSim, e.g. "Dialog" becomes "DIALOG".
                String simnameStr=manager.getNetworkOperatorName();//get sim name
                simnameStr=simnameStr.toUpperCase();
                Log.e(TAG, "onCreate: sim - "+simnameStr );
                //check the sim as
                checkSim(simnameStr);
            }else{
                // On a retry the operator is not read again, so a provider picked by hand carries
                // over through the name retry() put in the intent.
                String simName=getIntent().getStringExtra("simName");
                if(simName!=null) {//no sim name when no provider was selected
                    checkSim(simName.toUpperCase());
                }
            }
        }
        // Runs even while permissions are still pending; the restart after the answer builds
        // everything again.
        createScanner();//create text scanner
        // Must follow createScanner, which assigns txtRec.
        txtDetector();//made scanner & action of detector
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only registers a surface callback; the preview itself starts once the surface is
        // created.
        startcamera();//start camera
    }

    /**
     * Builds the recognizer and a back-camera source that feeds it frames at a requested 2 per
     * second with the flash off, which matches flashOn starting false. If building throws, a toast
     * shows the message, and a cameraSource left null makes startcamera do nothing.
     */
    public void createScanner(){
        //building text recognize section
        try {
            txtRec=new TextRecognizer.Builder(getApplicationContext()).build();
            cameraSource=new CameraSource.Builder(getApplicationContext(),txtRec)
                    .setRequestedPreviewSize(1280,1024)
                    .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                    .setRequestedFps(2.0f)
                    .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                    .setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
                    .build();
        }catch (Exception e){
            Toast.makeText(this, "ERROR: "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Swaps in a new surface callback that starts the camera when the surface is created and stops
     * it when the surface is destroyed. Without camera permission the callback asks for it instead
     * of starting, and any exception while registering is swallowed.
     */
    public void startcamera(){
        if(cameraSource!=null) {
            try {
                cameraView.getHolder().removeCallback(surfaceCallback);//added by an earlier resume
                cameraView.getHolder().addCallback(surfaceCallback=new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        try {
                            if (ActivityCompat.checkSelfPermission(MainActivity.this,
                                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                                return;
                            }
                            // Reads the field at call time, so after a torch toggle the rebuilt
                            // source is the one started.
                            cameraSource.start(surfaceHolder);
                        }catch (IOException ie){
                            ie.printStackTrace();
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        // Stops whichever source the field holds, including one built by torchOn
                        // or torchOff.
                        cameraSource.stop();
                    }
                });
            }catch (Exception e){

            }
        }
    }
    /**
     * Attaches the processor that turns recognizer output into a pin match; txtRec must already be
     * built.
     */
    public void txtDetector(){
        //recog text
        txtRec.setProcessor(new Detector.Processor<TextBlock>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<TextBlock> detections) {
                // Keyed by detector id, and read later on the UI thread inside the posted
                // runnable.
                final SparseArray<TextBlock> items=detections.getDetectedItems();
                if(items!=null){
                    // Without a provider there is no pin length to match, so each frame only shows
                    // this prompt.
                    if(sp==null || sp.getPinSize()==null) {
                        txtV.setText("Please select your sim Provider...");
                        return;
                    }
                    txtV.setText("Scanning...");//make scanning text
                    // pinSize comes from a string resource and must be plain decimal digits, or
                    // parseInt throws here.
                    final int amount = Integer.parseInt(sp.getPinSize());
                    // The matching runs through the text view's message queue, so it runs on the
                    // UI thread, where it stops the camera and shows a dialog.
                    txtV.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < items.size(); i++) {
                                if (gotPin) {
                                    TextBlock item = items.valueAt(i);
                                    String str = item.getValue();
                                    // Only the exact length counts, spaces and line breaks
                                    // included: with a size of 12, the block "123456789012"
                                    // matches, while "1234 5678 9012" has 14 characters and does
                                    // not.
                                    if (str.length() == amount) {// *** check the pin lenght of the row ***
                                        // Cleared before the dialog opens, so the rest of this
                                        // loop and any runnables already queued skip matching.
                                        gotPin = false;
                                        Log.d(TAG, "pin detected");
                                        //show the dialog for check pin
                                        cameraSource.stop();
                                        checkPinDialog(str);
                                        txtV.setText("scanning completed...");
                                        // With the torch on, torchOff rebuilds and starts a fresh
                                        // source, so frames keep arriving; gotPin is already
                                        // false, so they match nothing.
                                        if (flashOn) {
                                            torchOff();//off the torch(flash)
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Switches the flash according to flashOn; a failure while rebuilding the camera shows as a
     * toast.
     */
    public void onFlash(View view){
        if(!flashOn){
            try {
                torchOn();//turn on the torch
            }catch (Exception e){
                Toast.makeText(this, "ERROR - "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }else{
            try {
                torchOff();//off the torch
            }catch (Exception e){
                Toast.makeText(this, "ERROR - "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

   /**
    * Turns the torch on by replacing the camera source with one built in torch mode and starting
    * it on the existing preview surface; the button then offers to turn it off.
    */
   public void torchOn(){
       flashOn=true;
       btnFlash.setText("Flash Off");
       btnFlash.setTextColor(Color.rgb(242,12,77));
       btnFlash.setBackgroundResource(R.drawable.rec_flash_off);
       // The old source is stopped before the new one is built, so two sources never run at once.
       cameraSource.stop();//first stop camera
       cameraSource=new CameraSource.Builder(getApplicationContext(),txtRec)
               .setRequestedPreviewSize(1280,1024)
               .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
               .setRequestedFps(2.0f)
               .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
               .setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)//turn on flash
               .build();
       try{
           // Without camera permission the new source is left unstarted and a request goes out,
           // though flashOn is already true.
           if (ActivityCompat.checkSelfPermission(this,
                   Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions(this,
                       new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
               return;
           }
           cameraSource.start(cameraView.getHolder());
       }catch (IOException ie){
           Log.e(TAG, "onFlash: error-"+ie.getMessage() );
       }
   }

    /**
     * Same as torchOn but with the flash mode off; it is also called after a pin match when the
     * torch was on.
     */
    public void torchOff(){
        flashOn=false;
        btnFlash.setText("Flash On");
        btnFlash.setBackgroundResource(R.drawable.rec);
        btnFlash.setTextColor(Color.rgb(44,210,7));
        cameraSource.stop();//first stop camera
        cameraSource=new CameraSource.Builder(getApplicationContext(),txtRec)
                .setRequestedPreviewSize(1280,1024)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedFps(2.0f)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
                .setFlashMode(Camera.Parameters.FLASH_MODE_OFF)//turn off flash
                .build();
        try{
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
                return;
            }
            cameraSource.start(cameraView.getHolder());
        }catch (IOException ie){
            ie.printStackTrace();
        }
    }

    /**
     * Shows the scanned pin in an editable field so it can be corrected before recharging;
     * onCheckPin reads edTxtPin and dismisses dialogCheckPin, so both fields must come from this
     * call.
     */
    public void checkPinDialog(String pin){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View checkDia= getLayoutInflater().inflate(R.layout.lay_check_dialog, null);
        builder.setView(checkDia);//set the custom layout
        dialogCheckPin=builder.create();
        dialogCheckPin.show();

        edTxtPin=checkDia.findViewById(R.id.ed_pin);
        txtCheckSp=checkDia.findViewById(R.id.txt_checkdi_sp);
        edTxtPin.setText(pin);

        // The dialog shows the provider only when one was chosen; with SIMCODE 0 the label keeps
        // its layout default.
        if(!(Constants.SIMCODE==0)){//if sim select
            txtViewChangeAsSim(Constants.SIMCODE,txtCheckSp);
        }
    }

    /**
     * Recharge reads the pin as it stands in the field, after any edits; retry restarts the
     * activity and keeps the provider.
     */
    public void onCheckPin(View view){
        switch(view.getId()){
            case R.id.btn_recharge:
                String recPin=edTxtPin.getText().toString();//get pin
                dialogCheckPin.dismiss();//dismiss the dialog
                // Re-arms matching for later frames.
                gotPin=true;
                rechargePin(recPin,sp);
                break;
            case R.id.btn_retry:
                dialogCheckPin.dismiss();//dismiss the dialog
                retry();
                break;
        }
    }

    /**
     * Dials the provider's recharge code, then the pin, then the back code, as a direct call; when
     * permission is missing it only asks for it. Any exception, including a null provider, ends in
     * a toast.
     */
    public void rechargePin(String pin, ServiceProvider provider){
        try {
            // Without call permission nothing is dialled; the request result restarts the activity,
            // unless denied for good, and the pin has to be scanned or typed again.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        REQUEST_CALL);
            }else {
                //intent the dialer
                String recCode= Uri.encode(provider.getRechargeCode()+pin+provider.getBackCode());
                // Uri.encode turns '#' into %23 so it reaches the dialer rather than starting a
                // URI fragment; for example, the parts "*1*", "123" and "#" give "*1*123%23".
                Log.e(TAG, "rechargePin: calling recharge code");
                // ACTION_CALL places the call without showing the dialer first, which is why
                // CALL_PHONE is checked above.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + recCode)));
            }
        }catch (Exception e){
            Toast.makeText(this, "ERROR: "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each provider button dismisses spDialog, builds that provider from its string resources,
     * restyles the main button and stores the code in Constants.SIMCODE, so the dialogs can show
     * it; the main button opens the dialog instead.
     */
    public void onClickSp(View view){
        //create sp
        switch (view.getId()){
            case R.id.btn_sp_mobitel:
                spDialog.dismiss();
                sp=new ServiceProvider(getString(R.string.mobitel_rechCode),
                        getString(R.string.mobitel_pinSize),
                        getString(R.string.mobitel_name));
                sp.setBackCode(getString(R.string.mobitel_backCode));
                btnChangeAsSim(MOBITEL);//  <----- btn change asc sim
                Constants.SIMCODE=MOBITEL;
                Toast.makeText(this, "Mobitel", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_sp_etisalat:
                spDialog.dismiss();
                sp=new ServiceProvider(getString(R.string.etisalat_rechCode),
                        getString(R.string.etisalat_pinSize),
                        getString(R.string.etisalat_name));
                // This provider dials nothing after the pin, so the back code is empty and nothing
                // is appended.
                sp.setBackCode("");
                btnChangeAsSim(ETISALAT);//  <----- btn change asc sim
                Toast.makeText(this, "Etisalat", Toast.LENGTH_SHORT).show();
                Constants.SIMCODE=ETISALAT;
                break;
            case R.id.btn_sp_airtel:
                spDialog.dismiss();
                sp=new ServiceProvider(getString(R.string.airtel_rechCode),
                        getString(R.string.airtel_pinSize),
                        getString(R.string.airtel_name));
                sp.setBackCode(getString(R.string.airtel_backCode));
                btnChangeAsSim(AIRTEL);//  <----- btn change asc sim
                Toast.makeText(this, "Airtel", Toast.LENGTH_SHORT).show();
                Constants.SIMCODE=AIRTEL;
                break;
            case R.id.btn_sp_Hutch:
                spDialog.dismiss();
                sp=new ServiceProvider(getString(R.string.hutch_rechCode),
                        getString(R.string.hutch_pinSize),
                        getString(R.string.hutch_name));
                sp.setBackCode(getString(R.string.hutch_backCode));
                btnChangeAsSim(HUTCH);//  <----- btn change asc sim
                Toast.makeText(this, "Hutch", Toast.LENGTH_SHORT).show();
                Constants.SIMCODE=HUTCH;
                break;
            case R.id.btn_sp_dialog:
                spDialog.dismiss();
                sp=new ServiceProvider(getString(R.string.dialog_rechCode),
                        getString(R.string.dialog_pinSize),
                        getString(R.string.dialog_name));
                sp.setBackCode(getString(R.string.dialog_backCode));
                btnChangeAsSim(DIALOG);//  <----- btn change asc sim
                Constants.SIMCODE=DIALOG;
                Toast.makeText(this, "Dialog", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_sp_main:
                showSpDialog();
                break;
        }
    }

    /**
     * Builds the provider dialog anew each time; onClickSp dismisses it through spDialog, so the
     * field must point at this dialog.
     */
    public void showSpDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View view=getLayoutInflater().inflate(R.layout.layout_service_pro,null);
        builder.setView(view);
        spDialog=builder.create();
        spDialog.show();
    }

    /**
     * Matches a provider name against fixed spellings and, on a match, sets sp, the main button
     * and Constants.SIMCODE; an unknown name changes nothing, so sp can stay null. Both callers
     * uppercase the name first, so a match needs an all-caps spelling such as "DIALOG LK"; on a
     * retry the name comes from the provider name resource and must uppercase to one of these.
     */
    public void checkSim(String simnameStr){

        if(simnameStr.equals("Mobitel") ||
                simnameStr.equals("MOBITEL LK") ||
                simnameStr.equals("MOBITEL")){
            sp=new ServiceProvider(getString(R.string.mobitel_rechCode),
                    getString(R.string.mobitel_pinSize),
                    getString(R.string.mobitel_name));
            sp.setBackCode(getString(R.string.mobitel_backCode));
            btnChangeAsSim(MOBITEL);//  <----- btn change asc sim
            Constants.SIMCODE=MOBITEL;
        }else if(simnameStr.equals("Dialog") ||
                simnameStr.equals("DIALOG LK") ||
                simnameStr.equals("DIALOG")
                ){
            sp=new ServiceProvider(getString(R.string.dialog_rechCode),
                    getString(R.string.dialog_pinSize),
                    getString(R.string.dialog_name));
            sp.setBackCode(getString(R.string.dialog_backCode));
            btnChangeAsSim(DIALOG);//  <----- btn change asc sim
            Constants.SIMCODE=DIALOG;
        }else if(simnameStr.equals("Hutch") ||
                simnameStr.equals("HUTCH LK") ||
                simnameStr.equals("HUTCH")
                ){
            sp=new ServiceProvider(getString(R.string.hutch_rechCode),
                    getString(R.string.hutch_pinSize),
                    getString(R.string.hutch_name));
            sp.setBackCode(getString(R.string.hutch_backCode));
            btnChangeAsSim(HUTCH);//  <----- btn change asc sim
            Constants.SIMCODE=HUTCH;
        }else if(simnameStr.equals("Airtel") ||
                simnameStr.equals("AIRTEL LK") ||
                simnameStr.equals("AIRTEL")
                ){
            sp=new ServiceProvider(getString(R.string.airtel_rechCode),
                    getString(R.string.airtel_pinSize),
                    getString(R.string.airtel_name));
            sp.setBackCode(getString(R.string.airtel_backCode));
            btnChangeAsSim(AIRTEL);//  <----- btn change asc sim
            Constants.SIMCODE=AIRTEL;
        }else if(simnameStr.equals("Etisalat") ||
                simnameStr.equals("ETISALAT LK") ||
                simnameStr.equals("ETISALAT")
                ){
            sp=new ServiceProvider(getString(R.string.etisalat_rechCode),
                    getString(R.string.etisalat_pinSize),
                    getString(R.string.etisalat_name));
            // As in onClickSp, no back code is dialled for this provider.
            sp.setBackCode("");
            btnChangeAsSim(ETISALAT);//  <----- btn change asc sim
            Constants.SIMCODE=ETISALAT;
        }
    }

    /**
     * Shows the provider's name and background on the main button; a code outside the five, such
     * as 0, leaves the button unchanged.
     */
    public void btnChangeAsSim(int sim){
        switch (sim){
            case MOBITEL:
                btnSpMain.setText("Mobitel");
                btnSpMain.setBackgroundResource(R.drawable.rec_mobitel_sh);
                break;
            case ETISALAT:
                btnSpMain.setText("Etisalat");
                btnSpMain.setBackgroundResource(R.drawable.rec_etisalat_sh);
                break;
            case AIRTEL:
                btnSpMain.setText("Airtel");
                btnSpMain.setBackgroundResource(R.drawable.rec_airtel_sh);
                break;
            case HUTCH:
                btnSpMain.setText("Hutch");
                btnSpMain.setBackgroundResource(R.drawable.rec_hutch_sh);
                break;
            case DIALOG:
                btnSpMain.setText("Dialog");
                btnSpMain.setBackgroundResource(R.drawable.rec_dialog_sh);
                break;
        }
    }

    /**
     * Same styling as btnChangeAsSim, applied to a dialog's label view.
     */
    public void txtViewChangeAsSim(int sim, TextView txView){
        switch (sim){
            case MOBITEL:
                txView.setText("Mobitel");
                txView.setBackgroundResource(R.drawable.rec_mobitel_sh);
                break;
            case ETISALAT:
                txView.setText("Etisalat");
                txView.setBackgroundResource(R.drawable.rec_etisalat_sh);
                break;
            case AIRTEL:
                txView.setText("Airtel");
                txView.setBackgroundResource(R.drawable.rec_airtel_sh);
                break;
            case HUTCH:
                txView.setText("Hutch");
                txView.setBackgroundResource(R.drawable.rec_hutch_sh);
                break;
            case DIALOG:
                txView.setText("Dialog");
                txView.setBackgroundResource(R.drawable.rec_dialog_sh);
                break;
        }
    }

    /**
     * Restarts the activity with isRetry set, so onCreate skips the operator lookup and restores
     * the provider by name. Finishing drops this instance and its state, gotPin included.
     */
    public void retry(){
        Intent intent=new Intent(this,MainActivity.class);
        if(sp!=null) {//no provider when the sim was not recognized
            intent.putExtra("simName",sp.getProviderName());
        }
        intent.putExtra("isRetry",true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        txtRec.release();//frees the recognizer, which each restart builds anew
        finish();
    }

    /**
     * Back never leaves directly; it opens an exit dialog, which onExit dismisses through
     * exit_alertDialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        View exLay=getLayoutInflater().inflate(R.layout.exit_lay,null);
        adb.setView(exLay);
        exit_alertDialog=adb.create();
        exit_alertDialog.show();

    }
    /**
     * Exit moves the task to the background and kills the process; retry restarts the scanner and
     * keeps the provider.
     */
    public void onExit(View view){
        switch (view.getId()){
            case R.id.btn_exit_exit:
                exit_alertDialog.dismiss();
                moveTaskToBack(true);
                Process.killProcess(Process.myPid());
                System.exit(1);
                finish();
                break;
            case R.id.btn_exit_retry:
                exit_alertDialog.dismiss();
                retry();
                break;
        }
    }

    /**
     * A grant, or a denial that may still be asked again, restarts the activity so onCreate runs
     * its permission checks again; only the first result is read, so for REQUEST_ALL the call
     * permission is checked on the next start. A cancelled request brings no results and changes
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(grantResults.length==0){//cancelled, e.g. asked again while a request was open
            return;
        }
        if(grantResults[0]!=PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[0])){
            Log.e(TAG, "onRequestPermissionsResult: Permission denied for good" );
            return;//asking again would be refused at once
        }

        // Every case restarts the same way whatever the answer; the new intent has no extras, so
        // onCreate reads the operator name again.
        switch(requestCode){
            case REQUEST_CAMERA:
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }else{
                    Log.e(TAG, "onRequestPermissionsResult: Permission denied..." );
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }break;

            case REQUEST_CALL:
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }else{
                    Log.e(TAG, "onRequestPermissionsResult: Permission denied..." );
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }break;

            case REQUEST_ALL:
                if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }else{
                    Log.e(TAG, "onRequestPermissionsResult: Permission denied..." );
                    startActivity(new Intent(this,MainActivity.class));
                    finish();
                }
        }
    }

    /**
     * Opens a dialog for typing the pin by hand, caps the field at the chosen provider's pin
     * length, and stops the camera so no scan opens the check dialog meanwhile.
     */
    public void onTypePin(View view){
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        View typePinLayout=getLayoutInflater().inflate(R.layout.pin_type_layout,null);
        adb.setView(typePinLayout);
        typePinAD=adb.create();
        //get find view
        txtTypePin=typePinLayout.findViewById(R.id.txt_type_pin_sp);
        edTypePin=typePinLayout.findViewById(R.id.ed_txt_type_rech_pin);

        typePinAD.show();
        // These fixed lengths are separate from the pinSize resources the scanner uses; with no
        // provider the field has no cap, and orPinAmount keeps its earlier value, 0 on a fresh
        // start.
        if(!(Constants.SIMCODE==0)){//if sim select
            txtViewChangeAsSim(Constants.SIMCODE,txtTypePin);
            switch (Constants.SIMCODE){
                case MOBITEL:
                    edTypePin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});//Mobitel pin has 14 digits
                    orPinAmount=14;
                    break;
                case ETISALAT:
                    edTypePin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(14)});//Etisalat pin has 14 digits
                    orPinAmount=14;
                    break;
                case AIRTEL:
                    edTypePin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});//Airtel pin has 12 digits
                    orPinAmount=12;
                    break;
                case HUTCH:
                    edTypePin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});//Hutch pin has 12 digits
                    orPinAmount=12;
                    break;
                case DIALOG:
                    edTypePin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});//Dialog pin has 12 digits
                    orPinAmount=12;
                    break;
            }
        }
        cameraSource.stop();//stop cam
    }

    //method of the recharge button at dialog
    public void onRech(View view){
        // Accepts only a pin of exactly orPinAmount characters: with Airtel chosen (12), "12345"
        // is rejected and twelve digits are dialled, while empty input gets its own message.
        String pinStr=edTypePin.getText().toString();//getting the enter pin number
        if(pinStr.equals("") || !(pinStr.length()==orPinAmount)){//check pin
            if(pinStr.equals("")) {
                Toast.makeText(this, "Please enter pin code", Toast.LENGTH_SHORT).show();
                showDialog("Please enter pin code");
            }
            else if(!(pinStr.length()==orPinAmount)){
                Toast.makeText(this, "You entered pin that was incorrect ... Please enter correct pin", Toast.LENGTH_SHORT).show();
                showDialog("You entered pin that was incorrect ... Please enter correct pin");
            }
        }else {
            // Dismissed only after a valid entry; on a rejected one the dialog stays open for
            // correction.
            rechargePin(pinStr, sp);
            typePinAD.dismiss();
        }
    }

    /**
     * Shows an error with a single Ok button; the listener dismisses through errDialog, which is
     * assigned before the dialog is shown, so it closes this dialog.
     */
    public void showDialog(String passage){
        AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
        adb.setTitle("Error Occurred");
        adb.setMessage(passage);
        adb.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                errDialog.dismiss();
            }
        });
        errDialog=adb.create();
        errDialog.show();
    }
}
