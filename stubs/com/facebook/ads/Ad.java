/*
 * Stand-in for the Audience Network SDK, which is not served: no ad is ever loaded.
 */
package com.facebook.ads;

public interface Ad {
}
