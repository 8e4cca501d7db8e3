/*
 * Decides, on the client, whether the renderer may skip an entity, block entity, ambient effect,
 * block-break effect, particle or chunk section. Each public check runs in the same order: config
 * toggles and null guards, then a near-distance exemption, then a view-cone test. The view-cone
 * test compares the dot product of a unit view direction and the normalised direction to the
 * target against a threshold. Most checks then fall back to a raycast occlusion test, whose
 * results are memoised in two static maps that prepareCache must reset before every lookup.
 * Thresholds tighten while a smoothed FPS reading stays low, and all of this state lives in static
 * fields shared by every call.
 */
package go.general_optimisation.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2591;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;

@Environment(EnvType.CLIENT)
public final class CullingHooks {
	/**
	 * Looked up once when the class loads; whether these flags apply is decided on each call by
	 * respectExternalCullingMods.
	 */
	private static final boolean EXTERNAL_ENTITY_CULLING = FabricLoader.getInstance().isModLoaded("entityculling");
	private static final boolean EXTERNAL_BLOCK_CULLING = FabricLoader.getInstance().isModLoaded("moreculling");
    /**
     * 4.0 is 2 blocks squared: an entity whose centre is nearer than 2 blocks is never culled by
     * the view-cone test.
     */
    private static final double MIN_FOV_CULL_DISTANCE_SQUARED = 4.0D;
    /**
     * A radius of 1 keeps the 3×3 block of chunk columns around the camera's chunk from ever being
     * culled.
     */
    private static final int MIN_NEARBY_CHUNK_RADIUS = 1;
    /**
     * Hysteresis margins: with a threshold of 30, adaptive mode turns on below 24 and turns off
     * only above 42.
     */
    private static final double ADAPTIVE_FPS_MARGIN_LOW = 6.0D;
    private static final double ADAPTIVE_FPS_MARGIN_HIGH = 12.0D;
    private static final long ADAPTIVE_FPS_SAMPLE_INTERVAL_MS = 100L;
    private static final double ADAPTIVE_FPS_SMOOTHING = 0.2D;
    /**
     * Long.MIN_VALUE is a sentinel that no real tick or packed position matches, so the first
     * prepareCache call always resets the caches.
     */
    private static long cachedWorldTime = Long.MIN_VALUE;
    private static int cachedWorldKey = 0;
    private static long cachedCameraBlock = Long.MIN_VALUE;
    private static long lastAdaptiveSampleTime = 0L;
    /**
     * -1 means no sample has been taken yet; the first positive FPS reading seeds the average
     * directly.
     */
    private static double smoothedFps = -1.0D;
    private static boolean adaptiveOptimisationActive = false;
    /**
     * Keyed by entity id; the value is true when every probe ray from the camera was blocked.
     */
    private static final Map<Integer, Boolean> ENTITY_OCCLUSION_CACHE = new HashMap<>();
    /**
     * Keyed by packed block position and shared by block entities, ambient effects, break effects
     * and weather particles, so a result for one kind is reused by the others at the same block
     * until the next reset.
     */
    private static final Map<Long, Boolean> BLOCK_OCCLUSION_CACHE = new HashMap<>();

    private CullingHooks() {
    }

    /**
     * The camera entity as the mixins take it: method_1560, else the player field_1724.
     */
    public static class_1297 getCameraEntity(class_310 client) {
        if (client == null) {
            return null;
        }
        class_1297 camera = client.method_1560();
        return camera != null ? camera : client.field_1724;
    }

    /**
     * The look of the client's camera, which the front-facing view turns away from the camera
     * entity's own. Before the camera is first set up, the entity's look.
     */
    private static class_243 getViewDirection(class_1297 cameraEntity) {
        class_310 client = class_310.method_1551();
        // method_19332 guards against reading the rotation of a camera that has not been set up
        // yet.
        class_4184 camera = client != null ? client.field_1773.method_19418() : null;
        return camera != null && camera.method_19332()
                ? class_243.method_1030(camera.method_19329(), camera.method_19330())
                : cameraEntity.method_5828(1.0F);
    }

