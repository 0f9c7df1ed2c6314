// Stand-in for the uni-app (weex) host's module base class; the host sets mWXSDKInstance when it loads a module.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
