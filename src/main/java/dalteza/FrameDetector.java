package dalteza;

import android.util.SparseArray;

public abstract class FrameDetector<T> {
	
	   //==============================================================================================
	    // Processor
	    //==============================================================================================

	    /**
	     * A Processor is in charge of receiving detection results and handling them appropriately.
	     */
	    public interface Processor<T> {
	        /**
	         * Once the FrameDetector has completed detection on a given frame, it will submit the
	         * detection results to the receiveDetections method of the Processor.
	         *
	         * @param detections  The results of detection on the frame.
	         */
	        void receiveDetections(Detections<T> detections);

	        /**
	         * Called to let the Processor know to clean itself up as it is about to be discarded.
	         */
	        void release();
	    }

	    //==============================================================================================
	    // Detections instance
	    //==============================================================================================

	    /**
	     * A detections instance is a container structure which holds the results of a detection
	     * operation.
	     * <p>
	     * This container structure is passed to the receiveDetections function of a Processor, once a
	     * detection operation has been completed.
	     */
	    public static class Detections<T> {

	        public final SparseArray<T> detectedItems;
	       

	        public Detections(SparseArray<T> items,
	                          Frame.Metadata frameMetadata,
	                          boolean detectorIsOperational) {
	            detectedItems = items;
	           
	        }
	        
	        public SparseArray<T> getDetectedItems() {
	            return detectedItems;
	        }

	    }

	    public final Object lock = new Object();
	    public Processor<T> processor;

	    public void setProcessor(Processor<T> processor) {
	        synchronized (lock) {
	            if (this.processor != null) {
	                this.processor.release();
	            }

	            this.processor = processor;
	        }
	    }

	    public void release() {
	        synchronized (lock) {
	            if (processor != null) {
	                processor.release();
	                processor = null;
	            }
	        }
	    }

	    public void processFrame(Frame frame) {
	        Frame.Metadata metadataForDetections = new Frame.Metadata(frame.getMetadata());
	        metadataForDetections.normalize();

	        SparseArray<T> detectedItems = detectFrame(frame);
	        boolean detectorIsOperational = isDetectionEnabled();
	        Detections<T> detections = new Detections<T>(detectedItems, metadataForDetections, detectorIsOperational);

	        synchronized (lock) {
	            if (processor != null) {
	                processor.receiveDetections(detections);
	            } else {
	                throw new IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.");
	            }
	        }
	    }

	    public abstract SparseArray<T> detectFrame(Frame frame);

	    public abstract boolean isDetectionEnabled();
}
