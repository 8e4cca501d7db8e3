/*
 * Decides before each entity label is drawn whether to skip it. When nameplate culling is enabled,
 * a label is cancelled if the state's field_53332 is beyond the squared configured distance. It is
 * also cancelled if the point just above the entity lies outside a view cone around the camera's
 * facing direction. The cone's width is set by fovDotThreshold. Each cancelled label is counted by
 * the debug overlay. States without a label are left alone.
 */
package go.general_optimisation.mixin.client;

import go.general_optimisation.client.GeneralOptimisationConfig;
import go.general_optimisation.client.GeneralOptimisationDebugOverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_4587;
import net.minecraft.class_897;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererMixin {
    @Inject(
            method = "method_3926",
            at = @At("HEAD"),
            cancellable = true
    )
    private void general_optimisation$cullNameplates(
            class_10017 state,
            class_4587 matrices,
            class_11659 submitQueue,
            class_12075 cameraState,
            CallbackInfo ci
    ) {
        if (!GeneralOptimisationConfig.get().nameplateCulling) {
            return;
        }

        class_2561 label = state.field_53337;
        if (label == null) return;

        double maxDistance = GeneralOptimisationConfig.get().nameplateDistance;
        // The limit is squared before the comparison. With nameplateDistance at 64, any
        // field_53332 above 4096 cancels the label.
        if (state.field_53332 > maxDistance * maxDistance) {
            GeneralOptimisationDebugOverlay.recordNameplateCull();
            ci.cancel();
            return;
        }

        // The direction test needs the camera position. Without it, labels that pass the distance
        // test are always drawn.
        if (cameraState == null || cameraState.field_63078 == null) {
            return;
        }

        // The target sits half a block above the entity's y plus field_53330, so the check aims
        // near the label rather than the entity's base.
        class_243 targetPos = new class_243(
                state.field_53325,
                state.field_53326 + state.field_53330 + 0.5D,
                state.field_53327
        );
        class_243 cameraPos = cameraState.field_63078;
        class_243 toTarget = targetPos.method_1020(cameraPos);

        // The default forward is +Z. It is replaced by the camera's -Z rotated through field_63081
        // when that rotation is present.
        class_243 forward = new class_243(0.0D, 0.0D, 1.0D);
        if (cameraState.field_63081 != null) {
            Vector3f rotated = new Vector3f(0.0F, 0.0F, -1.0F).rotate(cameraState.field_63081);
            forward = new class_243(rotated.x(), rotated.y(), rotated.z());
        }

        // toTarget is normalised, so when forward has unit length the dot product is the cosine of
        // the angle to the target. It runs from 1 straight ahead to -1 directly behind.
        double dot = forward.method_1026(toTarget.method_1029());

        double fovThreshold = GeneralOptimisationConfig.get().fovDotThreshold;

        // With a threshold of 0.5, a label more than 60 degrees off the forward direction gives a
        // dot below 0.5 and is cancelled. A negative threshold also keeps some labels beside or
        // behind the camera.
        if (dot < fovThreshold) {
            GeneralOptimisationDebugOverlay.recordNameplateCull();
            ci.cancel();
        }
    }
}
