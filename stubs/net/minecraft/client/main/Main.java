/*
 * Stand-in for Minecraft's client main (net.minecraft.client.main.Main): creates the client and runs the
 * mods' `client` entrypoints, or with -Dfabric-api.datagen their `fabric-datagen` ones; then renders the
 * frames of a scene file (--scene FILE, format in README.md), printing one line for each thing drawn or dropped.
 */
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10017;
import net.minecraft.class_11954;
import net.minecraft.class_12075;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4066;
import net.minecraft.class_437;
import net.minecraft.class_4184;
import net.minecraft.class_4604;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_824;
import net.minecraft.class_897;
import net.minecraft.class_898;
import net.minecraft.class_9919;

import org.joml.Quaternionf;

/**
 * Drives a headless client run. main either runs each datagen entrypoint and prints its result, or
 * starts the client entrypoints, has read parse a scene file into this instance's world, player,
 * entity map and lists, and then has run render the frames. read must finish before run, since run
 * only uses what read stored. Each frame either renders the world through renderWorld, which
 * prints a line for each entity, block entity and particle plus an optional section count, or
 * skips this when a menu line was given. Every frame prints the frame-rate limit either way.
 */
public final class Main {
    /**
     * The position of a word in this list picks the class_4066.values() constant, so its order
     * must match that enum's order; an unknown word gives -1 and an
     * ArrayIndexOutOfBoundsException.
     */
    private static final List<String> PARTICLE_MODES = List.of("all", "decreased", "minimal");

    private final class_310 client;
    private final class_638 world = new class_638();
    private final class_746 player = new class_746(world);
    /**
     * Insertion order keeps entity output in scene-file order; the value is the kind word from the
     * scene line, printed after the entity id.
     */
    private final Map<class_1297, String> entities = new LinkedHashMap<>();
    private final List<class_11954> blockEntities = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();
    private final List<class_2338> ambientBlocks = new ArrayList<>();
    private final List<class_2338> brokenBlocks = new ArrayList<>();
    private final class_898 entityRenderDispatcher = new class_898();
    private final class_897 entityRenderer = new class_897();
    private final class_824 blockEntityRenderDispatcher = new class_824();
    private final class_9919 fpsLimiter = new class_9919();
    private final class_332 drawContext = new class_332();
    private class_1799 hand;
    /**
     * A frames value of zero or less makes the loop in run render nothing.
     */
    private int frames = 1;
    /**
     * -1 turns the section count off; 0 still checks the camera's own section column, three
     * sections tall.
     */
    private int sectionRadius = -1;
    private boolean menu;
    private boolean frontView;

    private Main(class_310 client) {
        this.client = client;
    }

