package dalteza

import com.google.android.gms.maps.GoogleMap

/** The map a GMAP control draws on; its callers use the Maps API's GoogleMap members. */
typealias ControlModel = GoogleMap
