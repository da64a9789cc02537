/*
 * Wraps every observer so that it fires only while pending is true, and setValue raises that flag
 * before dispatching. The first wrapper to see the value clears the flag with compareAndSet. With
 * two observers, only one gets each value, and an observer added later finds the flag already
 * false.
 */
package com.talnovex.tljs.livedata;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 每个值只分发一次的 LiveData，用于弹窗、退出登录这类一次性事件。
 * 重新订阅（如屏幕旋转后）不会再收到旧值。
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull final Observer<? super T> observer) {
        super.observe(owner, new Observer<T>() {
            @Override
            public void onChanged(@Nullable T t) {
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(t);
                }
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T value) {
        // Set before super.setValue, which dispatches synchronously; in the other order the
        // wrapper would read false and drop the value.
        pending.set(true);
        super.setValue(value);
    }
}
