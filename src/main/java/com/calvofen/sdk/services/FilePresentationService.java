/*
 * Start, update and stop send a REST request and leave their promise waiting: the solver and the
 * call go to consumeInternalCall together with one of three lists, and the matching presentation
 * event later passes that same list to tryUnlock with the updated presentation. The events also
 * keep the presentations list current and are reposted on the event bus. convertFile instead
 * resolves as soon as its upload succeeds.
 */
package com.calvofen.sdk.services;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.promise.Promise;
import com.calvofen.promise.solve.Solver;
import com.calvofen.sdk.docs.AnnotationService;
import com.calvofen.sdk.docs.AnnotationServiceType;
import com.calvofen.sdk.docs.NoDocumentation;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.models.v2.ServerErrorOrigin;
import com.calvofen.sdk.network.endpoints.IRestApiFilePresentation;
import com.calvofen.sdk.services.abstracts.AbstractPresentationService;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.file.FilePresentation;
import com.calvofen.sdk.utils.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * <p>
 * The File Presentation Service converts documents into pages on the server and presents them,
 * page by page, to the participants of the conference.
 * </p>
 */
@AnnotationService(description = "The File Presentation Service allows an application to convert a document and present it, page by page, to the participants of the conference.",
        file = "reference-android-file-presentation",
        metaTitle = "File Presentation Service SDK for Android | Dolby.io",
        order = 5,
        path = "filepresentationservice",
        tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference"},
        model_tags = {"developers", "interactivity-apis", "reference", "Client SDK", "Reference", "Model"},
        service = AnnotationServiceType.FilePresentationService)
public class FilePresentationService extends AbstractPresentationService<FilePresentation, IRestApiFilePresentation> {

    // Solvers of start calls waiting for FilePresentationStarted; the two lists below do the same
    // for update and stop.
    private final List<Solver<FilePresentation>> mCacheStartedSolvers = new ArrayList<>();
    private final List<Solver<FilePresentation>> mCacheUpdatedSolvers = new ArrayList<>();
    private final List<Solver<FilePresentation>> mCacheStoppedSolvers = new ArrayList<>();

    @NoDocumentation
    public FilePresentationService(@NonNull SdkEnvironmentHolder holder) {
        super(holder);
        registerEventBus();
    }

    @Nullable
    @Override
    protected IRestApiFilePresentation service() {
        // A null here is what convertFile rejects as an uninitialized SDK.
        return getWebService(IRestApiFilePresentation.class);
    }

    /**
     * Uploads a document to convert; the pages are ready when the FileConverted event is posted.
     *
     * @param file the document
     * @return a promise resolving with true once the document is uploaded
     */
    @NonNull
    public Promise<Boolean> convertFile(@NonNull File file) {
        return new Promise<>(solver -> {
            IRestApiFilePresentation service = service();
            if (null == service) {
                Promise.reject(solver, new IllegalStateException("the SDK is not initialized"));
                return;
            }

            // Two multipart parts: the file name as plain text, and the file's bytes under the
            // form field file, with that name as filename.
            RequestBody description = RequestBody.create(MediaType.parse("text/plain"), file.getName());
            MultipartBody.Part document = MultipartBody.Part.createFormData("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            HttpHelper.promise(service.convertFile(description, document), ServerErrorOrigin.CONVERT_FILE)
                    .then(answer -> {
                        // The answer body is ignored; any successful reply resolves true, and
                        // failures from HttpHelper.promise reject.
                        solver.resolve(true);
                    })
                    .error(solver::reject);
        });
    }

    /**
     * Presents a converted document from its first page.
     */
    @NonNull
    public Promise<FilePresentation> start(@NonNull FileConverted file) {
        // Sends the converted file's id, name, position 0 and imageCount; the lambda receives the
        // REST service as presentation, and the solver waits in mCacheStartedSolvers, the list the
        // FilePresentationStarted handler passes to tryUnlock.
        return createPromise((presentation, solver) -> consumeInternalCall(solver, mCacheStartedSolvers,
                internalCall(presentation.startFilePresentation(getConferenceId(),
                        new IRestApiFilePresentation.FilePresentationId(file.fileId, file.name, 0, file.imageCount)))));
    }

    /**
     * Shows the given page of the presented document.
     */
    @NonNull
    public Promise<FilePresentation> update(@NonNull String fileId, int page) {
        // Sends only the file id and page; the solver waits in the update list until
        // FilePresentationUpdated.
        return createPromise((presentation, solver) -> consumeInternalCall(solver, mCacheUpdatedSolvers,
                internalCall(presentation.updateFilePresentation(getConferenceId(),
                        new IRestApiFilePresentation.FilePresentationId(fileId, page)))));
    }

    @NonNull
    public Promise<FilePresentation> stop(@NonNull String fileId) {
        // Sends only the file id; getConferenceId is read when the promise body runs.
        return createPromise((presentation, solver) -> consumeInternalCall(solver, mCacheStoppedSolvers,
                internalCall(presentation.stopFilePresentation(getConferenceId(),
                        new IRestApiFilePresentation.FilePresentationId(fileId)))));
    }

    @NoDocumentation
    void onInternalServiceEvent(@NonNull FileConverted converted) {
        // Reposted unchanged; no presentation state changes until a start.
        getEventBus().post(converted);
    }

    @NoDocumentation
    void onInternalServiceEvent(@NonNull FilePresentationStarted started) {
        FilePresentation presentation = getPresentationInformation(started.fileId);
        // A presentation found by key is already in the list; a new one is added here.
        if (!presentations.contains(presentation)) presentations.add(presentation);
        presentation.state = PresentationState.STARTED;
        // position becomes page and imageCount becomes nbPage; for example a start at position 0
        // of a 12-image file gives page 0 of nbPage 12.
        presentation.page = started.position;
        presentation.nbPage = started.imageCount;

        // The event goes to the bus before the waiting start solvers get the presentation.
        getEventBus().post(started);
        tryUnlock(presentation, mCacheStartedSolvers);
    }

    @NoDocumentation
    void onInternalServiceEvent(@NonNull FilePresentationUpdated updated) {
        // An update for an unknown file yields a new, unstored presentation, which still gets the
        // page and reaches the solvers.
        FilePresentation presentation = getPresentationInformation(updated.fileId);
        presentation.page = updated.position;

        getEventBus().post(updated);
        tryUnlock(presentation, mCacheUpdatedSolvers);
    }

    @NoDocumentation
    void onInternalServiceEvent(@NonNull FilePresentationStopped stopped) {
        FilePresentation presentation = getPresentationInformation(stopped.fileId);
        // Marked STOP before removal, so the solvers get the final state; remove does nothing for
        // an unknown file.
        presentation.state = PresentationState.STOP;
        presentations.remove(presentation);

        getEventBus().post(stopped);
        tryUnlock(presentation, mCacheStoppedSolvers);
    }

    /**
     * The presentation of the file; an unknown one is made, with the file's url on the server,
     * without being stored.
     */
    @NonNull
    private FilePresentation getPresentationInformation(@NonNull String fileId) {
        // Compares the file id with each stored presentation's key.
        for (FilePresentation presentation : presentations) {
            if (fileId.equals(presentation.key)) return presentation;
        }
        String root = getURLRoot();
        // A null root leaves the bare path, so file abc gives v1/files/abc; otherwise the root is
        // prefixed as is, with no slash added.
        return new FilePresentation(fileId, (null != root ? root : "") + "v1/files/" + fileId);
    }
}
