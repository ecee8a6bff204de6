/*
 * Gives each test a fresh plugin: start copies the shipped config.yml into a temporary data folder
 * with some lines swapped, boots the console host on it and keeps the plugin the host returns. The
 * other helpers send commands and actions through that host and read back what a named player has
 * received. start must run before any other helper, because they all go through host.
 */
package com.norrivex.essentials;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.standin.ConsoleHost;
import org.bukkit.standin.StandInPlayer;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plugin in the stand-in server from its plugin.yml, as the console host does. */
abstract class PluginTestBase {
    /**
     * JUnit gives each test a new empty directory, so files from one test never reach another.
     */
    @TempDir
    Path folder;
    ConsoleHost host;
    IdleEssentials plugin;

    /** Starts with config.yml as shipped, but for the "key: value" lines given. */
    IdleEssentials start(String... configLines) throws Exception {
        List<String> config = new ArrayList<>();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            config.addAll(List.of(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")));
        }
        for (String line : configLines) {
            // The key runs up to and including the colon, so "cooldown: 0" looks for a line
            // starting with "cooldown:".
            String key = line.substring(0, line.indexOf(':') + 1);
            for (int i = 0; i < config.size(); i++) {
                if (config.get(i).trim().startsWith(key)) {
                    // The indentation before the key is kept, so a nested "  cooldown: 10" becomes
                    // "  cooldown: 0". Only the first line with that key changes, and a key found
                    // nowhere changes nothing.
                    config.set(i, config.get(i).substring(0, config.get(i).indexOf(key)) + line);
                    break;
                }
            }
        }
        Path dataFolder = folder.resolve("IdleEssentials");
        Files.createDirectories(dataFolder);
        Files.write(dataFolder.resolve("config.yml"), config);
        // Console output goes to a buffer that is never read, so test runs stay quiet.
        host = new ConsoleHost(folder.toFile(), new PrintStream(new ByteArrayOutputStream(), true), getClass().getClassLoader());
        plugin = (IdleEssentials) host.start();
        return plugin;
    }

    /** Disables the plugin, which saves, and enables it again. */
    void restart() throws Exception {
        // Stopping disables the plugin, which writes its data files, and starting again reads them
        // back into a new plugin. Later calls must therefore go through the plugin field, not an
        // old reference.
        host.stop();
        plugin = (IdleEssentials) host.start();
    }

    void run(String... actions) throws InterruptedException {
        for (String action : actions) {
            host.run(action);
        }
    }

    void join(String... names) {
        for (String name : names) {
            host.player(name);
        }
    }

    StandInPlayer player(String name) {
        return host.player(name);
    }

    boolean saw(String name, String text) {
        // Any part of any line received so far counts, so a check cannot tell which command
        // produced the text or in what order it came.
        return player(name).getReceived().stream().anyMatch(line -> line.contains(text));
    }

    void assertSaw(String name, String text) {
        assertTrue(saw(name, text), name + " should have seen \"" + text + "\" in " + player(name).getReceived());
    }
}
