/*
 * Lazily sets up one shared manager. It also holds a two-thread scheduled pool for repeating tasks
 * and a single-thread executor for one-off work, all in static fields. getInstance creates
 * whichever of the three is still null, so it must run before the execute methods, and it rebuilds
 * the scheduled pool after shutdownScheduled clears it. The execute methods never start the passed
 * Thread; its run method is called on the single worker, one task at a time.
 */
package app.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    public static ThreadPoolManager instance = null;
    public static ScheduledExecutorService scheduledPool = null;
    public static ExecutorService singleExecutor = null;
    /**
     * Read only when a scheduled pool is created, so a change takes effect only for the next pool
     * built.
     */
    public static int poolSize = 2;    //定时任务池大小

    public static ThreadPoolManager getInstance() {
        if (instance == null)
            instance = new ThreadPoolManager();
        if(scheduledPool == null)
            scheduledPool = Executors.newScheduledThreadPool(poolSize);
        if(singleExecutor == null)
            singleExecutor = Executors.newSingleThreadExecutor();
        return instance;
    }

    /**
     * 在initialDelay(秒)后,每隔period(秒)执行一次runnable
     * @param runnable 任务
     * @param initialDelay    初始执行延时
     * @param period    间隔时间
     */
    public void scheduleAtFixedRate(Runnable runnable, long initialDelay, long period) {
        if(scheduledPool == null) {
            scheduledPool = Executors.newScheduledThreadPool(poolSize);
        }
        // Both delays are in seconds; with initialDelay 5 and period 60 the task first runs after
        // 5 s, then every 60 s.
        scheduledPool.scheduleAtFixedRate(runnable, initialDelay, period, TimeUnit.SECONDS);
    }

    /**
     * 清空定时任务
     */
    public void shutdownScheduled() {
        if(scheduledPool != null) {
            scheduledPool.shutdown();
            // A shut-down executor rejects new tasks, so clearing the field lets the next
            // scheduleAtFixedRate or getInstance build a fresh pool.
            scheduledPool = null;
        }
    }

    /**
     * 执行线程
     */
    public void execute(Thread thread) {
        // MAX_PRIORITY is 10, so this passes 5, the normal priority.
        executeWithPriority(thread, Thread.MAX_PRIORITY / 2);
    }

    /**
     * 执行优先级别线程
     * @param priority [Thread.MIN_PRIORITY, Thread.MAX_PRIORITY]
     */
    public void executeWithPriority(Thread thread, int priority) {
        // Values outside 1..10, such as 0 or 11, fall back to 5; values in range are kept as
        // given.
        final int effective = (priority > Thread.MAX_PRIORITY || priority < Thread.MIN_PRIORITY) ? Thread.MAX_PRIORITY / 2 : priority;
        thread.setPriority(effective);
        // Tasks run one at a time in submission order, on the worker at the requested priority.
        singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Thread worker = Thread.currentThread();
                int previous = worker.getPriority();
                worker.setPriority(effective);
                try {
                    thread.run();
                } finally {
                    // Restoring in finally stops the shared worker from carrying this task's
                    // priority into the next queued task, even when the task throws.
                    worker.setPriority(previous);
                }
            }
        });
    }
}
