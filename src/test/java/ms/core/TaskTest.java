/*
 * Starts a separate webapp with WebTestBase.startWebapp and counts how often the task classes
 * below run, keying the counts by the ServletContext each task receives so other servers in the
 * same JVM do not mix into them. The test lets the tasks run about 650 ms, stops the server, waits
 * again and checks that the count has stopped and that Disabled never ran.
 */
package ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;

/** SystemTaskListener runs the enabled tasks of config/task.xml until the context stops. */
public class TaskTest {
	/**
	 * A concurrent map, because the counters are written by the task threads while the test thread
	 * reads them.
	 */
	static final Map<ServletContext, AtomicInteger> RUNS = new ConcurrentHashMap<ServletContext, AtomicInteger>();

	public static class Counting extends TimerTask {
		private final ServletContext ctx;

		public Counting(ServletContext ctx) {
			this.ctx = ctx;
		}

		@Override
		public void run() {
			// The counter for a context is created on its first run.
			RUNS.computeIfAbsent(ctx, k -> new AtomicInteger()).incrementAndGet();
		}
	}

	public static class Disabled extends Counting {
		public static final AtomicInteger RAN = new AtomicInteger();

		public Disabled(ServletContext ctx) {
			super(ctx);
		}

		@Override
		public void run() {
			// This override skips super.run, so a Disabled run never touches RUNS.
			RAN.incrementAndGet();
		}
	}

	@Test
	public void enabledTaskRunsOnItsIntervalAndStopsWithTheContext() throws Exception {
		Server server = WebTestBase.startWebapp();
		ServletContext ctx = ((WebAppContext) server.getHandler()).getServletContext();
		Thread.sleep(650);
		server.stop();
		int runs = RUNS.get(ctx).get();
		// Between 3 and 30 runs in 650 ms allows for slow startup as well as short intervals.
		assertTrue("runs: " + runs, runs >= 3 && runs <= 30);
		Thread.sleep(400);
		// 400 ms after the stop the count must not have moved.
		assertEquals(runs, RUNS.get(ctx).get());
		assertEquals(0, Disabled.RAN.get());
	}
}