    /**
     * Culls when the entity's centre is outside the view cone, or when it is beyond
     * entityOcclusionDistance and fully occluded. The cone test runs before the occlusion-distance
     * check, so an entity 3 blocks behind the camera is culled even with an occlusion distance of
     * 16.
     */
    public static boolean shouldCullEntity(class_4184 camera, class_1297 entity) {
        if (hasExternalEntityCulling() || !GeneralOptimisationConfig.get().entityCulling) {
            return false;
        }

        if (!canCullEntity(camera, entity)) {
            return false;
        }

        class_243 cameraPos = camera.method_71156();
        class_238 boundingBox = entity.method_5829();
        class_243 center = boundingBox.method_1005();
        class_243 toCenter = center.method_1020(cameraPos);
        double distanceSquared = toCenter.method_1027();

        // Outside the 2-block exemption, the cone test uses the camera's own yaw and pitch, not
        // the entity's look.
        if (distanceSquared >= MIN_FOV_CULL_DISTANCE_SQUARED && isOutsideCamera(camera, toCenter)) {
            return true;
        }

        // Entities inside the occlusion distance are kept without any raycast.
        if (distanceSquared < square(GeneralOptimisationConfig.get().entityOcclusionDistance)) {
            return false;
        }

        class_1937 world = entity.method_73183();
        // Must run before the cache lookup so results from an earlier tick, world or camera block
        // are dropped.
        prepareCache(world, cameraPos);
        // Occluded only if the center, the bottom and the top of the bounding box are all hidden
        return ENTITY_OCCLUSION_CACHE.computeIfAbsent(entity.method_5628(), ignored ->
                isOccluded(world, cameraPos, center, entity)
                        && isOccluded(world, cameraPos, new class_243(center.field_1352, boundingBox.field_1322 + 0.1D, center.field_1350), entity)
                        && isOccluded(world, cameraPos, new class_243(center.field_1352, boundingBox.field_1325 - 0.1D, center.field_1350), entity)
        );
    }

    /**
     * Skipped entirely if either external culling mod is present and respected. Unlike entities,
     * the distance check runs first, so anything nearer than entityOcclusionDistance is never
     * culled here.
     */
    public static boolean shouldCullBlockEntity(class_1297 cameraEntity, class_243 cameraPos, class_2338 pos, class_2591<?> type, class_1937 world) {
        if (hasExternalBlockCulling() || hasExternalEntityCulling() || !GeneralOptimisationConfig.get().blockEntityCulling) {
            return false;
        }

        if (cameraEntity == null || cameraPos == null || pos == null || world == null) {
            return false;
        }
        // These three block entity types are never culled.
        if (type == class_2591.field_11890 || type == class_2591.field_11906 || type == class_2591.field_11898) {
            return false;
        }

        class_243 center = class_243.method_24953(pos);
        class_243 toCenter = center.method_1020(cameraPos);
        if (toCenter.method_1027() < square(GeneralOptimisationConfig.get().entityOcclusionDistance)) {
            return false;
        }

        class_243 forward = getViewDirection(cameraEntity);
        // The block-entity cone is narrower: with fovDotThreshold 0.2, a block entity needs a dot
        // of at least 0.25, or 0.35 in adaptive mode.
        if (isOutsideBlockEntityCamera(forward, toCenter)) {
            return true;
        }

        prepareCache(world, cameraPos);
        // A null entity makes isOccluded use an empty shape context. The second ray aims 0.35
        // above the block centre and is cast only if the first ray is blocked.
        return BLOCK_OCCLUSION_CACHE.computeIfAbsent(pos.method_10063(), ignored ->
                isOccluded(world, cameraPos, center, null)
                        && isOccluded(world, cameraPos, center.method_1031(0.0D, 0.35D, 0.0D), null)
        );
    }

