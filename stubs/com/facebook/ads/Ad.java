// Stand-in for the Audience Network SDK (not served here).
package com.facebook.ads;

public interface Ad {
}
