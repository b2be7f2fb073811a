/*
 * Reads a zip archive fully into memory and answers lookups against its entries by name.
 * load(File) opens the file and passes the stream to load(InputStream), which walks every entry
 * once, lowercases its name and stores it as an image (names ending in .png) or as a plain file,
 * each kind in a pair of parallel SparseArrays. The returned ZipImageLoader holds only those byte
 * arrays, so lookups do no I/O, and bitmaps are decoded only when asked for.
 */
package com.galletro.android.wearable.glossydigitalclock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class ZipDataLoader {
    private ZipDataLoader() {

    }

    static class ZipImageLoader implements IImageClockLoader {
        /**
         * Keys run 0..n-1 in entry order, and key i here holds the bytes whose name is at key i in
         * mImageNames; the same pairing holds for the other-file arrays.
         */
        private final SparseArray mImages;
        private final SparseArray mImageNames;
        private final SparseArray mOtherFiles;
        private final SparseArray mOtherFileNames;

        /**
         * Returns null for null data, and BitmapFactory also yields null when the bytes are not a
         * decodable image.
         */
        private Bitmap decodeByteArray(byte[] data, String s) {
            return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        public ZipImageLoader(byte[] digits10, byte[] digits12, SparseArray images, SparseArray imageNames, SparseArray otherFiles, SparseArray otherFileNames) {
            mImages = images;
            mImageNames = imageNames;
            mOtherFiles = otherFiles;
            mOtherFileNames = otherFileNames;
        }

        @Override
        public Bitmap getImage(String filename) {
            // Linear, case-insensitive scan; if two entries share a name, the first one read wins.
            for (int i = 0; i < mImageNames.size(); i++) {
                String s = (String) (mImageNames.get(i));
                if (s.equalsIgnoreCase(filename)) {
                    // Decodes again on every call, so each call returns a new Bitmap.
                    return decodeByteArray((byte[]) (mImages.get(i)), "nothing");
                }
            }
            return null;
        }

        @Override
        public byte[] getFile(String filename) {
            for (int i = 0; i < mOtherFileNames.size(); i++) {
                String s = (String) (mOtherFileNames.get(i));
                if (s.equalsIgnoreCase(filename)) {
                    return (byte[]) (mOtherFiles.get(i));
                }
            }
            return null;
        }

        @Override
        public boolean isFileExist(String filename) {
            // Looks at plain files first, then images, so any stored entry counts.
            for (int i = 0; i < mOtherFileNames.size(); i++) {
                String s = (String) (mOtherFileNames.get(i));
                if (s.equalsIgnoreCase(filename)) {
                    return true;
                }
            }
            for (int i = 0; i < mImageNames.size(); i++) {
                String s = (String) (mImageNames.get(i));
                if (s.equalsIgnoreCase(filename)) {
                    return true;
                }
            }
            return false;
        }


        @Override
        public Bitmap getImage(String prefix, int n) {
            // The prefix is a format string, e.g. prefix "digit_%d.png" with n = 3 looks up
            // "digit_3.png".
            return getImage(String.format(prefix, n));
        }

        @Override
        public byte[] getXMLConfig() {
            // Stored names keep their directory path, so only an entry named exactly config.xml at
            // the archive root matches.
            return getFile("config.xml");
        }
    }

    private static final String TAG = "ZipDataLoader";

    /**
     * Parses the text between prefix_number_start and the last ".png", e.g. start 5 on
     * "digit12.png" gives 12; returns -1 when there is no ".png" or the text is not a number.
     */
    private static int extractNumber(int prefix_number_start, String en) {
        try {
            int pos = en.lastIndexOf(".png");
            if (pos == -1) {
                return -1;
            }
            String s = en.substring(prefix_number_start, pos);
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            Log.w(TAG, e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Errors while closing the file are printed, not thrown, so they never replace the loader or
     * an earlier exception.
     */
    public static IImageClockLoader load(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);

        IImageClockLoader loader;
        try {
            loader = load(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return loader;
    }

    public static IImageClockLoader load(InputStream is) throws IOException {
        ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(is));
        byte[] digits10 = null;
        byte[] digits12 = null;

        SparseArray mOtherImages = new SparseArray();
        SparseArray mOtherImageNames = new SparseArray();
        SparseArray mOtherFiles = new SparseArray();
        SparseArray mOtherFileNames = new SparseArray();

        ZipEntry entry = null;
        // If the first entry cannot be read, the error goes to the caller, as for later entries.
        try {
            entry = zipStream.getNextEntry();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        while (entry != null) {
            // Locale.ENGLISH keeps the lowercasing the same whatever the device locale is.
            String name = entry.getName().toLowerCase(Locale.ENGLISH);
            if (name.endsWith(".png")) {
                // Using size() as the key appends at the next free index and keeps names and data
                // aligned.
                mOtherImageNames.put(mOtherImageNames.size(), name);
                // On a ZipInputStream, reading to -1 ends at the end of the current entry, not the
                // end of the archive.
                mOtherImages.put(mOtherImages.size(), toByteArray(zipStream));
            } else {
                mOtherFileNames.put(mOtherFileNames.size(), name);
                mOtherFiles.put(mOtherFiles.size(), toByteArray(zipStream));
            }
            entry = zipStream.getNextEntry();
        }

        ZipImageLoader loader = new ZipImageLoader(digits10, digits12, mOtherImages, mOtherImageNames, mOtherFiles, mOtherFileNames);
        try {
            // Closing the zip stream also closes the stream passed in.
            zipStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return loader;
    }

    static byte[] toByteArray(InputStream is) throws IOException {

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[1024];

        while ((nRead = is.read(data)) != -1) {
            buffer.write(data, 0, nRead);
        }

        return buffer.toByteArray();
    }
}