    /**
     * Uses the eye position and ambientEffectDistance. The cache entry for this block may already
     * hold a result computed by another block-keyed check this period.
     */
    public static boolean shouldCullAmbientEffect(class_1297 cameraEntity, class_1937 world, class_2338 pos) {
        if (!GeneralOptimisationConfig.get().ambientEffectCulling || cameraEntity == null || world == null || pos == null) {
            return false;
        }

        class_243 cameraPos = cameraEntity.method_33571();
        class_243 target = pos.method_46558();
        class_243 toTarget = target.method_1020(cameraPos);
        if (toTarget.method_1027() < square(GeneralOptimisationConfig.get().ambientEffectDistance)) {
            return false;
        }

        class_243 forward = getViewDirection(cameraEntity);
        if (isOutsideCamera(forward, toTarget)) {
            return true;
        }

        prepareCache(world, cameraPos);
        return BLOCK_OCCLUSION_CACHE.computeIfAbsent(pos.method_10063(), ignored ->
                isOccluded(world, cameraPos, target, cameraEntity)
        );
    }

    /**
     * Same flow as ambient effects, but the near exemption is entityOcclusionDistance.
     */
    public static boolean shouldCullBlockBreakEffect(class_1297 cameraEntity, class_1937 world, class_2338 pos) {
        if (!GeneralOptimisationConfig.get().blockBreakEffectCulling || cameraEntity == null || world == null || pos == null) {
            return false;
        }

        class_243 cameraPos = cameraEntity.method_33571();
        class_243 target = pos.method_46558();
        class_243 toTarget = target.method_1020(cameraPos);
        if (toTarget.method_1027() < square(GeneralOptimisationConfig.get().entityOcclusionDistance)) {
            return false;
        }

        class_243 forward = getViewDirection(cameraEntity);
        if (isOutsideCamera(forward, toTarget)) {
            return true;
        }

        prepareCache(world, cameraPos);
        return BLOCK_OCCLUSION_CACHE.computeIfAbsent(pos.method_10063(), ignored ->
                isOccluded(world, cameraPos, target, cameraEntity)
        );
    }

    /**
     * Chunk sections are only frustum-trimmed horizontally; no raycast is made and no cache is
     * used.
     */
    public static boolean shouldCullChunkSection(class_1297 cameraEntity, class_238 boundingBox) {
        if (!GeneralOptimisationConfig.get().chunkSectionCulling || cameraEntity == null || boundingBox == null) {
            return false;
        }
        if (!isChunkSectionBox(boundingBox)) {
            return false;
        }

        class_243 cameraPos = cameraEntity.method_33571();
        // The section box is grown by 2 horizontally and 6 vertically; if the eye lies inside that
        // grown box, the section is kept.
        if (boundingBox.method_1009(2.0D, 6.0D, 2.0D).method_1006(cameraPos)) {
            return false;
        }

        class_243 center = boundingBox.method_1005();
        if (isInNearbyChunkColumn(cameraPos, center)) {
            return false;
        }

        // Vertical offset is ignored, so a section far below the camera but at the same x and z is
        // judged by horizontal distance alone.
        double horizontalX = center.field_1352 - cameraPos.field_1352;
        double horizontalZ = center.field_1350 - cameraPos.field_1350;
        double horizontalDistanceSquared = horizontalX * horizontalX + horizontalZ * horizontalZ;
        if (horizontalDistanceSquared < square(GeneralOptimisationConfig.get().chunkCullDistance)) {
            return false;
        }

        // Looking almost straight up or down leaves no horizontal direction, so nothing is culled.
        class_243 forward = flattenHorizontal(getViewDirection(cameraEntity));
        if (forward == null) {
            return false;
        }

        class_243 toCenter = normalizeHorizontal(horizontalX, horizontalZ);
        return toCenter != null && isOutsideChunkCullFov(forward, toCenter);
    }

