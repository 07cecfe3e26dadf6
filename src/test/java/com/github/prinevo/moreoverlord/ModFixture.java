package com.github.prinevo.moreoverlord;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import dev.architectury.registry.registries.RegistrySupplier;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.StandInLauncher;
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
        ServerPlayer player = StandInLauncher.joinSinglePlayer(server, "Player");
        return new World(server, server.overworld(), player, Minecraft.getInstance().player);
    }

    interface Body {
        void run() throws Exception;
    }

    private static ModConfig config(String fileName) {
        return mod().container().getConfigs().stream().filter(c -> c.fileName().equals(fileName)).findFirst().orElseThrow();
    }

    /** The file in the config folder of the mod config with this name. */
    public static Path configFile(String fileName) {
        StandInLoader.LoadedMod mod = mod();
        return mod.configFiles().get(mod.container().getConfigs().indexOf(config(fileName)));
    }

    /** Runs the body with the named mod TOML edited on disk and reloaded, then restores the file and reloads it. */
    public static void withConfig(String fileName, UnaryOperator<String> edit, Body body) throws Exception {
        ModConfig config = config(fileName);
        Path file = configFile(fileName);
        String original = Files.readString(file);
        try {
            Files.writeString(file, edit.apply(original));
            config.spec().load(file);
            body.run();
        } finally {
            Files.writeString(file, original);
            config.spec().load(file);
        }
    }

    /** A new entity of the type at x, y, z, added to the level. */
    public static <T extends Entity> T spawn(EntityType<T> type, Level level, double x, double y, double z) {
        T entity = type.create(level);
        entity.moveTo(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** A new entity of the type dx/dz blocks from the given one, at its height. */
    public static <T extends Entity> T spawn(EntityType<T> type, LivingEntity near, double dx, double dz) {
        return spawn(type, near.level(), near.getX() + dx, near.getY(), near.getZ() + dz);
    }

    public static void race(LivingEntity entity, ManasRace race) {
        RaceAPI.getRaceFrom(entity).setRace(race, false);
    }

    public static ManasSkillInstance skill(LivingEntity entity, RegistrySupplier<? extends ManasSkill> skill) {
        return SkillAPI.getSkillsFrom(entity).getSkill(skill.get()).orElseThrow();
    }

    public static ManasSkillInstance learn(LivingEntity entity, RegistrySupplier<? extends ManasSkill> skill) {
        SkillAPI.getSkillsFrom(entity).learnSkill(skill.get());
        return skill(entity, skill);
    }

    /** The translation key of the last message the player was sent. */
    public static String lastMessage(Player player) {
        return ((MutableComponent) player.receivedMessages.getLast()).getKey();
    }
}
