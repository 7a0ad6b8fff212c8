// Stand-in for the StartApp ad base type.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
