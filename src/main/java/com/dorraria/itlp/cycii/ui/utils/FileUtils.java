/*
 * Static file helpers; the private constructor keeps the class from being instantiated.
 */
package com.dorraria.itlp.cycii.ui.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers. */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Copies aSource over aDest, making aDest's folder if needed. Returns false when the copy
     * fails; a partial destination is then deleted.
     */
    public static boolean copyFile(File aSource, File aDest) {
        File mParent = aDest.getParentFile();
        // A null parent means aDest names no folder, so there is nothing to make.
        if (mParent != null && !mParent.exists() && !mParent.mkdirs()) {
            return false;
        }
        boolean mOpened = false;
        try {
            InputStream mIn = new FileInputStream(aSource);
            try {
                OutputStream mOut = new FileOutputStream(aDest);
                // This is set only once the destination is open, because opening it truncates any
                // existing file. If the source cannot be opened, aDest is left as it was.
                mOpened = true;
                try {
                    byte[] mBuffer = new byte[8192];
                    int mCount;
                    // read returns -1 at the end of the stream, which ends the loop.
                    while ((mCount = mIn.read(mBuffer)) > 0) {
                        mOut.write(mBuffer, 0, mCount);
                    }
                } finally {
                    // An IOException from either close also reaches the catch below and returns
                    // false.
                    mOut.close();
                }
            } finally {
                mIn.close();
            }
            return true;
        } catch (IOException exp) {
            if (mOpened) {
                aDest.delete();
            }
            return false;
        }
    }
}
