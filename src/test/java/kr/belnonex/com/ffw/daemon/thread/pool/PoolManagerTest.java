/*
 * Drives PoolManager with jobs that report their start on a semaphore and then block on a latch,
 * so the test controls how many threads are busy when it reads getStatus. It checks growth to two
 * threads, queuing of a third job, shutdown by close, refusal of work after close, and reuse of a
 * thread whose job threw.
 */
package kr.belnonex.com.ffw.daemon.thread.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PoolManagerTest {

	@Test
	public void growsToItsMaximumQueuesTheRestAndEndsOnClose() throws Exception {
		PoolManager pool = new PoolManager(1, 2, 1, 1);
		assertEquals("Total Thread=1, Idle Thread=1, Work Thread=0", pool.getStatus());
		final Semaphore started = new Semaphore(0);
		final CountDownLatch release = new CountDownLatch(1);
		Runnable work = new Runnable() {
			public void run() {
				started.release();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
		};

		pool.execute(work);
		// Waiting for each job to start makes sure both threads are busy before the status is
		// read.
		started.acquire();
		pool.execute(work);
		started.acquire();
		assertEquals("Total Thread=2, Idle Thread=0, Work Thread=2", pool.getStatus());

		pool.execute(work);
		// Both threads are busy and the pool does not grow past two, so the third job stays queued
		// for at least 300 ms.
		assertEquals(false, started.tryAcquire(300, TimeUnit.MILLISECONDS));
		release.countDown();
		assertEquals(true, started.tryAcquire(5, TimeUnit.SECONDS));

		pool.close();
		// Threads finish after close returns, so activeCount is polled for up to five seconds.
		for (long end = System.currentTimeMillis() + 5000; pool.activeCount() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(0, pool.activeCount());
		try {
			pool.execute(work);
			fail("a closed pool took work");
		} catch (AleadyClosedException expected) {
		}
	}

	@Test
	public void aJobThatThrowsLeavesItsThreadToTheNextJob() throws Exception {
		PoolManager pool = new PoolManager(1, 1, 1, 1);
		final Semaphore done = new Semaphore(0);
		pool.execute(new Runnable() {
			public void run() {
				throw new IllegalStateException("job failed");
			}
		});
		pool.execute(new Runnable() {
			public void run() {
				done.release();
			}
		});
		assertEquals(true, done.tryAcquire(5, TimeUnit.SECONDS));
		// Gives the thread time to go back to idle before the status is read.
		Thread.sleep(100);
		assertEquals("Total Thread=1, Idle Thread=1, Work Thread=0", pool.getStatus());
		pool.close();
	}
}
