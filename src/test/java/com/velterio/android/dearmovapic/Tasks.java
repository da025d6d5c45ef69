package com.velterio.android.dearmovapic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the app's AsyncTasks on one background thread, so that a test can let their work finish. */
final class Tasks {
	private static ExecutorService sBackground;

	static void start() {
		sBackground = Executors.newSingleThreadExecutor();
		ShadowPausedAsyncTask.overrideExecutor(sBackground);
	}

	/** Waits for the background work started so far, then runs what it posted to the main looper. */
	static void finish() throws Exception {
		sBackground.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
