package com.meldavo.events;

import com.meldavo.Host;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The packages the backend stand-in serves (build/bundle.sh's output), and newer ones placed beside
 * them as the stand-in's top comment describes.
 */
final class Packages {

    static final File BUILD = new File(System.getProperty("buildDir", "target"));
    static final File SERVED = new File(BUILD, "bundle/packages");

    private Packages() {
    }

    /** The entries of a tar, by name. */
    static Map<String, byte[]> read(File tar) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (TarArchiveInputStream in = new TarArchiveInputStream(new FileInputStream(tar))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextTarEntry()) != null) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), in.readAllBytes());
                }
            }
        }
        return entries;
    }

    static File write(File tar, Map<String, byte[]> entries) throws Exception {
        tar.getParentFile().mkdirs();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar))) {
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                TarArchiveEntry tarEntry = new TarArchiveEntry(entry.getKey());
                tarEntry.setSize(entry.getValue().length);
                out.putArchiveEntry(tarEntry);
                out.write(entry.getValue());
                out.closeArchiveEntry();
            }
        }
        return tar;
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Settles until the background work the condition waits for is done (at most ~30 s), then once more for what it posts. */
    static void settleUntil(Host host, BooleanSupplier condition) {
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            host.settle();
        }
        host.settle();
    }
}
