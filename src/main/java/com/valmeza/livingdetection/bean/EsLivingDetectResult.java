/*
 * Holds one outcome of a liveness check for EsLivingDetectCallback. Code, msg and data are set
 * together, while token is set on its own and data can be replaced later.
 */
package com.valmeza.livingdetection.bean;

import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;

/**
 * One result of the liveness check: code, message, data and the token it belongs to.
 */
public class EsLivingDetectResult {
    private EsLivingDetectErrorCode code;
    private String msg;
    private String data;
    private String token;

    /**
     * All four fields stay null until initWithCode or the setters run.
     */
    public EsLivingDetectResult() {
    }

    public EsLivingDetectResult(EsLivingDetectErrorCode code, String msg, String data) {
        initWithCode(code, msg, data);
    }

    /**
     * Overwrites code, msg and data but leaves token as it was, so a reused result keeps its
     * token.
     */
    public void initWithCode(EsLivingDetectErrorCode code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public EsLivingDetectErrorCode getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
