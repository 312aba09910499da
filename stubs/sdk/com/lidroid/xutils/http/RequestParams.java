/* Stand-in for xUtils 2's RequestParams: the body parameters of a request, in the order added.
 * HttpHandler sends them form-encoded (UTF-8), or as multipart/form-data when a File is present. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	// Parallel lists; a value is a String or a File. Names may repeat (e.g. "answer[]").
	final List<String> names = new ArrayList<String>();
	final List<Object> values = new ArrayList<Object>();

	public RequestParams() {
	}

	public void addBodyParameter(String name, String value) {
		names.add(name);
		values.add(value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		names.add(name);
		values.add(file == null ? (Object) "" : file);
	}

	boolean hasFile() {
		for (Object value : values) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}
}
