/*
 * Sets up Facebook automatic event logging and Adjust at process start, before any activity is
 * created.
 */
package com.galvator.xq.abroad.agf;

import android.app.Application;

import com.galvator.xq.abroad.agf.way.MyAdjust;
import com.galvator.xq.abroad.agf.way.MyFacebook;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MyFacebook.getInstance().SetAutoLog(this);//facebook
        MyAdjust.getInstance().AdjustApplication(this);

    }
}
