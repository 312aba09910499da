/* Stand-in for Umeng update's UmengDialogButtonListener: which button of the update dialog was tapped.
 * The stand-in agent never shows that dialog, so it is never called. */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
