/*
 * End-to-end tests that launch the game in a child JVM through SceneRun with a scene script and
 * check the lines it prints, such as "blockentity chest 0 64 26 drawn" or "particle far dropped".
 * Most scenes build on CAMERA_AND_WALL, which puts a wall at z = 22 between the camera at z = 12.5
 * and objects further along +Z. A null config JSON leaves no config file. JSON with
 * applyPresetValues false keeps the hand-set keys. The EFFECTS scene is launched once, and four
 * tests share its output through effects().
 */
package go.general_optimisation.client;

import static go.general_optimisation.client.SceneRun.CAMERA_AND_WALL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Each job that runs through a mixin, from the launcher on a scene, under the aggressive preset unless the config says otherwise. */
class ClientJobsTest {
    /**
     * The scene has a chest in front of the wall at z 17 and one behind it at z 26, plus a
     * field_11890 block entity at that same spot behind the wall, which must stay drawn.
     */
    private static final String BLOCK_ENTITIES = CAMERA_AND_WALL + "blockentity chest 0 64 17\nblockentity chest 0 64 26\nblockentity field_11890 0 64 26\n";

    @Test
    void blockEntitiesBehindTheWallAreNotDrawnExceptExemptTypes() throws Exception {
        List<String> lines = SceneRun.run("block-entities", null, BLOCK_ENTITIES);
        assertTrue(lines.contains("blockentity chest 0 64 17 drawn"));
        assertFalse(lines.contains("blockentity chest 0 64 26 drawn"));
        assertTrue(lines.contains("blockentity field_11890 0 64 26 drawn"));
        // A glass block in the line of sight does not count as a wall, so the chest behind it is
        // drawn.
        assertTrue(SceneRun.run("glass", null, "camera 0.5 65 12.5 0 0\nglass 0 64 22\nblockentity chest 0 64 26\n").contains("blockentity chest 0 64 26 drawn"));
    }

    @Test
    void theFrontFacingViewCullsByTheCamerasLook() throws Exception {
        // In the front view, the chest at z 2, behind the player, is drawn, while the one at z 26,
        // ahead of the player, is not, so culling follows the rendered camera's look.
        List<String> lines = SceneRun.run("front", null, "camera 0.5 65 12.5 0 0\nview front\nsections 3\nblockentity chest 0 64 2\nblockentity chest 0 64 26\n");
        assertTrue(lines.containsAll(List.of("blockentity chest 0 64 2 drawn", "sections drawn 75 of 147")));
        assertFalse(lines.contains("blockentity chest 0 64 26 drawn"));
    }

    @Test
    void nameplatesBeyondTheNameplateDistanceAreNotDrawn() throws Exception {
        // Far stands at dx 9.5, dz 17.5 from the camera, so its line of sight crosses z 22 at
        // about x 5.7, clear of the wall (x -3 to 2). The mob, entity 3, is therefore drawn, and
        // only its label is dropped for distance.
        List<String> lines = SceneRun.run("nameplates", null, CAMERA_AND_WALL + "entity mob 0.5 64 18 Near\nentity mob 10 64 30 Far\n");
        assertTrue(lines.contains("label Near drawn"));
        assertTrue(lines.contains("entity 3 mob drawn"));
        assertFalse(lines.contains("label Far drawn"));
    }

    @Test
    void chunkSectionsOutsideTheCullConeAreNotDrawn() throws Exception {
        String scene = CAMERA_AND_WALL + "sections 3\n";
        // The stand-in frustum passes 84 of the 147 sections; the mod culls those behind and far to the sides.
        assertTrue(SceneRun.run("sections", null, scene).contains("sections drawn 75 of 147"));
        assertTrue(SceneRun.run("sections-off", "{\"applyPresetValues\": false, \"chunkSectionCulling\": false}", scene)
                .contains("sections drawn 84 of 147"));
    }

    @Test
    void farAndOffscreenParticlesAreDropped() throws Exception {
        List<String> lines = SceneRun.run("particles", null,
                CAMERA_AND_WALL + "particle flame 0.5 65 16\nparticle far 0.5 65 72\nparticle behind 0.5 65 0\n");
        // Comparing the filtered list also checks that particles are reported in scene order.
        assertEquals(List.of("particle flame drawn", "particle far dropped", "particle behind dropped"),
                lines.stream().filter(line -> line.startsWith("particle")).toList());
    }

    @Test
    void lowFpsNarrowsTheViewCone() throws Exception {
        // The chest is 73 degrees off the view axis: inside the normal cone, outside the low-FPS one.
        String scene = CAMERA_AND_WALL + "blockentity chest 10 64 15\nfps ";
        // Only the fps value differs between the two runs, so the narrower cone comes from the
        // low-FPS mode alone.
        assertTrue(SceneRun.run("fps-high", null, scene + "200\n").contains("blockentity chest 10 64 15 drawn"));
        assertFalse(SceneRun.run("fps-low", null, scene + "30\n").contains("blockentity chest 10 64 15 drawn"));
    }

    @Test
    void anotherCullingModMakesTheOwnCullingStandAside() throws Exception {
        // A folder holding only a fabric.mod.json with id entityculling is enough for the loader
        // to report that mod, and the chest behind the wall is then drawn.
        assertTrue(SceneRun.runWithMod("external", null, BLOCK_ENTITIES, "entityculling").contains("blockentity chest 0 64 26 drawn"));
        // The extreme preset does not respect other culling mods.
        assertFalse(SceneRun.runWithMod("external-extreme", "{\"preset\": \"extreme\"}", BLOCK_ENTITIES, "entityculling")
                .contains("blockentity chest 0 64 26 drawn"));
    }

