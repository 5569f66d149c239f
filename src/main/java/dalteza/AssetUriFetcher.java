package dalteza;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

import okio.Okio;

/**
 *  Loads images from the 'android_asset' directory.
 *  The uri of an asset file looks like 'file:///android_asset/folder/file.ext'.
 */
public class AssetUriFetcher extends RequestHandler {
    
    public static final String ANDROID_ASSET = "android_asset";
    // length of "file:///android_asset/"
    public static final int assetPathPrefixLength = 22;
    public final Context context;
    public final Object assetLock = new Object();
    public AssetManager assetManager;
    
    public AssetUriFetcher(Context context) {
        this.context = context;
    }
    
    @Override
    public boolean canHandleRequest(Request request) {
        Uri uri = request.uri;
        return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && ANDROID_ASSET.equals(uri.getPathSegments().get(0));
    }
    
    @Override
    public RequestHandler.Result load(Request request, int i) throws IOException {
        // The asset manager is fetched once under the lock and reused by later loads.
        if (assetManager == null) {
            synchronized (assetLock) {
                if (assetManager == null) {
                    assetManager = context.getAssets();
                }
            }
        }
        // The opened asset stream is handed to the result for reading.
        return new RequestHandler.Result(Okio.source(assetManager.open(getAssetPath(request))), Picasso.LoadedFrom.DISK);
    }
    
    /**
     * @param request the request to load.
     * @return the asset's path from the request uri, as 'folder/file.ext'.
     */
    public static String getAssetPath(Request request) {
        String uriString = request.uri.toString();
        return uriString.substring(assetPathPrefixLength);
    }
}
