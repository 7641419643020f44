package app.ui.listener;

/**
 * Start, finish and error callbacks for a task. onError2 also passes a count.
 */
public interface TaskListener {
    void onError2(String msg, int pulledCount);

    void onFinish();

    void onStart();
}
