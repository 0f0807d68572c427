package com.calvofen.promise;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.calvofen.promise.solve.ErrorPromise;
import com.calvofen.promise.solve.PromiseExec;
import com.calvofen.promise.solve.PromiseSolver;
import com.calvofen.promise.solve.Solver;
import com.calvofen.promise.solve.ThenPromise;
import com.calvofen.promise.solve.ThenVoid;

import java.util.ArrayList;
import java.util.List;

/**
 * A value or an error that arrives later. The body given to the constructor runs at once; the
 * steps added with then and error run on the handler set with setHandler (the main looper when
 * none is set), one after the other in the order of the chain.
 * <p>
 * A value travels to the next then; a reject, or a throw in the body or in any step, skips the
 * following then steps and reaches the next error.
 */
public class Promise<TYPE> {

    private static final String TAG = Promise.class.getSimpleName();

    /**
     * Shared by all promises and read at each post, so a setHandler only affects the steps posted
     * after it.
     */
    @Nullable
    private static Handler handler;

    private enum State {
        PENDING,
        RESOLVED,
        REJECTED
    }

    @NonNull
    private State state = State.PENDING;

    @Nullable
    private TYPE result;

    @Nullable
    private Throwable error;

    @NonNull
    private final List<Runnable> listeners = new ArrayList<>();

    /**
     * The only way to settle a promise; settle ignores every call after the first.
     */
    @NonNull
    private final Solver<TYPE> solver = new Solver<TYPE>() {
        @Override
        public void resolve(@Nullable TYPE result) {
            settle(State.RESOLVED, result, null);
        }

        @Override
        public void resolve(@NonNull Promise<? extends TYPE> promise) {
            // This promise settles when the given one settles, with its value or its error.
            promise.forward(Promise.this);
        }

        @Override
        public void reject(@NonNull Throwable error) {
            settle(State.REJECTED, null, error);
        }
    };

    /**
     * A pending promise, settled from inside the class by resolve, reject or a then step.
     */
    private Promise() {
    }

    public Promise(@NonNull PromiseSolver<TYPE> body) {
        // The body runs on the constructor's thread, before the constructor returns. A throw after
        // the body has already settled is ignored.
        try {
            body.onCall(solver);
        } catch (Throwable e) {
            solver.reject(e);
        }
    }

    /**
     * Sets the handler on which every step of every promise is run.
     */
    public static void setHandler(@Nullable Handler handler) {
        Promise.handler = handler;
    }

    @NonNull
    private static synchronized Handler handler() {
        // Created on first use, on the main looper.
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @NonNull
    public static <TYPE> Promise<TYPE> resolve(@Nullable TYPE result) {
        Promise<TYPE> promise = new Promise<>();
        promise.solver.resolve(result);
        return promise;
    }

    @NonNull
    public static <TYPE> Promise<TYPE> reject(@NonNull Throwable error) {
        Promise<TYPE> promise = new Promise<>();
        promise.solver.reject(error);
        return promise;
    }

    /**
     * Rejects the promise that the given solver settles.
     */
    public static <TYPE> void reject(@NonNull Solver<TYPE> solver, @NonNull Throwable error) {
        solver.reject(error);
    }

    /**
     * The next step gets what the returned promise resolves with.
     */
    @NonNull
    public <TYPE_RESULT> Promise<TYPE_RESULT> then(@NonNull ThenPromise<? super TYPE, TYPE_RESULT> then) {
        Promise<TYPE_RESULT> next = new Promise<>();
        listen(() -> {
            // A reject passes down the chain without calling the step, so the next error step
            // receives it.
            if (State.REJECTED == state) {
                next.solver.reject(error);
                return;
            }
            try {
                Promise<? extends TYPE_RESULT> promise = then.onCall(result);
                // A null return resolves the next promise with null rather than failing.
                if (null == promise) {
                    next.solver.resolve((TYPE_RESULT) null);
                } else {
                    promise.forward(next);
                }
            } catch (Throwable e) {
                next.solver.reject(e);
            }
        });
        return next;
    }

    /**
     * The next step gets null.
     */
    @NonNull
    public Promise<Void> then(@NonNull ThenVoid<? super TYPE> then) {
        // ThenVoid returns null from onCall, so the next promise resolves with null.
        return then((ThenPromise<? super TYPE, Void>) then);
    }

    /**
     * The step settles the next promise through the solver it is given.
     */
    @NonNull
    public <TYPE_RESULT> Promise<TYPE_RESULT> then(@NonNull PromiseExec<? super TYPE, TYPE_RESULT> then) {
        Promise<TYPE_RESULT> next = new Promise<>();
        listen(() -> {
            if (State.REJECTED == state) {
                next.solver.reject(error);
                return;
            }
            try {
                then.onCall(result, next.solver);
            } catch (Throwable e) {
                next.solver.reject(e);
            }
        });
        return next;
    }

    /**
     * Called with the error when this promise, or any earlier one of its chain, rejects.
     */
    public void error(@NonNull ErrorPromise error) {
        listen(() -> {
            // On resolve nothing is called, and no promise is returned, so the chain ends here.
            if (State.REJECTED == state) {
                error.onError(this.error);
            }
        });
    }

    private void forward(@NonNull Promise<? super TYPE> next) {
        listen(() -> {
            if (State.REJECTED == state) {
                next.solver.reject(error);
            } else {
                next.solver.resolve(result);
            }
        });
    }

    private void settle(@NonNull State state, @Nullable TYPE result, @Nullable Throwable error) {
        List<Runnable> waiting;
        synchronized (this) {
            // The first settle wins; later resolves or rejects are logged and dropped.
            if (State.PENDING != this.state) {
                Log.d(TAG, "promise already settled, ignoring " + state);
                return;
            }
            this.result = result;
            this.error = error;
            this.state = state;
            // Listeners are copied and cleared under the lock, then posted outside it.
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable runnable : waiting) {
            // Posted in the order they were added, so the steps run in chain order.
            handler().post(runnable);
        }
    }

    private void listen(@NonNull Runnable runnable) {
        synchronized (this) {
            // Once settled, the state never changes, so a late listener is posted at once.
            if (State.PENDING == state) {
                listeners.add(runnable);
                return;
            }
        }
        handler().post(runnable);
    }
}
