// Stand-in for one StartApp native ad; the stand-in never delivers one.
package com.startapp.android.publish.ads.nativead;

import android.graphics.Bitmap;

public interface NativeAdDetails {
    String getTitle();

    String getInstalls();

    String getImageUrl();

    Bitmap getImageBitmap();
}
