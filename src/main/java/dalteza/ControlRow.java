package dalteza;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;

/**
 * A GMAP control's state: its map, the markers and polylines drawn on it, and the circle overlay
 * that filters the markers.
 */
public class ControlRow {
    private GoogleMap map;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polyline> polylines = new ArrayList<>();
    private OverlayHolder overlayHolder;

    public ControlRow(GoogleMap map) {
        this.map = map;
    }

    /** A control whose map comes later, when the Maps SDK hands it over (GoogleMapControl). */
    protected ControlRow() {
    }

    protected void setMap(GoogleMap map) {
        this.map = map;
    }

    public GoogleMap getMap() {
        return map;
    }

    public GoogleMap getModel() {
        return map;
    }

    public GoogleMap getControlModel() {
        return map;
    }

    public ArrayList<Marker> getMarkers() {
        return markers;
    }

    public ArrayList<Polyline> getPolylines() {
        return polylines;
    }

    public OverlayHolder getOverlayHolder() {
        return overlayHolder;
    }

    public OverlayHolder getOverlay() {
        return overlayHolder;
    }

    public OverlayHolder overlay() {
        return overlayHolder;
    }

    /** The new circle replaces the one the overlay held. */
    public void setCircle(Circle circle) {
        overlayHolder = new OverlayHolder(circle);
    }

    public void addCircle(Circle circle) {
        setCircle(circle);
    }
}
