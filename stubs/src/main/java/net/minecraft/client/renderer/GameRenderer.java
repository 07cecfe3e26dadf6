// Stand-in for Minecraft 1.21.1: renders a frame by firing the NeoForge camera/stage events and running the loaded post effect.
package net.minecraft.client.renderer;

import com.google.gson.JsonParseException;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameRenderer implements AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(GameRenderer.class);
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance("position_color");
    /**
     * Fixed here; the game reads the field of view from the options and lets
     * ViewportEvent.ComputeFov listeners change it.
     */
    private static final float FOV = 70.0F;
    /**
     * Fixed at a render distance of 12 chunks (12 * 16 * 4 = 768 blocks); the game derives the far
     * plane from the current render distance.
     */
    private static final float DEPTH_FAR = 12 * 16 * 4.0F;

    /** One entry per rendered frame, oldest first. */
    public final List<Frame> frames = new ArrayList<>();
    /** Ids of every post effect successfully loaded, oldest first. */
    public final List<ResourceLocation> loadedEffects = new ArrayList<>();

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    /**
     * The size is fixed; the game takes it from the window and resizes the post chain whenever the
     * window changes.
     */
    private int width = 854;
    private int height = 480;
    private int tick;
    private float lastFrameTime;
    @Nullable
    private PostChain postEffect;
    private boolean effectActive;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }

    public void tick() {
        tick++;
    }

    public void loadEffect(ResourceLocation location) {
        if (postEffect != null) {
            postEffect.close();
            postEffect = null;
        }
        try {
            postEffect = new PostChain(location);
            postEffect.resize(width, height);
            effectActive = true;
            loadedEffects.add(location);
        } catch (IOException exception) {
            LOGGER.warn("Failed to load shader: {}", location, exception);
            effectActive = false;
        } catch (JsonParseException exception) {
            LOGGER.warn("Failed to parse shader: {}", location, exception);
            effectActive = false;
        }
    }

    @Nullable
    public PostChain currentEffect() {
        return postEffect;
    }

    public void shutdownEffect() {
        if (postEffect != null) {
            postEffect.close();
        }
        postEffect = null;
    }

    /** Renders one frame: with a level and a player, camera angles, then every level stage, then the post effect. */
    public void render(float partialTick) {
        // The game hands the post chain the tick delta from its DeltaTracker; this stub rebuilds
        // it from the tick counter plus partialTick. For example, a frame at tick 10 with 0.5,
        // after one at tick 10 with 0.25, gives 0.25; a smaller frame time is clamped to 0.
        float frameTime = tick + partialTick;
        float ticksSinceLastFrame = Math.max(0.0F, frameTime - lastFrameTime);
        lastFrameTime = frameTime;
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        // The game's camera setup also takes the level and the third-person flags, interpolates
        // the entity's rotation by partialTick and can pull the view back; this stub always sits
        // at the eyes with the current angles and zero roll.
        mainCamera.setup(minecraft.player, partialTick);
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(this, mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), mainCamera.getRoll()));
        mainCamera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());
        Matrix4f modelView = new Matrix4f().rotation(mainCamera.rotation().conjugate(new Quaternionf()));
        Matrix4f projection = new Matrix4f().perspective(FOV * (float) Math.PI / 180.0F, (float) width / (float) height, 0.05F, DEPTH_FAR);
        List<RenderLevelStageEvent.Stage> stages = new ArrayList<>();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.ORDER) {
            // Every stage is posted back to back, in a fixed order, with copies of the same
            // matrices and a fresh pose stack; in the game these events fire from inside level
            // rendering, between the actual draws.
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(modelView), new Matrix4f(projection), tick, partialTick, mainCamera));
            stages.add(stage);
        }
        boolean postProcessed = false;
        if (postEffect != null && effectActive) {
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            postEffect.process(ticksSinceLastFrame);
            postProcessed = true;
        }
        frames.add(new Frame(partialTick, mainCamera.getPosition(), mainCamera.getYRot(), mainCamera.getXRot(), mainCamera.getRoll(), List.copyOf(stages), postProcessed));
    }

    @Override
    public void close() {
        shutdownEffect();
    }

    /** What one frame did: camera position and final angles, stages fired, and whether the post effect ran. */
    public record Frame(float partialTick, Vec3 cameraPosition, float yaw, float pitch, float roll,
                        List<RenderLevelStageEvent.Stage> stages, boolean postEffectProcessed) {
    }
}
