// Stand-in for the banner ad SDK's AdRequest (an ad service, not rebuilt).
package com.google.ads;

public class AdRequest {
}
