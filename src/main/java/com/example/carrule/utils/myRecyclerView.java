/*
 * Adds nothing to RecyclerView; its three constructors pass straight to the superclass, so layouts
 * can inflate it by this class name.
 */
package com.example.carrule.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that the layouts use.
 */
public class myRecyclerView extends RecyclerView {
	public myRecyclerView(Context context) {
		super(context);
	}

	public myRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public myRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
