package com.callanix;

import com.callanix.bot.Bot;
import com.callanix.bot.BotManager;
import com.callanix.diag.MatchLog;

import java.nio.file.Files;
import java.util.*;

import net.minecraft.*;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ScratchR1Test {
    Bot bot(String name) {
        return BotManager.get().all().stream().filter(b -> b.entity.method_5477().getString().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void boxedInBotDigsOut() throws Exception {
        MinecraftServer server = Main.boot();
        server.echo = false;
        Main.handle(server, "bw map off");
        Main.handle(server, "bw game start 2 1");
        Bot red = bot("Red_1");
        for (int i = 0; i < 5; i++) server.tick();
        class_2338 feet = red.entity.method_24515();
        class_3218 w = server.overworld();
        List<class_2338> walls = new ArrayList<>();
        for (class_2350 d : new class_2350[]{class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039}) {
            walls.add(feet.method_10093(d));
        }
        walls.add(feet.method_10086(2));
        for (class_2338 p : walls) w.method_8501(p, class_2246.field_10446.method_9564());
        red.placer().giveBlocks(class_1802.field_19044, 8);
        int mining = 0;
        for (int i = 0; i < 1200; i++) {
            server.tick();
            if (red.miner().isMining()) mining++;
        }
        int standing = 0;
        for (class_2338 p : walls) if (!w.method_8320(p).method_26215()) standing++;
        System.out.println("R1 boxed: feet=" + feet + " now=" + red.entity.method_24515() + " wallsStanding=" + standing + "/" + walls.size()
                + " ticksEndingWhileMining=" + mining);
        MatchLog.get().flush();
        for (String l : Files.readAllLines(MatchLog.get().file()))
            if (l.contains("Red_1") && l.contains("DIGOUT")) System.out.println("R1 " + l);
        Main.handle(server, "bw game stop");
    }
}
