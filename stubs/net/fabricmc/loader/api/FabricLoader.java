/* Stand-in for Fabric Loader's FabricLoader: the mods are the fabric.mod.json files on the class path. */
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        // Each fabric.mod.json here must hold an id string, or this throws; the real loader checks
        // the mods it actually loaded.
        return mods.stream().anyMatch(mod -> id.equals(mod.get("id").getAsString()));
    }

    /** The launcher's --gameDir, handed on as the system property fabric.gameDir. */
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "."));
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    /** Creates each mod's entrypoints under that key in the game's class loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        // Only plain class-name strings work; the real loader also accepts objects with an adapter
        // and value, and field or method references.
        for (JsonElement name : modValues("entrypoints", key)) {
            try {
                Class<?> entrypoint = Class.forName(name.getAsString(), true, Thread.currentThread().getContextClassLoader());
                entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create entrypoint " + name, exception);
            }
        }
        return entrypoints;
    }

    /** For the launcher: every mod's mixin configs. */
    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        modValues(null, "mixins").forEach(config -> configs.add(config.getAsString()));
        return configs;
    }

    private List<JsonElement> modValues(String section, String key) {
        List<JsonElement> values = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject parent = section == null ? mod : mod.getAsJsonObject(section);
            if (parent != null && parent.has(key)) {
                parent.getAsJsonArray(key).forEach(values::add);
            }
        }
        return values;
    }
}
