// Stand-in for the Google Mobile Ads SDK's banner view: a type only.
package com.google.android.gms.ads;

public class AdView {
}
