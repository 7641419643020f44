/*
 * Holds one lazily created shared dispatcher that forwards status and result notifications to at
 * most one registered listener of each kind. A set call replaces the previous listener, and a
 * notify call with no listener registered does nothing.
 */
package app.util;

/**
 * 这是一个事件分发器故名EventDispatcher类，單件
 */
public class EventDispatcher  {
    public static EventDispatcher instance = null;

    /**
     * Public, so it can also be reassigned directly without going through setStatusListener.
     */
    public StatusListener statusListener = null;
    public ResultListener resultListener = null;

    /**
     * 用于加線程保護，保證單件的安全創建
     * @return 返回EventDispatcher實例对象
     */
    public static synchronized EventDispatcher getInstance() {
        // Creation runs under the class lock of this synchronized method, so concurrent first
        // calls get the same instance.
        if (null == instance) instance = new EventDispatcher();
        return instance;
    }

    /**
     * 用于向註冊了StatusListener的觀察者發送通知訊息時以OnStatus回調方法去通知觀察者
     * @param statusCode 狀態編號
     * @param statusMessage 狀態訊息字符串
     */
    public void notifyStatus(int statusCode, String statusMessage) {
        if (this.statusListener != null) {
            // Null or empty status messages are dropped, whereas notifyResult forwards any result
            // string, null included.
            if (statusMessage != null && !statusMessage.isEmpty())
                this.statusListener.onStatus(statusCode, statusMessage);
        }
    }

    /**
     * 注意：此監聽器只能註冊一個obverser，
     * 如果註冊了兩個以上obverser，呼叫會混亂，不知道調用哪個，
     * 因爲這裡只有一個字段來保存最後註冊的那個監聽器
     */
    public void setStatusListener(EventDispatcher.StatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * 注意：此監聽器只能註冊一個obverser，
     * 如果註冊了兩個以上obverser，呼叫會混亂，不知道調用哪個，
     * 因爲這裡只有一個字段來保存最後註冊的那個監聽器
     */
    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * 用於通知已註冊的observer
     * @param opeCode 用於標示是誰發出了通知
     * @param resultStr 數據
     */
    public void notifyResult(int opeCode, String resultStr) {
        if (this.resultListener != null)
            this.resultListener.onResult(opeCode, resultStr);
    }

    /**
     * (1)狀態通知以OnStatus方法回調註冊了此監聽器的觀察者
     */
    public interface StatusListener {
        public void onStatus(int statusCode, String statusMessage);
    }

    /**
     * (2)請求結果通知以OnResult方法回調註冊了此監聽器的觀察者
     */
    public interface ResultListener {
        public void onResult(int opCode, String resultJsonString);
    }
}
