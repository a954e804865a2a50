/*
 * Opens one camera by facing, sizes its preview to the supported size nearest a request, and
 * throttles preview frames to the requested rate before passing them to the detector on a
 * HandlerThread of its own. The Builder only fills fields, which start then reads. start calls
 * stop first, so a second start releases the earlier camera and worker, and stop must be called to
 * free the camera and end the thread.
 */
package com.melvevia.scj_mobile.recha;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.gms.vision.Detector;

import java.io.IOException;

/**
 * Previews a camera on a surface and hands its frames, at most the requested number a second, to
 * a detector on a worker thread.
 */
public class CameraSource {
    final Detector<?> detector;
    /**
     * Requested preview size, and the CameraInfo facing to open; a facing left at 0 picks a back
     * camera.
     */
    int width,height,facing;
    float fps;
    String focusMode,flashMode;
    Camera camera;
    HandlerThread worker;

    private CameraSource(Detector<?> detector){
        this.detector=detector;
    }

    public static class Builder{
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector){
            source=new CameraSource(detector);
        }
        public Builder setRequestedPreviewSize(int width,int height){
            source.width=width;
            source.height=height;
            return this;
        }
        public Builder setFacing(int facing){
            source.facing=facing;
            return this;
        }
        public Builder setRequestedFps(float fps){
            source.fps=fps;
            return this;
        }
        public Builder setFocusMode(String focusMode){
            source.focusMode=focusMode;
            return this;
        }
        public Builder setFlashMode(String flashMode){
            source.flashMode=flashMode;
            return this;
        }
        /**
         * Hands back the instance the setters filled, so setter calls made on the builder after
         * build still change it.
         */
        public CameraSource build(){
            return source;
        }
    }

    /**
     * Opens the first camera with the requested facing, with the supported preview size nearest
     * the requested one, and the focus and flash modes where the camera has them.
     */
    public void start(SurfaceHolder holder) throws IOException {
        // Releases any camera and worker from an earlier start, so calling start twice does not
        // leave the first camera open.
        stop();
        Camera.CameraInfo info=new Camera.CameraInfo();
        for(int id=0;id<Camera.getNumberOfCameras() && camera==null;id++){
            Camera.getCameraInfo(id,info);
            if(info.facing==facing){
                camera=Camera.open(id);
            }
        }
        if(camera==null){
            throw new IOException("No camera with facing "+facing);
        }
        Camera.Parameters params=camera.getParameters();
        Camera.Size best=null;
        for(Camera.Size size:params.getSupportedPreviewSizes()){
            // Scores each size by the sum of its width and height differences and keeps the first
            // lowest score; for a 300x200 request, 320x240 scores 20+40=60.
            if(best==null || Math.abs(size.width-width)+Math.abs(size.height-height)
                    <Math.abs(best.width-width)+Math.abs(best.height-height)){
                best=size;
            }
        }
        params.setPreviewSize(best.width,best.height);
        // A mode the camera does not list is not set, so the camera keeps its own.
        if(params.getSupportedFocusModes()!=null && params.getSupportedFocusModes().contains(focusMode)){
            params.setFocusMode(focusMode);
        }
        if(params.getSupportedFlashModes()!=null && params.getSupportedFlashModes().contains(flashMode)){
            params.setFlashMode(flashMode);
        }
        camera.setParameters(params);
        camera.setPreviewDisplay(holder);

        worker=new HandlerThread("CameraSource");
        worker.start();
        final Handler handler=new Handler(worker.getLooper());
        // The size handed on with each frame is the chosen preview size, not the requested one,
        // because preview buffers come in that size.
        final int frameWidth=best.width,frameHeight=best.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            long next=0;//earliest time of the next frame handed on

            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                long now=SystemClock.elapsedRealtime();
                // Frames that arrive before next are dropped before any work is posted to the
                // worker.
                if(now<next){
                    return;
                }
                // At 2 fps, 1000/2 gives a 500 ms gap: a frame at time t passes, and the next
                // passes only from t+500.
                next=now+(long)(1000/fps);
                // NV21 frames start with the grey plane, one byte a pixel.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        detector.receiveFrame(data,frameWidth,frameHeight);
                    }
                });
            }
        });
        camera.startPreview();
    }

    public void stop(){
        if(camera!=null){
            // Clearing the callback first stops frames from being handed on while the camera is
            // stopped and released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera=null;
        }
        if(worker!=null){
            // Quitting the worker drops frames that were posted but have not yet run.
            worker.quit();
            worker=null;
        }
    }
}
