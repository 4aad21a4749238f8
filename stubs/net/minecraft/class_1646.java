// Stand-in for Minecraft 1.20.1 VillagerEntity: a mob with villager data and a list of trade offers.
package net.minecraft;

/** VillagerEntity (MerchantEntity/PassiveEntity/PathAwareEntity levels collapsed into MobEntity) */
public class class_1646 extends class_1308 {
    private final class_1916 offers = new class_1916();
    private class_3850 villagerData = new class_3850(class_3854.field_17073, class_3852.field_17065, 1);

    public class_1646(class_1937 world) {
        super(world);
    }

    public void method_7195(class_3850 villagerData) { this.villagerData = villagerData; }

    public class_3850 villagerData() { return villagerData; }

    public class_1916 method_8264() { return offers; }
}
