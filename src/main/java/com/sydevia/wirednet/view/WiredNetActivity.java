package com.sydevia.wirednet.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elsys.app.elsys.pro.R;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.NetDns;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.net.config.presenter.NetConfigPresenter;
import app.net.config.view.NetConfigUi;
import app.network.IpUtils;

/**
 * Wired network of the device: DHCP on/off, and with DHCP off its own address, mask, gateway and
 * DNS servers. The DHCP switch is saved at once; the addresses when Save is tapped.
 */
public class WiredNetActivity extends BaseActivity implements NetConfigUi {
    public NetConfigPresenter presenter;
    public ListSelectItem dhcpItem;
    public EditText ipEdit, maskEdit, gatewayEdit, dnsEdit, spareDnsEdit;
    public TextView macText;
    public boolean dhcpChecked;

    @Override
    public void onSetup(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wired_net);
        XTitleBar titleBar = findViewById(R.id.network_setting_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onClick3() {
                save();
            }
        });
        dhcpItem = findViewById(R.id.open_close_auto_config);
        ipEdit = findViewById(R.id.ip_address);
        maskEdit = findViewById(R.id.sub_network_mask);
        gatewayEdit = findViewById(R.id.gate_way);
        dnsEdit = findViewById(R.id.network_dns);
        spareDnsEdit = findViewById(R.id.network_dns_spare);
        macText = findViewById(R.id.mac);
        dhcpItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                // Nothing to send before the DHCP list has been read.
                if (presenter.getDhcpList() == null || presenter.getDhcpList().isEmpty()) {
                    item.setRightImage(dhcpChecked ? 1 : 0);
                    return;
                }
                setDhcpChecked(item.getRightValue() == 1);
                presenter.getDhcpList().get(0).Enable = dhcpChecked;
                presenter.saveDhcp();
            }
        });
        presenter = new NetConfigPresenter(this);
        presenter.loadNetCommon();
    }

    /**
     * Writes the typed addresses into the read configs; the presenter then saves DNS and after it
     * the common settings, and closes the screen.
     */
    public final void save() {
        NetCommon netCommon = presenter.getNetCommon();
        NetDns netDns = presenter.getNetDns();
        if (netCommon == null || netDns == null) {
            return;
        }
        String ip = IpUtils.toHex(ipEdit.getText().toString());
        String mask = IpUtils.toHex(maskEdit.getText().toString());
        String gateway = IpUtils.toHex(gatewayEdit.getText().toString());
        String dns = IpUtils.toHex(dnsEdit.getText().toString());
        String spareDns = IpUtils.toHex(spareDnsEdit.getText().toString());
        if (ip == null || mask == null || gateway == null || dns == null || spareDns == null) {
            Toast.makeText(this, FunSDK.TS("Input_Not_Complete"), Toast.LENGTH_LONG).show();
            return;
        }
        netCommon.HostIP = ip;
        netCommon.Submask = mask;
        netCommon.GateWay = gateway;
        netDns.Address = dns;
        netDns.SpareAddress = spareDns;
        presenter.saveDns();
    }

    @Override
    public void setDhcpChecked(boolean checked) {
        dhcpChecked = checked;
        setInputEnabled(!checked);
    }

    @Override
    public boolean isDhcpChecked() {
        return dhcpChecked;
    }

    @Override
    public void setDhcpSwitch(boolean enable) {
        dhcpItem.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void showLoading(boolean isLoading, String msg) {
        if (isLoading) {
            getAppHelper().showWithMessage(msg);
        } else {
            getAppHelper().dismiss();
            // The presenter turns input off for every request; the addresses are typed only
            // while DHCP is off.
            setInputEnabled(!dhcpChecked);
        }
    }

    @Override
    public void setInputEnabled(boolean inputEnabled) {
        ipEdit.setEnabled(inputEnabled);
        maskEdit.setEnabled(inputEnabled);
        gatewayEdit.setEnabled(inputEnabled);
        dnsEdit.setEnabled(inputEnabled);
        spareDnsEdit.setEnabled(inputEnabled);
    }

    @Override
    public void setIpAddress(String ipAddress) {
        ipEdit.setText(ipAddress);
    }

    @Override
    public void setSubnetMask(String subnetMask) {
        maskEdit.setText(subnetMask);
    }

    @Override
    public void setGateway(String gateway) {
        gatewayEdit.setText(gateway);
    }

    @Override
    public void setDns1(String dns1) {
        dnsEdit.setText(dns1);
    }

    @Override
    public void setDns2(String dns2) {
        spareDnsEdit.setText(dns2);
    }

    @Override
    public void setMacAddress(String macAddress) {
        macText.setText(macAddress);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onStateChanged(int id) {
    }
}
