/*
 * A SurfaceView subclass whose only constructor passes the context to its parent.
 */
package com.solrenix.newapp;

import android.content.Context;
import android.view.SurfaceView;

public class DemoSurfaceView extends SurfaceView
{
	public DemoSurfaceView(Context context)
	{
		super(context);
	}
}
