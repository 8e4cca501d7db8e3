/*
 * Keeps one shared client-side settings object, reads it from a JSON file in the Fabric config
 * directory and writes it back. load and save run the same steps: optionally overwrite the fields
 * with the chosen preset's values, clamp every tunable value into range, then rewrite the whole
 * file. After a successful load or save, the file therefore holds the normalized form. get hands
 * out the live instance, while copy and replace let a caller edit a detached copy and then swap it
 * in. Presets are enum constants found by a case-insensitive id, and any unrecognised id falls
 * back to aggressive.
 */
package go.general_optimisation.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public final class GeneralOptimisationConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("general_optimisation");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once, when the class initializes, to general_optimisation.json inside the loader's
     * config directory.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("general_optimisation.json");

    /**
     * Starts from the field initializers, so get works even if load is never called or fails. load
     * and replace swap in a new instance, while save changes this one in place.
     */
    private static Data data = new Data();

    private GeneralOptimisationConfig() {
    }

    /**
     * Returns the live object, so a caller's field changes are seen everywhere and persisted on
     * the next save. A reference kept across load or replace still points at the old object.
     */
    public static Data get() {
        return data;
    }

    /**
     * Gives a detached snapshot that can be edited without touching live state until it is passed
     * to replace.
     */
    public static Data copy() {
        return data.copy();
    }

    public static void load() {
        try {
            // Creating the directory first lets the write at the end succeed on a first run, when
            // the config folder may not exist yet.
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.exists(CONFIG_PATH)) {
                try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                    // Gson builds Data through its no-arg constructor, so fields absent from the
                    // JSON keep their initializer values. An empty file parses to null, which the
                    // next check turns into keeping the current data.
                    Data loaded = GSON.fromJson(reader, Data.class);
                    if (loaded != null) {
                        data = loaded;
                    }
                }
            }
            // The preset is applied before normalize so that preset values are clamped too. While
            // applyPresetValues is true, values edited by hand in the file are overwritten here.
            applyPresetIfEnabled(data);
            data.normalize();
            // The file is written even when it already existed, so missing fields are filled in
            // and clamped values replace out-of-range ones on disk.
            write();
            LOGGER.info("Loaded General Optimisation config: preset={}, applyPresetValues={}", data.preset, data.applyPresetValues);
        } catch (IOException | JsonParseException exception) {
            LOGGER.error("Failed to load config {}", CONFIG_PATH, exception);
        }
    }

    public static void save() {
        try {
            // normalize runs on the live instance in place, so holders of get see the clamped
            // values as well.
            applyPresetIfEnabled(data);
            data.normalize();
            write();
            LOGGER.info("Saved General Optimisation config: preset={}, applyPresetValues={}", data.preset, data.applyPresetValues);
        } catch (IOException exception) {
            LOGGER.error("Failed to save config {}", CONFIG_PATH, exception);
        }
    }

    public static void replace(Data replacement) {
        // The copy cuts the link to the caller's object, so later edits to replacement do not
        // reach the live settings.
        data = replacement.copy();
        applyPresetIfEnabled(data);
        save();
    }

    /**
     * The result holds the aggressive preset's values rather than the field initializers, for
     * example entityOcclusionDistance 1.0 instead of 2.0. It is neither stored nor written.
     */
    public static Data defaults() {
        Data defaults = new Data();
        defaults.applyPreset();
        defaults.normalize();
        return defaults;
    }

    private static void write() throws IOException {
        // newBufferedWriter truncates an existing file by default, so each write replaces the
        // file's whole contents.
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            GSON.toJson(data, writer);
        }
    }

    private static void applyPresetIfEnabled(Data target) {
        if (target != null && target.applyPresetValues) {
            target.applyPreset();
        }
    }

    @Environment(EnvType.CLIENT)
    public static final class Data {
        public int configVersion = 3;
        public String preset = "aggressive";
        /**
         * When true, every load and save overwrites all tunable fields with the preset's values,
         * so hand-set values last only while this is false.
         */
        public boolean applyPresetValues = true;
        public boolean entityCulling = true;
        public boolean blockEntityCulling = true;
        public boolean ambientEffectCulling = true;
        public boolean blockBreakEffectCulling = true;
        public boolean weatherParticleCulling = true;
        public boolean particleDistanceCulling = true;
        public boolean particleOffscreenCulling = true;
        public boolean chunkSectionCulling = true;
        public boolean showDebugOverlay = false;
        public boolean adaptiveLowFpsMode = true;
        public boolean menuFpsLimiter = true;
        public boolean nameplateCulling = true;
        public boolean disableItemGlint = false;
        public boolean respectExternalCullingMods = true;
        /**
         * None of the presets uses these starting values. With applyPresetValues true they are
         * replaced on load, and they still serve as fallbacks for fields missing from the file.
         */
        public double entityOcclusionDistance = 2.0;
        public double ambientEffectDistance = 16.0;
        public double weatherParticleDistance = 14.0;
        public double particleSoftDistance = 20.0;
        public double particleHardDistance = 40.0;
        public double particleOffscreenDistance = 10.0;
        public double chunkCullDistance = 20.0;
        public double chunkCullDotThreshold = 0.15;
        public double nameplateDistance = 24.0;
        public double fovDotThreshold = 0.1;
        public double extraParticleCullChance = 0.35;
        public int lowFpsThreshold = 75;
        public int menuFpsLimit = 45;

        public void normalize() {
            // Configs older than version 3 are switched back to preset-driven values at once
            if (configVersion < 3) {
                applyPresetValues = true;
                applyPreset();
            }
            // Setting the version after the check means the migration above runs only once, as the
            // next write stores version 3.
            configVersion = 3;
            // Negative distances become 0.0, for example -5.0 becomes 0.0.
            entityOcclusionDistance = Math.max(0.0, entityOcclusionDistance);
            ambientEffectDistance = Math.max(0.0, ambientEffectDistance);
            weatherParticleDistance = Math.max(0.0, weatherParticleDistance);
            // The soft distance is clamped first so the hard distance is compared with its final
            // value. For example, soft 0.5 and hard 0.2 both end up as 1.0.
            particleSoftDistance = Math.max(1.0, particleSoftDistance);
            particleHardDistance = Math.max(particleSoftDistance, particleHardDistance);
            particleOffscreenDistance = Math.max(0.0, particleOffscreenDistance);
            chunkCullDistance = Math.max(0.0, chunkCullDistance);
            // Clamped to the range -1 to 1, so 1.7 becomes 1.0 and -3.0 becomes -1.0.
            chunkCullDotThreshold = Math.max(-1.0, Math.min(1.0, chunkCullDotThreshold));
            nameplateDistance = Math.max(0.0, nameplateDistance);
            fovDotThreshold = Math.max(-1.0, Math.min(1.0, fovDotThreshold));
            // Kept within 0 to 1, so 1.2 becomes 1.0.
            extraParticleCullChance = Math.max(0.0, Math.min(1.0, extraParticleCullChance));
            lowFpsThreshold = Math.max(1, lowFpsThreshold);
            // The menu limit cannot drop below 5, so a stored 0 becomes 5.
            menuFpsLimit = Math.max(5, menuFpsLimit);
        }

        public void applyPreset() {
            // An unknown id applies the aggressive values but leaves the preset string unchanged.
            // For example, "Fast" gets aggressive values and "Fast" is written back.
            Preset.fromId(preset).apply(this);
        }

        public Data copy() {
            // Every field is copied by hand. A new field has to be added here, or copy and replace
            // will quietly reset it to its initializer.
            Data copy = new Data();
            copy.configVersion = configVersion;
            copy.preset = preset;
            copy.applyPresetValues = applyPresetValues;
            copy.entityCulling = entityCulling;
            copy.blockEntityCulling = blockEntityCulling;
            copy.ambientEffectCulling = ambientEffectCulling;
            copy.blockBreakEffectCulling = blockBreakEffectCulling;
            copy.weatherParticleCulling = weatherParticleCulling;
            copy.particleDistanceCulling = particleDistanceCulling;
            copy.particleOffscreenCulling = particleOffscreenCulling;
            copy.chunkSectionCulling = chunkSectionCulling;
            copy.showDebugOverlay = showDebugOverlay;
            copy.adaptiveLowFpsMode = adaptiveLowFpsMode;
            copy.menuFpsLimiter = menuFpsLimiter;
            copy.nameplateCulling = nameplateCulling;
            copy.disableItemGlint = disableItemGlint;
            copy.respectExternalCullingMods = respectExternalCullingMods;
            copy.entityOcclusionDistance = entityOcclusionDistance;
            copy.ambientEffectDistance = ambientEffectDistance;
            copy.weatherParticleDistance = weatherParticleDistance;
            copy.particleSoftDistance = particleSoftDistance;
            copy.particleHardDistance = particleHardDistance;
            copy.particleOffscreenDistance = particleOffscreenDistance;
            copy.chunkCullDistance = chunkCullDistance;
            copy.chunkCullDotThreshold = chunkCullDotThreshold;
            copy.nameplateDistance = nameplateDistance;
            copy.fovDotThreshold = fovDotThreshold;
            copy.extraParticleCullChance = extraParticleCullChance;
            copy.lowFpsThreshold = lowFpsThreshold;
            copy.menuFpsLimit = menuFpsLimit;
            return copy;
        }
    }

    @Environment(EnvType.CLIENT)
    private enum Preset {
        /**
         * Going from balanced to aggressive to extreme, distances shrink and thresholds rise:
         * particleHardDistance goes 72, 28, 16 and lowFpsThreshold goes 45, 90, 120. All of these
         * values already lie inside normalize's ranges.
         */
        BALANCED("balanced") {
            @Override
            void apply(Data data) {
                data.entityCulling = true;
                data.blockEntityCulling = true;
                data.ambientEffectCulling = true;
                data.blockBreakEffectCulling = true;
                data.weatherParticleCulling = true;
                data.particleDistanceCulling = true;
                data.particleOffscreenCulling = true;
                data.chunkSectionCulling = true;
                data.showDebugOverlay = false;
                data.adaptiveLowFpsMode = true;
                data.menuFpsLimiter = true;
                data.nameplateCulling = true;
                data.disableItemGlint = false;
                data.respectExternalCullingMods = true;
                data.entityOcclusionDistance = 6.0;
                data.ambientEffectDistance = 28.0;
                data.weatherParticleDistance = 24.0;
                data.particleSoftDistance = 36.0;
                data.particleHardDistance = 72.0;
                data.particleOffscreenDistance = 20.0;
                data.chunkCullDistance = 40.0;
                data.chunkCullDotThreshold = -0.30;
                data.nameplateDistance = 32.0;
                data.fovDotThreshold = -0.05;
                data.extraParticleCullChance = 0.05;
                data.lowFpsThreshold = 45;
                data.menuFpsLimit = 60;
            }
        },
        AGGRESSIVE("aggressive") {
            @Override
            void apply(Data data) {
                data.entityCulling = true;
                data.blockEntityCulling = true;
                data.ambientEffectCulling = true;
                data.blockBreakEffectCulling = true;
                data.weatherParticleCulling = true;
                data.particleDistanceCulling = true;
                data.particleOffscreenCulling = true;
                data.chunkSectionCulling = true;
                data.showDebugOverlay = false;
                data.adaptiveLowFpsMode = true;
                data.menuFpsLimiter = true;
                data.nameplateCulling = true;
                data.disableItemGlint = true;
                data.respectExternalCullingMods = true;
                data.entityOcclusionDistance = 1.0;
                data.ambientEffectDistance = 12.0;
                data.weatherParticleDistance = 10.0;
                data.particleSoftDistance = 14.0;
                data.particleHardDistance = 28.0;
                data.particleOffscreenDistance = 6.0;
                data.chunkCullDistance = 28.0;
                data.chunkCullDotThreshold = -0.05;
                data.nameplateDistance = 10.0;
                data.fovDotThreshold = 0.20;
                data.extraParticleCullChance = 0.55;
                data.lowFpsThreshold = 90;
                data.menuFpsLimit = 25;
            }
        },
        EXTREME("extreme") {
            @Override
            void apply(Data data) {
                data.entityCulling = true;
                data.blockEntityCulling = true;
                data.ambientEffectCulling = true;
                data.blockBreakEffectCulling = true;
                data.weatherParticleCulling = true;
                data.particleDistanceCulling = true;
                data.particleOffscreenCulling = true;
                data.chunkSectionCulling = true;
                data.showDebugOverlay = false;
                data.adaptiveLowFpsMode = true;
                data.menuFpsLimiter = true;
                data.nameplateCulling = true;
                data.disableItemGlint = true;
                // Extreme is the only preset that sets this to false.
                data.respectExternalCullingMods = false;
                data.entityOcclusionDistance = 0.0;
                data.ambientEffectDistance = 4.0;
                data.weatherParticleDistance = 4.0;
                data.particleSoftDistance = 6.0;
                data.particleHardDistance = 16.0;
                data.particleOffscreenDistance = 0.0;
                data.chunkCullDistance = 20.0;
                data.chunkCullDotThreshold = 0.10;
                data.nameplateDistance = 4.0;
                data.fovDotThreshold = 0.45;
                data.extraParticleCullChance = 0.85;
                data.lowFpsThreshold = 120;
                data.menuFpsLimit = 15;
            }
        };

        /**
         * Compared, ignoring case, with the preset string stored in the JSON.
         */
        private final String id;

        Preset(String id) {
            this.id = id;
        }

        abstract void apply(Data data);

        // Unknown or missing ids fall back to the aggressive preset
        static Preset fromId(String id) {
            // equalsIgnoreCase returns false for a null argument, so a null preset, such as a JSON
            // null, falls through to AGGRESSIVE.
            for (Preset preset : values()) {
                if (preset.id.equalsIgnoreCase(id)) {
                    return preset;
                }
            }
            return AGGRESSIVE;
        }
    }
}
