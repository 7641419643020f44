/*
 * Binds one view, found by id in an activity, to a string key and to stored getter and setter
 * Method objects, and forwards value, visibility and enable changes to a ViewHelper. Each
 * constructor builds the key once from a main name, the extra parts and the field name.
 * setClassName and setFieldName do not rebuild it. The getter and setter share one target
 * instance, so whichever of setGetMethod or setSetMethod runs last decides it.
 */
package com.sydevia.data;

import android.app.Activity;

import app.devicelist.ViewHelper;

import java.lang.reflect.Method;

public class ConfigView {
	public int mId; // view的Id
	public Activity mAct; // view所在的上下文环境
	public ViewHelper mManager; // view的管理器，进行一些基本设置的操作
	public boolean mIsEnable = false; // view的enable状态
	/**
	 * Given by the second constructor; the first constructor leaves it false.
	 */
	public boolean mIsAbility = false; // view的能力集
	public String mClassName; // view的类名
	public String mFieldName; // view的成员变量名
	public String mKey; // ConfigView的索引,“类名$成员变量名”
	public Method mSetMethod; // 针对于View值得put,get方法
	public Method mGetMethod;
	public Object mInstanceObj; // 调用get,set方法的实例对象

	public Object[] mExFieldNames;

	/**
	 * Joins the extra parts with "$": a Class adds its simple name, anything else its string form,
	 * and an Integer gets a leading "$" even when it comes first. Example: mainName "Main", parts
	 * (Foo.class, 3, "x") and field "f" give class name "Main:Foo$3$x" and key "Main:Foo$3$x$f".
	 * With no parts the key is "Main:$f".
	 */
	public ConfigView(Activity act, int id, String fieldName, String mainName,
			Object... exField) {
		mClassName = "";
		mManager = new ViewHelper();
		mAct = act;
		mFieldName = fieldName;
		mId = id;
		for (Object obj : exField) {
			if (mClassName.length() > 0 || obj instanceof Integer)
				mClassName += "$";
			if (obj instanceof Class<?>)
				mClassName += ((Class<?>) obj).getSimpleName();
			else
				mClassName += obj;
		}
		mClassName = mainName + ":" + mClassName;
		mKey = mClassName + "$" + this.mFieldName;
	}

	/**
	 * Builds the name and key the same way as the other constructor, and also stores the ability
	 * flag.
	 */
	public ConfigView(Activity act, int id, boolean ability, String fieldName,
			String mainName, Object... exField) {
		mClassName = "";
		mManager = new ViewHelper();
		mAct = act;
		mFieldName = fieldName;
		mId = id;
		mIsAbility = ability;
		for (Object obj : exField) {
			if (mClassName.length() > 0 || obj instanceof Integer)
				mClassName += "$";
			if (obj instanceof Class<?>)
				mClassName += ((Class<?>) obj).getSimpleName();
			else
				mClassName += obj;
		}
		mClassName = mainName + ":" + mClassName;
		mKey = mClassName + "$" + this.mFieldName;
	}
	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Activity getActivity() {
		return mAct;
	}

	public String getClassName() {
		return mClassName;
	}

	public String getFieldName() {
		return mFieldName;
	}

	public Method getGetMethod() {
		return mGetMethod;
	}

	public int getId() {
		return mId;
	}

	public Object getInstanceObj() {
		return mInstanceObj;
	}

	public String getKey() {
		return mKey;
	}

	public Method getSetMethod() {
		return mSetMethod;
	}

	public Object getValue() {
		return mManager.getValue(mAct, mId);
	}

	public boolean isAbility() {
		return mIsAbility;
	}

	/**
	 * Returns the stored flag, not the view's current state.
	 */
	public boolean isEnable() {
		return mIsEnable;
	}

	public boolean isVisible() {
		return mManager.isViewVisible(mAct, mId);
	}

	/**
	 * Changes the class name only; mKey keeps the value the constructor built.
	 */
	public void setClassName(String className) {
		mClassName = className;
	}

	/**
	 * Stores the flag for isEnable and also pushes it to the view through the helper.
	 */
	public void setEnable(boolean enabled) {
		mIsEnable = enabled;
		mManager.setViewEnabled(mAct, mId, enabled);
	}

	public void setFieldName(String fieldName) {
		mFieldName = fieldName;
	}

	public void setGetMethod(Object instanceObj, Method method) {
		mInstanceObj = instanceObj;
		mGetMethod = method;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public void setSetMethod(Object instanceObj, Method method) {
		mInstanceObj = instanceObj;
		mSetMethod = method;
	}

	/**
	 * Picks the helper call from the runtime type of value; null or any other type returns false
	 * without calling the helper.
	 */
	public boolean setValue(Object value) {
		if (value instanceof Boolean) {
			return mManager.setBoolValue(mAct, mId, ((Boolean) value)
					.booleanValue());
		} else if (value instanceof Integer) {
			return mManager.setIntValue(mAct, mId, ((Integer) value)
					.intValue());
		} else if (value instanceof String) {
			return mManager.setStringValue(mAct, mId, (String) value);
		}
		return false;
	}

	public void setVisible(boolean visible) {
		mManager.setViewVisible(mAct, mId, visible);
	}
}
