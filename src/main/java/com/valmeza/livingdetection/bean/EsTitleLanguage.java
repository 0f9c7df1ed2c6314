package com.valmeza.livingdetection.bean;

/**
 * Language of the prompts on the detection screen.
 */
public enum EsTitleLanguage {
    /**
     * Declaration order fixes the ordinals: CN 0, JP 1, KR 2.
     */
    CN,
    JP,
    KR
}
