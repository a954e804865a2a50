// Stand-in for Google Play services' vision Detector, which no registry here serves: only the
// members that the app calls. Frames are handed in as a grey image, one byte a pixel.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(byte[] grey, int width, int height);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    /** Detects in one frame and hands the items to the processor, on the caller's thread. */
    public void receiveFrame(byte[] grey, int width, int height) {
        SparseArray<T> items = detect(grey, width, height);
        if (processor != null) {
            processor.receiveDetections(new Detections<T>(items));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
