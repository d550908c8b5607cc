/*
 * Stand-in for the APK expansion zip library's support class (com.android.vending.expansion.zipfile),
 * which no package registry serves: opens the app's main and patch expansion files as one zip.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens main.&lt;mainVersion&gt;.&lt;package&gt;.obb in the app's OBB folder, with the patch file
     * of patchVersion over it when there is one. Gives null when the main file is missing.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        // Unlike the library, which skips any file whose version is zero, this stub looks zero
        // versions up.
        File main = new File(ctx.getObbDir(), "main." + mainVersion + "." + ctx.getPackageName() + ".obb");
        if (!main.isFile()) {
            return null;
        }
        ZipResourceFile zip = new ZipResourceFile(main.getPath());
        File patch = new File(ctx.getObbDir(), "patch." + patchVersion + "." + ctx.getPackageName() + ".obb");
        if (patch.isFile()) {
            zip.addPatchFile(patch.getPath());
        }
        return zip;
    }
}
