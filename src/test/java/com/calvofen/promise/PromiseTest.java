/*
 * Checks how Promise chains pass values and errors along, using Robolectric's main looper as the
 * handler that runs the steps. Each test builds chains, then calls idle() to drain the looper, and
 * only then asserts, because steps only run when the looper runs. The cases cover values passed
 * through mixed step kinds, a reject that skips later steps, and throws or rejects reaching error.
 */
package com.calvofen.promise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.calvofen.promise.solve.PromiseExec;
import com.calvofen.promise.solve.ThenPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * How values and errors travel down a chain, as the SDK's services rely on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromiseTest {

    /**
     * Each step appends a label here, so the order and count of the steps that ran can be checked
     * as one string.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // Every test sets the handler before building any chain, so steps post to the main looper
        // that idle() drains.
        Promise.setHandler(new Handler(Looper.getMainLooper()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thenStepsRunInChainOrderOnTheHandlerWithEachResult() {
        new Promise<Integer>(solver -> solver.resolve(1))
                .then((ThenPromise<Integer, String>) value -> {
                    calls.add("then " + value);
                    // The returned promise is unwrapped, so the next step gets "two" and not a
                    // Promise.
                    return Promise.resolve("two");
                })
                .then((PromiseExec<String, Integer>) (value, solver) -> {
                    calls.add("exec " + value);
                    // Resolving with a promise is also unwrapped: the last step receives 3.
                    solver.resolve(Promise.resolve(3));
                })
                .then(value -> {
                    calls.add("last " + value);
                })
                .error(error -> calls.add("error"));

        // The body resolves at once, yet nothing has run before idle(), which shows the then steps
        // are posted rather than called inline.
        assertTrue("steps wait for the handler", calls.isEmpty());
        idle();
        assertEquals("[then 1, exec two, last 3]", calls.toString());
    }

    @Test
    public void aRejectSkipsTheThenStepsAndReachesErrorOnce() {
        IllegalStateException failure = new IllegalStateException("refused");
        List<Throwable> errors = new ArrayList<>();

        new Promise<Boolean>(solver -> {
            solver.reject(failure);
            // This resolve comes after reject, and the assertions show it is ignored: the first
            // settle wins.
            solver.resolve(true);
        })
                .then(value -> {
                    calls.add("then");
                })
                .then((ThenPromise<Void, Object>) value -> {
                    calls.add("then promise");
                    // This is never reached, since the rejection skips every then step.
                    return null;
                })
                .error(errors::add);
        idle();

        assertTrue(calls.isEmpty());
        assertEquals(1, errors.size());
        assertSame(failure, errors.get(0));
    }

    @Test
    public void aThrowInTheBodyOrInThenOrAReturnedRejectReachesError() {
        List<Throwable> errors = new ArrayList<>();
        IllegalArgumentException thrown = new IllegalArgumentException("thrown");
        IllegalStateException returned = new IllegalStateException("returned");

        Promise.resolve(true)
                .then(value -> {
                    throw thrown;
                })
                .then(value -> {
                    calls.add("after throw");
                })
                .error(errors::add);
        Promise.resolve(true)
                .then((ThenPromise<Boolean, Object>) value -> Promise.reject(returned))
                .then(value -> {
                    calls.add("after reject");
                })
                .error(errors::add);
        // A throw inside the constructor's body is turned into a rejection instead of escaping the
        // test.
        new Promise<Boolean>(solver -> {
            throw thrown;
        }).error(errors::add);
        idle();

        assertTrue(calls.isEmpty());
        // The three chains give three errors, but thrown occurs twice among them, so only two
        // contains checks are needed.
        assertEquals(3, errors.size());
        assertTrue(errors.contains(thrown));
        assertTrue(errors.contains(returned));
    }
}
