/*
 * Fetches, caches and writes device configurations through FunSDK for one device at a time, and
 * binds their fields to ConfigView widgets by reflection. A request stores the expected bean class
 * in configObjects under the config name. OnFunSDKResult receives the SDK reply, parseConfigResult
 * turns its JSON into a bean, BeanFlattener fills configInstances under a "name:" prefix, and
 * applyObjectToView copies field values into the views in viewMap. setConfig goes the other way:
 * applyViewToObject writes view values back into the bean before it is serialised and sent. Most
 * outcomes end in dispatchResult, which notifies every listener in the static callbacks map and
 * closes the loading dialog.
 */
package app.devicelist;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.annotation.JSONField;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.sydevia.data.ConfigView;

import app.base.ErrorCodeManager;
import app.device.AppDataManager;
import app.ui.dialog.LoadingDialog;
import app.ui.listener.FunSdkMessageListener;
import app.ui.listener.StringIntListener;
import alarm.dialog.DialogUtils;
import app.util.BeanFlattener;
import app.util.ByteUtils;
import app.core.AppContext;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FunSdkConfigManager implements IFunSDKResult {

    /**
     * Maps a config name to the requested bean Class until a reply is parsed, and to the parsed
     * bean afterwards; getConfigObject treats a stored Class as no data yet.
     */
    public HashMap<String, Object> configObjects;
    /**
     * Keyed by view key plus id, as built in addView; the apply and remove loops only match String
     * keys that start with a config name and a colon.
     */
    public HashMap<Object, ConfigView> viewMap;
    /**
     * Filled by BeanFlattener under keys that begin with the config name and a colon;
     * ConfigView.getClassName selects the object that owns a view's field.
     */
    public HashMap<String, Object> configInstances;
    /**
     * Static and replaced by an empty map whenever a manager is constructed; every listener here
     * receives every result, whatever key it was added under.
     */
    public static HashMap<String, StringIntListener> callbacks;
    /**
     * setContext clears this, so it has to be assigned after each getInstance call for the
     * password dialog to appear.
     */
    public PositionListener configLoader;
    public Context context;

    public static FunSdkConfigManager instance;

    public static String deviceId;

    /**
     * Handle from FunSDK.GetId that routes SDK replies to OnFunSDKResult; every request below
     * passes it.
     */
    public static int funSdkId;

    public FunSdkConfigManager() {
        configObjects = new HashMap<>();
        viewMap = new HashMap<>();
        configInstances = new HashMap<>();
        callbacks = new HashMap<>();
        funSdkId = FunSDK.GetId(funSdkId, this);
    }

    /**
     * Returns the shared instance. Each call rebinds the context, which also clears configLoader,
     * and adds the callback under key, replacing any earlier callback with the same key.
     */
    public static FunSdkConfigManager getInstance(Context context, String key, String deviceId, StringIntListener callback) {
        if (instance == null) {
            instance = new FunSdkConfigManager();
        }

        instance.setContext(context);

        // An empty id keeps the current device and its caches.
        if (!StringUtils.isStringNULL(deviceId)) {
            instance.setDeviceId(deviceId);
        }

        if (callback != null) {
            callbacks.put(key, callback);
        }

        return instance;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // A negative seq is taken to mean the loading dialog should stay open; the sign is removed
        // before ex reaches listeners.
        boolean waitResult = true;

        if (ex.seq < 0) {
            waitResult = false;
        }

        ex.seq = Math.abs(ex.seq);

        switch (msg.what) {
            // Results here are dispatched as type 0. Error -11301 opens the password dialog only
            // when context has the same class as the application context and configLoader is set.
            // Neither it nor -11406 notifies listeners or drops the cache.
            case 5128: {
                if (msg.arg1 < 0) {
                    if (msg.arg1 == -11301) {
                        try {
                            if (StringUtils.contrast(context.getClass().getName(),
                                    AppContext.getContext().getClass().getName())) {
                                if (configLoader != null) {
                                    DialogUtils.showPasswordSetup(AppContext.getContext(),
                                            AppDataManager.getInstance().findDevice(deviceId), msg.what, configLoader);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (waitResult) {
                            LoadingDialog.getInstance(context).dismiss();
                        }
                    } else if (msg.arg1 == -11406) {
                        if (waitResult) {
                            LoadingDialog.getInstance(context).dismiss();
                        }
                    } else {
                        ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                        dispatchResult(msg, ex, ex.str, false, 0, waitResult);
                    }
                } else if (ex.pData != null) {
                    String jsonStr = ByteUtils.bytesToString(ex.pData);
                    parseConfigResult(msg, ex, jsonStr, ex.str, 0, waitResult);
                } else {
                    dispatchResult(msg, ex, ex.str, false, 0, waitResult);
                }
            }
            break;

            // Type 1 closes the dialog whatever waitResult says. A failure keeps the cache,
            // because dispatchResult skips removeConfig for type 1.
            case 5129: {
                if (msg.arg1 < 0) {
                    LoadingDialog.getInstance(context).dismiss();
                    ErrorCodeManager.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                    dispatchResult(msg, ex, ex.str, false, 1, waitResult);
                } else {
                    LoadingDialog.getInstance(context).dismiss();
                    dispatchResult(msg, ex, ex.str, true, 1, waitResult);
                }
            }
            break;

            // Type 2 shows no error box, and here a success without a payload counts as success.
            case 5131: {
                if (msg.arg1 < 0) {
                    dispatchResult(msg, ex, ex.str, false, 2, waitResult);
                } else {
                    String jsonStr;
                    if (ex.pData != null) {
                        jsonStr = ByteUtils.bytesToString(ex.pData);
                        parseConfigResult(msg, ex, jsonStr, ex.str, 2, waitResult);
                    } else {
                        dispatchResult(msg, ex, ex.str, true, 2, waitResult);
                    }
                }
            }
            break;
        }

        return 0;
    }

    /**
     * Matching keys are collected first and removed afterwards, because removing from a HashMap
     * while iterating its entrySet throws ConcurrentModificationException.
     */
    public void removeViewsFor(String method) {
        int i;
        ArrayList<Object> keyList = new ArrayList<>();

        for (Map.Entry<Object, ConfigView> entry : viewMap.entrySet()) {
            Object key = entry.getKey();
            if (key instanceof String) {
                String strT = (String) key;
                if (strT.startsWith(method + ":")) {
                    keyList.add(key);
                }
            }
        }

        for (i = 0; i < keyList.size(); i++) {
            if (viewMap.containsKey(keyList.get(i))) {
                viewMap.remove(keyList.get(i));
            }
        }
        keyList.clear();
    }

    /**
     * Returns only a parsed bean: null when the name is unknown, was never fetched successfully,
     * or still holds the requested Class.
     */
    public Object getConfigObject(String method) {
        if (configObjects.containsKey(method)) {
            Object obj = configObjects.get(method);
            if (obj != null && obj instanceof Class<?>) {
                return null;
            }
            return obj;
        }
        return null;
    }

    /**
     * Drops the name's flattened objects, its views and its cache entry. A name missing from
     * configObjects is left alone, so any views registered for it stay.
     */
    public void removeConfig(String method) {
        int i;
        if (configObjects.containsKey(method)) {
            ArrayList<String> keyList = new ArrayList<>();
            for (Map.Entry<String, Object> entry : configInstances.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(method + ":")) {
                    keyList.add(key);
                }
            }

            for (i = 0; i < keyList.size(); i++) {
                if (configInstances.containsKey(keyList.get(i))) {
                    configInstances.remove(keyList.get(i));
                }
            }

            removeViewsFor(method);
            configObjects.remove(method);
        }
    }

    public void removeCallback(String key) {
        if (callbacks.containsKey(key)) {
            callbacks.remove(key);
        }
    }

    public final void applyViews(String method) {
        for (Map.Entry<Object, ConfigView> entry : viewMap.entrySet()) {
            Object key = entry.getKey();
            if (key instanceof String) {
                String strT = (String) key;
                if (strT.startsWith(method + ":")) {
                    ConfigView view = entry.getValue();
                    applyViewToObject(method, view);
                }
            }
        }
    }

    /**
     * When StringUtils.contrast does not match the stored id, all caches are wiped and, if an id
     * was already held, the user is unregistered and a new id is taken. For the same device GetId
     * is simply called again with the current id.
     */
    public void setDeviceId(String deviceId) {
        if (!StringUtils.contrast(deviceId, FunSdkConfigManager.deviceId)) {
            clearAll();
            FunSdkConfigManager.deviceId = deviceId;

            if (funSdkId > 0) {
                FunSDK.UnRegUser(funSdkId);
                funSdkId = FunSDK.GetId(funSdkId, this);
            }
        } else {
            funSdkId = FunSDK.GetId(funSdkId, this);
        }
    }

    public void setContext(Context context) {
        this.context = context;
        configLoader = null;
    }

    /**
     * The key must start with the config name and a colon for the apply and remove methods to find
     * the view; a later view with the same key and id replaces the earlier one.
     */
    public void addView(ConfigView view) {
        viewMap.put(view.getKey() + view.getId(), view);
    }

    /**
     * Always sends a request with a 5000 timeout. toggleConfig instead reuses a cached config and
     * passes 1024 as its timeout.
     */
    public void getConfig(String configName, int channel, Class<?> type, boolean waitResult) {
        requestConfig(configName, channel, 5000, type, waitResult);
    }

    public void toggleConfig(String configName, int channel, Class<?> type, boolean waitResult) {
        toggleConfigWithSize(configName, channel, 1024, type, waitResult);
    }

    /**
     * The class is stored only for a new name, so an already parsed bean stays cached, and its
     * class guides the next parse in parseConfigResult.
     */
    public void requestConfig(String configName, int channel, int timeout, Class<?> type, boolean waitResult) {
        LoadingDialog.getInstance(context).show();
        if (!configObjects.containsKey(configName)) {
            configObjects.put(configName, type);
        }

        int nwaitResult = 0;
        if (!waitResult) {
            nwaitResult = -1;
        }

        // The last argument is 0 to wait for the result and -1 not to.
        FunSDK.DevGetConfigByJson(funSdkId, deviceId, configName, 1024, channel, timeout, nwaitResult);
    }

    /**
     * On a cache hit nothing is sent: views are refreshed from the cache and success is reported
     * at once as type 0 with null msg and ex.
     */
    public void toggleConfigWithSize(String configName, int channel, int timeout, Class<?> type, boolean waitResult) {
        LoadingDialog.getInstance(context).show();
        if (configObjects.containsKey(configName)) {
            applyViewsFor(configName);
            dispatchResult(null, null, configName, true, 0, waitResult);
        } else {
            configObjects.put(configName, type);
            int nwaitResult = 0;
            if (!waitResult) {
                nwaitResult = -1;
            }
            FunSDK.DevGetConfigByJson(funSdkId, deviceId, configName, 1024, channel, timeout, nwaitResult);
        }
    }

    /**
     * Overwrites the stored type on every call. When waitResult is false the wait time is negated,
     * so 10 becomes -10.
     */
    public void sendCommand(String method, int command, String sendData, Class<?> type, int waitTimeSeconds, boolean waitResult,
                            boolean showLoading) {
        if (showLoading) {
            LoadingDialog.getInstance(context).show();
        }
        configObjects.put(method, type);

        byte[] byteData = null;
        if (sendData != null) {
            byteData = sendData.getBytes();
        }
        if (!waitResult) {
            waitTimeSeconds = -1 * waitTimeSeconds;
        }

        FunSDK.DevCmdGeneral(funSdkId, deviceId, command, method, -1, 5000, byteData, -1, waitTimeSeconds);
    }

    /**
     * Copies one view's value into its flattened object. Returns true when a setter-only or field
     * write finishes, and false for a missing object or field, an unconvertible value, a hidden
     * view or a reflection error.
     */
    public final boolean applyViewToObject(String method, ConfigView view) {
        if (view == null) {
            return false;
        }

        // Id -1 marks a view that has only a setter; it is called with the whole config bean.
        if (view.getId() == -1) {
            invokeSetter(view, configObjects.get(method));
            return true;
        }
        try {
            // A missing entry means this config has not been parsed, so there is nothing to write
            // into.
            Object obj = configInstances.get(view.getClassName());
            if (obj == null) {
                return false;
            }
            Object fieldValue = null;
            try {
                Object value = view.getValue();
                if (view.getFieldName() == null) {
                    if (value == null) {
                        invokeSetter(view, configObjects.get(method));
                    } else {
                        invokeSetter(view, configObjects.get(method), value);
                    }
                } else {
                    // The setter receives the bean and the view value. A non-null return replaces
                    // the value before conversion.
                    Object setterResult = invokeSetter(view, configObjects.get(method), value);
                    if (setterResult != null) {
                        value = setterResult;
                    }
                    Field field = obj.getClass().getDeclaredField(view.getFieldName());
                    field.setAccessible(true);
                    // convert the view value to the field's type
                    if (field.getType() == int.class) {
                        if (value instanceof String) {
                            // For example "12" becomes 12 and true becomes 1. Non-numeric text
                            // throws NumberFormatException, a subclass of
                            // IllegalArgumentException, which is caught below.
                            fieldValue = Integer.valueOf((String) value);
                        } else if (value instanceof Boolean) {
                            fieldValue = ((Boolean) value) ? 1 : 0;
                        } else {
                            fieldValue = value;
                        }
                    } else if (field.getGenericType().toString().contains("java.lang.String")) {
                        if (value instanceof Integer) {
                            fieldValue = ByteUtils.toHexString((Integer) value);
                        } else {
                            fieldValue = "" + value;
                        }
                    } else if (field.getType() == boolean.class) {
                        // For boolean fields, a Boolean is kept as it is; otherwise only the
                        // Integer 1 or the text "true" gives true.
                        // Other field types leave fieldValue null, so nothing is written.
                        if (value instanceof Boolean) {
                            fieldValue = value;
                        } else if (value instanceof Integer) {
                            fieldValue = ((Integer) value) == 1;
                        } else if (value instanceof String) {
                            fieldValue = StringUtils.contrast((String) value, "true");
                        }
                    }

                    // A view that is not visible never writes back, even when it holds a valid
                    // value.
                    if (fieldValue == null || !view.isVisible()) {
                        return false;
                    }

                    field.set(obj, fieldValue);
                }
                return true;
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
                return false;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void sendCommand(String method, int command, String sendData, Class<?> type, int waitTimeSeconds, boolean waitResult) {
        sendCommand(method, command, sendData, type, waitTimeSeconds, waitResult, true);
    }

    public void sendCommandNoWait(String method, int command, String sendData, Class<?> type, boolean waitResult) {
        LoadingDialog.getInstance(context).show();
        configObjects.put(method, type);

        byte[] byteData = null;
        if (sendData != null) {
            byteData = sendData.getBytes();
        }

        int nwaitResult = 0;
        if (!waitResult) {
            nwaitResult = -1;
        }

        FunSDK.DevCmdGeneral(funSdkId, deviceId, command, method, -1, 5000, byteData, -1,
                nwaitResult);
    }

    /**
     * Pulls view values into the parsed bean, serialises it and sends it. When nothing has been
     * parsed for the name, it closes the dialog and returns false.
     */
    public boolean setConfig(String method, int channel, boolean waitResult) {
        LoadingDialog.getInstance(context).show();
        Object setObject = getConfigObject(method);

        String outPut = null;

        outPut = HandleConfigData.getSendData(HandleConfigData.getFullName(method, channel), "0x01", setObject);
        if (setObject != null) {

            // Must run before serialising; otherwise the send would carry the values from the last
            // device reply rather than the user's edits.
            applyViews(method);

            outPut = HandleConfigData.getSendData(HandleConfigData.getFullName(method, channel), "0x01", setObject);

            int nwaitResult = 0;
            if (!waitResult) {
                nwaitResult = -1;
            }

            FunSDK.DevSetConfigByJson(funSdkId, deviceId, method, outPut, channel, 5000, nwaitResult);
            return true;
        }

        LoadingDialog.getInstance(context).dismiss();
        return false;
    }


    /**
     * Leaves callbacks and the static deviceId as they are.
     */
    public void clearAll() {
        configObjects.clear();
        viewMap.clear();
        configInstances.clear();
    }

    public final void applyViewsFor(String method) {
        for (Map.Entry<Object, ConfigView> entry : viewMap.entrySet()) {
            Object key = entry.getKey();
            if (key instanceof String) {
                String strT = (String) key;
                if (strT.startsWith(method + ":")) {
                    ConfigView view = entry.getValue();
                    applyObjectToView(method, view);
                }
            }
        }
    }

    /**
     * Disables the view when its object or field is missing, the field fails the access test
     * below, or reflection fails.
     */
    public final void applyObjectToView(String method, ConfigView view) {
        if (view == null) {
            return;
        }

        if (view.getId() == -1) {
            invokeGetter(view, configObjects.get(method));
            return;
        }
        Object obj;
        try {
            obj = configInstances.get(view.getClassName());
            if (obj == null) {
                view.setEnable(false);
                return;
            }
            Field field = null;
            try {
                if (view.getFieldName() == null) {
                    Object viewObj = invokeGetter(view, configObjects.get(method));
                    if (viewObj != null) {
                        view.setValue(viewObj);
                    }
                } else {

                    field = obj.getClass().getDeclaredField(view.getFieldName());
                    field.setAccessible(true);
                    // The modifiers are compared for exact equality with PUBLIC, so a public
                    // static or public final field counts as non-public and needs the JSONField
                    // annotation.
                    if (field.getModifiers() != Modifier.PUBLIC
                            && field.getAnnotation(JSONField.class) == null) {
                        view.setEnable(false);
                        return;
                    }
                    Object fieldObj = field.get(obj);

                    // Ability views only switch visibility: a true Boolean or a non-zero Integer
                    // shows them, and other types leave visibility unchanged.
                    if (view.isAbility()) {
                        if (fieldObj instanceof Boolean) {
                            view.setVisible((Boolean) fieldObj);
                        } else if (fieldObj instanceof Integer) {
                            view.setVisible(((Integer) fieldObj) != 0);
                        }
                    } else {
                        if (fieldObj instanceof String) {
                            String strVal = (String) fieldObj;
                            // Hex text starting with "0x" is turned into a number by
                            // ByteUtils.toInt before it reaches the getter or the view.
                            if (!StringUtils.isStringNULL(strVal) && strVal.startsWith("0x")) {
                                fieldObj = ByteUtils.toInt(strVal);
                            }
                        }

                        // The getter receives the bean and the field value, and a non-null return
                        // replaces the value shown. A hidden view is not updated.
                        Object viewObj = invokeGetter(view, configObjects.get(method), fieldObj);
                        if (viewObj != null) {
                            fieldObj = viewObj;
                        }

                        if (!view.isVisible()) {
                            return;
                        }

                        view.setValue(fieldObj);
                    }
                }
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
                view.setEnable(false);
                return;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            view.setEnable(false);
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            view.setEnable(false);
            return;
        }
    }

    /**
     * Runs the view's setter on the view's instance. It returns null when there is no setter, the
     * setter returns nothing, or the call fails, so callers cannot tell these cases apart.
     */
    public final Object invokeSetter(ConfigView view, Object... args) {
        Method method = view.getSetMethod();
        Object result = null;

        if (method != null) {
            try {
                method.setAccessible(true);
                try {
                    result = method.invoke(view.getInstanceObj(), args);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Parses jsonStr into the type recorded for command: a stored Class directly, a list by the
     * class of its first element, otherwise the class of the bean parsed last time. An empty list
     * returns false without notifying anyone.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final boolean parseConfigResult(Message msg, MsgContent ex, String jsonStr, String command,
                                           int type, boolean waitResult) {
        // A reply for a name that was never requested, or whose entry is null, is reported as
        // success without parsing.
        if (configObjects.containsKey(command)) {
            Object attrObj = configObjects.get(command);
            if (attrObj == null) {
                dispatchResult(msg, ex, command, true, type, waitResult);
                return false;
            }
            boolean success = false;
            HandleConfigData<Object> result = new HandleConfigData<Object>();
            if (attrObj instanceof Class) {
                success = result.getDataObj(jsonStr, (Class) attrObj);
            } else if (attrObj instanceof ArrayList) {
                ArrayList array = (ArrayList) attrObj;
                Class cls;
                if (array.size() > 0) {
                    cls = (Class) array.get(0).getClass();
                } else {
                    return false;
                }
                success = result.getDataObj(jsonStr, cls);
            } else {
                success = result.getDataObj(jsonStr, attrObj.getClass());
            }

            // The cache, the flattened objects and the views are all updated before listeners run,
            // so they see filled views.
            if (success) {
                Object getObj = result.getObj();
                configObjects.put(command, getObj);
                BeanFlattener.flattenObject(configInstances, getObj.getClass(), getObj, command + ":");
                applyViewsFor(command);
                dispatchResult(msg, ex, command, true, type, waitResult);
                return true;
            } else {
                dispatchResult(msg, ex, command, false, type, waitResult);
                return false;
            }

        } else {
            dispatchResult(msg, ex, command, true, type, waitResult);
            return false;
        }
    }

    /**
     * A failure of type 0 or 2 drops the cached config, its objects and its views before listeners
     * run, so a listener calling getConfigObject gets null. Type 1 failures keep them.
     */
    public final void dispatchResult(Message msg, MsgContent ex, String method, boolean ret, int type, boolean waitResult) {
        if (!ret && type != 1) {
            removeConfig(method);
        }
        if (callbacks.size() > 0) {
            for (Map.Entry<String, StringIntListener> entry : callbacks.entrySet()) {
                StringIntListener callback = entry.getValue();
                if (callback != null) {
                    if (ret) {
                        callback.onSuccess2(method, type);
                    } else {
                        callback.onFailure(method, type);
                    }
                    // Listeners of this type also get the raw message, which is null after a cache
                    // hit in toggleConfigWithSize.
                    if (callback instanceof FunSdkMessageListener) {
                        ((FunSdkMessageListener) callback).onMessage(msg, ex);
                    }
                }
            }
        }

        if (waitResult) {
            LoadingDialog.getInstance(context).dismiss();
        }
    }

    /**
     * Follows the same rules as invokeSetter, using the view's getter.
     */
    public final Object invokeGetter(ConfigView view, Object... args) {
        Method method = view.getGetMethod();
        Object result = null;

        if (method != null) {
            try {
                method.setAccessible(true);
                try {
                    result = method.invoke(view.getInstanceObj(), args);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
