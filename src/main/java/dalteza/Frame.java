package dalteza;

/**
 * A camera frame handed to a FrameDetector, with the metadata of its image.
 */
public class Frame {
    public final Metadata metadata;

    public Frame(Metadata metadata) {
        this.metadata = metadata;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** The image's size and its rotation in quarter turns. */
    public static class Metadata {
        public int width;
        public int height;
        public int rotation;

        public Metadata(Metadata other) {
            width = other.width;
            height = other.height;
            rotation = other.rotation;
        }

        /** Gives the sizes of the upright image: a quarter or three-quarter turn swaps them. */
        public void normalize() {
            if (rotation % 2 != 0) {
                int w = width;
                width = height;
                height = w;
            }
            rotation = 0;
        }
    }
}
