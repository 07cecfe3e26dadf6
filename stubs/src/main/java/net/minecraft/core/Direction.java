// Stand-in for Minecraft 1.21.1: the six block faces with their unit normals.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final Vec3i normal;

    Direction(int x, int y, int z) {
        this.normal = new Vec3i(x, y, z);
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /**
     * A zero vector gives DOWN here, since the start is -Double.MAX_VALUE; Minecraft starts at
     * Float.MIN_VALUE, so it gives NORTH.
     */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }
}
