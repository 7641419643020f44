// Stands in for the device SDK's DeleteTemporaryQrCodeBean.
package com.lib.sdk.bean.elsys;

public class DeleteTemporaryQrCodeBean {
    public String KeyId;

    public void setKeyId(String keyId) {
        KeyId = keyId;
    }
}
