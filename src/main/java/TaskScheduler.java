import java.util.Timer;
import java.util.TimerTask;

public final class TaskScheduler extends TimerTask {
    private final long periodMillis;
    private final Timer timer;
    private final Runnable[] tasks;
    private final int[][] taskCounters;

    public TaskScheduler(int periodMillis, int taskCount) {
        timer = new Timer();
        tasks = new Runnable[taskCount];
        taskCounters = new int[taskCount][2];
        this.periodMillis = periodMillis;
        timer.schedule(this, 0L, periodMillis);
    }

    // Cancelling the scheduler also ends its Timer's thread.
    public final boolean cancel() {
        timer.cancel();
        return super.cancel();
    }

    public final boolean addTask(Runnable task, int period) {
        for (int index = 0; index < tasks.length; index++) {
            // A task already registered keeps its slot and period; true is returned without
            // changes.
            if (task.equals(tasks[index])) {
                return true;
            }
        }
        for (int index = 0; index < tasks.length; index++) {
            if (tasks[index] == null) {
                tasks[index] = task;
                taskCounters[index][0] = period;
                // Elapsed starts at the period, so the task runs on the next tick.
                taskCounters[index][1] = period;
                return true;
            }
        }
        // False means every slot is taken.
        return false;
    }

    public final void removeTask(Runnable task) {
        for (int index = 0; index < tasks.length; index++) {
            if (task.equals(tasks[index])) {
                tasks[index] = null;
            }
        }
    }

    // Each slot keeps [period, elapsed]; a task runs once its elapsed time reaches its period.
    public final void run() {
        for (int i = 0; i < tasks.length; i++) {
            // Read once: removeTask may clear the slot from another thread meanwhile.
            Runnable task = tasks[i];
            if (task != null) {
                int[] counters = taskCounters[i];
                // Each tick adds the base period. Example: base 25 ms and task period 50 ms run
                // the task every second tick.
                counters[1] = (int) (counters[1] + periodMillis);
                if (taskCounters[i][1] >= taskCounters[i][0]) {
                    // Tasks run on the Timer thread. One that throws must not end the Timer, which
                    // runs all the others.
                    try {
                        task.run();
                    } catch (RuntimeException e) {
                    }
                    taskCounters[i][1] = 0;
                }
            }
        }
    }
}
