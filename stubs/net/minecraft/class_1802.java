// Stand-in for Minecraft 1.20.1 Items: every item the mod names (read off its shop, currencies, kit and
// bot code), with what its callers read: block items their block, armour its slot, material and
// points, swords their damage, pickaxes their speed, food, potions and the bow their use.
package net.minecraft;

/** Items */
public class class_1802 {
    /** The item of the empty stack. */
    public static final class_1792 AIR = new class_1792("Air", 64);

    /** Cake. */
    public static final class_1792 field_17534 = new class_1792("Cake", 1);
    public static final class_1792 field_19044 = new class_1747("White Wool", class_2246.field_10446);
    public static final class_1792 field_19047 = new class_1747("Light Blue Wool", class_2246.field_10294);
    public static final class_1792 field_19048 = new class_1747("Yellow Wool", class_2246.field_10490);
    public static final class_1792 field_19050 = new class_1747("Pink Wool", class_2246.field_10459);
    public static final class_1792 field_19051 = new class_1747("Gray Wool", class_2246.field_10423);
    public static final class_1792 field_19055 = new class_1747("Blue Wool", class_2246.field_10514);
    public static final class_1792 field_19057 = new class_1747("Green Wool", class_2246.field_10170);
    public static final class_1792 field_19058 = new class_1747("Red Wool", class_2246.field_10314);
    public static final class_1792 field_20384 = new class_1747("Sandstone", class_2246.field_9979);
    public static final class_1792 field_20399 = new class_1747("End Stone", class_2246.field_10471);
    public static final class_1792 field_8280 = new class_1747("Glass", class_2246.field_10033);
    public static final class_1792 field_8773 = new class_1747("Iron Block", class_2246.field_10085);
    /**
     * Ladder, cobweb and TNT are plain items here, not block items, so they carry no block, unlike
     * Minecraft's.
     */
    public static final class_1792 field_8121 = new class_1792("Ladder", 64);
    public static final class_1792 field_8786 = new class_1792("Cobweb", 64);
    public static final class_1792 field_8626 = new class_1792("TNT", 64);
    /** The shop's blank display slot. */
    public static final class_1792 field_8871 = new class_1792("Gray Stained Glass Pane", 64);

    /** Leather helmet. */
    public static final class_1792 field_8267 = new class_1738("Leather Helmet", class_1304.HEAD, class_1741.LEATHER, 1);
    /** Leather pants. */
    public static final class_1792 field_8570 = new class_1738("Leather Pants", class_1304.LEGS, class_1741.LEATHER, 2);
    /** Leather boots. */
    public static final class_1792 field_8370 = new class_1738("Leather Boots", class_1304.FEET, class_1741.LEATHER, 1);
    /** Chainmail chestplate. */
    public static final class_1792 field_8873 = new class_1738("Chainmail Chestplate", class_1304.CHEST, class_1741.CHAINMAIL, 5);
    /** Iron chestplate. */
    public static final class_1792 field_8523 = new class_1738("Iron Chestplate", class_1304.CHEST, class_1741.IRON, 6);
    /** Diamond chestplate. */
    public static final class_1792 field_8058 = new class_1738("Diamond Chestplate", class_1304.CHEST, class_1741.DIAMOND, 8);

    /** Wooden sword. */
    public static final class_1792 field_8091 = new class_1829("Wooden Sword", 3);
    /** Stone sword. */
    public static final class_1792 field_8528 = new class_1829("Stone Sword", 4);
    /** Golden sword. */
    public static final class_1792 field_8845 = new class_1829("Golden Sword", 3);
    /** Iron sword. */
    public static final class_1792 field_8371 = new class_1829("Iron Sword", 5);
    /** Diamond sword. */
    public static final class_1792 field_8802 = new class_1829("Diamond Sword", 6);
    /** Wooden pickaxe. */
    public static final class_1792 field_8647 = new class_1810("Wooden Pickaxe", 2);
    /** Stone pickaxe. */
    public static final class_1792 field_8387 = new class_1810("Stone Pickaxe", 4);
    /** Iron pickaxe. */
    public static final class_1792 field_8403 = new class_1810("Iron Pickaxe", 6);
    /** Stick (the knockback stick). */
    public static final class_1792 field_8600 = new class_1792("Stick", 64);
    /** Bow. */
    public static final class_1792 field_8102 = new Bow();
    /** Arrow. */
    public static final class_1792 field_8107 = new class_1792("Arrow", 64);
    /**
     * These three do nothing when used here, unlike Minecraft's.
     */
    public static final class_1792 field_8884 = new class_1792("Flint and Steel", 1);
    public static final class_1792 field_8705 = new class_1792("Water Bucket", 1);
    public static final class_1792 field_8634 = new class_1792("Ender Pearl", 16);

