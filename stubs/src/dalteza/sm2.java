/*
 * Stand-in for the layout config of a Firebase In-App Messaging message (no registry serves that
 * library), under its obfuscated name: d() and e() are the image's maximum height and width.
 */
package dalteza;

public class sm2 {
    private final int maxImageHeight;
    private final int maxImageWidth;

    public sm2(int maxImageHeight, int maxImageWidth) {
        this.maxImageHeight = maxImageHeight;
        this.maxImageWidth = maxImageWidth;
    }

    public int d() {
        return maxImageHeight;
    }

    public int e() {
        return maxImageWidth;
    }
}