    /**
     * Requires a camera that is set up and a live entity. Some entity state flags, any player, and
     * item entities for which method_16914 is true are never culled.
     */
    private static boolean canCullEntity(class_4184 camera, class_1297 entity) {
        if (camera == null || !camera.method_19332() || entity == null) {
            return false;
        }
        if (!entity.method_5805() || entity.method_5851() || entity.method_5765() || entity.method_5782()) {
            return false;
        }
        if (entity instanceof class_1657) {
            return false;
        }
        return !(entity instanceof class_1542) || !entity.method_16914();
    }

    private static boolean isOutsideCamera(class_4184 camera, class_243 toTarget) {
        return isOutsideCamera(class_243.method_1030(camera.method_19329(), camera.method_19330()), toTarget);
    }

    /**
     * Both vectors are unit length, so the dot is the cosine of the angle off-axis. With a
     * threshold of 0.5, anything more than 60° from forward is outside.
     */
    private static boolean isOutsideCamera(class_243 forward, class_243 toTarget) {
        return forward.method_1026(toTarget.method_1029()) < getEffectiveFovDotThreshold();
    }

    private static boolean isOutsideChunkCullFov(class_243 forward, class_243 toTarget) {
        return forward.method_1026(toTarget.method_1029()) < getEffectiveChunkDotThreshold();
    }

    private static boolean isOutsideBlockEntityCamera(class_243 forward, class_243 toTarget) {
        return forward.method_1026(toTarget.method_1029()) < getEffectiveBlockEntityFovThreshold();
    }

    /**
     * A squared horizontal length of 1.0E-6 or less is treated as vertical and returns null, which
     * avoids dividing by a near-zero length.
     */
    private static class_243 flattenHorizontal(class_243 vector) {
        double lengthSquared = vector.field_1352 * vector.field_1352 + vector.field_1350 * vector.field_1350;
        if (lengthSquared <= 1.0E-6D) {
            return null;
        }
        double length = Math.sqrt(lengthSquared);
        return new class_243(vector.field_1352 / length, 0.0D, vector.field_1350 / length);
    }

    private static class_243 normalizeHorizontal(double x, double z) {
        double lengthSquared = x * x + z * z;
        if (lengthSquared <= 1.0E-6D) {
            return null;
        }
        double length = Math.sqrt(lengthSquared);
        return new class_243(x / length, 0.0D, z / length);
    }

    private static boolean isInNearbyChunkColumn(class_243 cameraPos, class_243 sectionCenter) {
        // Shifting right by 4 floors block coordinates into chunk coordinates, negatives included:
        // block -1 maps to chunk -1 and block -17 to chunk -2.
        int cameraChunkX = class_2338.method_49638(cameraPos).method_10263() >> 4;
        int cameraChunkZ = class_2338.method_49638(cameraPos).method_10260() >> 4;
        int sectionChunkX = class_2338.method_49638(sectionCenter).method_10263() >> 4;
        int sectionChunkZ = class_2338.method_49638(sectionCenter).method_10260() >> 4;
        return Math.abs(sectionChunkX - cameraChunkX) <= MIN_NEARBY_CHUNK_RADIUS
                && Math.abs(sectionChunkZ - cameraChunkZ) <= MIN_NEARBY_CHUNK_RADIUS;
    }

    // Clears the occlusion caches whenever the world time, the world or the camera block changes
    private static void prepareCache(class_1937 world, class_243 cameraPos) {
        // Packing the floored camera block means small camera moves within one block keep the
        // cache.
        long cameraBlock = class_2338.method_49638(cameraPos).method_10063();
        // Worlds are compared by the hash of their key, not by the key itself.
        int worldKey = world.method_27983().hashCode();
        long worldTime = world.method_75260();
        if (worldTime != cachedWorldTime || worldKey != cachedWorldKey || cameraBlock != cachedCameraBlock) {
            cachedWorldTime = worldTime;
            cachedWorldKey = worldKey;
            cachedCameraBlock = cameraBlock;
            ENTITY_OCCLUSION_CACHE.clear();
            BLOCK_OCCLUSION_CACHE.clear();
        }
    }

