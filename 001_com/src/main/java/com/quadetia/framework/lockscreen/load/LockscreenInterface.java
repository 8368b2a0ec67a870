package com.quadetia.framework.lockscreen.load;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 加载脚本层的锁屏业务实现类
 */
public interface LockscreenInterface {

        /**
         * 初始化锁屏
         * 
         * @param context
         *            上下文
         * @param h
         *            消息句柄
         * @param flag
         *            初始化标志
         * @return 返回true表示初始化成功
         */
        public boolean onInit(Context context, Handler h, int flag);

        /**
         * 外部与锁屏通讯
         */
        public Object onWrapperCall(Message msg);

        /**
         * 处理外部发来的消息
         */
        public boolean onWrapperMsg(Message msg);
}