    /** Apple. */
    public static final class_1792 field_8279 = new Food("Apple", 4, 0);
    /** Cooked porkchop. */
    public static final class_1792 field_8261 = new Food("Cooked Porkchop", 8, 0);
    /** Bread. */
    public static final class_1792 field_8229 = new Food("Bread", 5, 0);
    /** Golden apple: food that also heals. */
    public static final class_1792 field_8463 = new Food("Golden Apple", 4, 4);
    /** Potion (which one is stored on the stack). */
    public static final class_1792 field_8574 = new Drink();
    /**
     * This milk cannot be drunk and clears no effects, unlike Minecraft's.
     */
    public static final class_1792 field_8103 = new class_1792("Milk Bucket", 1);

    /** Bronze: the base currency (bricks). */
    public static final class_1792 field_8621 = new class_1792("Brick", 64);
    /** Iron ingot. */
    public static final class_1792 field_8620 = new class_1792("Iron Ingot", 64);
    /** Gold ingot. */
    public static final class_1792 field_8695 = new class_1792("Gold Ingot", 64);

    /** Food: 32 ticks to eat; raises the food level and may heal. */
    private static final class Food extends class_1792 {
        private final int food;
        private final float heal;

        Food(String name, int food, float heal) {
            super(name, 64);
            this.food = food;
            this.heal = heal;
        }

        @Override
        public int useTicks() { return 32; }

        @Override
        public void finishUsing(class_1799 stack, class_1309 user) {
            if (user instanceof class_1657 player) player.method_7344().add(food);
            // Heals at once, whereas Minecraft's golden apple gives regeneration and absorption
            // instead.
            if (heal > 0) user.method_6033(user.method_6032() + heal);
            stack.method_7934(1);
        }
    }

    /** A potion: 32 ticks to drink; gives the stored potion's effects (healing heals at once). */
    private static final class Drink extends class_1792 {
        Drink() { super("Potion", 1); }

        @Override
        public int useTicks() { return 32; }

        @Override
        public void finishUsing(class_1799 stack, class_1309 user) {
            for (class_1293 effect : class_1844.method_8067(stack)) {
                if (effect.method_5579() == class_1294.INSTANT_HEALTH) {
                    user.method_6033(user.method_6032() + (4 << effect.amplifier()));
                } else {
                    user.addEffect(effect);
                }
            }
            // No glass bottle is left behind, unlike Minecraft.
            stack.method_7934(1);
        }
    }

    /** The bow: drawn until released; the release shoots an arrow as fast as the draw was long. */
    private static final class Bow extends class_1792 {
        Bow() { super("Bow", 1); }

        @Override
        public int useTicks() { return 72000; }

        /** Needs an arrow (unless creative), which is used up unless the bow has infinity. */
        @Override
        public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
            if (!(user instanceof class_1657 player)) return;
            float drawn = (useTicks() - remainingUseTicks) / 20.0f;
            float power = Math.min(1.0f, (drawn * drawn + drawn * 2.0f) / 3.0f);
            if (power < 0.1f) return;
            class_1661 inventory = player.method_31548();
            int arrowSlot = -1;
            for (int i = 0; i < inventory.method_5439() && arrowSlot < 0; i++) {
                if (inventory.method_5438(i).method_7909() == field_8107) arrowSlot = i;
            }
            // Without an arrow only creative fires here, whereas in Minecraft infinity alone also
            // lets the bow fire.
            if (arrowSlot < 0 && !player.isCreative()) return;
            world.method_8649(new class_1665(world, player, player.method_5720().method_1021(power * 3.0)));
            if (arrowSlot >= 0 && !player.isCreative() && class_1890.method_8225(class_1893.field_9125, stack) == 0) {
                inventory.method_5438(arrowSlot).method_7934(1);
            }
        }
    }
}