    /**
     * Casts one ray from start to end, using the given entity's shape context or, when none is
     * given, an empty one.
     */
    private static boolean isOccluded(class_1937 world, class_243 start, class_243 end, class_1297 entity) {
        class_3959 context = entity != null
                ? new class_3959(start, end, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, entity)
                : new class_3959(start, end, class_3959.class_3960.field_23142, class_3959.class_242.field_1348, class_3726.method_16194());
        class_3965 hit = world.method_17742(context);
        // The hit counts only if it is a block more than 1 block (squared) from the target. A hit
        // block at squared distance 0.75 from the end point does not occlude, so the target's own
        // block does not hide it.
        return hit.method_17783() == class_239.class_240.field_1332 && hit.method_17777().method_19770(end) > 1.0D;
    }

    /**
     * Only the five particle types listed in isWeatherLike are considered; all others are left to
     * other checks.
     */
    public static boolean shouldCullWeatherParticle(class_1297 cameraEntity, class_1937 world, class_2394 effect, double x, double y, double z) {
        if (!GeneralOptimisationConfig.get().weatherParticleCulling || cameraEntity == null || world == null || effect == null) {
            return false;
        }
        if (!isWeatherLike(effect)) {
            return false;
        }

        class_243 cameraPos = cameraEntity.method_33571();
        class_243 target = new class_243(x, y, z);
        class_243 toTarget = target.method_1020(cameraPos);
        if (toTarget.method_1027() < square(GeneralOptimisationConfig.get().weatherParticleDistance)) {
            return false;
        }

        class_243 forward = getViewDirection(cameraEntity);
        if (isOutsideCamera(forward, toTarget)) {
            return true;
        }

        prepareCache(world, cameraPos);
        // The particle's floored block is the cache key, so all weather particles in one block
        // share a single raycast per period.
        long blockKey = class_2338.method_49637(x, y, z).method_10063();
        return BLOCK_OCCLUSION_CACHE.computeIfAbsent(blockKey, ignored ->
                isOccluded(world, cameraPos, target, cameraEntity)
        );
    }

    /**
     * Cone test only: no raycast is made and no cache is touched.
     */
    public static boolean shouldCullGenericParticle(class_1297 cameraEntity, class_2394 effect, double x, double y, double z) {
        if (!GeneralOptimisationConfig.get().particleOffscreenCulling || cameraEntity == null || effect == null) {
            return false;
        }

        class_243 cameraPos = cameraEntity.method_33571();
        class_243 target = new class_243(x, y, z);
        class_243 toTarget = target.method_1020(cameraPos);
        if (toTarget.method_1027() < square(GeneralOptimisationConfig.get().particleOffscreenDistance)) {
            return false;
        }

        class_243 forward = getViewDirection(cameraEntity);
        return isOutsideCamera(forward, toTarget);
    }

    private static boolean isWeatherLike(class_2394 effect) {
        return effect.method_10295() == class_2398.field_11242
                || effect.method_10295() == class_2398.field_11202
                || effect.method_10295() == class_2398.field_28013
                || effect.method_10295() == class_2398.field_11251
                || effect.method_10295() == class_2398.field_46911;
    }

    private static double square(double value) {
        return value * value;
    }

    /**
     * Adaptive mode adds 0.08 to the base threshold, widening the region that counts as outside.
     */
    private static double getEffectiveFovDotThreshold() {
        return clampDotThreshold(
                GeneralOptimisationConfig.get().fovDotThreshold + (isLowFpsAdaptiveModeActive() ? 0.08D : 0.0D)
        );
    }

    private static double getEffectiveBlockEntityFovThreshold() {
        return clampDotThreshold(
                GeneralOptimisationConfig.get().fovDotThreshold + (isLowFpsAdaptiveModeActive() ? 0.15D : 0.05D)
        );
    }

