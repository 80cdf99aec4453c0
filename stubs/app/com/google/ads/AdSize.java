// Stand-in for the banner ad SDK's AdSize (an ad service, not rebuilt).
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
