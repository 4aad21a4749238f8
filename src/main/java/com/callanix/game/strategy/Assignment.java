package com.callanix.game.strategy;

import java.util.Objects;

import net.minecraft.class_2338;

/**
 * The role an individual bot is currently playing, with its parameters.
 * Attack roles are driven by {@link Squad}s.
 */
public final class Assignment {

    public enum Role {
        /** stay on own island */
        DEFENDER,
        /** hold the mid */
        MID_HOLDER,
        /** gather resources */
        GATHERER,
        /** carry resources / blocks */
        CARRIER,
        /** front line of an assault squad */
        ATTACK_FRONT,
        /** flank of an assault squad */
        ATTACK_FLANK,
        /** ranged fire while the squad pushes */
        SUPPORT_ARCHER,
        /** the member who breaks the bed */
        FINISHER,
        /** unassigned */
        FREE
    }

    public Role role = Role.FREE;
    /** target team for attack roles; null otherwise */
    public String targetTeam;
    public Approach approach = Approach.FRONT;
    public Squad squad;
    /** hold position for stationary roles */
    public class_2338 holdPos;
    /** how far this role lets the bot wander off its home island (blocks) */
    public double leash = 14.0;
    /** may the member chase enemies for kills */
    public boolean chaseAllowed = true;
    /** 0..1 — higher means the member plays safer */
    public double riskAversion = 0;
    /** game-time the assignment was handed out */
    public double since;
    public String reason = "";

    /**
     * Exactly the four squad-play roles; DEFENDER, MID_HOLDER, GATHERER, CARRIER and FREE are not
     * attackers.
     */
    public boolean isAttacker() {
        return role == Role.ATTACK_FRONT || role == Role.ATTACK_FLANK
                || role == Role.SUPPORT_ARCHER || role == Role.FINISHER;
    }

    /**
     * Compares plan identity only: role, target, approach and the same Squad instance; holdPos,
     * leash and timing are ignored, so two assignments differing only there count as the same.
     */
    public boolean sameAs(Assignment o) {
        if (o == null) {
            return false;
        }
        return role == o.role
                && Objects.equals(targetTeam, o.targetTeam)
                && approach == o.approach
                && squad == o.squad;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(role.name());
        if (targetTeam != null) {
            sb.append("->").append(targetTeam);
        }
        // Approach is printed only for attackers, since stationary roles keep the FRONT default
        // that means nothing for them.
        if (isAttacker() && approach != null) {
            sb.append('/').append(approach);
        }
        if (holdPos != null) {
            sb.append('@').append(holdPos.method_23854());
        }
        return sb.toString();
    }
}
