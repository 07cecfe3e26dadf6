// Stand-in for Minecraft 1.21.1: the single client: its level, local player and renderer; tick() fires the client tick events.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    @Nullable
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final GameRenderer gameRenderer;

    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();

    private Minecraft() {
        this.gameRenderer = new GameRenderer(this);
    }

    /**
     * The game sets its instance when the client is built at startup; this stub builds one lazily
     * on first call.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /** One client tick: queued tasks, ClientTickEvent.Pre, renderer and level tick, ClientTickEvent.Post. */
    public void tick() {
        // The game drains its task queue in its outer run loop before ticking, not inside tick().
        runPendingTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        gameRenderer.tick();
        if (level != null) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void runPendingTasks() {
        while (true) {
            Runnable task;
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
