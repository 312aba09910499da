/* Stand-in for Umeng update's UmengDownloadListener: progress of an update download. The stand-in agent
 * never downloads, so it is never called. */
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadStart();

	void OnDownloadUpdate(int progress);

	void OnDownloadEnd(int result, String file);
}
