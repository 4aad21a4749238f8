// Stand-in for Minecraft 1.20.1 TradeOfferList: a merchant's list of offers.
package net.minecraft;

import java.util.ArrayList;

/** TradeOfferList */
public class class_1916 extends ArrayList<class_1914> {
}
