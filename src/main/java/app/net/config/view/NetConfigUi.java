/*
 * Screen side of the network settings: the presenter pushes read values into these setters,
 * toggles loading and input, and reads back the DHCP checked state.
 */
package app.net.config.view;

import android.content.Context;

public interface NetConfigUi {
    void setDhcpChecked(boolean checked);

    boolean isDhcpChecked();

    void setDns1(String dns1);

    void showLoading(boolean isLoading, String msg);

    void setIpAddress(String ipAddress);

    Context getContext();

    void setInputEnabled(boolean inputEnabled);

    void setGateway(String gateway);

    void setSubnetMask(String subnetMask);

    void setMacAddress(String macAddress);

    void setDns2(String dns2);

    void setDhcpSwitch(boolean enable);
}
