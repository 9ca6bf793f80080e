/* Stand-in for the ads SDK's AdError. */
package com.google.android.gms.ads;

/**
 * Carries no code or message here, unlike the ads SDK's AdError.
 */
public class AdError {
}
