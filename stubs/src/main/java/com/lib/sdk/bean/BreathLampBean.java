// Stands in for the device SDK's BreathLampBean (System.OpenBreathLamp).
package com.lib.sdk.bean;

public class BreathLampBean {
}
