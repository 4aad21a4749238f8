package com.callanix.game;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;

class ScratchMTest {
    @Test
    void run() throws Exception {
        MinecraftServer server = Main.boot();
        server.echo = false;
        Main.handle(server, "bw game start 2 2");
        Team red = GameManager.get().game().arena.teams.get(0);
        System.out.println("gen " + red.generatorPos);
        for (int i = 1; i <= 31; i++) {
            server.tick();
            if (i >= 14 && i <= 16 || i == 30 || i==31) {
                System.out.println("tick " + i + " items " + server.overworld().method_18467(net.minecraft.class_1542.class, new net.minecraft.class_238(2800, -64, 2800, 3200, 320, 3200)).stream().map(e -> e.method_6983().method_7909() + "@" + e.method_19538()).toList());
                for (var b : com.callanix.bot.BotManager.get().all()) System.out.println("  " + b.entity.method_5477().getString() + " " + b.entity.method_19538() + " bronze=" + com.callanix.shop.Shop.count(b, com.callanix.shop.Currency.BRONZE.item));
            }
        }
        Main.handle(server, "bw game stop");
    }
}
