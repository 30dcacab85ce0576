package app.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the open activities in push order, with the newest on top.
 */
public class ActivityStack {
    public Stack<Activity> activities = new Stack<>();

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates exactly one instance.
     */
    public static class InstanceHolder {
        public static final ActivityStack instance=new ActivityStack();
        public static ActivityStack get(){return instance;}
    }

    public static ActivityStack getInstance() {
        return InstanceHolder.get();
    }

    public void push(Activity activity){
        activities.push(activity);
    }

    /**
     * On an empty stack this returns without finishing, even for a non-null activity. Otherwise
     * finish runs in finally, whether remove succeeds or not.
     */
    public void finishActivity(Activity activity){
        if(activities.isEmpty()){
            return;
        }
        try{
            activities.remove(activity);
        }catch (Exception e){
            // 移除失败时忽略，仍然结束该Activity
        }finally {
            if(activity!=null){
                activity.finish();
            }
        }
    }

    /**
     * Matches the exact class, not subclasses. Iteration runs bottom to top, so only the most
     * recently pushed match is finished.
     */
    public void finishActivityOfClass(Class<?> clazz){
        Activity activityFound = null;
        for(Activity activity : this.activities){
            if(activity!=null && activity.getClass().equals(clazz)){
                activityFound = activity;
            }
        }
        if(activityFound!=null){
            finishActivity(activityFound);
        }
    }

    public void remove(Activity activity){
        activities.remove(activity);
    }

    public int getActivityCount(){
        return activities.size();
    }
}
