package com.calvofen.sdk.services.abstracts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.events.promises.NotInConferenceException;
import com.calvofen.sdk.exceptions.CalvofenSDKNotInitiliazedException;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.services.AbstractCalvofenService;
import com.calvofen.sdk.services.ConferenceService;
import com.calvofen.sdk.services.SdkEnvironmentHolder;
import com.calvofen.sdk.utils.HttpHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Base of the presentation services. A request only asks the server; its promise waits in the list
 * of its action until the websocket event of that action arrives (tryUnlock), or rejects when the
 * request fails.
 *
 * @param <PRESENTATION> the presentation model
 * @param <SERVICE>      the REST interface of the presentations
 */
public abstract class AbstractPresentationService<PRESENTATION, SERVICE> extends AbstractCalvofenService {

    /**
     * The presentations known in the current conference.
     */
    @NonNull
    protected final List<PRESENTATION> presentations = new CopyOnWriteArrayList<>();

    protected AbstractPresentationService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);
    }

    /**
     * The REST interface, null before the SDK is initialized.
     */
    @Nullable
    protected abstract SERVICE service();

    /**
     * A request made with the REST interface and the solver of the promise.
     */
    protected interface PresentationCall<SERVICE, PRESENTATION> {
        void apply(@NonNull SERVICE service, @NonNull Solver<PRESENTATION> solver) throws Throwable;
    }

    /**
     * Rejects without the REST interface or out of a conference, runs the request otherwise.
     */
    @NonNull
    protected Promise<PRESENTATION> createPromise(@NonNull PresentationCall<SERVICE, PRESENTATION> call) {
        return new Promise<>(solver -> {
            SERVICE service = service();
            if (null == service) {
                // The REST interface is checked before the conference, so an uninitialized SDK
                // always rejects with that cause.
                Promise.reject(solver, new CalvofenSDKNotInitiliazedException());
                return;
            }
            // Null both when the conference service is missing and when no conference is current.
            if (null == getConferenceId()) {
                Promise.reject(solver, new NotInConferenceException());
                return;
            }
            // From here the call owns the solver and has to settle it.
            call.apply(service, solver);
        });
    }

    /**
     * Sends the request; resolves with true when the server took it.
     */
    @NonNull
    protected Promise<Boolean> internalCall(@NonNull Call<ResponseBody> call) {
        return new Promise<>(solver -> HttpHelper.promise(call, ServerErrorOrigin.UNDEFINED)
                .then(answer -> {
                    // The answer body is not read; any successful response counts as true.
                    solver.resolve(true);
                })
                .error(solver::reject));
    }

    /**
     * The solver waits in the list for the event of its action; a failed request takes it out and
     * rejects it.
     */
    protected void consumeInternalCall(@NonNull Solver<PRESENTATION> solver,
                                       @NonNull List<Solver<PRESENTATION>> solvers,
                                       @NonNull Promise<Boolean> internalCall) {
        // Added before the request outcome is awaited, so an event that arrives while the request
        // is still pending finds the solver waiting.
        synchronized (solvers) {
            solvers.add(solver);
        }
        internalCall.then(sent -> {
            // A null or false answer is thrown as an error.
            if (null == sent || !sent) throw new IllegalStateException("the request was not taken");
        }).error(error -> {
            // Taken out so that a later tryUnlock cannot resolve a promise already rejected.
            synchronized (solvers) {
                solvers.remove(solver);
            }
            solver.reject(error);
        });
    }

    /**
     * Resolves, with the presentation, every promise waiting for this action.
     */
    protected void tryUnlock(@NonNull PRESENTATION presentation, @NonNull List<Solver<PRESENTATION>> solvers) {
        // The list is copied and cleared under the lock, then resolved outside it; a solver added
        // meanwhile waits for the next event of that action.
        Object[] waiting;
        synchronized (solvers) {
            waiting = solvers.toArray();
            solvers.clear();
        }
        for (Object solver : waiting) {
            try {
                ((Solver<PRESENTATION>) solver).resolve(presentation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    protected String getConferenceId() {
        ConferenceService service = getSDKService(ConferenceService.class);
        return null != service ? service.getConferenceId() : null;
    }
}
