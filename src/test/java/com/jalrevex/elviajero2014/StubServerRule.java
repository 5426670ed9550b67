/*
 * Extends TemporaryFolder, so the copied data sits in a per-test folder that is removed
 * afterwards. before copies the whole stubs/data tree and then starts the server. after stops the
 * server and then lets the folder be deleted. start and stop are public, so a test can also stop
 * and restart the server over the same data.
 */
package com.jalrevex.elviajero2014;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

/**
 * Runs stubs/server's StubServer on a copy of stubs/data that the test may change, at the port the
 * app's settings name. StubServer sits in the unnamed package, so it is reached by reflection.
 */
public class StubServerRule extends TemporaryFolder {

    private Object _server = null;
    private File _dataDir;

    @Override
    protected void before() throws Throwable {
        super.before();
        _dataDir = newFolder("data");
        final Path source = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk gives a directory before its contents, so each directory exists before
            // files are copied into it; the root itself relativizes to an empty path and maps onto
            // _dataDir.
            for (Path file : (Iterable<Path>) files::iterator) {
                // E.g. stubs/data/entitlements.properties becomes entitlements.properties under
                // the data folder.
                Path target = _dataDir.toPath().resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        // Started only after the copy, so the server finds every file from the first request on.
        start();
    }

    @Override
    protected void after() {
        // Stopped before super.after deletes the folder, so the server is no longer using the
        // files as they go.
        stop();
        super.after();
    }

    public File getDataDir() {
        return _dataDir;
    }

    public void start() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/settings.properties")) {
            settings.load(in);
        }
        // The port comes from the Distribution endpoint URI; a URI with no explicit port yields
        // -1.
        int port = URI.create(settings.getProperty("Endpoints/Distribution")).getPort();
        // The static start(File, int) returns a handle that stop later calls stop on.
        _server = Class.forName("StubServer").getMethod("start", File.class, int.class).invoke(null, _dataDir, port);
    }

    public void stop() {
        // The null check, with the reset below, lets stop run more than once, e.g. from a test and
        // again from after().
        if (_server != null) {
            try {
                _server.getClass().getMethod("stop").invoke(_server);
            } catch (Exception e) {
                // after() cannot throw checked exceptions, so reflection failures are rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            _server = null;
        }
    }
}
