/* Stand-in for Fabric API's FabricDataGenerator: counts the packs its entrypoints create. */
package net.fabricmc.fabric.api.datagen.v1;

public final class FabricDataGenerator {
    private int packs;

    public Pack createPack() {
        packs++;
        return new Pack();
    }

    /** Runs the packs; a pack holds no providers here, so it generates no files. */
    public String run() {
        return packs + " pack(s) created, no providers registered, no files generated";
    }

    public static final class Pack {
    }
}
