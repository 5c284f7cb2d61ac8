// Stand-in for Minecraft's local player: a name, a place and a look.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    private final String name;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public LocalPlayer(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    /**
     * Eye height is fixed at 1.62 here; Minecraft's player lowers it when crouching or swimming.
     */
    public double getEyeY() {
        return y + 1.62;
    }

    public float getYRot() {
        return yaw;
    }

    public float getXRot() {
        return pitch;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public void moveTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRot(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** Unit vector of the look: yaw 0 faces +Z, pitch 90 faces down. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored; Minecraft interpolates the look between ticks.
        double yawRad = Math.toRadians(-yaw);
        double pitchRad = Math.toRadians(pitch);
        return new Vec3(Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().showChat(message);
    }
}
