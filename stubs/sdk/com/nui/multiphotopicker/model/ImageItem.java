/* Stand-in for the photo picker's ImageItem: one chosen picture, by its file path. A public field, so
 * fastjson writes and reads it as the callers do (PublishActivity keeps the list in preferences). */
package com.nui.multiphotopicker.model;

public class ImageItem {

	// Path of the picture file on the device.
	public String sourcePath;
}
