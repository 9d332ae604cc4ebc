package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Enables the plugin on the stand-in server, as the console does, and drives it by console lines. */
public abstract class ConsoleTest {

    @TempDir
    protected File dir;
    protected Console console;
    private int mark;

    @BeforeEach
    void start() {
        console = new Console(dir, new PrintStream(OutputStream.nullOutputStream()));
    }

    @AfterEach
    void stopServer() {
        console.stop();
    }

    /** Runs each line and returns what they printed, one string. */
    protected String run(String... lines) {
        mark = console.output().size();
        for (String line : lines) {
            console.run(line);
        }
        List<String> out = console.output();
        return String.join("\n", out.subList(mark, out.size()));
    }

    /** Asserts that the text holds each expected piece. */
    protected static void assertHas(String text, String... expected) {
        for (String piece : expected) {
            assertTrue(text.contains(piece), "expected '" + piece + "' in:\n" + text);
        }
    }

    protected File data(String name) {
        return new File(dir, "plugins/Duels/" + name);
    }
}
