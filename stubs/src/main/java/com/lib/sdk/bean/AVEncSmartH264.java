// Stands in for the device SDK's AVEncSmartH264 (AVEnc.SmartH264).
package com.lib.sdk.bean;

public class AVEncSmartH264 {
}
