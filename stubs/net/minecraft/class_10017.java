/* Stand-in for Minecraft's EntityRenderState (intermediary class_10017): what a label is drawn from. */
package net.minecraft;

public class class_10017 {
    public double field_53325;
    public double field_53326;
    public double field_53327;
    public float field_53330;
    public double field_53332;
    public class_2561 field_53337;
}
