// Stand-in for NeoForge/FML: loads the one mod on the class path as FML does, and no more: the host mods first, then
// the mod bus, the active container, the @Mod constructor, the @EventBusSubscriber classes, the configs, the
// registries and the creative tabs.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import dev.architectury.registry.registries.Registrar;
import io.github.manasmods.manascore.ManasCore;
import io.github.manasmods.tensura.Tensura;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class StandInLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static LoadedMod loaded;

    private StandInLoader() {
    }

    public record LoadedMod(ModsToml info, ModContainer container, Object instance, List<String> subscribers,
                            List<Path> configFiles, Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs) {
    }

    public static synchronized LoadedMod load() throws Exception {
        if (loaded != null) {
            return loaded;
        }
        ModsToml info = ModsToml.read();
        // The game's own registries first, then Tensura (and ManasCore under it); the mod loads after them.
        BuiltInRegistries.bootStrap();
        ManasCore.init();
        Tensura.init();

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(info.modId(), modBus);
        ModLoadingContext.get().setActiveContainer(container);
        String modClass = null;
        List<String> subscribers = new ArrayList<>();
        for (ClassNode node : scanModClasses()) {
            for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                if (annotation.desc.equals(MOD) && info.modId().equals(value(annotation, "value"))) {
                    modClass = node.name.replace('/', '.');
                } else if (annotation.desc.equals(SUBSCRIBER)) {
                    Object modid = value(annotation, "modid");
                    if (modid == null || "".equals(modid) || info.modId().equals(modid)) {
                        Object bus = value(annotation, "bus");
                        // The annotation's Dist restriction is never read, so client-only
                        // subscribers are registered too, unlike FML, which skips subscribers
                        // meant for the other side.
                        boolean modBusSubscriber = bus instanceof String[] e && e[1].equals("MOD");
                        subscribers.add((modBusSubscriber ? "MOD " : "GAME ") + node.name.replace('/', '.'));
                    }
                }
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod class for " + info.modId());
        }
        // Only a public constructor taking exactly (IEventBus, ModContainer) is looked up; FML's
        // container also accepts other combinations of these and Dist, which fail here with
        // NoSuchMethodException.
        Object instance = Class.forName(modClass).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (String subscriber : subscribers) {
            String[] parts = subscriber.split(" ");
            (parts[0].equals("MOD") ? modBus : NeoForge.EVENT_BUS).register(Class.forName(parts[1]));
        }

        List<Path> configFiles = new ArrayList<>();
        for (ModConfig config : container.getConfigs()) {
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.fileName());
            config.spec().load(file);
            configFiles.add(file);
        }
        ModLoadingContext.get().setActiveContainer(null);

        modBus.post(new RegisterEvent());
        Registrar.resolveAllRegistrars();

        Map<ResourceKey<CreativeModeTab>, List<ItemStack>> tabs = new LinkedHashMap<>();
        // Only the vanilla tab keys held in public static fields of CreativeModeTabs get a
        // BuildCreativeModeTabContentsEvent; unlike NeoForge, tabs that mods register get none.
        for (Field field : CreativeModeTabs.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof ResourceKey<?> key) {
                @SuppressWarnings("unchecked")
                BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent((ResourceKey<CreativeModeTab>) key);
                modBus.post(event);
                tabs.put(event.getTabKey(), event.getEntries());
            }
        }
        // The client's language: lang/en_us.json of each namespace, read from every class-path entry that has one.
        Map<String, String> lang = new HashMap<>();
        // Only en_us from these four namespaces is read, whereas the real client loads every
        // namespace found in its resource packs.
        for (String namespace : List.of("minecraft", ManasCore.MOD_ID, Tensura.MOD_ID, info.modId())) {
            for (URL url : Collections.list(ClassLoader.getSystemResources("assets/" + namespace + "/lang/en_us.json"))) {
                try (InputStream in = url.openStream()) {
                    Language.loadFromJson(in, lang::put);
                }
            }
        }
        Language.inject(Language.fromMap(lang));
        loaded = new LoadedMod(info, container, instance, subscribers, configFiles, tabs);
        return loaded;
    }

    private static Object value(AnnotationNode annotation, String name) {
        if (annotation.values == null) {
            return null;
        }
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    /** Reads every class of the class-path entry that holds META-INF/neoforge.mods.toml, without loading it. */
    private static List<ClassNode> scanModClasses() throws IOException, URISyntaxException {
        URL toml = ClassLoader.getSystemResource("META-INF/neoforge.mods.toml");
        List<ClassNode> nodes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (var entry : jar.stream().filter(e -> e.getName().endsWith(".class")).toList()) {
                    try (InputStream in = jar.getInputStream(entry)) {
                        nodes.add(read(in));
                    }
                }
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    try (InputStream in = Files.newInputStream(file)) {
                        nodes.add(read(in));
                    }
                }
            }
        }
        return nodes;
    }

    private static ClassNode read(InputStream in) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        return node;
    }
}
