/* Stand-in for PullToRefresh's ILoadingLayout: the texts a refresh header shows. Only the members this
 * app calls. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	// Shown while the list is idle (the stand-in has no pull gesture, so only before a refresh).
	void setPullLabel(CharSequence pullLabel);

	// Kept for the pull gesture's "release" state, which the stand-in never reaches.
	void setReleaseLabel(CharSequence releaseLabel);

	// Shown while refreshing.
	void setRefreshingLabel(CharSequence refreshingLabel);
}
