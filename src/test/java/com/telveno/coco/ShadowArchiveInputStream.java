package com.telveno.coco;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Nordic's DFU archive reader checks each ZIP entry name against the process's working directory,
 * which is "/" on a phone; under Maven it is the project directory and no entry would be known.
 * This resolves the names as on the phone.
 */
@Implements(className = "no.nordicsemi.android.dfu.internal.ArchiveInputStream", isInAndroidSdk = false)
public class ShadowArchiveInputStream {

    @Implementation
    protected String validateFilename(String filename, String intendedDir) throws IOException {
        // Canonicalising against "/" removes "..": "a/../../b" becomes "/b", which then fails the
        // prefix check for any other directory.
        String path = new File("/", filename).getCanonicalPath();
        if (!path.startsWith(new File("/", intendedDir).getCanonicalPath())) {
            throw new IllegalStateException("File is outside extraction target directory.");
        }
        // Drops the leading "/" so the name stays relative: "/fw/app.bin" gives "fw/app.bin".
        return path.substring(1);
    }
}
