// Stand-in for Tensura: an entity's existence storage (magicule, aura and their maxima, soul points, demon lord seed).
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
    int getSoulPoints();

    void setSoulPoints(int soulPoints);

    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    double getMaxMagicule();

    void setMaxMagicule(double maxMagicule);

    double getMaxAura();

    void setMaxAura(double maxAura);

    boolean isDemonLordSeed();

    void setDemonLordSeed(boolean demonLordSeed);

    void markDirty();
}
