// Stand-in for Minecraft 1.20.1 EntityEquipmentUpdateS2CPacket: an entity's worn and held stacks, for clients.
package net.minecraft;

import java.util.List;

import com.mojang.datafixers.util.Pair;

/** EntityEquipmentUpdateS2CPacket */
public class class_2744 implements class_2596<Object> {
    public final int id;
    public final List<Pair<class_1304, class_1799>> equipment;

    public class_2744(int id, List<Pair<class_1304, class_1799>> equipmentList) {
        this.id = id;
        this.equipment = equipmentList;
    }
}
