// Stand-in for the Baidu location SDK interface com.baidu.location.BDLocationListener: what
// LocationClient hands each fix to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