    @Test
    void debugOverlayShowsEachFramesCounts() throws Exception {
        String scene = BLOCK_ENTITIES + "entity mob 10 64 40 Far\nparticle far 0.5 65 72\nframes 2\n";
        List<String> hud = SceneRun.run("overlay", "{\"applyPresetValues\": false, \"showDebugOverlay\": true}", scene)
                .stream().filter(line -> line.startsWith("hud")).toList();
        // The chest behind the wall is the one block entity culled (field_11890 is exempt), Far's
        // label is the one nameplate, and "particle far" is the one particle.
        List<String> frame = List.of("hud General Optimisation culled: entities 0, block entities 1, nameplates 1, chunk sections 0",
                "hud Culled effects: particles 1, weather 0, ambient 0, block breaks 0", "hud Adaptive low-FPS mode: on", "hud FPS: 60");
        assertEquals(frame, hud.subList(0, 4));
        // Both frames show the same numbers only because render clears the counts after each
        // frame; without that, the int counters would read 2 in the second block.
        assertEquals(frame, hud.subList(4, 8));
        // With no config file, the overlay stays off and no hud line is printed.
        assertTrue(SceneRun.run("overlay-off", null, scene).stream().noneMatch(line -> line.startsWith("hud")));
    }

    /** Entity 2 stands in front of the wall, 3 and the player 4 behind it, 5 far to the side; each effect once behind the wall, once near. */
    private static final String EFFECTS = CAMERA_AND_WALL
            + "entity mob 0.5 64 18\nentity mob 0.5 64 26\nentity player 0.5 64 26\nentity mob 15 64 13\n"
            + "particle field_11242 0.5 65 26\nparticle field_11242 0.5 65 17\nparticle flame 0.5 65 26\n"
            + "ambient 0 65 26\nambient 4 65 16\nbreak 0 64 28\nbreak 1 64 16\n";
    /**
     * Cached output of the EFFECTS run; JUnit builds a new instance per test method, so a static
     * field is what lets the effect tests share one launch.
     */
    private static List<String> effects;

    private static List<String> effects() throws Exception {
        if (effects == null) {
            effects = SceneRun.run("effects", null, EFFECTS);
        }
        return effects;
    }

    @Test
    void hiddenAndOutOfViewEntitiesAreSkippedButNotPlayers() throws Exception {
        // Entity 5 is at dx 14.5, dz 0.5, about 88 degrees off the +Z view axis, so it is skipped
        // as out of view; player 4 is kept although it is behind the wall.
        assertEquals(List.of("entity 2 mob drawn", "entity 3 mob skipped", "entity 4 player drawn", "entity 5 mob skipped"),
                effects().stream().filter(line -> line.startsWith("entity")).toList());
    }

    @Test
    void weatherParticlesBehindTheWallAreDropped() throws Exception {
        // The field_11242 particle at z 26 behind the wall is dropped and the one at z 17 is
        // drawn; the flame at z 26 is drawn because this rule does not apply to it.
        assertEquals(List.of("particle field_11242 dropped", "particle field_11242 drawn", "particle flame drawn"),
                effects().stream().filter(line -> line.startsWith("particle")).toList());
    }

    @Test
    void ambientEffectsBehindTheWallAreNotShown() throws Exception {
        // The effect at z 26 is behind the wall and is not shown; the one at z 16 is in front and
        // is shown.
        assertEquals(List.of("ambient 4 65 16 shown"), effects().stream().filter(line -> line.startsWith("ambient")).toList());
    }

    @Test
    void blockBreakEffectsBehindTheWallAreNotShown() throws Exception {
        assertEquals(List.of("break 1 64 16 shown"), effects().stream().filter(line -> line.startsWith("break")).toList());
    }

    @Test
    void eachKeySwitchedOffCullsNothingOfItsKind() throws Exception {
        List<String> lines = SceneRun.run("effects-off", "{\"applyPresetValues\": false, \"entityCulling\": false, \"weatherParticleCulling\": false,"
                + " \"ambientEffectCulling\": false, \"blockBreakEffectCulling\": false}", EFFECTS);
        // Each disabled key brings back only its own kind: the hidden mob and the side mob, the
        // hidden ambient effect and the hidden break effect.
        assertTrue(lines.containsAll(List.of("entity 3 mob drawn", "entity 5 mob drawn", "ambient 0 65 26 shown", "break 0 64 28 shown")));
        assertFalse(lines.contains("particle field_11242 dropped"));
    }

    @Test
    void menusAreLimitedToTheMenuFpsLimitAndItemGlintFollowsThePreset() throws Exception {
        // With no config file the menu limit is 25, and under balanced it is 60; in a world the
        // game's 120 is kept, and glint is off by default but drawn under balanced.
        assertTrue(SceneRun.run("menu", null, "menu\n").contains("fps limit 25"));
        assertTrue(SceneRun.run("menu-balanced", "{\"preset\": \"balanced\"}", "menu\n").contains("fps limit 60"));
        String scene = CAMERA_AND_WALL + "hand enchanted\n";
        assertTrue(SceneRun.run("hand", null, scene).containsAll(List.of("fps limit 120", "glint off")));
        assertTrue(SceneRun.run("hand-balanced", "{\"preset\": \"balanced\"}", scene).contains("glint drawn"));
    }

    @Test
    void dataGenerationRunsTheEntrypoint() throws Exception {
        // The datagen property makes the launcher run the data-generation entrypoint instead of a
        // scene, so this is the only line printed.
        assertEquals(List.of("datagen go.general_optimisation.client.General_optimisationDataGenerator: "
                        + "1 pack(s) created, no providers registered, no files generated"),
                SceneRun.run("datagen", null, "", "-Dfabric-api.datagen=true"));
    }
}
