// Stand-in for NeoForge starting a client: constructs the mod, runs its client events and loads its models.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.locale.Language;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ClientStart {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private ClientStart() {
    }

    public static void main(String[] args) throws Exception {
        boot();
    }

    /** Boots the client; returns each registered model with the text of its file. */
    public static Map<ModelResourceLocation, String> boot() throws Exception {
        if (MixinAgent.appliedConfig() == null) {
            throw new IllegalStateException("No mixin config applied: start with -javaagent:<stubs jar>");
        }
        System.out.println("mixin config applied: " + MixinAgent.appliedConfig());
        // The bus logs through log4j's API; without a logging implementation it warns on stderr.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        String modId = modsTomlValue("modId");
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> subscribers = new ArrayList<>();
        // The mod's classes are read as bytes, so none is loaded before its turn (nor a mixin at all).
        Path root = Path.of(ClassLoader.getSystemResource(MODS_TOML).toURI()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;") && modId.equals(value(annotation, "value"))) {
                        // Only a public constructor taking just the event bus is tried, whereas
                        // NeoForge's loader also accepts constructors taking the mod container or
                        // dist.
                        Class.forName(node.name.replace('/', '.')).getConstructor(IEventBus.class).newInstance(modBus);
                        System.out.println("constructed mod " + modId);
                    } else if (annotation.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;") && onClientModBus(annotation)) {
                        subscribers.add(Class.forName(node.name.replace('/', '.')));
                    }
                }
            }
        }
        // Only client subscribers on the mod bus are registered here, while NeoForge also
        // registers GAME-bus subscribers on its game event bus.
        for (Class<?> subscriber : subscribers) {
            modBus.register(subscriber);
            System.out.println("registered on the mod bus: " + subscriber.getName());
        }
        // Only the en_us file is read, and a missing one is skipped, unlike the client, which
        // loads the selected language.
        try (InputStream lang = ClassLoader.getSystemResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (lang != null) {
                Language.getInstance().load(lang);
            }
        }

        modBus.post(new FMLClientSetupEvent());
        System.out.println("posted FMLClientSetupEvent");
        Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();
        modBus.post(new ModelEvent.RegisterAdditional(additionalModels));
        System.out.println("posted ModelEvent.RegisterAdditional: " + additionalModels.size() + " model(s) registered");
        Map<ModelResourceLocation, String> models = new LinkedHashMap<>();
        // Each additional model's JSON is only read as text here, not parsed or baked as the
        // client's model loading would.
        for (ModelResourceLocation model : additionalModels) {
            String file = "assets/" + model.id().namespace() + "/models/" + model.id().path() + ".json";
            try (InputStream json = ClassLoader.getSystemResourceAsStream(file)) {
                if (json == null) {
                    throw new IllegalStateException("Missing model " + model.id() + ": no " + file);
                }
                models.put(model, new String(json.readAllBytes(), StandardCharsets.UTF_8));
            }
            System.out.println("loaded model " + model.id() + " from " + file);
        }
        return models;
    }

    /** The first value of the key in the mod's mods.toml. */
    public static String modsTomlValue(String key) throws IOException {
        try (InputStream toml = ClassLoader.getSystemResourceAsStream(MODS_TOML)) {
            Matcher value = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"")
                    .matcher(new String(toml.readAllBytes(), StandardCharsets.UTF_8));
            if (!value.find()) {
                throw new IllegalStateException("No " + key + " in " + MODS_TOML);
            }
            return value.group(1);
        }
    }

    /** Only MOD bus subscribers whose dists, when given, hold CLIENT. */
    private static boolean onClientModBus(AnnotationNode subscriber) {
        String[] bus = (String[]) value(subscriber, "bus");
        List<?> dists = (List<?>) value(subscriber, "value");
        return bus != null && bus[1].equals("MOD")
                && (dists == null || dists.stream().anyMatch(dist -> ((String[]) dist)[1].equals("CLIENT")));
    }

    /** An annotation's values stand as name, value, name, value. */
    private static Object value(AnnotationNode annotation, String name) {
        int index = annotation.values == null ? -1 : annotation.values.indexOf(name);
        return index % 2 == 0 ? annotation.values.get(index + 1) : null;
    }
}
