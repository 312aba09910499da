/* Stand-in for Umeng update's UmengUpdateListener: the answer of an update check. updateStatus 0 means
 * an update is available, 1 no update (the stand-in agent always answers 1). */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
