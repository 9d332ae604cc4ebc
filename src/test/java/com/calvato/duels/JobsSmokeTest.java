package com.calvato.duels;

import org.junit.jupiter.api.Test;

class JobsSmokeTest extends ConsoleTest {

    @Test
    void enableWritesDefaultsAndLogs() {
        assertHas(String.join("\n", console.output()),
                "Duels enabled - 1 currency(ies), 0 arena(s), arena mode on.", "Hooked into PlaceholderAPI.");
        assertHas(String.valueOf(data("config.yml").exists() && data("messages.yml").exists()
                && data("kits.yml").exists()), "true");
    }
}
