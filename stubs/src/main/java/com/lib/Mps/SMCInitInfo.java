// Stand-in for the device SDK's SMCInitInfo: account and token for the alarm push service.
package com.lib.Mps;

public class SMCInitInfo {
    public byte[] st_0_user = new byte[512];
    public byte[] st_1_password = new byte[512];
    public byte[] st_2_token = new byte[512];
    public byte[] st_5_appType = new byte[512];
}
