/*
 * Tracks whether any activity of the app is started and tells the SDK client when the app moves to
 * the foreground or the background. A lazily created singleton keeps the application context. init
 * registers lifecycle callbacks that count started activities, and unInit removes them.
 * sAccountQueryType is a static default that other code can change to one of the three query type
 * constants.
 */
package com.zenrimex.juscalling;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.zenrimex.juscalling.JCWrapper.JCManager;

public class QinQingApplication {

    public static final int ACCOUNT_QUERY_TYPE_1TO1 = 9;
    public static final int ACCOUNT_QUERY_TYPE_MONITORING = 10;
    public static final int ACCOUNT_QUERY_TYPE_MULTI_CALL = 11;

    /**
     * Starts as ACCOUNT_QUERY_TYPE_1TO1; being static and public, any code can switch it.
     */
    public static int sAccountQueryType = ACCOUNT_QUERY_TYPE_1TO1;

    private static QinQingApplication mInstance;

    private static Context mContext;

    /**
     * The context is used only when the first call creates the instance; later calls ignore it.
     */
    public static QinQingApplication getInstance(Context context) {
        if (mInstance == null) {
            synchronized (QinQingApplication.class) {
                if (mInstance == null) {
                    mInstance = new QinQingApplication(context);
                }
            }
        }
        return mInstance;
    }

    private QinQingApplication(Context context) {
        mContext = context.getApplicationContext();

    }

    /**
     * Static count of activities between onStart and onStop. It is not reset by unInit.
     */
    private static int mFrontActivityCount = 0;

    public void init(Application context) {
        setupCheckForeground(context);
    }

    public void unInit(Application context) {
        if (mActivityLifecycleCallbacks != null) {
            context.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mActivityLifecycleCallbacks = null;
        }
    }

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks;

    /**
     * Uses the started/stopped pair rather than resumed/paused, so a dialog-style pause does not
     * count as leaving the foreground.
     */
    private void setupCheckForeground(Application context) {
        mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The count is checked before it is raised, so only the first started activity
                // sets the foreground. For example, A starts (0 to 1, foreground), B starts (1 to
                // 2), A stops (2 to 1), and B stops (1 to 0, background).
                if (mFrontActivityCount == 0) {
                    // If the SDK is not initialized yet, the foreground call is skipped and is not
                    // retried until the count next rises from zero.
                    if (JCManager.getInstance().client != null) {
                        JCManager.getInstance().client.setForeground(true);
                    }
                }
                mFrontActivityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mFrontActivityCount--;
                // Android starts the next activity before it stops the previous one, so moving
                // between screens never brings the count to zero.
                if (mFrontActivityCount == 0) {
                    if (JCManager.getInstance().client != null) {
                        JCManager.getInstance().client.setForeground(false);
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }
        };
        context.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }


}
