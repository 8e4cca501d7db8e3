/*
 * Tests how GeneralOptimisationConfig loads, saves, copies and replaces its data, by writing JSON
 * to the config file and then reading back both the in-memory Data and the file. The load helper
 * writes the text and then calls load, so each case shows how one file content is parsed, clamped
 * and written back.
 */
package go.general_optimisation.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The config file under the game folder that surefire sets, target/test-game. */
class GeneralOptimisationConfigTest {
    private static final Path FILE = Path.of("target/test-game/config/general_optimisation.json");

    private static GeneralOptimisationConfig.Data load(String json) throws IOException {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        GeneralOptimisationConfig.load();
        return GeneralOptimisationConfig.get();
    }

    @Test
    void loadAppliesThePresetAndRewritesTheFile() throws IOException {
        // With presets applied, balanced overrides the hand-set 7 with 60 and writes 60 back, and
        // the preset name keeps its case; an unknown or missing preset gives 25.
        GeneralOptimisationConfig.Data balanced = load("{\"preset\": \"Balanced\", \"menuFpsLimit\": 7}");
        assertEquals(60, balanced.menuFpsLimit);
        assertEquals("Balanced", balanced.preset);
        assertTrue(Files.readString(FILE).contains("\"menuFpsLimit\": 60"));
        assertEquals(25, load("{\"preset\": \"unknown\"}").menuFpsLimit);
        assertEquals(25, load("{}").menuFpsLimit);
    }

    @Test
    void handEditsStayWithoutPresetValuesAndAreClamped() throws IOException {
        GeneralOptimisationConfig.Data data = load("{\"applyPresetValues\": false, \"particleSoftDistance\": 0.5, \"particleHardDistance\": 0.2,"
                + " \"chunkCullDotThreshold\": 1.7, \"extraParticleCullChance\": -2, \"menuFpsLimit\": 1, \"nameplateDistance\": 3}");
        // Out-of-range values are clamped: soft distance 0.5 and hard distance 0.2 both become
        // 1.0, the dot threshold 1.7 becomes 1.0, the chance -2 becomes 0, and the menu limit 1
        // becomes 5; a nameplate distance of 3 is kept.
        assertEquals(1.0, data.particleSoftDistance);
        assertEquals(1.0, data.particleHardDistance);
        assertEquals(1.0, data.chunkCullDotThreshold);
        assertEquals(0.0, data.extraParticleCullChance);
        assertEquals(5, data.menuFpsLimit);
        assertEquals(3.0, data.nameplateDistance);
        // Configs older than version 3 go back to preset-driven values.
        GeneralOptimisationConfig.Data old = load("{\"configVersion\": 2, \"applyPresetValues\": false}");
        assertTrue(old.applyPresetValues);
        // Loading also raises configVersion to 3.
        assertEquals(3, old.configVersion);
    }

    @Test
    void anEmptyOrMalformedFileKeepsTheCurrentConfig() throws IOException {
        load("{\"preset\": \"balanced\"}");
        // Both the empty file and the truncated JSON leave the balanced values in place, and after
        // the empty load the file holds the balanced preset again.
        assertEquals(60, load("").menuFpsLimit);
        assertTrue(Files.readString(FILE).contains("\"preset\": \"balanced\""));
        assertEquals(60, load("{\"preset\": \"extreme\",").menuFpsLimit);
    }

    @Test
    void copyReplaceAndDefaultsDoNotShareState() throws IOException {
        load("{\"preset\": \"extreme\"}");
        // copy returns independent Data, and replace keeps its own copy, so later edits to copy do
        // not reach get().
        GeneralOptimisationConfig.Data copy = GeneralOptimisationConfig.copy();
        copy.preset = "balanced";
        copy.disableItemGlint = true;
        assertEquals("extreme", GeneralOptimisationConfig.get().preset);

        GeneralOptimisationConfig.replace(copy);
        copy.preset = "extreme";
        assertEquals("balanced", GeneralOptimisationConfig.get().preset);
        // The glint flag set on the copy is gone after replace, because the balanced preset's
        // values were applied again.
        assertFalse(GeneralOptimisationConfig.get().disableItemGlint);
        assertTrue(Files.readString(FILE).contains("\"preset\": \"balanced\""));

        GeneralOptimisationConfig.get().applyPresetValues = false;
        GeneralOptimisationConfig.get().nameplateDistance = 99.0;
        // With presets off, a direct edit through get() survives save.
        GeneralOptimisationConfig.save();
        assertTrue(Files.readString(FILE).contains("\"nameplateDistance\": 99.0"));
        // defaults() gives fresh values that the edits made through get() do not touch.
        assertEquals(1.0, GeneralOptimisationConfig.defaults().entityOcclusionDistance);
    }
}
