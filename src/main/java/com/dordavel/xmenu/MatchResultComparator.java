package com.dordavel.xmenu;

import java.util.Comparator;

/**
 * Orders match results by descending weight, then prefers the item with the
 * requested id, then the deeper item, then compares match numbers up the parent chain.
 */
class MatchResultComparator implements Comparator {
    private String id;

    public MatchResultComparator(String id) {
        this.id = id;
    }

    public int compare(Object o1, Object o2) {
        if (o1 == o2) return 0;
        if (!(o1 instanceof MatchResult) || !(o2 instanceof MatchResult))
            throw new IllegalArgumentException("Objects being compared are not of type MatchResut: " + o1.getClass().getName() + ", " + o2.getClass().getName());
        MatchResult mr1 = (MatchResult) o1;
        MatchResult mr2 = (MatchResult) o2;
        // Higher weight sorts first: weights 3 and 5 give 5 - 3 = 2, so the weight-5 result goes
        // ahead.
        if (mr1.getWeight() != mr2.getWeight()) return mr2.getWeight() - mr1.getWeight();
        // Every matcher compared here must be an ItemBuilder, or the cast throws
        // ClassCastException.
        ItemBuilder ib1 = (ItemBuilder) mr1.getMatcher();
        ItemBuilder ib2 = (ItemBuilder) mr2.getMatcher();
        if (id != null) {
            // An item whose id equals the requested one orders before a rival whose id differs.
            if (id.equals(ib1.getId()) && !id.equals(ib2.getId())) return -1;
            if (id.equals(ib2.getId()) && !id.equals(ib1.getId())) return 1;
        }
        // The deeper item comes first: a parent's match number is never lower than its child's,
        // so comparing chains of unequal depth would prefer the parent.
        if (depth(ib1) != depth(ib2)) return depth(ib2) - depth(ib1);
        // Walks both parent chains in step. At the first level that differs, the higher match
        // number comes first.
        while (ib1 != null && ib2 != null) {
            if (ib1.getMatchNo() > ib2.getMatchNo()) return -1;
            if (ib1.getMatchNo() < ib2.getMatchNo()) return 1;
            ib1 = ib1.getParent();
            ib2 = ib2.getParent();
        }

        // When one chain ends first, that shorter chain orders last.
        if (ib1 == null && ib2 != null) return 1;
        if (ib2 == null && ib1 != null) return -1;
        if (ib1 == null && ib2 == null) {
            // Equal chains fall back to hash codes, so distinct results seldom compare as equal.
            return o1.hashCode() - o2.hashCode();
        }
        if (ib1.getId() == null) {
            if (ib2.getId() == null) return ib1.hashCode() - ib2.hashCode();
            else return 1;
        } else {
            if (ib2.getId() == null) return -1;
            else return ib1.getId().compareTo(ib2.getId());
        }
    }

    private static int depth(ItemBuilder ib) {
        int ret = 0;
        for (; ib != null; ib = ib.getParent()) ret++;
        return ret;
    }
}
