/*
 * Hands every data-binding lookup to a single DataBinderMapperImpl. The static Holder class builds
 * that instance only when one of these methods first runs, so there is no cost before that and no
 * locking on each call.
 */
package android.databinding;

import android.view.View;

/**
 * The mapper that DataBindingUtil creates by name. It hands every lookup to the app's one
 * DataBinderMapperImpl.
 */
public class DataBinderMapper {
    public static final int TARGET_MIN_SDK = 16;

    /**
     * The JVM loads this class on first use and runs its initializer once, so IMPL is built lazily
     * and is thread-safe without a lock.
     */
    private static class Holder {
        static final DataBinderMapper IMPL = new DataBinderMapperImpl();
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        return Holder.IMPL.getDataBinder(bindingComponent, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return Holder.IMPL.getDataBinder(bindingComponent, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return Holder.IMPL.getLayoutId(tag);
    }

    public String convertBrIdToString(int localId) {
        return Holder.IMPL.convertBrIdToString(localId);
    }
}