    private static double getEffectiveChunkDotThreshold() {
        return clampDotThreshold(
                GeneralOptimisationConfig.get().chunkCullDotThreshold + (isLowFpsAdaptiveModeActive() ? 0.08D : 0.0D)
        );
    }

    /**
     * Keeps thresholds within the cosine range [-1, 1]. A base of 0.98 plus 0.08 becomes 1.0, so
     * every target off the exact forward axis is culled.
     */
    private static double clampDotThreshold(double value) {
        return Math.max(-1.0D, Math.min(1.0D, value));
    }

    /**
     * Called through the threshold getters on every cone test, so culling checks themselves drive
     * the FPS sampling. Turning the option off resets the average so it is reseeded when turned on
     * again.
     */
    private static boolean isLowFpsAdaptiveModeActive() {
        if (!GeneralOptimisationConfig.get().adaptiveLowFpsMode) {
            adaptiveOptimisationActive = false;
            smoothedFps = -1.0D;
            return false;
        }

        class_310 client = class_310.method_1551();
        if (client == null) {
            return false;
        }

        int fps = client.method_47599();
        if (fps <= 0) {
            // A non-positive FPS reading leaves both the average and the mode unchanged.
            return adaptiveOptimisationActive;
        }

        // Exponentially smoothed FPS, sampled at a fixed interval
        long now = System.currentTimeMillis();
        if (smoothedFps < 0.0D) {
            smoothedFps = fps;
            lastAdaptiveSampleTime = now;
        } else if (now - lastAdaptiveSampleTime >= ADAPTIVE_FPS_SAMPLE_INTERVAL_MS) {
            // Moves 20% toward the new reading at most every 100 ms: a smoothed 60 with a reading
            // of 30 becomes 54.
            smoothedFps += (fps - smoothedFps) * ADAPTIVE_FPS_SMOOTHING;
            lastAdaptiveSampleTime = now;
        }

        // Hysteresis around the threshold avoids toggling back and forth
        double threshold = GeneralOptimisationConfig.get().lowFpsThreshold;
        if (adaptiveOptimisationActive) {
            if (smoothedFps > threshold + ADAPTIVE_FPS_MARGIN_HIGH) {
                adaptiveOptimisationActive = false;
            }
        } else if (smoothedFps < threshold - ADAPTIVE_FPS_MARGIN_LOW) {
            adaptiveOptimisationActive = true;
        }

        return adaptiveOptimisationActive;
    }

    /**
     * Public entry point that also advances the sampling as a side effect.
     */
    public static boolean isAdaptiveOptimisationActive() {
        return isLowFpsAdaptiveModeActive();
    }

    /**
     * Returns the raw FPS reading, not the smoothed value, and 0 when there is no client.
     */
    public static int getAdaptiveReferenceFps() {
        class_310 client = class_310.method_1551();
        return client != null ? client.method_47599() : 0;
    }

    /**
     * Each side must measure between 15.5 and 16.5 blocks, so only section-sized boxes are culled.
     */
    private static boolean isChunkSectionBox(class_238 box) {
        return isApproximatelyChunkAxis(box.field_1320 - box.field_1323)
                && isApproximatelyChunkAxis(box.field_1325 - box.field_1322)
                && isApproximatelyChunkAxis(box.field_1324 - box.field_1321);
    }

    private static boolean isApproximatelyChunkAxis(double size) {
        return size >= 15.5D && size <= 16.5D;
    }

    /**
     * Both the config option and the mod's presence must hold for the external mod to take
     * precedence.
     */
    private static boolean hasExternalEntityCulling() {
        return GeneralOptimisationConfig.get().respectExternalCullingMods && EXTERNAL_ENTITY_CULLING;
    }

    private static boolean hasExternalBlockCulling() {
        return GeneralOptimisationConfig.get().respectExternalCullingMods && EXTERNAL_BLOCK_CULLING;
    }
}
