// Stand-in for the device SDK's SClientMessageInfo: request of the start-page advert.
package com.lib;

public class SClientMessageInfo {
    public byte[] st_b_serverIP = new byte[64];
    public int st_c_nServerPort;
    public byte[] st_d_serverUrl = new byte[256];
    public int st_e_bDownloadVideoAd;
    public int st_f_bDownloadImageAd;
    public byte[] st_g_tempFilePath = new byte[256];
    public int st_h_nViewWidth;
    public int st_i_nViewHeight;
    public byte[] st_j_language = new byte[32];
    public byte[] st_l_advertUse = new byte[64];
}
