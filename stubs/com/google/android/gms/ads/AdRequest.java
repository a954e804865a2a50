// Stand-in for Google's ad request: ads are not rebuilt, and the app only declares a field of
// this type.
package com.google.android.gms.ads;

public class AdRequest {
}
