package com.calvofen.sdk.telemetry.io;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvofen.sdk.telemetry.utils.IO;
import com.calvofen.sdk.utils.Opt;

import java.io.File;

/**
 * Keeps telemetry files as "<name>.json" in a "calvofen" folder under the app's private files dir;
 * every call returns false or null when that folder could not be set.
 */
public class TelemetryIO {

    private File outputDir;
    private Context context;

    // region constructor

    private TelemetryIO() {
    }

    public TelemetryIO(@NonNull Context context) {
        // using the context passed in argument
        this.context = context;
        // setting the output directory
        setOutputDir();
    }

    /**
     * Leaves outputDir null when anything throws, which makes every public call below return false
     * or null.
     */
    private void setOutputDir() {
        try {
            File home = context.getFilesDir();
            File calvofen = new File(home, "calvofen");
            if (!calvofen.exists()) {
                // A failed mkdir is not checked, so outputDir can point at a folder that does not
                // exist.
                calvofen.mkdir();
            }
            outputDir = calvofen;

        } catch (Exception e) {
            e.printStackTrace();
            outputDir = null;
        }
    }

    // endregion

    // region public

    public boolean write(@NonNull String filename, @NonNull String data) {
        // Resolves to null when outputDir is null, which skips the write and returns false.
        File file = file(filename);

        // The false flag is passed through to IO.writeToFile unchanged.
        return Opt.of(file)
                .then(f -> IO.writeToFile(f, data, false))
                .or(false);
    }

    public boolean delete(@NonNull String filename) {
        File file = file(filename);

        return Opt.of(file)
                .then(IO::deleteFile)
                .or(false);
    }

    public boolean exists(@NonNull String filename) {
        File file = file(filename);

        return Opt.of(file)
                .then(IO::existsFile)
                .or(false);
    }

    @Nullable
    public String readFile(@NonNull String filename) {
        File file = file(filename);

        return Opt.of(file)
                .then(IO::readFile)
                .orNull();
    }

    // endregion

    // region local

    @Nullable
    private File file(@NonNull String filename) {
        // The "json" extension is given to IO.file, so callers pass the bare name.
        return Opt.of(outputDir)
                .then(file -> IO.file(file, filename, "json"))
                .orNull();
    }

    // endregion
}
