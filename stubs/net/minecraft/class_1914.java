// Stand-in for Minecraft 1.20.1 TradeOffer: what a merchant takes, what it gives, and its limits.
package net.minecraft;

/** TradeOffer */
public class class_1914 {
    /**
     * Holds only one price stack and no count of uses so far; Minecraft's TradeOffer also has a
     * second price item and a uses counter.
     */
    private final class_1799 buyItem;
    private final class_1799 sellItem;
    private final int maxUses;
    private final int merchantExperience;
    private final float priceMultiplier;

    public class_1914(class_1799 buyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
        this.buyItem = buyItem;
        this.sellItem = sellItem;
        this.maxUses = maxUses;
        this.merchantExperience = merchantExperience;
        this.priceMultiplier = priceMultiplier;
    }

    public class_1799 buyItem() { return buyItem; }

    public class_1799 sellItem() { return sellItem; }

    public int maxUses() { return maxUses; }

    public int merchantExperience() { return merchantExperience; }

    public float priceMultiplier() { return priceMultiplier; }
}
