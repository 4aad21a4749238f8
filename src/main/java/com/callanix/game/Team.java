package com.callanix.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;

/** A Bed Wars team: members, the bed they must defend, and their island layout. */
public final class Team {
    public final String name;
    public final class_1767 colour;

    /** Centre of the team's island. */
    public class_2338 islandCentre;
    /** Radius around the island that counts as home. */
    public double homeRadius = 14.0;
    /** Position of this team's bed; {@link #bedFacing} is its facing. */
    public class_2338 bedPos;
    /**
     * Defaults until the arena sets the actual facing.
     */
    public class_2350 bedFacing = class_2350.field_11034;
    /** Where members respawn. */
    public class_2338 spawnPos;
    /** The bronze (brick) generator block. */
    public class_2338 generatorPos;
    /** The iron generator block. */
    public class_2338 ironGeneratorPos;
    /** Shop pedestal block (emerald marks it). */
    public class_2338 shopPos;
    /** The team chest. */
    public class_2338 chestPos;

    /** False once this bed is broken - members respawning after that are eliminated. */
    public boolean bedAlive = true;

    /**
     * members() exposes this list itself, and callers such as handlePlayerRespawn change it
     * directly.
     */
    private final List<String> members = new ArrayList<>();

    /** What the team is saving gold for, or null. */
    public String goldTarget;
    /** Gold the current target costs. */
    public int goldPrice;
    /** The member holding the purse for the current target, or null. */
    public String goldHolder;

    public Team(String name, class_1767 colour) {
        this.name = name;
        this.colour = colour;
    }

    public void addMember(String botName) {
        // Duplicates are not rejected; adding a name twice counts it twice.
        members.add(botName);
    }

    public List<String> members() {
        return members;
    }

    public boolean isMember(String botName) {
        return members.contains(botName);
    }

    /** Wool item in the team colour. */
    public class_1792 woolItem() {
        // Each switch on colour uses the same case order so wool item, block, bed and chat colour
        // stay matched; unlisted colours share one default.
        return switch (colour) {
            case field_7964 -> class_1802.field_19058;
            case field_7966 -> class_1802.field_19055;
            case field_7942 -> class_1802.field_19057;
            case field_7947 -> class_1802.field_19048;
            case field_7951 -> class_1802.field_19047;
            case field_7954 -> class_1802.field_19050;
            case field_7952 -> class_1802.field_19044;
            default -> class_1802.field_19051;
        };
    }

    public class_2248 woolBlock() {
        return switch (colour) {
            case field_7964 -> class_2246.field_10314;
            case field_7966 -> class_2246.field_10514;
            case field_7942 -> class_2246.field_10170;
            case field_7947 -> class_2246.field_10490;
            case field_7951 -> class_2246.field_10294;
            case field_7954 -> class_2246.field_10459;
            case field_7952 -> class_2246.field_10446;
            default -> class_2246.field_10423;
        };
    }

    public class_2248 bedBlock() {
        return switch (colour) {
            case field_7964 -> class_2246.field_10069;
            case field_7966 -> class_2246.field_10527;
            case field_7942 -> class_2246.field_10561;
            case field_7947 -> class_2246.field_10356;
            case field_7951 -> class_2246.field_10621;
            case field_7954 -> class_2246.field_10610;
            case field_7952 -> class_2246.field_10120;
            default -> class_2246.field_10141;
        };
    }

    /** Chat formatting prefix so team names/messages render in-colour in the sidebar and chat. */
    public String chatColour() {
        // Must agree with Sidebar.chatColourOf, which maps the same colours to scoreboard
        // formatting.
        return switch (colour) {
            case field_7964 -> "§c";
            case field_7966 -> "§9";
            case field_7942 -> "§a";
            case field_7947 -> "§e";
            case field_7951 -> "§b";
            case field_7954 -> "§d";
            case field_7952 -> "§f";
            default -> "§7";
        };
    }
}
