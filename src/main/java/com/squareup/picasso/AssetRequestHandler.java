package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

class AssetRequestHandler extends RequestHandler {
    private AssetManager assetManager;
    // Length of "file:///android_asset/"
    private static final int ASSET_PREFIX_LENGTH = 22;
    private final Context context;
    private final Object lock = new Object();

    AssetRequestHandler(Context context) {
        this.context = context;
    }

    static String getFilePath(Request request) {
        return request.uri.toString().substring(ASSET_PREFIX_LENGTH);
    }

    public boolean canHandleRequest(Request request) {
        Uri uri = request.uri;
        // Accepts only file URIs whose first path segment is android_asset, which is the prefix
        // getFilePath cuts off.
        return "file".equals(uri.getScheme())
                && !uri.getPathSegments().isEmpty()
                && "android_asset".equals(uri.getPathSegments().get(0));
    }

    public Result load(Request request, int networkPolicy) throws IOException {
        // Fetches the AssetManager lazily. The second check under the lock stops concurrent first
        // loads from each fetching it.
        if (this.assetManager == null) {
            synchronized (this.lock) {
                if (this.assetManager == null) {
                    this.assetManager = this.context.getAssets();
                }
            }
        }
        Source source = Okio.source(this.assetManager.open(AssetRequestHandler.getFilePath(request)));
        // Assets are reported as loaded from DISK.
        return new Result(source, Picasso.LoadedFrom.DISK);
    }
}
