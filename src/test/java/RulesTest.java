import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the jobs rest on that need no emulator: keys, text, maths, scheduling, the ball. */
public class RulesTest {

	@Test
	public void keyTableGivesTheFirstMatchingRowOrMinusOne() {
		KeyValueTable keys = new KeyValueTable(CricketData.pairs);
		assertEquals(1, keys.valueFor(-22));
		assertEquals(2, keys.valueFor(-21));
		assertEquals(7, keys.valueFor(-20));
		assertEquals(7, keys.valueFor('5'));
		assertEquals(-1, keys.valueFor(-7));
		assertEquals(2, new KeyValueTable(new int[][] { { 9, 2 }, { 9, 3 } }).valueFor(9));
	}

	@Test
	public void splitLeavesATrailingEmptyPartNull() {
		assertArrayEquals(new String[] { "a", "bc", null }, StringUtil.split("a,bc,", ','));
		assertArrayEquals(new String[] { "Rules" }, StringUtil.split("Rules", '|'));
	}

	@Test
	public void integerSquareRootSineAndCosine() {
		assertEquals(3, CricketData.isqrt(10));
		assertEquals(1000, CricketData.isqrt(1000000));
		assertEquals(65535, CricketData.isqrt(65535L * 65535L));
		assertEquals(0, CricketData.isqrt(-4));
		assertEquals(5000, CricketData.sin(150));
		assertEquals(-5000, CricketData.sin(210));
		assertEquals(-10000, CricketData.sin(270));
		assertEquals(0, CricketData.sin(360));
		assertEquals(5000, CricketData.cos(60));
		assertEquals(-10000, CricketData.cos(180));
		assertEquals(CricketData.sin(20), CricketData.cos(430));
	}

	@Test
	public void randomInRangeStaysInItsBounds() {
		assertEquals(0, CricketData.randomInRange(5, 5));
		for (int i = 0; i < 200; i++) {
			int value = CricketData.randomInRange(-50, 50);
			assertTrue(value >= -50 && value <= 50);
			Thread.yield();
		}
	}

	@Test
	public void schedulerRunsEachTaskAtItsOwnPeriod() throws Exception {
		final int[] runs = new int[2];
		TaskScheduler scheduler = new TaskScheduler(10, 3);
		Runnable fast = new Runnable() {
			public void run() {
				runs[0]++;
			}
		};
		Runnable slow = new Runnable() {
			public void run() {
				runs[1]++;
			}
		};
		assertTrue(scheduler.addTask(fast, 20));
		assertTrue(scheduler.addTask(slow, 50));
		assertTrue(scheduler.addTask(new Runnable() { // one that fails stops no other
			public void run() {
				throw new IllegalStateException();
			}
		}, 10));
		assertTrue(scheduler.addTask(fast, 10)); // already there: keeps its slot and period
		assertFalse(scheduler.addTask(new Thread(), 10)); // no free slot
		Thread.sleep(1000);
		scheduler.removeTask(fast);
		scheduler.removeTask(slow);
		int fastRuns = runs[0], slowRuns = runs[1];
		assertTrue(fastRuns + " against " + slowRuns, fastRuns * 10 >= slowRuns * 22 && fastRuns * 10 <= slowRuns * 28);
		Thread.sleep(100);
		assertEquals(fastRuns, runs[0]);
		scheduler.cancel();
	}

	@Test
	public void projectileFliesAlongItsYawAndComesDown() {
		// speed 36 is 100 units a tick; 45 degrees up, along the across axis (yaw 0)
		Projectile ball = new Projectile(1000, 0, 2000, 36, 45, 0);
		ball.update(100);
		assertEquals(1000, ball.position[0]);
		assertEquals(2000 + 707, ball.position[2]);
		assertEquals(658, ball.position[1]);
		// a symmetric flight: up as long as it comes down, landing at the angle it left
		ball.update(1442);
		assertTrue(ball.position[1] <= 0 && ball.position[1] > -100);
		assertEquals(45, ball.findAngleIndex(1442), 4);
		// yaw 90 sends it along the other axis
		ball.yaw = 90;
		ball.update(100);
		assertEquals(1000 + 707, ball.position[0]);
		assertEquals(2000, ball.position[2]);
		// a ball held (mode 1) stays at its origin
		ball.mode = 1;
		ball.update(500);
		assertArrayEquals(new int[] { 1000, 0, 2000 }, ball.position);
	}
}
