// Stand-in for the device SDK's MsgContent: the payload that comes with a result message.
package com.lib;

public class MsgContent {
    public int sender;
    public int seq;
    public int arg3;
    public String str;
    public byte[] pData;
}
