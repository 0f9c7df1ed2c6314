// Stand-in for the vendor's native liveness library (a .so reached through JNI), which cannot run here.
// Plain rules, computed from each frame (RGB bytes, three a pixel): the brightness of the frame's centre
// and of its sides places the face, the light decides "more light" and "too bright", then a colour
// sequence is shown and the frames' colours, taken with the index of the colour on screen, decide when
// the check is done. Each frame is appended to the recording <external files>/Movies/<hex MD5 of the
// Base64-decoded token>.es.
package com.valmeza.livingdetection.jni;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.crypto.Digester;
import com.valmeza.livingdetection.crypto.HexEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EsLivingDetection {
    private static final int DARK = 40;
    private static final int BRIGHT = 240;
    private static final int LIT_FRAMES = 5;
    private static final int DARK_FRAMES_BEFORE_TAP = 10;

    private static boolean ready = false;
    private static int livingType;
    private static String token;
    private static File recording;
    private static int frames, litFrames, darkFrames, ticks;
    private static long firstFrame, brightnessSum;
    private static String[] colors;
    private static boolean[] matched;

    public static synchronized void init() {
        ready = true;
    }

    public static synchronized LDTResult verifyInit(Context context, int type) {
        livingType = type;
        token = null;
        if (type <= 0) {
            return result(0, "livingType must be positive", "");
        }
        return result(100, "init ok", JNIUtil.getInitMsg(context));
    }

    public static synchronized LDTResult startDetect(Context context, String token, byte[] frame, int width, int height, int colorIndex) {
        if (!ready) {
            return result(0, "detection is not initialised", "");
        }
        try {
            if (!token.equals(EsLivingDetection.token)) {
                begin(context, token);
            }
            FileOutputStream out = new FileOutputStream(recording, true);
            out.write(frame);
            out.close();
        } catch (Exception e) {
            return result(0, "cannot record: " + e.getMessage(), "");
        }
        frames++;
        long now = System.currentTimeMillis();
        if (firstFrame == 0) {
            firstFrame = now;
        }
        // the screen shows a countdown only for ten seconds or more
        if (livingType >= 10 && ticks < livingType && now - firstFrame >= (ticks + 1) * 1000L) {
            ticks++;
            return result(-98, "", "");
        }

        int[] centre = mean(frame, width, width / 3, 2 * width / 3);
        if (light(centre) < DARK) {
            boolean left = light(mean(frame, width, 0, width / 3)) >= DARK;
            boolean right = light(mean(frame, width, 2 * width / 3, width)) >= DARK;
            if (left && right) {
                return result(-96, "title_3", "");
            }
            if (left || right) {
                return result(-95, "title_6", "");
            }
            if (++darkFrames >= DARK_FRAMES_BEFORE_TAP) {
                darkFrames = 0;
                return result(-94, "title_2", "");
            }
            return result(progress(), "title_4", "");
        }
        darkFrames = 0;

        if (colors == null) {
            if (light(centre) > BRIGHT) {
                return result(progress(), "title_15", "");
            }
            brightnessSum += light(centre);
            if (++litFrames < LIT_FRAMES) {
                return result(progress(), "title_7", "");
            }
            return showColors();
        }
        if (colorIndex >= 0 && colorIndex < colors.length) {
            int c = Color.parseColor(colors[colorIndex]);
            int expected = dominant(new int[]{Color.red(c), Color.green(c), Color.blue(c)});
            matched[colorIndex] |= expected == dominant(centre);
        }
        if (countMatched() == colors.length) {
            JSONObject verifyMsg = new JSONObject(true);
            verifyMsg.put("token", recording.getName().replace(".es", ""));
            verifyMsg.put("deviceId", JNIUtil.getDeviceID(context));
            verifyMsg.put("livingType", livingType);
            verifyMsg.put("frames", frames);
            verifyMsg.put("brightness", brightnessSum / litFrames);
            verifyMsg.put("colors", colors);
            return result(100, "title_14", verifyMsg.toJSONString());
        }
        // the sequence ended or broke off before each colour was seen: show it again
        if (colorIndex < 0 || colorIndex >= colors.length) {
            return showColors();
        }
        return result(progress(), "color", "");
    }

    private static void begin(Context context, String newToken) throws Exception {
        String name = HexEncoder.encode(Digester.digest(Digester.Algorithm.MD5.algorithmName(), Base64.decode(newToken, Base64.DEFAULT)));
        recording = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), name + ".es");
        recording.delete();
        token = newToken;
        frames = litFrames = darkFrames = ticks = 0;
        firstFrame = brightnessSum = 0;
        colors = null;
    }

    private static LDTResult showColors() {
        List<String> list = Arrays.asList("#FF0000", "#00FF00", "#0000FF");
        Collections.shuffle(list);
        colors = list.toArray(new String[0]);
        matched = new boolean[colors.length];
        return result(-97, "color", JSONArray.toJSONString(colors));
    }

    private static int progress() {
        return 10 + 40 * litFrames / LIT_FRAMES + (colors == null ? 0 : 40 * countMatched() / colors.length);
    }

    private static int countMatched() {
        int n = 0;
        for (boolean m : matched) {
            n += m ? 1 : 0;
        }
        return n;
    }

    /** Mean red, green and blue of the columns from to to. */
    private static int[] mean(byte[] frame, int width, int from, int to) {
        long[] sum = new long[3];
        int n = 0;
        for (int p = 0; p < frame.length / 3; p++) {
            if (p % width >= from && p % width < to) {
                for (int k = 0; k < 3; k++) {
                    sum[k] += frame[3 * p + k] & 0xff;
                }
                n++;
            }
        }
        n = Math.max(n, 1);
        return new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    private static int light(int[] rgb) {
        return (rgb[0] + rgb[1] + rgb[2]) / 3;
    }

    /** The channel that stands out by 60 above both others, or -1. */
    private static int dominant(int[] rgb) {
        for (int k = 0; k < 3; k++) {
            if (rgb[k] - 60 >= rgb[(k + 1) % 3] && rgb[k] - 60 >= rgb[(k + 2) % 3]) {
                return k;
            }
        }
        return -1;
    }

    private static LDTResult result(int process, String msg, String data) {
        LDTResult r = new LDTResult();
        r.process = process;
        r.msg = msg;
        r.data = data;
        return r;
    }
}
