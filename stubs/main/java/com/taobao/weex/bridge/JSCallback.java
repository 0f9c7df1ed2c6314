// Stand-in for the uni-app (weex) host's callback, through which a module answers JavaScript later.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
