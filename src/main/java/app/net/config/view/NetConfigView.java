/*
 * Presenter contract for network settings; extending IFunSDKResult lets it receive FunSDK replies
 * through OnFunSDKResult.
 */
package app.net.config.view;

import com.lib.IFunSDKResult;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.NetDhcp;
import com.lib.sdk.bean.NetDns;

import java.util.ArrayList;

public interface NetConfigView extends IFunSDKResult {

    void loadNetCommon();

    void saveDhcp();

    NetDns getNetDns();

    ArrayList<NetDhcp> getDhcpList();

    NetCommon getNetCommon();

    void saveDns();
}
