package com.valmeza.livingdetection.jni;

/**
 * What the native detection answers: process is the progress or a control code, msg the prompt and
 * data the payload.
 */
public class LDTResult {
    /**
     * No constructor sets these: process starts at 0, msg and data at null.
     */
    public int process;
    public String msg;
    public String data;
}
