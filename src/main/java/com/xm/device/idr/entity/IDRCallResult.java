package com.xm.device.idr.entity;

/**
 * What the visitor call screen asks for when it closes: RESULT_REOPEN_APP, RESULT_OPEN_MSG or
 * RESULT_OPEN_REVIEW (with the preview handle already playing).
 */
public class IDRCallResult {
    private String result;
    private String devSN;
    private int previewHandle;

    public IDRCallResult(String result, String devSN, int previewHandle) {
        this.result = result;
        this.devSN = devSN;
        this.previewHandle = previewHandle;
    }

    public String getResult() {
        return result;
    }

    public String getDevSN() {
        return devSN;
    }

    public int getPreviewHandle() {
        return previewHandle;
    }
}
