// Stand-in for Minecraft 1.20.1 PlayerEntity: inventory, hunger, the attack-speed attribute and the
// attack cooldown, melee attacks, dropping items, picking items up, messages and block breaking speed.
package net.minecraft;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

/** PlayerEntity */
public class class_1657 extends class_1309 {
    /** The open screen; the player's own inventory screen when none is open. Never null. */
    public class_1703 field_7512;
    /** The player's own inventory screen. */
    public final class_1703 playerScreenHandler;
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    private final class_1702 hunger = new class_1702();
    private int lastAttackedTicks;
    /** The sync id of the last screen opened (screens count 1..100 round). */
    private int lastSyncId;

    public class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        setUuid(profile.getId());
        addAttribute(class_5134.field_23723);
        playerScreenHandler = new class_1723(inventory);
        field_7512 = playerScreenHandler;
    }

    public GameProfile profile() { return profile; }

    @Override
    protected String defaultName() { return profile.getName(); }

    @Override
    protected float eyeHeight() { return 1.62f; }

    /**
     * Opens the factory's screen: its handler, made with a new sync id and this player's inventory,
     * becomes the open screen, shown as a client would show it. Returns the sync id.
     */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) return OptionalInt.empty();
        lastSyncId = lastSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(lastSyncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        field_7512 = handler;
        if (method_37908() instanceof class_3218 world && world.getServer() != null) {
            for (String line : handler.view(factory.title().getString())) {
                world.getServer().print("[screen to " + method_5477().getString() + "] " + line);
            }
        }
        return OptionalInt.of(lastSyncId);
    }

    public class_1661 method_31548() { return inventory; }

    /** How far the attack has charged again since the last one, 0..1; baseTime is added to the ticks. */
    public float method_7261(float baseTime) {
        double cooldownTicks = 20.0 / method_5996(class_5134.field_23723).value();
        return (float) Math.max(0.0, Math.min(1.0, (lastAttackedTicks + baseTime) / cooldownTicks));
    }

    /**
     * Hits the target with a player damage source: one point plus the held sword's damage, scaled by
     * how far the attack has charged. Resets the charge.
     */
    public void method_7324(class_1297 target) {
        if (target == this || !target.method_5805() || method_7325()) return;
        float charge = method_7261(0.5f);
        // No critical hits, sweeping or enchantment bonus here, unlike Minecraft.
        float damage = 1.0f + (method_6047().method_7909() instanceof class_1829 sword ? sword.method_8020() : 0.0f);
        damage *= 0.2f + charge * charge * 0.8f;
        method_7350();
        target.method_5643(method_48923().player(this), damage);
    }

    /** Throws the stack from the player's eyes along the look; it cannot be picked up for 40 ticks. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_243 eye = method_33571();
        class_1542 item = new class_1542(method_37908(), eye.field_1352, eye.field_1351 - 0.3, eye.field_1350, stack);
        class_243 throwAt = method_5720().method_1021(0.3);
        item.method_18800(throwAt.field_1352, throwAt.field_1351 + 0.1, throwAt.field_1350);
        item.pickupDelay = 40;
        method_37908().method_8649(item);
        return item;
    }

    public class_1702 method_7344() { return hunger; }

    /** Starts the attack charge again. */
    public void method_7350() { lastAttackedTicks = 0; }

    /** Breaking speed: 1 by hand; a held pickaxe's speed, raised by its efficiency enchantment. */
    public float method_7351(class_2680 block) {
        class_1799 held = method_6047();
        // The block is ignored here; Minecraft gives a tool's speed only for blocks it suits, and
        // slows mining underwater or off the ground.
        if (!(held.method_7909() instanceof class_1810 pickaxe)) return 1.0f;
        float speed = pickaxe.speed();
        int efficiency = class_1890.method_8225(class_1893.field_9131, held);
        return efficiency > 0 ? speed + efficiency * efficiency + 1 : speed;
    }

    /** A chat line, or the action bar when overlay, printed with whom it went to. */
    public void method_7353(class_2561 message, boolean overlay) {
        if (method_37908() instanceof class_3218 world && world.getServer() != null) {
            world.getServer().print((overlay ? "[action bar to " : "[to ") + method_5477().getString() + "] "
                    + message.getString());
        }
    }

    /**
     * Always false in this stub; Minecraft reads the player's game mode.
     */
    public boolean isCreative() { return false; }

    @Override
    public class_1799 method_6047() { return inventory.mainHand(); }

    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case MAINHAND -> inventory.mainHand();
            case OFFHAND -> inventory.field_7544.get(0);
            default -> inventory.field_7548.get(slot.method_5927());
        };
    }

    @Override
    protected boolean refusesDamage() { return method_7325() || isCreative(); }

    /** Counts the ticks since the last attack up. */
    protected void tickAttackCharge() { lastAttackedTicks++; }

    /** Picks up the item entities touching the player that fit into the inventory. */
    protected void pickUpItems() {
        // The box grows by 1 on every axis; Minecraft grows it by only 0.5 vertically.
        for (class_1542 item : method_37908().method_8390(class_1542.class, method_5829().method_1014(1.0),
                e -> e.method_5805() && e.pickupDelay <= 0)) {
            inventory.method_7394(item.method_6983());
            if (item.method_6983().method_7960()) item.method_31472();
        }
    }

    /** Drops every stack of the inventory where the player stands and empties it. */
    protected void dropInventory() {
        // No keepInventory check and no random throw here, unlike Minecraft.
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack.method_7960()) continue;
            class_1542 item = new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), stack);
            item.pickupDelay = 40;
            method_37908().method_8649(item);
        }
        inventory.method_5448();
    }
}
