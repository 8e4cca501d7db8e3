/*
 * Test helper that prepares a run folder, starts the Knot launcher in a new JVM on target/classes
 * plus the class path listed in target/classpath.txt, and returns what it printed to standard
 * output as lines. Each run gets its own folder named by the test, so runs never share a config
 * file. Standard error goes to a file and is quoted if the run fails.
 */
package go.general_optimisation.client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the launcher with the mod's mixins on a scene in a child JVM under target/test-runs and returns what it printed. */
final class SceneRun {
    /** A 6 wide, 3 high wall at z = 22 in front of the camera at (0.5, 65, 12.5) looking toward +Z. */
    static final String CAMERA_AND_WALL;

    static {
        StringBuilder scene = new StringBuilder("camera 0.5 65 12.5 0 0\n");
        // x from -3 to 2 and y from 64 to 66 gives 18 blocks, and the camera at x 0.5, y 65 looks
        // through the middle.
        for (int x = -3; x <= 2; x++) {
            for (int y = 64; y <= 66; y++) {
                scene.append("block ").append(x).append(' ').append(y).append(" 22\n");
            }
        }
        CAMERA_AND_WALL = scene.toString();
    }

    private SceneRun() {
    }

    static List<String> run(String name, String configJson, String scene, String... javaOptions) throws IOException, InterruptedException {
        return launch(name, configJson, scene, null, javaOptions);
    }

    /** Runs with another mod of that id on the class path, as a folder holding only its fabric.mod.json. */
    static List<String> runWithMod(String name, String configJson, String scene, String modId) throws IOException, InterruptedException {
        return launch(name, configJson, scene, modId);
    }

    private static List<String> launch(String name, String configJson, String scene, String modId, String... javaOptions)
            throws IOException, InterruptedException {
        Path dir = Path.of("target", "test-runs", name).toAbsolutePath();
        Files.createDirectories(dir.resolve("config"));
        Path config = dir.resolve("config/general_optimisation.json");
        // Any config from an earlier run is removed, so a null configJson really means no file.
        Files.deleteIfExists(config);
        if (configJson != null) {
            Files.writeString(config, configJson);
        }
        Path sceneFile = Files.writeString(dir.resolve("test.scene"), scene);
        // Files.readString throws if target/classpath.txt is absent, so the run needs that file.
        String classPath = Path.of("target/classes").toAbsolutePath() + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim();
        if (modId != null) {
            Path mod = Files.createDirectories(dir.resolve("mods/" + modId));
            Files.writeString(mod.resolve("fabric.mod.json"), "{\"id\": \"" + modId + "\"}");
            // The fake mod folder goes first on the class path, where the loader finds its
            // fabric.mod.json as a resource.
            classPath = mod + File.pathSeparator + classPath;
        }
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // JVM options go before -cp, so the child JVM takes them rather than the launcher.
        command.addAll(List.of(javaOptions));
        command.addAll(List.of("-cp", classPath, "net.fabricmc.loader.impl.launch.knot.KnotClient",
                "--gameDir", dir.toString(), "--scene", sceneFile.toString()));
        Process process = new ProcessBuilder(command).redirectError(dir.resolve("stderr.txt").toFile()).start();
        // The output is read to its end before waiting, so a child that fills the pipe cannot
        // stall; readAllBytes returns once the child closes its output.
        List<String> lines = new String(process.getInputStream().readAllBytes()).lines().toList();
        // A child still running after 60 seconds, or one that exits with a non-zero code, fails
        // the test with both outputs.
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new AssertionError("launcher failed: " + lines + " " + Files.readString(dir.resolve("stderr.txt")));
        }
        return lines;
    }
}
