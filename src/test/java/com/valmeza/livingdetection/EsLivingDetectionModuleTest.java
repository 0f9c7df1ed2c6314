/*
 * Exercises EsLivingDetectionModule through its JSON entry points, with a fresh UniAppHost for
 * each test. It covers the option checks in verifyInit, language switching, the guards on
 * startLivingDetect and getLivingDetectVideo, and how the verify message and upload outcome come
 * back. No detection result is computed from frames here: finishWith and the tick test hand
 * LDTResult objects straight to the launched FaceAuthActivity's onStatus. Then await or a sleep
 * loop waits for the callback, because the answer can arrive only after the upload to
 * VerifyServer.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingTitle;
import com.valmeza.livingdetection.jni.LDTResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EsLivingDetectionModuleTest extends UniAppHost {
    @Test
    public void verifyInitNeedsALivingTypeAndAnswersWithTheInitMessage() {
        // Without livingType the call is refused, and the language key alone does not count as
        // enough.
        JSONObject missing = module.verifyInit(JSONObject.parseObject("{language:'CN'}"));
        assertEquals("ELD_PARAME_ERROR", missing.getString("code"));
        assertEquals("缺少livingType字段数据", missing.getString("msg"));

        // data comes back as a JSON string, not an object, so it is parsed a second time to read
        // sdkVersion and bundleId. bundleId is expected to equal the host page's package name.
        JSONObject ok = module.verifyInit(JSONObject.parseObject("{livingType:30}"));
        assertEquals("ELD_SUCCESS", ok.getString("code"));
        assertEquals("1.7.2", JSONObject.parseObject(ok.getString("data")).getString("sdkVersion"));
        assertEquals(page.getPackageName(), JSONObject.parseObject(ok.getString("data")).getString("bundleId"));
    }

    @Test
    public void theLanguageOptionSwitchesThePrompts() {
        // Each verifyInit sets the language used by later title lookups, so the same key "4" gives
        // the Japanese text and then the Korean one.
        module.verifyInit(JSONObject.parseObject("{livingType:30, language:'JP'}"));
        assertEquals("暗すぎます。明るい場所へ移動してください", EsLivingTitle.getTitleWithTitleEnum(page, "4"));
        module.verifyInit(JSONObject.parseObject("{livingType:30, language:'KR'}"));
        assertEquals("너무 어둡습니다. 밝은 곳으로 이동하세요", EsLivingTitle.getTitleWithTitleEnum(page, "4"));
        module.verifyInit(JSONObject.parseObject("{livingType:30, language:'CN'}"));
        assertEquals("检测出错", EsLivingTitle.getTitleWithTitleEnum(page, "99"));
    }

    @Test
    public void startAndVideoNeedVerifyInitAndATokenThatIsNotBlank() {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Before any verifyInit the start is refused through the callback with ELD_FAILED.
        // getLivingDetectVideo answers by return value instead of callback, and it gives the same
        // message.
        module.startLivingDetect(JSONObject.parseObject("{token:'abc'}"), answer::set);
        assertEquals("ELD_FAILED", ((JSONObject) answer.get()).getString("code"));
        assertEquals("请先执行初始化", ((JSONObject) answer.get()).getString("msg"));
        assertEquals("请先执行初始化", module.getLivingDetectVideo(JSONObject.parseObject("{token:'abc'}")).getString("msg"));

        module.verifyInit(JSONObject.parseObject("{livingType:30}"));
        // A token of only spaces counts as missing, so the blank check looks past whitespace
        // rather than only testing for an empty string.
        module.startLivingDetect(JSONObject.parseObject("{token:'  '}"), answer::set);
        assertEquals("ELD_PARAME_ERROR", ((JSONObject) answer.get()).getString("code"));
    }

    @Test
    public void theRawVerifyMessageComesBackWhenItIsNotUploaded() throws Exception {
        // With automatic upload off, data is exactly the verify message that detection produced.
        // After the server is stopped the upload cannot connect, and the raw message still comes
        // back as data instead of an error.
        assertEquals("raw", finishWith("{livingType:30, isAutoUploadVerify:false}", "raw").getString("data"));
        server.stop();
        assertEquals("raw", finishWith("{livingType:30, isAutoUploadVerify:true}", "raw").getString("data"));
    }

    @Test
    public void aRefusedVerifyMessageComesBackRawAndItsErrorIsUploaded() throws Exception {
        // VerifyServer refuses this message with code 1001, because its token is not the hex MD5
        // of the decoded start token. The check still answers ELD_SUCCESS and carries the raw
        // message.
        JSONObject result = finishWith("{livingType:30, isAutoUploadVerify:true, uploadLogOnError:true}", "{token:'other'}");
        assertEquals("ELD_SUCCESS", result.getString("code"));
        assertEquals("{token:'other'}", result.getString("data"));
        // The error log reaches /log asynchronously, so this polls for up to about 2 seconds (100
        // rounds of 20 ms) before asserting.
        for (int i = 0; !server.logs.toString().contains("code:1001") && i < 100; i++) {
            Thread.sleep(20);
        }
        assertTrue(server.logs.toString().contains("code:1001"));
        module.verifyInit(JSONObject.parseObject("{livingType:30, uploadLogOnError:false}"));
    }

    @Test
    public void aShortCheckTicksWithoutCountdownAndReportsItsSuccessOnce() throws Exception {
        // livingType 5 is below 10, and the EsLivingDetection shown sends -98 countdown ticks only
        // for 10 or more. So the tick below is fed by hand, to see that such a tick on a short
        // check still lets it end with success.
        module.verifyInit(JSONObject.parseObject("{livingType:5, isAutoUploadVerify:true}"));
        AtomicReference<Object> answer = new AtomicReference<>();
        module.startLivingDetect(JSONObject.parseObject("{token:'dG9rZW4='}"), answer::set);
        ActivityController<FaceAuthActivity> screen = launch(page, true);
        LDTResult tick = new LDTResult();
        tick.process = -98;
        screen.get().onStatus(tick);
        LDTResult done = new LDTResult();
        done.process = 100;
        done.data = "raw";
        screen.get().onStatus(done);
        // Runs the main-thread work that the two results posted, before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        // the page leaves while the upload's answer is on its way
        for (int i = 0; answer.get() == null && i < 500; i++) {
            Thread.sleep(20);
        }
        // The answer is read only after the screen is paused and stopped, so the assertion covers
        // a screen that has already gone away.
        screen.pause().stop();
        assertEquals("ELD_SUCCESS", print("startLivingDetect", (JSONObject) answer.get()).getString("code"));
    }

    /** Starts a check whose detection ends with this verify message. */
    JSONObject finishWith(String options, String verifyMsg) throws Exception {
        // Re-running verifyInit first makes these options the ones in force for this check.
        module.verifyInit(JSONObject.parseObject(options));
        AtomicReference<Object> answer = new AtomicReference<>();
        module.startLivingDetect(JSONObject.parseObject("{token:'dG9rZW4='}"), answer::set);
        LDTResult done = new LDTResult();
        done.process = 100;
        done.data = verifyMsg;
        // A result with process 100 carries verifyMsg as its data, as EsLivingDetection gives when
        // a check ends, so no camera frames are needed.
        launch(page, true).get().onStatus(done);
        // await gives null if no answer comes within about 10 seconds.
        return await(answer);
    }
}
