/*
 * Runs a subclass's doInBackground on an AsyncTask and reports each run, by id, to a callback on
 * the main thread. execute checks the arguments against getArgumentsCount and getArgumentsType,
 * registers a BgTask in mTasks under its hashCode and returns that id. When the task ends, its
 * outcome goes into mResults, from which getResult returns the value or rethrows the stored
 * exception. While the task runs, code inside doInBackground can find its own task through
 * getFunctionInfo, which matches worker thread ids.
 */
package com.velterio.android.lib.util;

import android.os.AsyncTask;

import java.util.HashMap;

public abstract class CallbackFunction<ResultType> {

	public interface Callback<ResultType> {
		void onFinish(final CallbackFunction<ResultType> function, final int id);
	}

	public static class FunctionCanceledException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private class Result {
		private ResultType mResult;
		private Exception mException;

		private Result(final ResultType result, final Exception exception) {
			mResult = result;
			mException = exception;
		}
	}

	private class BgTask extends AsyncTask<Void, Void, ResultType> {
		private Callback<ResultType> mCallback;
		private Exception mException = null;
		private boolean isFinished = false;
		private long mThreadId = 0;
		private final Object[] mArgs;

		BgTask(final Object[] args) {
			super();
			mArgs = args;
		}

		public long getThreadId() {
			return mThreadId;
		}

		@Override
		protected ResultType doInBackground(Void... params) {
			// Recorded so that getFunctionInfo, called from the subclass's doInBackground on this
			// thread, can find this task.
			mThreadId = Thread.currentThread().getId();
			try {
				return CallbackFunction.this.doInBackground(mArgs);
			}
			catch (Exception e) {
				mException = e;
				return null;
			}
			finally {
				// Cleared once done, so that a later task on this pooled thread is not taken for
				// this one while this one still waits to be removed.
				mThreadId = 0;
			}
		}

		@Override
		protected void onPostExecute(final ResultType result) {
			super.onPostExecute(result);
			// isFinished makes storing and notifying happen once, since a cancelled task can reach
			// both this method and onCancelled.
			if (! isFinished) {
				isFinished = true;
				if (isCancelled()) {
					onCancelled();
				}
				else {
					final int id = hashCode();
					if (mCallback != null) {
						final Result outcome = new Result(result, mException);
						// The outcome is stored only when a callback is set, so without one
						// getResult for this id returns null.
						mResults.put(id, outcome);
						mCallback.onFinish(CallbackFunction.this, id);
					}
					synchronized (mTasks) {
						mTasks.remove(id);
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (! isFinished) {
				isFinished = true;
				final int id = hashCode();
				// A cancelled task always stores FunctionCanceledException, so getResult for its
				// id throws it.
				final Result outcome = new Result(null, new FunctionCanceledException());
				mResults.put(id, outcome);
				if (mCallback != null) {
					mCallback.onFinish(CallbackFunction.this, id);
				}
				synchronized (mTasks) {
					mTasks.remove(id);
				}
			}
		}
	}

	protected final class FunctionInfo {
		private final BgTask mTask;

		private FunctionInfo(final BgTask task) {
			mTask = task;
		}

		public int getId() {
			// The same hashCode that execute returns and that keys mTasks and mResults.
			return mTask.hashCode();
		}

		public boolean isCancelled() {
			return mTask.isCancelled();
		}
	}

	private final HashMap<Integer, BgTask> mTasks = new HashMap<Integer, BgTask>();
	private final HashMap<Integer, Result> mResults = new HashMap<Integer, Result>();

	private Callback<ResultType> mCallback = null;

	public CallbackFunction(final Callback<ResultType> callback) {
		super();
		setCallback(callback);
	}

	public final void setCallback(final Callback<ResultType> callback) {
		mCallback = callback;
	}

	protected abstract int getArgumentsCount();

	protected abstract Class<?> getArgumentsType(final int position);

	protected FunctionInfo getFunctionInfo() {
		synchronized (mTasks) {
			final long threadId = Thread.currentThread().getId();
			for (Integer hash : mTasks.keySet()) {
				final BgTask task = mTasks.get(hash);
				if (task.getThreadId() == threadId) {
					return new FunctionInfo(task);
				}
			}
		}
		// Reached when called off every registered task's worker thread, for example from the main
		// thread.
		return null;
	}

	protected abstract ResultType doInBackground(final Object... args) throws Exception;

	public final int execute(final Object... args) {
		final int argc = getArgumentsCount();
		if (argc != 0) {
			// Only the first argc arguments are checked, and each must be non-null and an instance
			// of its declared type; with argc 2, execute("a") throws "Too few arguments."
			if (args.length < argc) {
				throw new IllegalArgumentException("Too few arguments.");
			}
			else {
				for (int i = 0; i < argc; i++) {
					final Class<?> type = getArgumentsType(i);
					if (!type.isAssignableFrom(args[i].getClass())) {
						throw new IllegalArgumentException("Bad argument type.");
					}
				}
			}
		}

		final BgTask task = new BgTask(args);
		// The callback is copied now, so a later setCallback does not change where this run
		// reports.
		task.mCallback = mCallback;
		final int hash = task.hashCode();
		// Locked like the other changes of mTasks, since getFunctionInfo reads it on a worker thread.
		synchronized (mTasks) {
			mTasks.put(hash, task);
		}
		task.execute();
		return(hash);
	}

	public final ResultType getResult(final int id) throws Exception {
		ResultType result = null;
		// An unknown id, or the id of a task still running, gives null rather than an exception.
		if (mResults.containsKey(id)) {
			final Result r = mResults.get(id);
			if (r.mException != null) {
				throw r.mException;
			}
			result = r.mResult;
		}
		return result;
	}

	public final boolean cancel(final int id, final boolean mayInterruptIfRunning) {
		boolean result = false;
		if (mTasks.containsKey(id)) {
			final BgTask task = mTasks.get(id);
			result = task.cancel(mayInterruptIfRunning);
		}
		return(result);
	}

	public synchronized void cancelAll(final boolean enableCallback, final boolean mayInterruptIfRunning) {
		for (Integer id : mTasks.keySet()) {
			final BgTask task = mTasks.get(id);
			if (! enableCallback) {
				// With enableCallback false the callback is dropped, so onCancelled still stores
				// the cancellation but notifies nobody.
				task.mCallback = null;
			}
			task.cancel(mayInterruptIfRunning);
		}
	}
}
