/*
 * Runs an on-screen face liveness check and reports one EsLivingDetectResult to a callback stored
 * by the static start method. After the first layout pass it sizes a round camera preview, asks
 * for camera and storage permissions, and builds a CameraController with this activity as its
 * listener. The controller reports through onStatus. Negative process codes drive the countdown, a
 * background-colour sequence played on a single-thread executor, and prompts about several faces,
 * partial out-of-frame or needed user action. Non-negative codes end in failure, timeout or
 * success, or else update progress. View changes are posted to the main thread through
 * AppExecutors or uiHandler message codes 1 to 3, and the running flag, cleared once an outcome is
 * handled, silences later notifications and the onStop report.
 */
package com.valmeza.livingdetection.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.camera.CameraController;
import com.valmeza.livingdetection.camera.CameraListener;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsLivingTitle;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.StatusBarUtil;
import com.valmeza.livingdetection.widget.CircularProgressView;
import com.valmeza.livingdetection.widget.RoundMaskView;
import com.valmeza.livingdetection.widget.RoundTextureView;
import com.valmeza.livingdetection.widget.CountdownView;
import com.ifaa.esfaceauth.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens for the preview's first global layout so sizing waits for real view dimensions, and for
 * camera events from CameraController.
 */
public class FaceAuthActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener,
        CameraListener{
    /**
     * Set in onCreate and cleared in onStop once a result has been reported, or when finishDetection
     * closes the page.
     */
    public  static FaceAuthActivity instance;

    private ImageView callbackImage;
    /**
     * Stays null until initCamera builds it; onResume and finishDetection check for null before
     * using it.
     */
    private CameraController cameraController;

    /**
     * Checked as a group: the camera starts only when every entry is granted, and the request is
     * sent with code 1, the only code onPermissionResult acts on.
     */
    private static final String[] requiredPermissions = new String[] {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Set only by the back button; onStop uses it to pick ELD_CANCLE over ELD_EXIT.
     */
    private boolean cancelled = false;
    /**
     * Gates both status handling and the onStop report. Cleared by finishDetection, onStop and a
     * success, so later notifications are ignored and the callback fires at most once from onStop.
     */
    private boolean running = true;

    /**
     * Static because start fills these before the activity instance exists; initView and onStatus
     * read them later.
     */
    private static  EsLivingDetectCallback callback;
    private static  int countdownSeconds;
    /**
     * Decimal digit count of countdownSeconds, used as a multiplier on timeoutMillis.
     */
    private static  int countdownDigits;


    /** 参数设置 **/
    //控制圆环最终显示出来的时间
    int progressInterval = 500;
    CircularProgressView progressView;
    CountdownView countdownView;
    //检测超时时间（毫秒）
    long timeoutMillis = 30000L;

    /**
     * One thread, so colour sequences run one at a time in submission order; onDestroy shuts it
     * down.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    //避免tip 播放速度慢，连续回调时tip没有来得及播放就需要被跳过播放下一条，使用标志位及时返回
    private volatile Boolean interrupted = false;
    /**
     * Pending -96 warnings; the colour loop waits one tip interval per count before showing the
     * next colour.
     */
    private volatile int retryCount = 0;

    private RoundTextureView previewView;
    private RoundMaskView maskView;

    private TextView statusText;
    private ImageButton backButton;
    private LinearLayout rootLayout, navigationBar;
    private LivingViewStyle viewStyle;
    /**
     * Set by a -94 status and cleared by a tap on the mask; while set, onStatus drops every
     * notification.
     */
    private Boolean waitingForUser = false;

    Bitmap exitIcon = null;
    /**
     * Taken when the camera starts successfully; the base for the timeout test in onStatus.
     */
    long startTime;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context, launch
     * the page.
     */
    public static void start(Context context, int livingSeconds, EsLivingDetectCallback cb) {
        MyLog.debug("FaceAuthActivity startFaceAuthActivity");

        Intent intent = new Intent(context, FaceAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        countdownSeconds = livingSeconds;
        callback = cb;
        // Counts digits via the decimal string, e.g. 9 gives 1 and 15 gives 2.
        countdownDigits = String.valueOf(countdownSeconds).length();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.debug("FaceAuthActivity onCreate");

        super.onCreate(savedInstanceState);
        instance = this;
        // Loaded before initView, which reads its colours and exit icon.
        viewStyle = EsLivingDetectionManager.LivingViewStyleInstance();
        setContentView(R.layout.activity_face_living_auth);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //屏幕方向设置
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Only wires the views here; the camera starts later from onGlobalLayout, once sizes are
        // known.
        initView();
    }

    /**
     * ANDs each permission's grant state, so a single denial gives false; a null or empty array
     * counts as granted.
     */
    protected boolean checkPermissions(String[] permissions) {
        MyLog.debug("BaseActivity checkPermissions");

        if (permissions == null || permissions.length == 0) {
            return true;
        }
        boolean ans = true;
        for (String what : permissions) {
            ans &= ContextCompat.checkSelfPermission(this, what) ==
                    PackageManager.PERMISSION_GRANTED;
        }
        return ans;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        MyLog.debug("BaseActivity onRequestPermissionsResult");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result must be granted; an empty grantResults array leaves ans true.
        boolean ans = true;
        for (int result : grantResults) {
            ans &= result == PackageManager.PERMISSION_GRANTED;
        }
        onPermissionResult(requestCode, ans);
    }

    private void initView() {
        MyLog.debug("FaceAuthActivity initView");

        rootLayout = findViewById(R.id.linearLayout);

        previewView = findViewById(R.id.texture_preview);
        // Removed again in onGlobalLayout, so the sizing and camera start run after the first
        // layout pass only.
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        callbackImage = findViewById(R.id.callback_image);

        progressView = findViewById(R.id.m_CircularProgressView);

        navigationBar = findViewById(R.id.LivingNavigationBar);
        statusText = findViewById(R.id.tv_face_status);
        backButton = findViewById(R.id.btn_back);
        backButton.setVisibility(EsLivingDetectionManager.isExitButtonVisible);
        maskView = findViewById(R.id.m_roundMaskView);
        statusText.getPaint().setFakeBoldText(true);

        //修改配色方案
        statusText.setTextColor(viewStyle.getTextColor());
        statusText.setText(R.string.living_title_initializing);
        rootLayout.setBackgroundColor(viewStyle.getBackGroundColor());
        backButton.setBackgroundColor(viewStyle.getBackGroundColor());

        // A supplied bitmap wins over the raw resource id, and an id of -1 means no custom icon;
        // if decoding fails the button gets a null bitmap.
        if(viewStyle.getExitIcon() != null || viewStyle.getExitIconID() != -1) {
            Bitmap mBitmap = viewStyle.getExitIcon();
            if (mBitmap == null) {
                try (InputStream in = getResources().openRawResource(viewStyle.getExitIconID())) {
                    mBitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            backButton.setImageBitmap(mBitmap);
        }

        StatusBarUtil.setStatusBarAlpha(FaceAuthActivity.this, 255);

        // The countdown view is created only for 10 seconds or more; otherwise countdownView stays
        // null and -98 ticks are ignored.
        if(countdownSeconds >= 10) {
            countdownView = new CountdownView(this, countdownSeconds);
            //调整倒计时的位置
            LinearLayout.LayoutParams countdownParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            countdownParams.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            countdownParams.gravity = Gravity.CENTER;
            countdownView.setLayoutParams(countdownParams);

            navigationBar.addView(countdownView);
        }

        // Marks the exit as a user cancel before finishing, so onStop reports ELD_CANCLE while
        // detection is still running.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelled = true;
                finish();
            }
        });

        //接受到需要用户手动操作的指令后，点击遮罩后继续检测
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyLog.debug("\u7ee7\u7eed\u68c0\u6d4b\u88ab\u70b9\u51fb");
                cameraController.resume();
                waitingForUser = false;
                maskView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /**
     * Called once permissions are granted. An unusable camera reports ELD_EXCEPTION and closes the
     * page. Otherwise it starts the controller at the square size chosen in onGlobalLayout,
     * matches the progress ring and mask to it, and starts the timeout clock.
     */
    void initCamera(String cameraIDStr) {
        MyLog.debug("FaceAuthActivity initCamera");
        try {
            boolean cameraCanUse = CameraController.isCameraUsable(getApplicationContext(), cameraIDStr);
            MyLog.debug("cameraCanUse \uff1a " + cameraCanUse);

            if (!cameraCanUse) {
                EsLivingDetectResult detectException = new EsLivingDetectResult(
                        EsLivingDetectErrorCode.ELD_EXCEPTION, "\u524d\u7f6e\u6444\u50cf\u5934\u4e0d\u53ef\u7528", "");
                callback.onFinish(detectException);
                finishDetection();
                return;
            }

            // Read from the layout params just set in onGlobalLayout rather than from getWidth,
            // because no new layout pass has applied them yet.
            int width = previewView.getLayoutParams().width;
            int height = previewView.getLayoutParams().height;
            cameraController = new CameraController.CameraBuilder()
                    .listener(this)
                    .cameraId(cameraIDStr)
                    .context(getApplicationContext())
                    .previewView(previewView)
                    .previewSize(new Point(width, height))
                    .rotation(getWindowManager().getDefaultDisplay().getRotation())
                    .build();
            MyLog.debug("\u5373\u5c06\u6253\u5f00\u6444\u50cf\u5934");
            cameraController.start();
            //保持progress和maskview的尺寸与preview相同
            RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
            viewParams.width = width;
            viewParams.height = height;
            progressView.setLayoutParams(viewParams);
            maskView.setLayoutParams(viewParams);
            maskView.updateMask();
            running = true;
            startTime = System.currentTimeMillis();

        } catch (Exception e) {
            EsLivingDetectResult cameraException = new EsLivingDetectResult(
                    EsLivingDetectErrorCode.ELD_EXCEPTION, "\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25: " + e.getMessage(), "");
            callback.onFinish(cameraException);
        }    }
    protected void onPermissionResult(int requestCode, boolean isOk) {
        MyLog.debug("FaceAuthActivity onRequestPermissionResult");

        // Code 1 matches the request sent in onGlobalLayout; other codes are ignored.
        if (requestCode == 1) {
            if (isOk) {
                initCamera(EsLivingDetectionManager.cameraID);
            } else {
                EsLivingDetectResult permission = new EsLivingDetectResult(
                        EsLivingDetectErrorCode.ELD_PERMISSION, "\u7533\u8bf7\u6444\u50cf\u5934\u6743\u9650\u88ab\u62d2\u7edd", "");
                callback.onFinish(permission);
                finishDetection();
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        MyLog.debug("FaceAuthActivity onGlobalLayout");

        // Removed first so the size change below does not fire this listener again.
        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ViewGroup.LayoutParams params = previewView.getLayoutParams();
        // Makes a square three quarters of the shorter side, e.g. a 1080x1920 view gives 810x810.
        int width = Math.min(previewView.getWidth(), previewView.getHeight());
        params.width = width * 3 / 4;
        params.height = width * 3 /4;
        previewView.setLayoutParams(params);
        previewView.applyRoundClip();
        if (!checkPermissions(requiredPermissions)) {
            ActivityCompat.requestPermissions(this, requiredPermissions, 1);
        } else {
            initCamera(EsLivingDetectionManager.cameraID);
        }
    }

    /**
     * Stretches the square preview to the camera frame's aspect ratio and pulls the navigation bar
     * up by the added height.
     */
    @Override
    public void onCameraOpened(CameraDevice cameraDevice, final String cameraId, final Size size,
                               final int displayOrientation, final boolean isMirrorPreview) {
        MyLog.debug("FaceAuthActivity onCameraOpened");

        // All work here changes views, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ViewGroup.LayoutParams params = previewView.getLayoutParams();
                // At 0 or 180 degrees the frame keeps its own orientation; otherwise width and
                // height swap. With width 810 and a 1280x720 frame, 90 degrees gives 810*1280/720
                // = 1440 and 0 degrees gives 455.
                if (displayOrientation % 180 == 0) {
                    params.height = params.width * size.getHeight() / size.getWidth();
                } else {
                    params.height = params.width * size.getWidth() / size.getHeight();
                }
                previewView.setLayoutParams(params);
                /**
                 * navigationBar的位置跟随摄像头的比例动态调整
                 */
                LinearLayout.LayoutParams navigationBarParams = (LinearLayout.LayoutParams)navigationBar.getLayoutParams();

                // The margin is minus the extra height plus 20dp, e.g. 1440 - 810 = 630 gives -630
                // px + 20dp, which moves the bar up over the preview.
                navigationBarParams.topMargin = -(params.height - params.width) + (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20,getResources().getDisplayMetrics());

                navigationBar.setLayoutParams(navigationBarParams);

                //手动设置previewView圆形边框的尺寸与previewView一致
                int radius = Math.min(previewView.getWidth(), previewView.getHeight())/2;
                previewView.setRadius(radius);
                previewView.applyRoundClip();
            }
        });

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onCameraReady() {

    }

    /**
     * Negative process values are events (-98 countdown tick, -97 colour list, -96 several faces,
     * -95 partly out of frame, -94 user action needed). Zero and above lead to failure, timeout,
     * success or a progress update.
     */
    @Override
    public void onStatus(final LDTResult ldtResult) {
        MyLog.debug("FaceAuthActivity onStatus");

        //检测结束或等待用户操作时，忽略之后的所有通知
        if(!running || waitingForUser)return;

        if (ldtResult.process < 0) {
            if(ldtResult.process == -98 && countdownView != null){
                countdownView.countDown();
            }

            if(ldtResult.process == -97){
                // data holds a JSON array of colour strings that uiHandler code 2 passes to
                // Color.parseColor.
                final JSONArray messages = JSONObject.parseArray(ldtResult.data);
                //如果正在提示越界，输出其他信息会打断提示
                interrupted = false;
                retryCount = 0;

                // Code 1 raises the window to full brightness before the colours play.
                Message screenMsg = new Message();
                screenMsg.arg1 = 1;
                uiHandler.sendMessage(screenMsg);

                cameraController.beginColorSequence();
                setBackButtonVisible(false);

                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Shows each colour and holds it 250 ms, then adds one tip interval per
                        // pending -96 warning, e.g. retryCount 2 adds two intervals. An interrupt
                        // cuts the wait short and skips the remaining colours.
                        for (int i = 0 ; i < messages.size(); i++) {
                            Message newMsg = new Message();
                            newMsg.arg1 = 2;
                            newMsg.obj = messages.getString(i);
                            uiHandler.sendMessage(newMsg);

                            try {
                                Thread.sleep(250);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            while (retryCount != 0 && !interrupted) {
                                try {
                                    Thread.sleep(cameraController.getTipInterval());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                retryCount--;
                            }

                            if(interrupted){
                                interrupted = false;
                                break;
                            }
                        }

                        // Runs on both a normal end and an interrupt: code 3 restores the style
                        // background, and the back button reappears.
                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.obj = viewStyle.getBackGroundColor();
                        uiHandler.sendMessage(msg);
                        setBackButtonVisible(true);
                    }
                });
            }

            if (ldtResult.process == -96) { //存在多张人脸
                // Lengthens the colour loop's wait so the several-faces tip has time to show.
                retryCount ++;
                cameraController.onMultipleFaces(1);
                showProgress(10, ldtResult.msg);
            }
            if (ldtResult.process == -95) { //部分越界提示
                // Ends any running colour sequence and drops pending waits so the out-of-frame tip
                // is not overwritten.
                interrupted = true;
                retryCount = 0;
                cameraController.handleOutOfBounds();
                showProgress(10, ldtResult.msg);
            }
            if (ldtResult.process == -94) { //需要交互
                // Stops the colour loop, pauses the camera and shows the mask; onStatus stays
                // silent until the mask is tapped.
                interrupted = true;
                waitingForUser = true;
                retryCount = 0;
                cameraController.pause();
                showProgress(10, ldtResult.msg);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        maskView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            // Checked in order on the main thread: 0 is an engine failure, then the timeout, then
            // success at 100 or more, else a progress update. A success that arrives after the
            // deadline is reported as a timeout.
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    EsLivingDetectResult result = new EsLivingDetectResult();
                    if (ldtResult.process == 0) { //前端诊断不可运行
                        result.initWithCode(EsLivingDetectErrorCode.ELD_EXCEPTION, ldtResult.msg, "");
                        callback.onFinish(result);
                        finishDetection();
                    } else if ((System.currentTimeMillis() - startTime) > (timeoutMillis * countdownDigits)) { //检测超时
                        result.initWithCode(EsLivingDetectErrorCode.ELD_TIMEOUT, "\u68c0\u6d4b\u8d85\u65f6, \u8d85\u65f6\u65f6\u95f4\u4e3a\uff1a" + timeoutMillis * countdownDigits, "");
                        callback.onFinish(result);
                        finishDetection();
                    } else if (ldtResult.process >= 100) {
                        progressView.setProgress(100, progressInterval);
                        statusText.setText(R.string.living_title_living_success);

                        // Cleared before the callback so onStop will not report a second outcome;
                        // the page itself stays open.
                        running = false;
                        result.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS, "\u524d\u7aef\u6d3b\u4f53\u68c0\u6d4b\u5b8c\u6210", ldtResult.data);
                        MyLog.error("ldtResult.data:" + ldtResult.data);
                        result.setToken(EsLivingDetectionManager._token);
                        callback.onFinish(result);
                    }
                    else {
                        showProgress(ldtResult.process, ldtResult.msg);
                    }
       }
       });
    }
    }

    /**
     * Messages starting with "title_" are looked up by the text after the first underscore, e.g.
     * "title_abc" looks up "abc". "color" keeps the current text, and anything else is shown as
     * is.
     */
    public void showProgress(final int process, final String message) {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                progressView.setProgress(process, progressInterval);
                if (message.startsWith("title_")) {
                    String opt = EsLivingTitle.getTitleWithTitleEnum(
                            FaceAuthActivity.this,
                            message.substring(message.indexOf("_") + 1)
                    );
                    statusText.setText(opt);
                } else if (!message.equals("color")) {
                    statusText.setText(message);
                }
            }
        });
    }

    public void setBackButtonVisible(final boolean isVisible){
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if(isVisible){
                    backButton.setVisibility(View.VISIBLE);
                }
                else{
                    // INVISIBLE keeps the button's space, so the layout does not shift while the
                    // colours play.
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Reports the camera failure as ELD_EXCEPTION, then closes the page.
     */
    @Override
    public void onCameraError(Exception e) {
        e.printStackTrace();
        MyLog.debug("FaceAuthActivity onCameraError:" + e.getMessage());

        EsLivingDetectResult result = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION,
                e.getMessage(), "");
        callback.onFinish(result);
        finishDetection();
    }

    @Override
    public void onFrame(Bitmap bitmap) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The page stopped before any outcome was handled. A back-button press reports a cancel,
        // and any other reason, such as going to the background, reports an exit.
        if (running) {
            EsLivingDetectResult result = cancelled ?
                    new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_CANCLE, "\u7528\u6237\u4e3b\u52a8\u53d6\u6d88", "") :
                    new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXIT, "\u7a0b\u5e8f\u9000\u51fa/\u9875\u9762\u88ab\u4e4b\u4e8e\u540e\u53f0 \uff08\u9875\u9762\u4e0d\u53ef\u89c1\uff09", "")
                    ;

            callback.onFinish(result );

            finishDetection();
            running = false;
            instance = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blocks new tasks; a colour sequence already submitted keeps running.
        executor.shutdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera after the page returns to the foreground. On the first resume the
        // controller is still null, because onGlobalLayout creates it later.
        if(cameraController != null)
            cameraController.start();
    }
    /**
     * Runs on the main thread, stops further status handling and the camera at once, then finishes
     * the page after a 1-second delay.
     */
    public void finishDetection() {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                running = false;
                if(cameraController != null)
                    cameraController.stop();
                // 延迟1s，使活体检测界面消失时没有残留
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // Cleared only if it still points at this page, since a newer page may
                        // have replaced it during the delay.
                        if (instance == FaceAuthActivity.this)
                            instance = null;
                    }
                }, 1000);
            }
        });
    }

    /**
     * Built during field initialisation without a Looper argument, so it uses the creating
     * thread's Looper. arg1 selects the action: 1 sets full brightness, 2 sets a colour string
     * from obj, 3 sets an Integer colour from obj.
     */
    Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.arg1 == 1){
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.screenBrightness = 1.0f;// 调节屏幕亮度，取值范围0.0~1.0，-1表示恢复默认亮度
                getWindow().setAttributes(attributes);
            }
            else if(msg.arg1 == 2){
                rootLayout.setBackgroundColor(Color.parseColor((String)msg.obj));
                MyLog.debug("\u8bbe\u7f6e\u65b0\u989c\u8272:" + msg.obj);
            }
            else if(msg.arg1 == 3){
                rootLayout.setBackgroundColor((Integer)msg.obj);
                MyLog.debug("\u8bbe\u7f6e\u65b0\u989c\u8272:" + msg.obj);
            }
        };
    };
}
