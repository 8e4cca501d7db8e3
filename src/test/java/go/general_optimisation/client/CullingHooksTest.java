/*
 * Unit tests that call CullingHooks directly on a fresh stub client, world and camera, without the
 * launcher. Before each test the config is reset to the defaults, the camera and world are set on
 * the client, and the camera's y is set to 63.38.
 */
package go.general_optimisation.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules under the culling jobs, on the stand-in game classes without mixins. */
class CullingHooksTest {
    private final class_310 client = new class_310();
    private final class_638 world = new class_638();
    private final class_746 camera = new class_746(world);

    @BeforeEach
    void aggressiveConfigAndCamera() throws IOException {
        // replace writes the config file, as the config test checks, so the folder must exist
        // first.
        Files.createDirectories(Path.of("target/test-game/config"));
        GeneralOptimisationConfig.replace(GeneralOptimisationConfig.defaults());
        client.field_1724 = camera;
        client.field_1687 = world;
        camera.y = 63.38D;
    }

    private static class_238 section(int chunkX, int sectionY, int chunkZ) {
        // One 16-block section: section(0, 4, -3) spans x 0 to 16, y 64 to 80 and z -48 to -32.
        return new class_238(chunkX * 16, sectionY * 16, chunkZ * 16, chunkX * 16 + 16, sectionY * 16 + 16, chunkZ * 16 + 16);
    }

    @Test
    void onlyFarSectionBoxesOutsideTheHorizontalConeAreCulled() {
        // The box at chunk z -3 lies on the culled side and the one at +3 on the kept side.
        assertTrue(CullingHooks.shouldCullChunkSection(camera, section(0, 4, -3)));
        assertFalse(CullingHooks.shouldCullChunkSection(camera, section(0, 4, 3)));
        // The 3x3 columns around the camera and boxes that are not sections are kept.
        assertFalse(CullingHooks.shouldCullChunkSection(camera, section(-1, 8, -1)));
        // This 8-block box sits in the same culled z range but is not section-shaped, so it is
        // kept.
        assertFalse(CullingHooks.shouldCullChunkSection(camera, new class_238(0, 64, -48, 8, 72, -40)));
        // Looking straight down gives no horizontal direction.
        camera.pitch = 90.0F;
        assertFalse(CullingHooks.shouldCullChunkSection(camera, section(0, 4, -3)));
    }

    @Test
    void aBlockDoesNotHideItsOwnEffectButAWallDoes() {
        class_2338 torch = new class_2338(0, 64, 30);
        world.setSolid(torch);
        world.time++;
        // The torch's own solid block does not hide its effect; the later solid block at z 20 lies
        // between it and the camera and does.
        assertFalse(CullingHooks.shouldCullAmbientEffect(camera, world, torch));
        world.setSolid(new class_2338(0, 64, 20));
        world.time++;
        assertTrue(CullingHooks.shouldCullAmbientEffect(camera, world, torch));
    }

    @Test
    void lowFpsModeTurnsOffOnlyWellAboveTheThreshold() throws InterruptedException {
        GeneralOptimisationConfig.Data config = GeneralOptimisationConfig.get();
        config.lowFpsThreshold = 75;
        client.currentFps = 60;
        assertTrue(CullingHooks.isAdaptiveOptimisationActive());
        // Smoothed: 60 -> 68 -> 86.4, still on above the threshold; then 109.1, off.
        for (int fps : new int[] {100, 160}) {
            // Each step folds a fifth of the gap into the smoothed value, for example 68 = 60 +
            // 0.2 * (100 - 60).
            Thread.sleep(110L);
            client.currentFps = fps;
            assertTrue(CullingHooks.isAdaptiveOptimisationActive());
        }
        Thread.sleep(110L);
        client.currentFps = 200;
        assertFalse(CullingHooks.isAdaptiveOptimisationActive());
        // Disabling adaptiveLowFpsMode turns the mode off whatever the FPS.
        config.adaptiveLowFpsMode = false;
        assertFalse(CullingHooks.isAdaptiveOptimisationActive());
    }
}
