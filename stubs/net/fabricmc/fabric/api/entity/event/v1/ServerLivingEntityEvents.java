// Stand-in for Fabric API's ServerLivingEntityEvents: any listener answering false cancels.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(ls -> (e, s, a) -> {
        for (AllowDamage l : ls) if (!l.allowDamage(e, s, a)) return false;
        return true;
    });

    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(ls -> (e, s, a) -> {
        for (AllowDeath l : ls) if (!l.allowDeath(e, s, a)) return false;
        return true;
    });

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, class_1282 source, float amount);
    }

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(class_1309 entity, class_1282 damageSource, float damageAmount);
    }
}
