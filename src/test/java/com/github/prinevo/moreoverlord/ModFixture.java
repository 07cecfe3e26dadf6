package com.github.prinevo.moreoverlord;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import dev.architectury.networking.NetworkManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInLoader;

/**
 * The one shared fixture: boots the mod once through the stand-in loader (fresh config folder), and makes a new
 * single-player world for each test.
 */
public final class ModFixture {
    private ModFixture() {
    }

    public static synchronized StandInLoader.LoadedMod mod() {
        try {
            if (System.getProperty("fml.configDir") == null) {
                System.setProperty("fml.configDir", "test-run/config");
                Path dir = FMLPaths.CONFIGDIR.get();
                if (Files.exists(dir)) {
                    try (Stream<Path> files = Files.walk(dir)) {
                        files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                    }
                }
            }
            return StandInLoader.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A server with its overworld, one logged-in player, and the client side of that player. */
    public record World(MinecraftServer server, ServerLevel level, ServerPlayer player, LocalPlayer clientPlayer) {
        public void tick(int ticks) {
            for (int i = 0; i < ticks; i++) {
                server.tick();
            }
        }
    }

    public static World world() {
        mod();
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client.level, "Player");
        client.level.addEntity(client.player);
        ServerPlayer player = new ServerPlayer(server, level, "Player");
        NetworkManager.setIntegratedServerPlayer(player);
        server.placeNewPlayer(player);
        return new World(server, level, player, client.player);
    }
}
