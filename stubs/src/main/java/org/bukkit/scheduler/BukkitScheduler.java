// Stand-in for the Bukkit API's BukkitScheduler: the clock moves only when the stand-in server's console
// waits, at 20 ticks a second, so that no task ever runs beside a command.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<Task>();
	private long tick;

	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	/**
	 * A delay of 0 never fires here, since advance moves the clock before checking; Bukkit runs it
	 * next tick.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(task, tick + delay, period));
		return tasks.size();
	}

	public void advance(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			for (Task task : tasks) {
				if (task.next == tick) {
					task.next += task.period;
					task.runnable.run();
				}
			}
		}
	}
}
