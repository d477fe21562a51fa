/*
 * Keeps one process-wide stack of open activities so screens can be closed one at a time, all
 * together, or along with the whole process. Screens register themselves when created. The
 * finishing methods both drop a screen from the stack and call finish on it. The remaining public
 * methods are pass-throughs to these same operations.
 */
package app.util;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的 Activity 栈，用于关闭单个页面、全部页面或退出应用
 */
public class AppManager {

    /**
     * Created lazily on the first getInstance call and then kept for the life of the process.
     */
    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        // Removing it before finishing means the stack no longer holds a screen that is closing.
        activityStack.remove(activity);
        activity.finish();
    }

    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // The stack is cleared after the loop, because removing items inside the for-each would
        // break the iteration.
        activityStack.clear();
    }

    public void exitApp() {
        finishAllActivity();
        // Finishing first lets each screen close before the process is killed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** 同 addActivity */
    public void register(Activity activity) {
        addActivity(activity);
    }

    /** 移出栈并关闭页面 */
    public void removeActivity(Activity activity) {
        finishActivity(activity);
    }

    /** 同 finishAllActivity */
    public void finishAllActivities() {
        finishAllActivity();
    }

    public void finishAll() {
        finishAllActivity();
    }
}
