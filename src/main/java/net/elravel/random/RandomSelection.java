/*
 * Supplies the weight, as a percent of 100, that selectRandom uses to size this item's slice.
 */
package net.elravel.random;

public interface RandomSelection {

    public double getPercentChance();
}
