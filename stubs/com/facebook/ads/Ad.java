// Stand-in for the ad service (see README): no ad ever loads here.
package com.facebook.ads;

public interface Ad {
}
