/* Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): decides whether an entity is drawn. */
package net.minecraft;

public class class_898 {
    public class_4184 field_4686;

    /** shouldRender: the entity's box is inside the frustum. */
    public boolean method_3950(class_1297 entity, class_4604 frustum, double x, double y, double z) {
        return frustum.method_23093(entity.method_5829());
    }
}
