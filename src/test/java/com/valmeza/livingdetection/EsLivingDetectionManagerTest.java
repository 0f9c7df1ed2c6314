/*
 * Drives EsLivingDetectionManager directly, without the uni-app module. One test starts a check
 * twice and checks that the refused second start leaves the first token in both the static _token
 * and SdkSettings. The other checks what stopCurrentLDT returns before a check and during one.
 */
package com.valmeza.livingdetection;

import static com.valmeza.livingdetection.UniAppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.util.SdkSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own page, manager and answer
     * holder.
     */
    final Activity page = Robolectric.setupActivity(Activity.class);
    final EsLivingDetectionManager manager = new EsLivingDetectionManager(page);
    final AtomicReference<EsLivingDetectResult> answer = new AtomicReference<>();

    @Test
    public void aRefusedStartLeavesTheRunningChecksToken() {
        manager.verifyInit(30);
        manager.startLivingDetect("first", answer::set);
        // The first start has not answered yet, so after this call answer holds the second start's
        // reply, the only one given so far.
        manager.startLivingDetect("second", answer::set);
        assertEquals("活体检测正在执行", answer.get().getMsg());
        assertEquals("first", EsLivingDetectionManager._token);
        assertEquals("first", SdkSettings.getToken());
    }

    @Test
    public void stopCurrentLDTTellsWhetherItStoppedACheck() {
        assertFalse(manager.stopCurrentLDT());
        manager.verifyInit(30);
        manager.startLivingDetect("dG9rZW4=", answer::set);
        // Opens the screen the start asked for, with permissions granted, before stopping the
        // check.
        launch(page, true);
        assertTrue(manager.stopCurrentLDT());
        assertFalse(manager.isRunning);
    }
}
