/*
 * Checks that CallbackFunction gives each background run its own info: eight executes are queued,
 * each run returns getFunctionInfo().getId(), and after Tasks.finish every returned id maps to a
 * result equal to itself.
 */
package com.velterio.android.dearmovapic;

import static org.junit.Assert.assertEquals;

import com.velterio.android.lib.util.CallbackFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackFunctionTest {

	/** getFunctionInfo names the calling task, while the tasks run before it on that thread wait to be removed. */
	@Test
	public void functionInfoNamesTheCallingTask() throws Exception {
		Tasks.start();
		CallbackFunction<Integer> function = new CallbackFunction<Integer>((done, id) -> { }) {
			@Override
			protected int getArgumentsCount() {
				return 0;
			}

			@Override
			protected Class<?> getArgumentsType(final int position) {
				return null;
			}

			@Override
			protected Integer doInBackground(final Object... args) {
				return getFunctionInfo().getId();
			}
		};
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 8; i++) {
			// execute returns the id under which getResult later finds that run's result.
			ids.add(function.execute());
		}
		Tasks.finish();
		for (int id : ids) {
			assertEquals(id, (int) function.getResult(id));
		}
	}
}
