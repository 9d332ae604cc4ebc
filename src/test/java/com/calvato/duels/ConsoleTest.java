package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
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

    /** Stops the server and starts it again on the same folder. */
    protected void restart() {
        console.stop();
        start();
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

    /** "A: /duel B ...": A's clicks in the setup menu, Send, B accepts, and both Ready if a gear review opens. */
    protected String duel(String setup, String... clicks) {
        String a = setup.substring(0, setup.indexOf(':'));
        String b = setup.split(" ")[2];
        List<String> lines = new ArrayList<>(List.of(setup));
        for (String click : clicks) lines.add("click " + a + " " + click);
        lines.addAll(List.of("click " + a + " 31", b + ": /duel accept"));
        String out = run(lines.toArray(String[]::new));
        return out.contains("opened: Gear Review") ? out + "\n" + run("click " + a + " 47", "click " + b + " 47") : out;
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

    protected String file(String name) throws IOException {
        return Files.readString(data(name).toPath());
    }

    /** Replaces text in a file of plugins/Duels that must hold it. */
    protected void edit(String name, String from, String to) throws IOException {
        String text = file(name);
        assertHas(text, from);
        Files.writeString(data(name).toPath(), text.replace(from, to));
    }

    /** Replaces text in config.yml and reloads the plugin. */
    protected void config(String from, String to) throws IOException {
        edit("config.yml", from, to);
        run("console: /duel reload");
    }

    /** A player's Vault balance. */
    protected double money(String name) {
        return console.server().vault().getBalance(console.server().getPlayer(name));
    }
}
