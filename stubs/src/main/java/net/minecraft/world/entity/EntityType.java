// Stand-in for Minecraft 1.21.1: an entity type (category, size, eye height, fire immunity, default attributes), registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class EntityType<T extends Entity> {
    /**
     * Only the listed attributes are set; vanilla's DefaultAttributes give these types full sets,
     * such as max health, speed and follow range.
     */
    public static final EntityType<Mob> ZOMBIE = register("zombie", monster(0.6F, 1.95F).attribute(Attributes.ATTACK_DAMAGE, 3.0).attribute(Attributes.ARMOR, 2.0));
    public static final EntityType<Mob> HUSK = register("husk", monster(0.6F, 1.95F).attribute(Attributes.ATTACK_DAMAGE, 3.0).attribute(Attributes.ARMOR, 2.0));
    public static final EntityType<Mob> ZOMBIE_VILLAGER = register("zombie_villager", monster(0.6F, 1.95F).attribute(Attributes.ATTACK_DAMAGE, 3.0).attribute(Attributes.ARMOR, 2.0));
    public static final EntityType<Mob> SKELETON = register("skeleton", monster(0.6F, 1.99F));
    public static final EntityType<Mob> WITHER_SKELETON = register("wither_skeleton", monster(0.7F, 2.4F).fireImmune().attribute(Attributes.ATTACK_DAMAGE, 4.0));
    public static final EntityType<Mob> ENDER_DRAGON = register("ender_dragon", monster(16.0F, 8.0F).fireImmune().attribute(Attributes.MAX_HEALTH, 200.0));
    public static final EntityType<Mob> COW = register("cow", creature(0.9F, 1.4F).attribute(Attributes.MAX_HEALTH, 10.0));
    public static final EntityType<Mob> PIG = register("pig", creature(0.9F, 0.9F).attribute(Attributes.MAX_HEALTH, 10.0));
    public static final EntityType<Mob> SHEEP = register("sheep", creature(0.9F, 1.3F).attribute(Attributes.MAX_HEALTH, 8.0));
    public static final EntityType<Mob> CHICKEN = register("chicken", creature(0.4F, 0.7F).attribute(Attributes.MAX_HEALTH, 4.0));
    /**
     * Every living type here is built as plain Mob and arrows as Projectile; vanilla uses each
     * type's own class, such as Zombie, Villager or Arrow.
     */
    public static final EntityType<Mob> VILLAGER = register("villager", Builder.<Mob>of(Mob::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Projectile> ARROW = register("arrow", Builder.<Projectile>of(Projectile::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F)
            .attribute(Attributes.ATTACK_DAMAGE, 1.0).attribute(Attributes.MOVEMENT_SPEED, 0.1));

    @Nullable
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final boolean fireImmune;
    private final Map<Holder<Attribute>, Double> defaultAttributes;

    private EntityType(Builder<T> builder) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.width = builder.width;
        this.height = builder.height;
        this.eyeHeight = builder.eyeHeight > 0.0F ? builder.eyeHeight : builder.height * 0.85F;
        this.fireImmune = builder.fireImmune;
        this.defaultAttributes = Collections.unmodifiableMap(new LinkedHashMap<>(builder.attributes));
    }

    private static Builder<Mob> monster(float width, float height) {
        return Builder.<Mob>of(Mob::new, MobCategory.MONSTER).sized(width, height);
    }

    private static Builder<Mob> creature(float width, float height) {
        return Builder.<Mob>of(Mob::new, MobCategory.CREATURE).sized(width, height);
    }

    /** Registers a type under an id ("zombie" means minecraft:zombie). */
    public static <T extends Entity> EntityType<T> register(String id, Builder<T> builder) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.parse(id), builder.build(id));
    }

    /** Host helper: the type with this id, registered now with the given factory when missing. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> register(String id, @Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        EntityType<?> existing = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
        if (existing != null) {
            if (existing.category != category || existing.width != width || existing.height != height) {
                throw new IllegalArgumentException("Entity type " + id + " already exists as " + existing.category
                        + " " + existing.width + "x" + existing.height);
            }
            return (EntityType<T>) existing;
        }
        return register(id, new Builder<>(factory, category).sized(width, height));
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    /** Base attribute values of entities of this type (vanilla's DefaultAttributes). */
    public Map<Holder<Attribute>, Double> getDefaultAttributes() {
        return defaultAttributes;
    }

    @Override
    public String toString() {
        // Prints the registry id, e.g. minecraft:zombie; vanilla prints the description id,
        // entity.minecraft.zombie.
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return key == null ? "unregistered_entity_type" : key.toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        @Nullable
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight;
        private boolean fireImmune;
        private final Map<Holder<Attribute>, Double> attributes = new LinkedHashMap<>();

        private Builder(@Nullable EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        /** Stand-in for DefaultAttributes: the base value of an attribute for this type. */
        public Builder<T> attribute(Holder<Attribute> attribute, double baseValue) {
            attributes.put(attribute, baseValue);
            return this;
        }

        /**
         * Ignores the key; vanilla uses it to fetch the entity's data-fixer type.
         */
        public EntityType<T> build(String key) {
            return new EntityType<>(this);
        }
    }
}
