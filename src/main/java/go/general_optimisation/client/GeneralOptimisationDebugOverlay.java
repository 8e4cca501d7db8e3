/*
 * Mixins call the record methods while a frame is built, and InGameHudMixin calls render once at
 * the end of each HUD pass. Plain events are int counters. Block entities and chunk sections go
 * into sets of long keys, so repeats within one frame collapse. All state is static, held in a
 * HashSet and plain ints with no locking. render reads the config on every call and draws four
 * lines only when showDebugOverlay is set, but it always clears every tally afterwards.
 */
package go.general_optimisation.client;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Counts what was culled during the current frame. The HUD draws the counts at the end of the frame
 * while showDebugOverlay is set, and the counts start again for the next frame.
 */
@Environment(EnvType.CLIENT)
public final class GeneralOptimisationDebugOverlay {
    private static final int TEXT_COLOR = 0xFFFFFF;
    /**
     * The vertical step between overlay lines, in pixels; starting at y = 2, the four lines land
     * at y 2, 12, 22 and 32.
     */
    private static final int LINE_HEIGHT = 10;
    // A block entity or a section checked more than once in a frame counts once.
    private static final Set<Long> BLOCK_ENTITY_CULLS = new HashSet<>();
    private static final Set<Long> CHUNK_SECTION_CULLS = new HashSet<>();
    /**
     * These counters add one per call, so an entity or particle rejected twice in a frame counts
     * twice, unlike the two sets above.
     */
    private static int entityCulls;
    private static int nameplateCulls;
    private static int particleCulls;
    private static int weatherParticleCulls;
    private static int ambientEffectCulls;
    private static int blockBreakEffectCulls;

    private GeneralOptimisationDebugOverlay() {
    }

    public static void recordEntityCull() {
        entityCulls++;
    }

    public static void recordBlockEntityCull(class_2338 pos) {
        // The position is packed into a single long, so two equal positions are one set entry.
        BLOCK_ENTITY_CULLS.add(pos.method_10063());
    }

    public static void recordNameplateCull() {
        nameplateCulls++;
    }

    public static void recordChunkSectionCull(class_238 box) {
        // The box is keyed by its three coordinates field_1323, field_1322 and field_1321, which
        // method_49637 turns into a position that is then packed to a long; boxes that agree on
        // those three count as one.
        CHUNK_SECTION_CULLS.add(class_2338.method_49637(box.field_1323, box.field_1322, box.field_1321).method_10063());
    }

    public static void recordParticleCull() {
        particleCulls++;
    }

    public static void recordWeatherParticleCull() {
        weatherParticleCulls++;
    }

    public static void recordAmbientEffectCull() {
        ambientEffectCulls++;
    }

    public static void recordBlockBreakEffectCull() {
        blockBreakEffectCulls++;
    }

    public static void render(class_332 context, class_327 textRenderer) {
        // The config is fetched on each call, so toggling showDebugOverlay shows or hides the
        // overlay from the next frame on.
        if (GeneralOptimisationConfig.get().showDebugOverlay) {
            String[] lines = {
                    "General Optimisation culled: entities " + entityCulls + ", block entities " + BLOCK_ENTITY_CULLS.size()
                            + ", nameplates " + nameplateCulls + ", chunk sections " + CHUNK_SECTION_CULLS.size(),
                    "Culled effects: particles " + particleCulls + ", weather " + weatherParticleCulls + ", ambient " + ambientEffectCulls
                            + ", block breaks " + blockBreakEffectCulls,
                    "Adaptive low-FPS mode: " + (CullingHooks.isAdaptiveOptimisationActive() ? "on" : "off"),
                    "FPS: " + CullingHooks.getAdaptiveReferenceFps()
            };
            // Line i is drawn at x = 2, y = 2 + 10 * i.
            for (int i = 0; i < lines.length; i++) {
                context.method_51433(textRenderer, lines[i], 2, 2 + i * LINE_HEIGHT, TEXT_COLOR, true);
            }
        }
        // The reset runs even when nothing was drawn, so the sets never carry entries over into
        // the next frame.
        BLOCK_ENTITY_CULLS.clear();
        CHUNK_SECTION_CULLS.clear();
        entityCulls = 0;
        nameplateCulls = 0;
        particleCulls = 0;
        weatherParticleCulls = 0;
        ambientEffectCulls = 0;
        blockBreakEffectCulls = 0;
    }
}