    /**
     * When the fabric-api.datagen property is true, only datagen runs: each fabric-datagen
     * entrypoint gets a fresh generator, and no client or scene is created.
     */
    public static void main(String[] args) throws IOException {
        if (Boolean.getBoolean("fabric-api.datagen")) {
            for (DataGeneratorEntrypoint entrypoint : FabricLoader.getInstance().getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                FabricDataGenerator generator = new FabricDataGenerator();
                entrypoint.onInitializeDataGenerator(generator);
                System.out.println("datagen " + entrypoint.getClass().getName() + ": " + generator.run());
            }
            return;
        }
        String scene = null;
        // Stops one short of the end, so a trailing --scene with no value is ignored; if --scene
        // repeats, the last value wins.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--scene")) {
                scene = args[i + 1];
            }
        }
        if (scene == null) {
            throw new IllegalArgumentException("Usage: --gameDir DIR --scene FILE");
        }
        Main main = new Main(new class_310());
        // Client entrypoints run after the client exists but before the scene is read and before
        // run installs the world and player.
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        main.read(Files.readAllLines(Path.of(scene)));
        main.run();
    }

    /**
     * Anything from # to the end of a line is removed first, so blank and comment-only lines are
     * skipped. Missing words throw ArrayIndexOutOfBoundsException, bad numbers throw
     * NumberFormatException, and an unknown keyword throws IllegalArgumentException naming the raw
     * line.
     */
    private void read(List<String> lines) {
        for (String raw : lines) {
            String line = raw.replaceFirst("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+");
            switch (words[0]) {
                case "camera" -> {
                    place(player, words, 1);
                    // The stored y lies 1.62 below the scene's value, e.g. camera 0 65 0 0 0
                    // stores y 63.38.
                    player.y -= 1.62D;
                    // Yaw and pitch follow the three coordinates, so a camera line needs six
                    // words.
                    player.yaw = Float.parseFloat(words[4]);
                    player.pitch = Float.parseFloat(words[5]);
                }
                case "fps" -> client.currentFps = Integer.parseInt(words[1]);
                case "particles" -> client.field_1690.method_42475().setValue(class_4066.values()[PARTICLE_MODES.indexOf(words[1])]);
                case "frames" -> frames = Integer.parseInt(words[1]);
                case "sections" -> sectionRadius = Integer.parseInt(words[1]);
                case "block" -> world.setSolid(pos(words, 1));
                case "glass" -> world.setGlass(pos(words, 1));
                case "view" -> frontView = words[1].equals("front");
                case "entity" -> {
                    // Any word other than item or player builds a plain class_1297; the word
                    // itself is kept only as the printed kind.
                    class_1297 entity = switch (words[1]) {
                        case "item" -> new class_1542(world);
                        case "player" -> new class_1657(world);
                        default -> new class_1297(world, 0.6F, 1.8F, 1.53F);
                    };
                    place(entity, words, 2);
                    // Only the sixth word becomes the name, because the line was split on
                    // whitespace; a named entity later gets a label when it is drawn.
                    if (words.length > 5) {
                        entity.customName = class_2561.method_30163(words[5]);
                    }
                    entities.put(entity, words[1]);
                }
                case "blockentity" -> {
                    class_11954 state = new class_11954();
                    // Uses the public class_2591 field whose name matches the word if there is
                    // one, otherwise a new instance built from the word.
                    state.field_62675 = (class_2591<?>) constant(class_2591.class, words[1], new class_2591<>(words[1]));
                    state.field_62673 = pos(words, 2);
                    blockEntities.add(state);
                }
                // Same lookup for particle effects on class_2398, falling back to a new class_2400
                // built from the word.
                case "particle" -> particles.add(new Particle((class_2394) constant(class_2398.class, words[1], new class_2400(words[1])),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                case "ambient" -> ambientBlocks.add(pos(words, 1));
                case "break" -> brokenBlocks.add(pos(words, 1));
                // Only the word enchanted sets the flag; a later hand line replaces an earlier
                // one.
                case "hand" -> hand = new class_1799(words[1].equals("enchanted"));
                case "menu" -> menu = true;
                default -> throw new IllegalArgumentException("Unknown scene line: " + raw);
            }
        }
    }

    /**
     * With a menu, a screen is set and the world and player stay unset, so each frame only prints
     * its header and the fps limit. Otherwise the world and player are installed once before the
     * loop.
     */
    private void run() {
        if (menu) {
            client.field_1755 = new class_437();
        } else {
            client.field_1687 = world;
            client.field_1724 = player;
        }
        for (int frame = 1; frame <= frames; frame++) {
            System.out.println("frame " + frame);
            if (!menu) {
                renderWorld();
            }
            System.out.println("fps limit " + fpsLimiter.method_61937());
            if (!menu) {
                client.field_1705.method_1753(drawContext, null);
            }
        }
    }

    /**
     * Advances world time once per frame and builds the frustum from the camera after its update.
     * It then handles entities, block entities, sections, particles, ambient blocks, broken blocks
     * and the hand, in that order.
     */
    private void renderWorld() {
        world.time++;
        class_4184 camera = client.field_1773.method_19418();
        camera.update(client.method_1560(), frontView);
        class_4604 frustum = new class_4604(camera);
        class_243 cameraPos = camera.method_71156();
        class_12075 cameraState = new class_12075();
        cameraState.field_63078 = cameraPos;
        // The game's camera rotation, which turns -Z into the look vector.
        cameraState.field_63081 = new Quaternionf().rotationYXZ((float) Math.toRadians(180.0F - camera.method_19330()), (float) Math.toRadians(-camera.method_19329()), 0.0F);

        // The camera is set on the dispatcher before any shouldRender call.
        entityRenderDispatcher.field_4686 = camera;
        entities.forEach((entity, kind) -> {
            // The camera coordinates are passed in, but the shown dispatcher decides only from the
            // entity's box and the frustum.
            boolean drawn = entityRenderDispatcher.method_3950(entity, frustum, cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
            System.out.println("entity " + entity.method_5628() + " " + kind + (drawn ? " drawn" : " skipped"));
            // Only entities that are drawn and named get a label; the label state copies the
            // position, height, the method_5649 value against the camera position, and the name.
            if (drawn && entity.customName != null) {
                class_10017 state = new class_10017();
                state.field_53325 = entity.x;
                state.field_53326 = entity.y;
                state.field_53327 = entity.z;
                state.field_53330 = entity.getHeight();
                state.field_53332 = entity.method_5649(cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350);
                state.field_53337 = entity.customName;
                entityRenderer.method_3926(state, null, null, cameraState);
            }
        });

        // Every block entity is passed to the dispatcher without a visibility check.
        blockEntityRenderDispatcher.setCameraPos(cameraPos);
        for (class_11954 state : blockEntities) {
            blockEntityRenderDispatcher.method_3555(state, null, null, cameraState);
        }

        // Counts 16-block sections in a square of 2r+1 by 2r+1 columns around the camera's
        // section, three sections tall, and tests each box against the frustum. Because >> 4
        // rounds toward negative infinity, block -1 falls in section -1. For example, radius 2
        // gives 5*5*3 = 75 sections.
        if (sectionRadius >= 0) {
            class_2338 cameraBlock = class_2338.method_49638(cameraPos);
            int drawn = 0;
            int total = 0;
            for (int x = (cameraBlock.method_10263() >> 4) - sectionRadius; x <= (cameraBlock.method_10263() >> 4) + sectionRadius; x++) {
                for (int z = (cameraBlock.method_10260() >> 4) - sectionRadius; z <= (cameraBlock.method_10260() >> 4) + sectionRadius; z++) {
                    for (int y = (cameraBlock.method_10264() >> 4) - 1; y <= (cameraBlock.method_10264() >> 4) + 1; y++) {
                        total++;
                        if (frustum.method_23093(new class_238(x * 16, y * 16, z * 16, x * 16 + 16, y * 16 + 16, z * 16 + 16))) {
                            drawn++;
                        }
                    }
                }
            }
            System.out.println("sections drawn " + drawn + " of " + total);
        }

        for (Particle particle : particles) {
            // A particle counts as drawn only if spawning made the manager's list longer.
            int before = client.field_1713.particles.size();
            world.method_8406(particle.effect(), particle.x(), particle.y(), particle.z(), 0.0D, 0.0D, 0.0D);
            System.out.println("particle " + particle.effect().method_10295() + (client.field_1713.particles.size() > before ? " drawn" : " dropped"));
        }
        // Clearing after the loop makes the next frame's size comparisons start from an empty
        // list.
        client.field_1713.particles.clear();

        for (class_2338 pos : ambientBlocks) {
            world.method_2943(pos.method_10263(), pos.method_10264(), pos.method_10260(), 0, null, null, new class_2338.class_2339());
        }
        for (class_2338 pos : brokenBlocks) {
            // Each broken position is passed with the block state the world currently holds there.
            client.field_1713.method_3046(pos, world.method_8320(pos));
        }
        // Prints the glint result only when a hand line was read.
        if (hand != null) {
            System.out.println(hand.method_7958() ? "glint drawn" : "glint off");
        }
    }

    /**
     * Reads three doubles starting at index from; used by both camera and entity lines.
     */
    private static void place(class_1297 entity, String[] words, int from) {
        entity.x = Double.parseDouble(words[from]);
        entity.y = Double.parseDouble(words[from + 1]);
        entity.z = Double.parseDouble(words[from + 2]);
    }

    /**
     * Takes integer coordinates, so a decimal word throws NumberFormatException.
     */
    private static class_2338 pos(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** A public constant of the holder by its field name, else the fallback. */
    private static Object constant(Class<?> holder, String name, Object fallback) {
        try {
            // getField finds only public fields, including inherited ones, and get(null) reads a
            // static value; NoSuchFieldException and IllegalAccessException both return the
            // fallback.
            return holder.getField(name).get(null);
        } catch (ReflectiveOperationException exception) {
            return fallback;
        }
    }

    /**
     * Holds one particle line's effect and position; run spawns it again on every frame.
     */
    private record Particle(class_2394 effect, double x, double y, double z) {
    }
}
