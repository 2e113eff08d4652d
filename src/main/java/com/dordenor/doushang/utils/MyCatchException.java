package com.dordenor.doushang.utils;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

public class MyCatchException extends FragmentActivity implements Thread.UncaughtExceptionHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void uncaughtException(Thread t, final Throwable e) {
		Log.i("＝＝＝＝＝＝mmm=====", "uncaughtException   " + e);
	}
}
