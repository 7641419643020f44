/*
 * Counts repeated clicks per key within a one-second window. Each countClick increments the key's
 * counter and returns the new value. It then queues a task that sleeps one second, decrements the
 * counter and removes the key once it hits zero. The result is the number of clicks on that key in
 * the last second. All map changes and counter updates happen while holding the lock on
 * clickCounts.
 */
package app.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多次点击分析管理器
 */
public class MoreClickManager {

    public Map<Object, AtomicInteger> clickCounts = new HashMap<Object, AtomicInteger>();

    /**
     * Each click holds a pool thread for about a second; beyond 1000 pending decrements, the fixed
     * pool queues the rest.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1000);


    public static MoreClickManager instance = null;


    public static MoreClickManager getInstance() {
        synchronized (MoreClickManager.class) {
            if (instance == null) {
                instance = new MoreClickManager();
            }
        }
        return instance;
    }


    /**
     * 单击统计分析
     * <p>
     * 每隔1s减去1，如果计时器终止为0则将key清除
     */
    public int countClick(Activity contextFragment, final Object key) {
        // Without window focus no click is counted and MAX_VALUE is returned; a null activity
        // skips this check.
        if (contextFragment != null && !contextFragment.hasWindowFocus()) {
            //当前页面已经失去焦点
            return Integer.MAX_VALUE;
        }
        final AtomicInteger sharedCounter;
        final int count;
        synchronized (clickCounts) {
            if (!clickCounts.containsKey(key)) {
                sharedCounter = new AtomicInteger(0);
                clickCounts.put(key, sharedCounter);
            } else
                sharedCounter = clickCounts.get(key);
            // Clicks at 0 s and 0.5 s return 1 and 2. The first decrement at 1.0 s leaves 1, so a
            // click at 1.2 s returns 2.
            count = sharedCounter.incrementAndGet();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int remainCount;
                synchronized (clickCounts) {
                    remainCount = sharedCounter.decrementAndGet();
                    if (remainCount == 0) {
                        // Removing under the same lock as the increment stops a concurrent click
                        // from bumping a counter being discarded; the next click creates a new
                        // one.
                        getClickCounts(MoreClickManager.this).remove(key);
                    }
                }
                System.out.println("MoreClickManager decrementAndGet:" + remainCount);
            }
        });
        return count;
    }

    public static Map getClickCounts(MoreClickManager moreClickManager) {
        return moreClickManager.clickCounts;
    }
}
